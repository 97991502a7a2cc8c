package scanclient.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Command-line tool for fixing digest file after re-working the main JAR
 *
 * USES:
 * ../java/jre  bundled JRE, if present
 * itlaunchm.jar
 * lib/
 * dynalib/
 */
public class LaunchUtil
{
	protected LaunchUtil()
	{
	}

	public static void main(String[] argv)
	throws IOException, GeneralSecurityException
	{
		// Only the argument count is checked; every path below is resolved against the working
		// directory, so the tool must be started from the application folder.
		if (argv.length != 1 && argv.length != 4 )
		{
			System.err.println("Usage: LunchUtil app_dir");
			System.exit(255);
		}
		
		File f = new File("dynalib");
		File digest = new File("digest.txt");
		File md5 = new File("digest.md5");
		File modInfo = new File(f, ".modinfo");
		boolean hasChanges = false;
		
		try
		{
			// This rewrites .modinfo whenever it reports a change, so a second run would see no
			// change; that is why the failure path below deletes .modinfo.
			hasChanges = checkDirForChangedFiles(f, ".jar");
		}
		catch (IOException e)
		{
			System.out.println(String.format("Failed to check for changed files. '%s'", e.toString()));
			System.exit(1);
		}

		// When hasChanges is true the digest check is skipped entirely.
		if (hasChanges || !verifyDigestIntegrity(md5, digest))
		{
			System.out.println("Recreating itlaunch.txt, digest.txt and digest.md5 files...");
			try
			{
				// recreateFiles returns without touching anything when no JRE is found, so that
				// case is reported as a failure here.
				if (getJreExe() == null)
				{
					throw new IOException("No Java runtime found to recreate the files");
				}
				recreateFiles(new File("."));
			}
			catch (Exception e)
			{
				try
				{
					if(modInfo.exists())
					{
						//during an attempt to recreate the files, if the modinfo exists, delete, to allow for digest to run properly.
						modInfo.delete();
					}
				}
				catch(Exception ex)
				{
					System.out.println(String.format("WARNING: Failed to delete the '%s' file that exists inside the '%s' directory. This file IS NECESSARY TO BE DELETED in order for the digest to be performed properly. Otherwise the Java Client will not run.", modInfo.toString(), f.toString(), e.toString()));
				}

				System.out.println("Failed to create the files: " + e.toString());
				System.exit(1);
			}
			System.out.println("Succesully created new launchit.txt, digest.txt and digest.md5 files");
			System.exit(0);
		}
		System.out.println("Files itlaunch.txt, digest.txt and digest.md5 verified and are up to date.");
		System.exit(0);
	}

	/**
	 * Prefers the bundled JRE under ../java/jre, then the one under java.home; returns null when
	 * neither exists.
	 */
	public static File getJreExe()
	{
		File javaPath = null;
		File bfUnixJavaPath = new File("../java/jre/bin/java");
		File bfWinJavaPath = new File("../java/jre/bin/java.exe");

		if (bfUnixJavaPath.exists())
		{
			javaPath = bfUnixJavaPath;
		}
		else if (bfWinJavaPath.exists())
		{
			javaPath = bfUnixJavaPath;
		}
		else
		{
			// try the same JRE that java home is running under
			String javaHome = System.getProperty("java.home");
			// For example java.home "/opt/jdk" gives "/opt/jdk/jre/bin/java", while "/opt/jdk/jre"
			// gives "/opt/jdk/jre/bin/java" with no second "/jre".
			String bfJavaPath  = javaHome + (javaHome.endsWith("jre") ? "" : "/jre") + "/bin/java";
			bfUnixJavaPath = new File(bfJavaPath);
			bfWinJavaPath = new File(bfJavaPath + ".exe");

			if (bfUnixJavaPath.exists())
			{
				javaPath = bfUnixJavaPath;
			}
			else if (bfWinJavaPath.exists())
			{
				javaPath = bfUnixJavaPath;
			}
		}

		return javaPath;
	}

	/** Recreates launch script and digest file when application folder contents change */
	public static synchronized void recreateFiles(File appDir)
	{
		// see if we have access to our JRE exe
		File jreExe = getJreExe();
		if (jreExe == null)
		{
			// nothing can be done without a JRE
			return;
		}

		File launchFile = new File(appDir, "itlaunch.txt");
		File digestFile = new File(appDir, "digest.txt");
		File digestMD5 = new File(appDir, "digest.md5");
		// A backup is only made when no .orig exists yet, so a backup left by an earlier failed
		// run is kept and rollback restores the oldest copy.
		File oLaunchFile = new File(appDir, "itlaunch.txt.orig");
		File oDigestFile = new File(appDir, "digest.txt.orig");
		File oDigestMD5 = new File(appDir, "digest.md5.orig");

		// and from here on out, no changes unless we have proceeded successfully
		try
		{
			// automatic regeneration of itlaunch.txt and digest.txt if code has recently changed
			List<String> launchStrings = new ArrayList<String>();

			//clean up previous attempts
			if(digestMD5.exists())
			{
				// With no digest.md5 on disk, an interrupted run makes verifyDigestIntegrity fail
				// next time, which forces another recreation.
				digestMD5.delete();
			}

			// fetch original data
			try
			{
				if (launchFile.exists())
				{
					if (!oLaunchFile.exists())
					{
						copyFile(launchFile, oLaunchFile);
					}
				}
				if (digestFile.exists())
				{
					if (!oDigestFile.exists())
					{
						copyFile(digestFile, oDigestFile);
					}
				}
				if (digestMD5.exists())
				{
					if (!oDigestMD5.exists())
					{
						copyFile(digestMD5, oDigestMD5);
					}
				}
			}
			catch (Exception exx)
			{
				throw new IOException("Failed to make backup copies (.orig) of existing files", exx);
			}


			if (launchFile.canRead())
			{
				BufferedReader in = null;
				try
				{
					in = new BufferedReader(new InputStreamReader(new FileInputStream(launchFile), "utf-8"));
					String l = null;
					while ((l = in.readLine()) != null)
					{
						// Every line whose trimmed text begins with "code" is dropped, not only
						// "code=" lines; all other lines keep their order.
						if (!l.trim().startsWith("code"))
						{ // discard only "code" statements
							launchStrings.add(l);
						}
					} //while
				}
				finally
				{
					try { in.close(); } catch (Exception exx) {}
				}
			}
			else
			{
				throw new IOException(String.format("Failed to read '%s' file. Permission denied", launchFile.toString()));
			}

			// first the main one
			launchStrings.add("code=client.jar");

			// then the lib files
			File libDir = new File(appDir, "lib");
			// File.list returns null when lib is not a directory; the loop then throws and the
			// outer catch rolls back.
			final String[] libJars = libDir.list();
			for (String jar : libJars)
			{
				if (jar.endsWith(".jar"))
				{
					launchStrings.add("code=lib/" + jar);
				}
			} //libDir

			// then external libs
			File extLibDir = new File(appDir, "dynalib");
			final String[] extJars = extLibDir.list();
			for (String jar : extJars)
			{
				if (jar.endsWith(".jar"))
				{
					launchStrings.add("code=dynalib/" + jar);
				}
			} //extLibDir

			// and save it
			if (launchFile.canWrite())
			{
				PrintWriter oLaunchStream = null;
				try
				{
					oLaunchStream = new PrintWriter(new OutputStreamWriter(new FileOutputStream(launchFile), "utf-8"));
					for (String launchString : launchStrings)
					{
						oLaunchStream.println(launchString);
					}
				}
				finally
				{
					try { oLaunchStream.close(); } catch (Exception exx) {}
				}
			}
			else
			{
				throw new IOException(String.format("Failed to write '%s' file. Permission denied", launchFile.toString()));
			}

			// proceeding to digest creation
			digest(appDir);

			// creating of a md5 hash digest containing the computed digest.txt md5
			if (digestMD5.exists())
			{
				digestMD5.delete();
			}

			// create file?
			try 
			{
				digestMD5.createNewFile();
			}
			catch (Exception exx)
			{
				throw new IOException(String.format("Failed to create '%s' file. Permission denied", digestMD5.toString()), exx);
			}

			//is it writable?
			if (digestMD5.canWrite())
			{
				String md5Hash = null;
				PrintWriter oDigestMD5Stream = null;

				try
				{
					// println adds a line separator that readLine strips on verification, so the
					// stored text equals the computed hash.
					md5Hash = MD5Checksum.getMD5Checksum(digestFile);
					oDigestMD5Stream = new PrintWriter(digestMD5);
					oDigestMD5Stream.println(md5Hash);
				}
				finally
				{
					try { oDigestMD5Stream.close(); } catch (Exception exx) {}
				}

			}
			else
			{
				throw new IOException(String.format("Failed to write '%s' file. Permission denied", digestMD5.toString()));
			}

			//it worked, the backups are no longer needed
			//delete sources
			try
			{
				oDigestFile.delete();
				oLaunchFile.delete();
				oDigestMD5.delete();
			}
			catch (Exception exx)
			{
				System.out.println("NOTE: Failed to delete temporary backup .orig files. Those are harmless as left overs and can be deleted manually. Reason: " + exx);
			}
		}
		catch (Exception exn)
		{
			System.err.println("Failed to recreate launchit.txt, digest.txt and digest.md5: " + exn);
			exn.printStackTrace();
			// rollback ALL files
			if (oLaunchFile.exists())
			{
				launchFile.delete();
				oLaunchFile.renameTo(launchFile);
			}
			if (oLaunchFile.exists())
			{
				launchFile.delete();
				oLaunchFile.renameTo(launchFile);
			}
			if (oDigestFile.exists())
			{
				digestFile.delete();
				oDigestFile.renameTo(digestFile);
			}
			if (oDigestMD5.exists())
			{
				digestMD5.delete();
				oDigestMD5.renameTo(digestMD5);
			}

			// Wrapped unchecked so the caller sees the failure after rollback.
			throw new RuntimeException(exn);
		}
	}

	/**
	 * Runs the Digester class from itlaunchm.jar over appDir with the selected JRE; a non-zero
	 * exit becomes an exception.
	 */
	public static void digest(File appDir)
	throws Exception
	{
		File jreExe = getJreExe();

		List<String> digestArgs = new ArrayList<String>();
		// getJreExe can return null; recreateFiles checks that before calling here.
		digestArgs.add(jreExe.getAbsolutePath());
		digestArgs.add("-classpath");
		digestArgs.add(new File(appDir, "itlaunchm.jar").getAbsolutePath());
		digestArgs.add("com.threerings.getdown.tools.Digester");
		digestArgs.add(new File(appDir, ".").getAbsolutePath());

		Process proc = null;
		try
		{
			ProcessBuilder pb = new ProcessBuilder(digestArgs);
			proc = pb.start();
			// Closing stdin keeps the child from waiting on input, and draining both output
			// streams on threads keeps it from blocking on a full pipe.
			proc.getOutputStream().close();
			copyStringAsync(proc.getInputStream(), System.out);
			copyStringAsync(proc.getErrorStream(), System.err);
			// The copy threads may still be printing after the process has exited.
			proc.waitFor();
			if (proc.exitValue() != 0)
			{
				throw new RuntimeException("Failed to create digest.txt file");
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/** Copies the lines of the stream to out on a daemon thread */
	public static void copyStringAsync(final InputStream in, PrintStream out)
	{
		final PrintStream fout = out;
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// Uses the platform default charset.
					BufferedReader bin = new BufferedReader(new InputStreamReader(in));
					String l = null;
					while ((l = bin.readLine()) != null)
					{
						fout.println(l);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			} //run
		});
		// Daemon so a reader still blocked on a stream never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Any missing, unreadable or empty file counts as a failed check rather than an error.
	 */
	public static boolean verifyDigestIntegrity(File md5File, File digest)
	{
		//verifying digest integrity 
		//first is everything here that should be here?
		if (!digest.exists())
		{
			System.out.println("Failed to open digest.txt. File digest.txt does not exist.");
			return false;
		}
		if (!md5File.exists())
		{
			System.out.println("Failed to verify the integrity of digest.txt. File digest.md5 does not exist.");
			return false;
		}

		//can we read those files?
		if (!digest.canRead())
		{
			System.out.println("Failed to verify the integrity of digest.txt, permission to read digest.txt was denied.");
			return false;
		}
		if (!md5File.canRead())
		{
			System.out.println("Failed to verify the integrity of digest.txt, permission to read digest.md5 was denied.");
			return false;
		}

		if (digest.length() == 0)
		{
			System.out.println("Failed to verify the integrity of digest.txt, the digest.txt file is empty.");
			return false;
		}

		if (md5File.length() == 0)
		{
			System.out.println("Failed to verify the integrity of digest.txt, the digest.md5 file is empty.");
			return false;
		}

		//great condition is in place, we can do our thing
		String md5Hash;
		BufferedReader r = null;
		final StringBuilder builder = new StringBuilder();

		try
		{
			r = new BufferedReader(new InputStreamReader(new FileInputStream(md5File), "utf-8"));
			
			String tmpStr;
			while ((tmpStr = r.readLine()) != null)
			{
				// Lines are joined without separators, so a hash split over several lines still
				// compares as one string.
				builder.append(tmpStr);
			}
		}
		catch (Exception e)
		{
			String ex = (e.getMessage() != null ? e.getMessage() : e.toString());
			System.out.println("Failed to read digest.md5: " + ex);
		}
		finally
		{
			// Set in finally so a read failure leaves an empty or partial string, which fails the
			// checks below.
			md5Hash = builder.toString();
			try { r.close(); } catch (Exception e) {}
		}
		
		//oops did not read file correctly
		if (md5Hash.isEmpty())
		{
			System.out.println("Failed to verify integrity of digest.txt. Hashing of digest.txt returned an empty string.");
			return false;
		}

		//hash stored md5 hash values are equal to the integrity checked md5 hash values?
		String hash = null;
		try
		{
			hash = MD5Checksum.getMD5Checksum(digest);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		if (!md5Hash.equals(hash))
		{
			System.out.println("Failed to verify integrity of digest.txt. Hash of the content of digest.txt does not match the stored hash in digest.md5.");
			return false;
		}

		//all good, proceed, return true
		return true;
	}

	public static void copyFile(File f1, File f2)
	throws IOException
	{
		InputStream in = null;
		OutputStream out = null;

		// read perm? 
		if (!f1.canRead())
		{
			throw new IOException(String.format("Failed to read '%s' file. Permission denied", f1.toString()));
		}
		
		//does it even exist yet?
		try
		{
			// Creating the target first lets canWrite test a real file; canWrite is false for a
			// file that does not exist.
			f2.createNewFile();
		}
		catch (Exception ex)
		{
			throw new IOException("Failed to copy file", ex);
		}

		// write perm?
		if (!f2.canWrite())
		{
			throw new IOException(String.format("Failed to write '%s' file. Permission denied", f2.toString()));
		}

		try
		{
			in = new FileInputStream(f1);
			// An existing target is truncated and overwritten.
			out = new FileOutputStream(f2);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}

		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * Compares the files with the given extensions in dir against the last modified dates
	 * stored in its .modinfo file, and rewrites that file when they differ
	 */
	public static boolean checkDirForChangedFiles(File dir, final String... ext)
	throws IOException
	{
		if (!dir.exists() || !dir.isDirectory())
		{
			return false;
		}

		boolean changed = false;

		File[] fArray = dir.listFiles(new FilenameFilter() 
		{
			public boolean accept(File dir, String name)
			{
				for (String val : ext)
				{
					if (name.endsWith(val))
					{
						return true;
					}
				}

				return false;
			}
		});

		Map<File, Long> allfiles = new HashMap<File, Long>();
		File info = new File(dir, ".modinfo");

		if (info.exists())
		{
			if (!info.canRead())
			{
				throw new IOException(String.format("Failed to read '%s' file in the '%s' directory. Read permission denied", info.toString(), dir.toString()));
			}

			//read the file
			ObjectInputStream is = null;

			try
			{
				// de-serialize the files map from the .modinfo file
				is = new ObjectInputStream(new FileInputStream(info));
				// Keys are the File objects from listFiles, so they include the path as given;
				// File.equals compares paths, so the same folder reached by another path counts as
				// changed. A corrupt or unreadable file also counts as changed.
				allfiles = (Map<File, Long>) is.readObject();
			}
			catch (Exception ex)
			{
				changed = true;
			}
			finally 
			{
				try { is.close(); } catch(Exception exx){}
			}
		}
		else
		{
			//first time
			System.out.println(".modinfo file missing from dynalib. Considering the dynalib as modified.");
			changed = true;
		}

		// saved mod date different than actually in filesystem
		if (fArray.length != allfiles.size())
		{
			changed = true;
		}
		else
		{
			for (File f : fArray)
			{
				if (!allfiles.containsKey(f) || !(allfiles.get(f).equals(f.lastModified())))
				{
					changed = true;
					break;
				}
			}
		}

		// Create the info file (.modinfo) that contains the last modified date for each file within the directory
		if (!info.exists())
		{
			try 
			{
				info.createNewFile();
			}
			catch (Exception ex)
			{
				throw new IOException(String.format("Failed to create '%s' file in the '%s' directory. Permission denied", info.toString() ,dir.toString()), ex);
			}
		}

		//can write to file now?
		if (info.exists() && !info.canWrite()) 
		{
			throw new IOException(String.format("Failed to write '%s' file in the '%s' directory. Write permission denied", info.toString() , dir.toString()));
		}

		//now serialize the map to .modinfo
		if (changed)
		{
			Map<File, Long> newdata = new HashMap<File, Long>();
			ObjectOutputStream os = null;

			for (File file : fArray)
			{
				newdata.put(file, file.lastModified());
			}

			try
			{
				os = new ObjectOutputStream(new FileOutputStream(info));

				os.writeObject(newdata);

			}
			catch (Exception ex)
			{
				changed = true; 
			}
			finally
			{
				try { os.close(); } catch (Exception exx) {}
			}
		}

		return changed;
	}
} //LaunchUtil
