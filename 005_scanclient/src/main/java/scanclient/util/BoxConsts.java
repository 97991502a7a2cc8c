/*
 * Holds shared string keys: property names under the sys.boximport prefix, plus an import-status
 * metadata key and the value that marks a file as downloaded.
 */
package scanclient.util;

public class BoxConsts {
	public static final String PROP_NAME_TEMPLATE = "sys.boximport.templates";
	public static final String PROP_NAME_FOLDER = "sys.boximport.folder";
	public static final String PROP_NAME_ORIG_BOX_FILEID = "sys.boximport.boxfileid";
	public static final String PROP_NAME_ADD_PROCESSED = "sys.boximport.addprocessed";
	public static final String PROP_NAME_FILENAME = "sys.boximport.filename";
	
	public static final String BOX_METADATA_IMPORT_STATUS = "boximport.status";
	public static final String BOX_METADATA_IMPORT_STATUS_DOWNLOADED = "downloaded";
}
