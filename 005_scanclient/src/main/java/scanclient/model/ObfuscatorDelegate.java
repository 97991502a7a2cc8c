/*
 * Keeps one process-wide provider of file stream and in-place file conversion operations in a
 * static field. set must be called before get, which throws a RuntimeException while no provider
 * is installed.
 */
package scanclient.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObfuscatorDelegate
{
	private ObfuscatorDelegate()
	{
		// hidden constructor
	}

	private static ObfuscatorDelegateProvider provider = null;

	/**
	 * Replaces any earlier provider; passing null makes later calls to get throw again.
	 */
	public static void set(ObfuscatorDelegateProvider provider)
	{
		ObfuscatorDelegate.provider = provider;
	}
	
	public static ObfuscatorDelegateProvider get()
	{
		if (provider == null)
			throw new RuntimeException("ObfuscatorDelegate has not been initilized");
		return provider;
	}

	public interface ObfuscatorDelegateProvider
	{
		InputStream getProperInputStream(File file) throws IOException;
		OutputStream getObfOutStream(File file) throws IOException;

		void inPlaceObf(File file) throws IOException;
		void inPlaceDeObf(File file) throws IOException;
		
		boolean isFileObfuscatedOrEncrypted(File file) throws IOException;
	}
	
}
