/*
 * Stand-in for outside code (pt.bratevex.utils, not available): configurations kept in plain
 * properties files in the data folder, one per bean class.
 */
package pt.bratevex.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.startup.Settings;

/**
 * A bean's properties in "&lt;data folder&gt;/&lt;class simple name&gt;.properties".
 */
public class ConfigurationsImpl implements IConfigurations {

	private static File file(Object configuration) {
		return new File(Settings.dataFolder(), configuration.getClass().getSimpleName() + ".properties");
	}

	@Override
	public void readConfiguration(Object configuration) throws ConfigurationException {
		File file = file(configuration);
		if (!file.exists())
			return;
		Properties properties = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			properties.load(in);
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
		for (String name : properties.stringPropertyNames())
			BeanAttributes.writeFromString(configuration, name, properties.getProperty(name));
	}

	@Override
	public void writeConfiguration(Object configuration) throws ConfigurationException {
		Properties properties = new Properties();
		for (Method getter : configuration.getClass().getMethods()) {
			String name = getter.getName();
			if (getter.getParameterTypes().length == 0 && name.startsWith("get") && !name.equals("getClass")
					&& BeanAttributes.setter(configuration.getClass(), name.substring(3)) != null)
				try {
					Object value = getter.invoke(configuration);
					if (value != null)
						properties.setProperty(Character.toLowerCase(name.charAt(3)) + name.substring(4), value.toString());
				} catch (ReflectiveOperationException e) {
					throw new ConfigurationException(e);
				}
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file(configuration)), StandardCharsets.UTF_8)) {
			properties.store(out, configuration.getClass().getName());
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
	}
}
