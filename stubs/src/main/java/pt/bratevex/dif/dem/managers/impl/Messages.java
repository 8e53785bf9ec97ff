/*
 * Stand-in for the DIF framework (host program, not available): reads the messages file of a
 * class.
 */
package pt.bratevex.dif.dem.managers.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A class's messages: the UTF-8 properties file beside it ("X.properties"), over those of its
 * superclasses.
 */
public final class Messages {

	private Messages() {
	}

	public static Map<String, String> of(Class<?> type) {
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass())
			hierarchy.add(0, current);
		Map<String, String> messages = new HashMap<String, String>();
		for (Class<?> current : hierarchy) {
			try (InputStream in = current.getResourceAsStream(current.getSimpleName() + ".properties")) {
				if (in == null)
					continue;
				Properties properties = new Properties();
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				for (String key : properties.stringPropertyNames())
					messages.put(key, properties.getProperty(key));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the messages of " + current.getName(), e);
			}
		}
		return messages;
	}
}
