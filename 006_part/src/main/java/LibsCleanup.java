/*
 * Removes a fixed set of log4j jar files from the lib folders of an installation. main merges
 * installation.properties and version.properties into one map. do_upgrade checks the install
 * directory named in that map and prints the version it found. delete_files builds the candidate
 * paths, keeps only those that exist, asks for confirmation on standard input and then deletes
 * them. Any failure surfaces as an exception that main catches, prints, and turns into exit status
 * -1.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Collectors;

public class LibsCleanup {
	static void do_upgrade(Map<String,String> props) throws IOException {
		String[] FILES_TO_DELETE = new String[] { "log4j-1.2-api-2.13.0.jar", "log4j-api-2.13.3.jar", "log4j-core-2.13.0.jar", "log4j-slf4j-impl-2.13.0.jar", "log4j-api-2.13.0.jar",
				"log4j-1.2-api-2.9.1.jar", "log4j-api-2.9.1.jar", "log4j-core-2.9.1.jar", "log4j-to-slf4j-2.13.3.jar" };
		
		// When props comes from loadAllProperties, install.dir is always set, because that method
		// fills it in if it is absent.
		String installPath = props.get("install.dir");
		File instRoot = new File(installPath);
		if (!instRoot.exists()) {
			throw new RuntimeException(String.format("Installation dir %s does not exist", instRoot.getAbsolutePath()));
		}
		
		System.out.println(String.format("Found %s version %s.%s.%s in \"%s\"", 
				props.get("branding")!=null?props.get("branding"):"application", 
				props.get("scanapp.version.major"), props.get("scanapp.version.minor"), props.get("scanapp.version.patch"), installPath));
		
		delete_files(props, installPath, FILES_TO_DELETE);
	}
	
	static void delete_files(Map<String,String> props, String installPath, String[] filenames) throws IOException {
		List<File> filesToDelete = new ArrayList<File>();
		// Scan these dirs for files
		String[] subdirs = { "client", "importd", "released", "service-html/WEB-INF", "server/WEB-INF", "auth-service/WEB-INF", "tools" };
		// Every name is tried under each of the seven subdirs, so the nine names give 63 candidate
		// paths. Paths are joined with "/" whatever the platform.
		for (String name : filenames) {
			for(String subdir : subdirs) {
				filesToDelete.add(new File(installPath + "/" + subdir + "/lib/" + name));
			}
		}
		
		// only get existing files
		filesToDelete = filesToDelete.stream().
			filter( file -> file.exists() ).
			collect(Collectors.toList());
		
		// Finding nothing counts as a failure, so main exits with -1 rather than returning
		// normally.
		if (filesToDelete.size() == 0) {
			// no files to delete
			throw new RuntimeException("No files to delete, exiting.");
		} else {
			System.out.println(String.format("The following %d files are going to be deleted: ", filesToDelete.size()));
			filesToDelete.forEach( file -> System.out.println("\t" + file.getAbsolutePath()));
			System.out.print("Are you sure (Y/[N])? ");
			@SuppressWarnings("resource") final Scanner scanner = new Scanner(System.in);
		    // Only "y" or "Y" continues. Any other answer, Enter alone included, aborts before anything is deleted.
		    if (!scanner.nextLine().trim().equalsIgnoreCase("y")) {
		    	throw new RuntimeException("User aborted execution");
		    }
		    System.out.println("Deleting files...");
		    filesToDelete.forEach( file -> {
		    	// A failed delete is only reported. The loop carries on with the remaining files,
		    	// and no exception is thrown.
		    	boolean success = file.delete();
		    	if (success) {
		    		System.out.println(String.format("\t%s ... DONE", file.getAbsolutePath()));
		    	} else {
		    		System.out.println(String.format("\tFailed to delete %s", file.getAbsolutePath()));
		    	}
		    });
		}
	}
	
	static Map<String,String> loadProps(File f) throws IOException {
		Properties p = new Properties();
		try(final InputStream is = new FileInputStream(f)) {
			p.load(is);

			// stringPropertyNames includes only entries whose key and value are both Strings, and
			// these are copied into a plain map.
			return p.stringPropertyNames().stream()
					.collect( Collectors.toMap(n -> n,  n -> p.getProperty(n)) );   
		}
	}
	static Map<String,String> loadAllProperties() throws IOException {
		File	root = new File("installation.properties");
		// Accept running from base dir and tools dir
		if (!root.exists()) {
			root = new File("tools/installation.properties");
			if (!root.exists())
				root = new File("../tools/installation.properties");
			if (!root.exists())
				throw new IOException("Cannot find \"installation.properties\" file.");
		}
		// Version.properties is expected one level above the folder holding
		// installation.properties. For example, tools/installation.properties leads to
		// tools/../version.properties.
		root = root.getParentFile();
		if (!new File(root,"../version.properties").exists())
			throw new RuntimeException("Cannot find \"version.properties\" file.");
		
		Map<String,String> props = loadProps( new File(root, "installation.properties"));
		// Keys that appear in both files take their value from version.properties, because it is
		// merged second.
		props.putAll( loadProps( new File(root, "../version.properties")) );
		// Without install.dir, the installation is the folder that holds version.properties.
		props.putIfAbsent("install.dir", new File(root, "..").getPath());
		return props;
	}
	
	public static void main(String[] args) throws Exception {
		try {
			Map<String,String> props = loadAllProperties();
			do_upgrade(props);
		} catch(Exception e) {
			String msg = "";
			// An exception with no message gets a stack trace instead, so the cause is still
			// visible.
			if (e.getMessage()!=null) {
				System.err.println("Execution failed: " + e.getMessage());
			} else {
				System.err.println("Execution failed: ");
				e.printStackTrace();
			}
			
			System.exit(-1);
		}
	}

}
