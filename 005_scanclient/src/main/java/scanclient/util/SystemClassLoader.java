/*
 * A class loader that sends every class and resource lookup straight to the system class loader
 * and ignores the resolve flag.
 */
package scanclient.util;

import java.io.InputStream;
import java.net.URL;

class SystemClassLoader extends ClassLoader {
	
	@Override
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		return findSystemClass(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return getSystemResourceAsStream(name);
	}

	@Override
	public URL getResource(String name) {
		return getSystemResource(name);
	}
}
