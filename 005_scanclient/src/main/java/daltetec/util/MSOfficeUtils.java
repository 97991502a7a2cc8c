/*
 * Classifies files as Office formats and routes encryption checks and decryption to one of two
 * backends. The is*File methods use the given FileType, or detect one from the file's content when
 * none is given, and fall back to the extension of the supplied name. Encryption work prefers the
 * POI backend, whose presence is probed once by class loading and cached in a static field. The
 * Jacob backend is tried second, and decryption throws UnsupportedEncryptionException when neither
 * backend accepts the file.
 */
package daltetec.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.MSOfficeUtils_Jacob;
import scanclient.util.MSOfficeUtils_POI;
import scanclient.util.StringUtils;
import scanclient.util.UnsupportedEncryptionException;
import scanclient.util.WrongPasswordException;

public class MSOfficeUtils {
	
	private static Logger logger = Logger.getLogger(MSOfficeUtils.class);
	
	/**
	 * Null until checkApachePOI first runs, then TRUE or FALSE for the rest of the process, so the
	 * class lookup is paid only once.
	 */
	private static Boolean poiAvailable = null;
	
	private static Boolean jacobInitialized = null;
	
	/**
	 * Unlike the other is*File methods there is no extension fallback: the answer rests only on
	 * the FileType given to isSupportedMSODocument, which stays null when f is null or detection
	 * fails. Only IOException is caught here, so other detection errors propagate, whereas the
	 * sibling methods catch every Exception.
	 */
	public static boolean isMSOfficeFile(File f, FileType fileType, String fileName) {
		if (null == fileType && null != f) {
			try {
				fileType = FileType.detect(f, FileUtils.extractFileExtension(fileName));
			} catch (IOException e) {
				logger.warn(String.format("Failed to detect file type for %s: %s", null == f ? "null" : f.getAbsolutePath(), e.getMessage()));
			}
		}
		return FileType.isSupportedMSODocument(fileType);
	}
	
	/**
	 * Visio extensions are not counted here, while macro-enabled xlsm, xlsb and docm are.
	 */
	public static boolean isMSOfficeFileExtension(String fileExtension) {
		if (isExcelFileExtension(fileExtension)) {
			return true;
		} else if (isWordFileExtension(fileExtension)) {
			return true;
		} else if (isPowerpointFileExtension(fileExtension)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Any detected type other than XLS or XLSX still falls through to the name check, so a name
	 * ending in .xlsm can return true even when detection gives another type.
	 */
	public static boolean isExcelFile(File f, FileType fileType, String fileName) {
		//try to detect file type
		if (null == fileType && null != f) {
			try {
				fileType = FileType.detect(f, FileUtils.extractFileExtension(fileName));
			} catch (Exception e) {
				logger.warn(String.format("Failed to detect file type for %s: %s", null == f ? "null" : f.getAbsolutePath(), e.getMessage()));
			}
		}
		if (fileType == FileType.XLSX || fileType == FileType.XLS) {
			return true;
		}
		//otherwise try to guess based on file extension
		return StringUtils.nullOrEmpty(fileName) ? false : isExcelFileExtension(FileUtils.extractFileExtension(fileName));
	}
	
	/**
	 * Checks if provided file extension corresponds to MS Excel document
	 */
	public static boolean isExcelFileExtension(String fileExtension) {
		// Matching ignores case, so "XLSX" and "xlsx" both pass; null returns false rather than
		// throwing.
		if (null == fileExtension) {
			return false;
		} else if (fileExtension.equalsIgnoreCase("xls")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("xlsx")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("xlsm")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("xlsb")) {
			return true;
		}
		return false;
	}
	
	public static boolean isWordFile(File f, FileType fileType, String fileName) {
		//try to detect file type
		if (null == fileType && null != f) {
			try {
				fileType = FileType.detect(f, FileUtils.extractFileExtension(fileName));
			} catch (Exception e) {
				logger.warn(String.format("Failed to detect file type for %s: %s", null == f ? "null" : f.getAbsolutePath(), e.getMessage()));
			}
		}
		if (fileType == FileType.DOCX || fileType == FileType.DOC) {
			return true;
		}
		//otherwise try to guess based on file extension
		return StringUtils.nullOrEmpty(fileName) ? false : isWordFileExtension(FileUtils.extractFileExtension(fileName));
	}
	
	public static boolean isWordFileExtension(String fileExtension) {
		if (null == fileExtension) {
			return false;
		} else if (fileExtension.equalsIgnoreCase("doc")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("docx")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("docm")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The fallback recognises only ppt and pptx, so a .pptm name is not treated as PowerPoint.
	 */
	public static boolean isPowerPointFile(File f, FileType fileType, String fileName) {
		//try to detect file type
		if (null == fileType && null != f) {
			try {
				fileType = FileType.detect(f, FileUtils.extractFileExtension(fileName));
			} catch (Exception e) {
				logger.warn(String.format("Failed to detect file type for %s: %s", null == f ? "null" : f.getAbsolutePath(), e.getMessage()));
			}
		}
		if (fileType == FileType.PPTX || fileType == FileType.PPT) {
			return true;
		}
		//otherwise try to guess based on file extension
		return StringUtils.nullOrEmpty(fileName) ? false : isPowerpointFileExtension(FileUtils.extractFileExtension(fileName));
	}
	
	public static boolean isPowerpointFileExtension(String fileExtension) {
		if (null == fileExtension) {
			return false;
		} else if (fileExtension.equalsIgnoreCase("ppt")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("pptx")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Visio is classified here but not by isMSOfficeFileExtension, so the two checks can disagree
	 * for .vsd or .vsdx files.
	 */
	public static boolean isVisioFile(File f, FileType fileType, String fileName) {
		//try to detect file type
		if (null == fileType && null != f) {
			try {
				fileType = FileType.detect(f, FileUtils.extractFileExtension(fileName));
			} catch (Exception e) {
				logger.warn(String.format("Failed to detect file type for %s: %s", null == f ? "null" : f.getAbsolutePath(), e.getMessage()));
			}
		}
		if (fileType == FileType.VSDX || fileType == FileType.VSD) {
			return true;
		}
		//otherwise try to guess based on file extension
		return StringUtils.nullOrEmpty(fileName) ? false : isVisioFileExtension(FileUtils.extractFileExtension(fileName));
	}
	
	public static boolean isVisioFileExtension(String fileExtension) {
		if (null == fileExtension) {
			return false;
		} else if (fileExtension.equalsIgnoreCase("vsd")) {
			return true;
		} else if (fileExtension.equalsIgnoreCase("vsdx")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if provided MS Office document is encrypted
	 */
	public static boolean isEncryptedFile(File file, String origFileName) throws IOException {
		// Without POI the file is reported as not encrypted; no Jacob check is made.
		if (isPoiAvailable()) {
			return MSOfficeUtils_POI.isEncryptedFile(file, origFileName);
		} else {
			return false;
		}
	}
	
	public static boolean canFileBeDecrypted(File file, String origFileName) {
		// POI is asked first and Jacob only when POI is absent or declines; the && short-circuit
		// keeps either backend from being called when its library is not ready.
		if (isPoiAvailable() && MSOfficeUtils_POI.canFileBeDecrypted(file, origFileName)) {
			return true;
		}
		if (MSOfficeUtils_Jacob.isJacobInitiliazed() && MSOfficeUtils_Jacob.canFileBeDecrypted(file, origFileName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Decrypts provided file and saves the decrypted content to the given output file
	 */
	public static void decryptMSOfficeFile(File file, String origFileName, File outputFile, byte[] encryptedFileMagic, FileType fileType) throws IOException, WrongPasswordException, UnsupportedEncryptionException {
		if (null == fileType) {
			// Detection here is unguarded, so an IOException from it reaches the caller. Only the
			// POI path uses the resulting type.
			fileType = FileType.detect(file, FileUtils.extractFileExtension(origFileName));
		}
		// Uses the same order and conditions as canFileBeDecrypted, so a file that passed that
		// check is decrypted by the backend that accepted it.
		if (isPoiAvailable() && MSOfficeUtils_POI.canFileBeDecrypted(file, origFileName)) {
			MSOfficeUtils_POI.decryptMSOfficeFile(file, origFileName, outputFile, encryptedFileMagic, fileType);
		} else if (MSOfficeUtils_Jacob.isJacobInitiliazed() && MSOfficeUtils_Jacob.canFileBeDecrypted(file, origFileName)) {
			MSOfficeUtils_Jacob.decryptMSOfficeFile(file, origFileName, outputFile, encryptedFileMagic);
		} else {
			throw new UnsupportedEncryptionException(String.format("File %s not supported for decryption, originalFileName=%s", file.getAbsolutePath(), origFileName));
		}
	}
	
	/**
	 * Checks if Apache POI is available on classpath 
	 */
	public static boolean isPoiAvailable() {
		// Reads the cached value without locking; the synchronized checkApachePOI re-checks for
		// null so concurrent first callers trigger only one lookup.
		if (null == poiAvailable) {
			checkApachePOI();
		} 
		return poiAvailable;
	}
	
	private synchronized static void checkApachePOI() {
		if (null == poiAvailable) {
			try {
				// Loading this one class is the probe. Catching Throwable also covers
				// NoClassDefFoundError and other linkage errors, so a broken classpath marks POI
				// unavailable instead of failing the caller.
				Class.forName("org.apache.poi.poifs.filesystem.NPOIFSFileSystem");
				poiAvailable = Boolean.TRUE;
				logger.info("Apache POI library loaded successfully");
			} catch (Throwable e) {
				logger.warn("Failed to load Apache POI library " + e);
				poiAvailable = Boolean.FALSE;
			}
		}
	}
	

}
