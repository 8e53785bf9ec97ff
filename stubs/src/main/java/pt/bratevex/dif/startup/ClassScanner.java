/*
 * Stand-in for the DIF framework (host program, not available): finds the classes of a package on
 * the class path.
 */
package pt.bratevex.dif.startup;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes of a package and its sub-packages, from folders and jars.
 */
public final class ClassScanner {

	private ClassScanner() {
	}

	public static List<Class<?>> scan(String packageName) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String path = packageName.replace('.', '/');
		try {
			Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources(path);
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
						String name = entries.nextElement().getName();
						if (name.startsWith(path + "/") && name.endsWith(".class"))
							add(classes, name.replace('/', '.').substring(0, name.length() - 6));
					}
				} else
					walk(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packageName, classes);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot scan " + packageName, e);
		}
		return classes;
	}

	private static void walk(File folder, String packageName, List<Class<?>> classes) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
			if (file.isDirectory())
				walk(file, packageName + "." + file.getName(), classes);
			else if (file.getName().endsWith(".class"))
				add(classes, packageName + "." + file.getName().substring(0, file.getName().length() - 6));
	}

	private static void add(List<Class<?>> classes, String name) {
		if (name.contains("$"))
			return;
		try {
			Class<?> type = Class.forName(name, false, Thread.currentThread().getContextClassLoader());
			if (!classes.contains(type))
				classes.add(type);
		} catch (ClassNotFoundException | LinkageError e) {
			// not loadable here: skipped
		}
	}
}
