/*
 * Loads classes for one database version from a version directory. The constructor indexes every
 * .class entry of the required common.jar, persistence.jar and released.jar, plus server.jar when
 * present, into a map from entry path to jar. Later jars overwrite earlier ones for the same path,
 * so server.jar wins over released.jar, which wins over persistence.jar and then common.jar.
 * loadClass defines indexed classes in this loader, also redefines other scanserver classes here
 * from bytes supplied by the parent loader, and delegates HibernateJob and everything else to the
 * parent. getResource serves Hibernate mapping files from persistence.jar.
 */
package scanserver.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import daltetec.util.SafeMethods;

/**
 * A class loader for the classes of a particular database version. Indexes the JAR files of that
 * version and delegates to the referenced location.
 */
public class DbUpgradeClassLoader extends ClassLoader
{
	private final String				targetVersion;
	private final JarFile			commonJar;
	private final JarFile			persistenceJar;
	private final JarFile			releasedJar;
	private final JarFile			serverJar;
	private final Map<String, JarFile>	jarMap;
	/**
	 * Caches the classes this loader has defined. Defining the same name twice in one loader
	 * fails, so each name must be defined once and then taken from here.
	 */
	private final Map<String,Class<?>>	alreadyLoaded	= new HashMap<String, Class<?>>();
	private final ClassLoader			parentLoader;

	public DbUpgradeClassLoader(String dbVersion, File dbVersionDir, ClassLoader parentLoader) throws IOException
	{
		this.targetVersion = dbVersion;
		this.parentLoader = parentLoader;

		if (!dbVersionDir.exists())
			throw new IllegalArgumentException("Non-existent target version directory: " + dbVersionDir.getAbsolutePath());

		if (!dbVersionDir.isDirectory())
			throw new IllegalArgumentException("Not a directory: " + dbVersionDir.getAbsolutePath());

		jarMap = new HashMap<String, JarFile>(1000);
		
		// Index the common JAR classes.
		File commonJarFile = new File(dbVersionDir, "common.jar");
		if (!commonJarFile.exists())
			throw new RuntimeException("Cannot find common.jar in "+dbVersionDir.getAbsolutePath());
		
		commonJar = new JarFile(commonJarFile);
		Enumeration<JarEntry> entries = commonJar.entries();
		while (entries.hasMoreElements())
		{
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			// The key is the entry path, such as "a/b/C.class", which is the same form loadClass
			// derives from a class name.
			if (!entry.isDirectory() && !name.startsWith("META-INF") && name.endsWith(".class"))
				jarMap.put(name, commonJar);
		}
		
		File persJarFile = new File(dbVersionDir, "persistence.jar");
		if (!persJarFile.exists())
			throw new RuntimeException("Cannot find persistence.jar in "+dbVersionDir.getAbsolutePath());
		
		persistenceJar = new JarFile(persJarFile);
		entries = persistenceJar.entries();
		while (entries.hasMoreElements())
		{
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			if (!entry.isDirectory() && !name.startsWith("META-INF") && name.endsWith(".class"))
				jarMap.put(name, persistenceJar);
		}

		File relJarFile = new File(dbVersionDir, "released.jar");
		if (!relJarFile.exists())
			throw new RuntimeException("Cannot find released.jar in "+dbVersionDir.getAbsolutePath());
		
		releasedJar = new JarFile(relJarFile);
		entries = releasedJar.entries();
		while (entries.hasMoreElements())
		{
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			if (!entry.isDirectory() && !name.startsWith("META-INF") && name.endsWith(".class"))
				jarMap.put(name, releasedJar);
		}
		
		// If we have our own server.jar then index it as well.
		File serverJarFile = new File(dbVersionDir, "server.jar");
		// server.jar is optional; when it is missing, serverJar stays null and no entries come
		// from it.
		if (serverJarFile.exists())
		{
			serverJar = new JarFile(serverJarFile);
			entries = serverJar.entries();
			while (entries.hasMoreElements())
			{
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!entry.isDirectory() && !name.startsWith("META-INF") && name.endsWith(".class"))
					jarMap.put(name, serverJar);
			}
		}
		else
			serverJar = null;
		
		System.out.println("DbUpgradeClassLoader("+targetVersion+"): Indexed "+jarMap.size()+" classes");
	}

	/**
	 * The method is synchronized so that the check on alreadyLoaded and the defineClass call
	 * happen together for each name across threads.
	 */
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		// For example, "scanserver.stats.StatsDelegate" becomes
		// "scanserver/stats/StatsDelegate.class".
		String path = name.replace('.', '/') + ".class";
		
		// Check if local.
		Class<?> c;
		// Taking HibernateJob from the parent gives both loaders the same Class object, so its
		// instances can pass between code in either loader.
		if (name.equals("scanserver.util.hibernate.HibernateJob"))
		{
			// Use the existing HibernateJob class from the parent class loader.
			System.out.println("DbUpgradeClassLoader("+targetVersion+"): Delegating loading of "+name+" to parent class loader");
			c = parentLoader.loadClass(name);
		}
		else if (jarMap.containsKey(path))
		{
			// We can handle this one locally.
			c = alreadyLoaded.get(name);
			if (c == null)
			{
				JarFile jar = jarMap.get(path);
				
				JarEntry entry = jar.getJarEntry(path);
				int bytesToRead = (int)entry.getSize();
				byte[] bytes = new byte[bytesToRead];
				try
				{
					InputStream in = jar.getInputStream(entry); 
					try
					{
						// Each read fills bytes from the offset of what has been read so far and
						// reduces the remaining count by the amount actually read, until the
						// entry's recorded size is reached.
						while (bytesToRead > 0)
						{
							bytesToRead -= in.read(bytes, bytes.length - bytesToRead, bytesToRead);
						}
					}
					finally
					{
						SafeMethods.close(in);
					}
				}
				catch(IOException ex)
				{
					throw new ClassNotFoundException("Error while loading class "+name, ex);
				}
				
				System.out.println("DbUpgradeClassLoader("+targetVersion+"): Loaded "+name+" from "+jar.getName());
				
				// This loader becomes the defining loader, so classes referenced from these bytes
				// are resolved through this loadClass and come from the same version's jars.
				c = defineClass(name, bytes, 0, bytes.length);
				
				alreadyLoaded.put(name, c);
			}
		}
		else if (name.startsWith("scanserver"))
		{
			// Load our own classes locally.
			c = alreadyLoaded.get(name);
			if (c == null)
			{
				InputStream in = parentLoader.getResourceAsStream(path);
				if (in == null)
					throw new ClassNotFoundException("Could not locate "+name);

				ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
				try
				{
					byte[] buf = new byte[1024];
					int count;
					while((count = in.read(buf)) != -1)
						out.write(buf, 0, count);
				}
				catch(IOException ex)
				{
					// Here a read failure becomes a RuntimeException, whereas in the jar branch it
					// becomes a ClassNotFoundException.
					throw new RuntimeException("Error while loading "+name, ex);
				}
				finally
				{
					SafeMethods.close(in);
				}
				
				System.out.println("DbUpgradeClassLoader("+targetVersion+"): Loaded "+name);
				
				byte[] bytes = out.toByteArray();
				c = defineClass(name, bytes, 0, bytes.length);
				alreadyLoaded.put(name, c);
			}
		}
		else
		{
			// Treat all other classes as absolute.
			System.out.println("DbUpgradeClassLoader("+targetVersion+"): Delegating loading of "+name+" to parent class loader");
			// Platform and library classes, and anything outside scanserver that is not indexed,
			// are shared with the parent.
			c = parentLoader.loadClass(name);
		}
		
		if (resolve)
			resolveClass(c);
		
		return c;
	}
	
	@Override
	public URL getResource(String name)
	{
		// Only Hibernate mapping files are looked up in persistence.jar. Every other resource, and
		// any mapping not found there, goes to the parent class loader.
		if (name.endsWith(".hbm.xml"))
		{
			JarEntry entry = persistenceJar.getJarEntry(name);
			if (entry != null)
			{
				System.out.println("DbUpgradeClassLoader("+targetVersion+"): Found resource "+name+" in "+persistenceJar.getName());
				try
				{
					// The URL has the form jar:file:<jar path>!/<entry>, for example
					// jar:file:/x/persistence.jar!/a/B.hbm.xml.
					return new URL("jar:file:"+persistenceJar.getName()+"!/"+entry.getName());
				}
				catch (MalformedURLException ex)
				{
					throw new RuntimeException("Error while constructing JAR URL", ex);
				}
			}
			else
			{
				System.out.println("DbUpgradeClassLoader("+targetVersion+"): Could not locate resource "+name+" in "+persistenceJar.getName()+", delegating to parent class loader.");
			}
		}

		return parentLoader.getResource(name);
	}
}
