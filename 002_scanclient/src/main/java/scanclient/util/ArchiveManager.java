/*
 * Remembers which files each archive was extracted to, so an archive is extracted again only when
 * that list is unknown or one of its files is gone. The map is read from an XML cache file when
 * the manager is built and is written back only when saveArchiveCache is called. Log messages come
 * from a static array that is filled once when the class loads.
 */
package scanclient.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ArchiveManager {
	private static final Logger logger = Logger.getLogger(ArchiveManager.class);
	
	private static final String[] messages = new String[6];
	static {
		// The second packed string is unpacked into the array at the index where the first one
		// stopped.
		int index = unpack("", 52, 178, messages, 0);
		unpack("", 42, 188, messages, index);
	}
	
	private File archiveCacheFile = null;
	
	private Map<File, List<File>> archiveEntriesCache = new HashMap<File, List<File>>();
	
	public void removeArchiveEntries(File archiveFile) {
		archiveEntriesCache.remove(archiveFile);
	}
	public ArchiveManager(File _archiveCacheFile) {
		archiveCacheFile = _archiveCacheFile;
		try {
			if (archiveCacheFile.exists()) {
				if (logger.isDebugEnabled())
					logger.debug(String.format(messages[1], archiveCacheFile.getAbsolutePath()));
				// If this read throws, the error is logged and the empty map from the field
				// initializer stays in use.
				archiveEntriesCache = ObjUtils.<Map<File, List<File>>>objFromXml(archiveCacheFile);
			}
		}
		catch (Exception ex) {
			logger.error(messages[4] + archiveCacheFile.getAbsolutePath(), ex);
		}
	}
	public void saveArchiveCache() {
		try {
			if (logger.isDebugEnabled())
				logger.debug(String.format(messages[5], archiveCacheFile.getAbsolutePath()));
			// A failed write is only logged, so the cache on disk can lag behind the map in
			// memory.
			ObjUtils.objToXml(archiveEntriesCache, archiveCacheFile);
		}
		catch (Exception ex) {
			logger.error(messages[3], ex);
		}
	}
	
	public static interface ArchiveExtractor {
		public List<File> extractArchive(File archiveFile);
	}
	
	/**
	 * An archive with a cached empty list counts as extracted, because there is no file to check.
	 * Whatever the extractor returns is stored, and a stored null makes the next call extract
	 * again.
	 */
	public void checkArchiveCacheAndExtract(File archiveFile, ArchiveExtractor extractArchive) {
		boolean reextract = true;
		List<File> fileList = archiveEntriesCache.get(archiveFile);
		if (fileList != null) {
			reextract = false;
			for (File fl : fileList) {
				if (!fl.exists()) {
					reextract = true;
					break;
				}
			}
		}
		if (reextract) {
			logger.debug(messages[0] +
					archiveFile.getAbsolutePath());
			fileList = extractArchive.extractArchive(archiveFile);
			// The new entry lives only in memory until saveArchiveCache runs.
			archiveEntriesCache.put(archiveFile, fileList);
		}
		else {
			logger.debug(messages[2] +
					archiveFile.getAbsolutePath());
		}
	}
	
	// Each packed entry after the first is preceded by its length as a char
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		// With a firstLength of 52, entry one is chars 0–51. The char at position 52 gives the
		// next length, and reading resumes at 53. The returned index is the next free slot in
		// target.
		int pos = 0;
		int length = firstLength;
		while (true) {
			target[index++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt(pos++);
		}
	}
	
	// Strings are stored XOR-masked; the mask depends on the key and the character position
	private static String decode(String encoded, int key) {
		int[] mask = {73, 105, 13, 100, 86, 70, 104};
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		return new String(chars).intern();
	}
}
