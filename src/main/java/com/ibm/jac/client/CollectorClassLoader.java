package com.ibm.jac.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one collector class, and the classes nested in it, itself; everything else comes from the
 * parent loader. The collector can so ask which collector the host loaded.
 */
public class CollectorClassLoader extends ClassLoader
{
	private final String collectorClassName;

	public CollectorClassLoader(String collectorClassName, ClassLoader parent)
	{
		super(parent);
		this.collectorClassName = collectorClassName;
	}

	/** The name of the collector class this loader was made for. */
	public String getCollectorClassName()
	{
		return collectorClassName;
	}

	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		if (!name.equals(collectorClassName) && !name.startsWith(collectorClassName + "$")) {
			return super.loadClass(name, resolve);
		}
		Class loaded = findLoadedClass(name);
		if (loaded == null) {
			loaded = findClass(name);
		}
		if (resolve) {
			resolveClass(loaded);
		}
		return loaded;
	}

	protected Class findClass(String name) throws ClassNotFoundException
	{
		InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
		if (in == null) {
			throw new ClassNotFoundException(name);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return defineClass(name, bytes.toByteArray(), 0, bytes.size());
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
