/*
 * Carries one file through import: its split flags, properties, type, ids and statistics item,
 * plus which temporary files it owns. The shorter constructors pass defaults to the full one,
 * which creates a StatsImportedItem for the file. That constructor also fills in a generated uuid
 * when none is given. cleanup deletes the file only when deleteWhenDone is set, and deletes any
 * decrypted copy whenever one was recorded.
 */
package daltetec.scanning;

import java.io.File;
import java.util.Map;

import scanclient.model.UuidUtil;
import scanclient.util.FileType;
import scanclient.util.FileUtils;

import scanserver.model.StatsImportedItem;

public class FileImportInfo {

	public File file;
	public boolean splitDoc = false;
	public boolean splitFolder = false;
	public StatsImportedItem statsItem = null;
	public boolean deleteWhenDone = false;
	public File decryptedFile = null;
	public Map<String, String> properties = null;
	public String originalName = null;
	public FileType fileType = null;
	public boolean eDoc = false;
	public String uuid = null;
	public String containerUuid = null;
	public String parentContainerUuid = null;

	public FileImportInfo( File file, boolean splitDoc, boolean splitFolder, FileType fileType, boolean eDoc ) {
		// Uses the file's own name as originalName, sets no properties, and leaves the file in
		// place on cleanup.
		this(file, splitDoc, splitFolder, null, false, file.getName(), fileType, eDoc,null,null,null);
	}

	public FileImportInfo(File file, boolean splitDoc, boolean splitFolder, Map<String, String> properties, boolean deleteWhenDone, String originalName, FileType fileType, boolean eDoc ) {
		this(file, splitDoc, splitFolder, properties, deleteWhenDone, originalName, fileType, eDoc,null,null,null);
	}

	public FileImportInfo(File file, boolean splitDoc, boolean splitFolder, Map<String, String> properties, boolean deleteWhenDone, String originalName, FileType fileType, boolean eDoc, String uuid, String containerUUid, String parentUuid ) {
		this.file = file;
		this.splitDoc = splitDoc;
		this.splitFolder = splitFolder;
		this.properties = properties;
		this.deleteWhenDone = deleteWhenDone;
		this.originalName = originalName;
		this.statsItem = new StatsImportedItem(file);
		this.fileType = fileType;
		this.eDoc = eDoc;
		// A null uuid is replaced here, so uuid is never null after construction.
		this.uuid = (uuid != null) ? uuid : UuidUtil.generateUuid();
		this.containerUuid = containerUUid;
		this.parentContainerUuid = parentUuid;
	}

	public void cleanup( ) {
		// Delete the file, if we're supposed to
		if( deleteWhenDone ) {
			// The parent is read before the file is deleted so that its directory can be removed
			// next; File.delete removes a directory only when it is empty.
			File tmpParent = file.getParentFile();
			
			file.delete();
			
			try {
				// Exceptions from the temp-directory check are ignored, so cleanup of
				// decryptedFile still runs.
				if( FileUtils.isBelowTmpDir( tmpParent ) ) {
					tmpParent.delete();
				}
			} catch( Exception ex ) {}
		}
		// Delete decrypted temp file
		if( decryptedFile != null ) {
			File tmpParent = decryptedFile.getParentFile();
			
			decryptedFile.delete();
			
			try {
				if( FileUtils.isBelowTmpDir( tmpParent ) ) {
					tmpParent.delete();
				}
			} catch( Exception ex ) {}
		}
	}
}
