/*
 * Reads an export package: a zip file whose jobs.xml entry is deserialized by ObjUtils.objFromXml
 * into a TransferPack. The resulting object carries version strings, export date, machine and
 * user, description, hash, metadata and the exported objects. ImportMode labels come from a shared
 * static Translator once one is assigned.
 */
package scanclient.comm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

import scanclient.util.ObjUtils;
import scanclient.util.translate.Translator;

import daltetec.util.SafeMethods;

public class TransferPack {
	private static Logger logger = Logger.getLogger(TransferPack.class);

	public static final String JOBS_XML_FILE = "jobs.xml";
	public Map<String, Object> metadata;

	public static enum ImportMode {
		ASNEW, MERGEWITHID, MERGEWITHNAME;

		@Override
		public String toString() {
			// Until a translator is assigned, the label is the plain constant name, such as
			// MERGEWITHID.
			return translator == null ? super.toString() : translator.enumToString(this);
		}

		public static Translator translator = null;
	}

	public String systemVersion, dbVersion, buildVersion;
	public Date exportDate;
	public String exportOsMachine, exportOsUser;

	public String exportDescription;
	public String hash;

	public List objects;

	public static TransferPack readFromFile(File file) throws IOException {
		ZipFile zipFile = null;
		InputStream in = null;

		try {
			zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Entries are indexed by name; if names repeat, the later entry wins.
			Map<String, ZipEntry> entryMap = new HashMap<>();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				entryMap.put(entry.getName(), entry);
			}
			// A zip without jobs.xml is rejected with a RuntimeException rather than returning
			// null.
			if (!entryMap.containsKey(JOBS_XML_FILE)) {
				throw new RuntimeException("Import file does not contain the " + JOBS_XML_FILE + " file");
			}
			in = zipFile.getInputStream(entryMap.get(JOBS_XML_FILE));
			return (TransferPack) ObjUtils.objFromXml(in);
		} finally {
			SafeMethods.close(zipFile);
			SafeMethods.close(in);
		}
	}
}
