package scanserver.itw.model;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.util.FileType;

/**
 * A file of a web-client session (an imported image, document or archive) stored in a batch
 * folder under its core file name; its renditions and child page blobs lie beside it.
 */
public abstract class WBlob extends AbstractUuidEntity {
	protected FileType fileType;
	protected String coreFileName;
	protected String sourceFileName;
	protected String batchUuid;
	protected String password;
	protected boolean renderable = true;
	protected WBlob parent;
	protected List<WBlob> children = new ArrayList<>();
	protected WSession session;
	protected transient File containingDir;

	/**
	 * Reads the file's pages and rendition infos.
	 */
	protected abstract void analyze() throws IOException;

	/**
	 * Creates the blob of a file that stands in a batch folder and reads its pages.
	 */
	public static WBlob createFromFile(File file, String batchUuid, String filename, boolean extractZipToFolder,
			FileType fileType, String sourceFileName, boolean isArchive, PageSize rasterizationSize,
			PageOrientation rasterizationOrientation) throws IOException {
		WRendBlob rendBlob = new WRendBlob();
		WBlob blob = rendBlob;
		blob.containingDir = file.getParentFile();
		blob.coreFileName = filename;
		blob.batchUuid = batchUuid;
		blob.fileType = fileType;
		blob.sourceFileName = sourceFileName;
		blob.renderable = !isArchive;
		rendBlob.setRasterizationSize(rasterizationSize);
		rendBlob.setRasterizationOrientation(rasterizationOrientation);
		if (isArchive && extractZipToFolder) {
			extractZip(file, blob.getResDir());
		}
		blob.analyze();
		return blob;
	}

	/**
	 * Creates the blob of a file that is fetched later (see {@link #fetchBlobFileIfRequired}).
	 */
	public static WBlob createWithoutFile(String loadFileName, File containingDir, String batchUuid, String resId,
			boolean loadEDoc, FileType fileType, String originalFileName) {
		WBlob blob = new WRendBlob();
		EntityPropertySetters.setUuid(blob, resId);
		blob.containingDir = containingDir;
		blob.coreFileName = loadFileName;
		blob.batchUuid = batchUuid;
		blob.fileType = fileType;
		blob.sourceFileName = originalFileName;
		blob.renderable = !loadEDoc;
		return blob;
	}

	private static void extractZip(File zip, File folder) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(zipFile.entries())) {
				File target = new File(folder, entry.getName());
				if (!target.toPath().normalize().startsWith(folder.toPath().normalize())) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
			}
		}
	}

	/**
	 * Fetches the blob's file with the given fetcher when it is not there yet, and reads the fetched file.
	 */
	public void fetchBlobFileIfRequired(Consumer<File> fetcher) throws IOException {
		if (!hasBlobFile()) {
			getContainingDir().mkdirs();
			fetcher.accept(getBlobFile());
			if (hasBlobFile()) {
				analyze();
			}
		}
	}

	public void add(WBlob child) {
		child.parent = this;
		children.add(child);
	}

	public WBlob getParent() {
		return parent;
	}

	public File getContainingDir() {
		if (containingDir == null && parent != null) {
			return parent.getContainingDir();
		}
		return containingDir;
	}

	public void setContainingDir(File containingDir) {
		this.containingDir = containingDir;
	}

	public File getResDir() {
		return getContainingDir();
	}

	public String getCoreFileName() {
		return coreFileName;
	}

	public String getBlobFilename() {
		return coreFileName != null ? coreFileName : getUuid();
	}

	public File getBlobFile() {
		return new File(getContainingDir(), getBlobFilename());
	}

	/**
	 * The file as it came in, under its core file name.
	 */
	public File getBlobFileOrig() {
		return getBlobFile();
	}

	public boolean hasBlobFile() {
		return getBlobFile().exists();
	}

	/**
	 * The blob was made without its file (see {@link #createWithoutFile}) and nothing fetched it since: the core
	 * service holds it as it is.
	 */
	public boolean blobWasNeverFetchedAndNotRequired() {
		return !hasBlobFile();
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public String getBatchUuid() {
		return batchUuid;
	}

	public void setBatchUuid(String batchUuid) {
		this.batchUuid = batchUuid;
	}

	public String getPassword() {
		return password;
	}

	public boolean isRenderable() {
		return renderable;
	}

	public void setRenderable(boolean renderable) {
		this.renderable = renderable;
	}

	public WSession getSession() {
		return session;
	}

	public void setSession(WSession session) {
		this.session = session;
	}
}
