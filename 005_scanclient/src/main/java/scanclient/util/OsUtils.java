/*
 * Reads the os.name property once at class load and tells Windows or Linux apart by prefix match.
 */
package scanclient.util;

import org.apache.log4j.Logger;

public class OsUtils {

	private static Logger logger = Logger.getLogger(OsUtils.class);	

	private static final String osName;

	static {
		String str = System.getProperty("os.name");
		// Lowercasing lets "Windows 10" match the "windows" prefix; a missing property leaves
		// osName null, and isPlatform then returns false.
		if ( str != null ) {
			str = str.toLowerCase();
		}
		osName = str;
		logger.debug("Operating System is " + osName);	
	}

	public static String getPlatformStr() {
		return osName;	
	}
	
	public enum OperatingSystemType {
		WINDOWS, LINUX;
	}
	public static boolean isPlatform(OperatingSystemType osType) {
		switch (osType) {
			case WINDOWS:
				if  ( osName == null ) return false;
				if  ( !osName.startsWith("windows" ) ) return false;
				break;
			case LINUX:
				if (osName == null ) return false;
				if ( !osName.startsWith("linux")) return false;
				break;
			default:
				return false;
		}
		return true;
	}

}
