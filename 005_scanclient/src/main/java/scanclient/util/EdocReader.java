/*
 * Represents a file-backed electronic document for which the Reader image operations are
 * unsupported. It reports itself as a plain file that is neither a single image nor a combo, and
 * opening it only checks that the path exists.
 */
package scanclient.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EdocReader extends Reader{

	private String fullPath = null; 
	
	public EdocReader(String path){
		this.fullPath = path;
	}
	
	@Override
	public BufferedImage getImage(int pageNum, File rotatePositiveTmpFile,
			boolean fitToPage) throws IOException {
		throw new UnsupportedOperationException("getImage not supported on EdocReader");
	}

	@Override
	public File getSaveFile() {
		// There is no separate save file, so null is returned.
		return null;
	}

	@Override
	public boolean applyImageImportOptions() {
		throw new UnsupportedOperationException("applyImageImportOptions not supported on EdocReader");
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean isSingleImage() {
		return false;
	}

	@Override
	public boolean isCombo() {
		return false;
	}

	@Override
	public void open() throws IOException {
		// Opening reads nothing; it only fails early with FileNotFoundException when the path is
		// missing, which is why close has nothing to release.
		File f = new File(this.fullPath);
		if(!f.exists())
			throw new FileNotFoundException(String.format("File for eDoc %s not found", this.fullPath));
	}
	
	@Override
	public void close() {
		// do nothing here
	}

}
