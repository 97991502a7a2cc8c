package daltetec.model.release;

/*
 * Keep common stuff for MDW releases destinations
 */
public class MdwReleaseCommon {
	/**
	 * Keys shared by MDW destinations for their target folder and renaming.
	 */
	public static final String PARAM_DEST_FOLDER = "DestFolder";
	public static final String PARAM_RENAME_TO = "RenameTo";
}
