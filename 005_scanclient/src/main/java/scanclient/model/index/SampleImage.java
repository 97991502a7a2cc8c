/*
 * Sample image record that stores only an image file name and builds a Page for it on demand from
 * a given folder. getPageWrapper creates that Page once through createPageWrapper and caches it;
 * the cache is transient and dropped by clone, so serialized and cloned copies rebuild it on their
 * next call with a folder.
 */
package scanclient.model.index;

import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Page;
import scanclient.util.GUtil;
import scanclient.util.ImageUtils;

import daltetec.util.Errors;

public class SampleImage extends AbstractUuidEntity {

	private static Logger logger = Logger.getLogger(SampleImage.class);

	public String fileName;
	private transient Page pageWrapper;

	public SampleImage() {
	}

	public SampleImage(Page pageWrapper) {
		this.pageWrapper = pageWrapper;
		this.fileName = pageWrapper.getFileName();
	}

	public SampleImage clone() {
		SampleImage clone = (SampleImage) super.clone();
		clone.pageWrapper = null;
		return clone;
	}

	public SampleImage backup() {
		return (SampleImage) super.backup();
	}

	public boolean equalsWithSampleImage(SampleImage other) {
		if (!GUtil.objectEquals(this.fileName, other.fileName))
			return false;
		return true;
	}

	/**
	 * With a null folder nothing is built, so before the first load this returns null; a missing
	 * file throws instead of caching a Page for it.
	 */
	public Page getPageWrapper(File indexFolder) {
		if (pageWrapper == null && indexFolder != null) {

			File imageFile = new File(indexFolder, fileName);
			if (!imageFile.exists()) {

				throw new RuntimeException(
						"image files does not exist: " + imageFile.getAbsolutePath());
			}

			pageWrapper = createPageWrapper(new File(indexFolder, fileName));
		}
		return pageWrapper;
	}

	public static Page createPageWrapper(File imageFile) {
		Page pageWrapper = new Page();
		// The DPI lookup, taken from the first entry of the rendition sizes, runs inside the
		// Errors.suppress() wrapper, separate from the folder and name setup below.
		Errors.suppress().wrap(() -> {
			RenditionInfo renditionInfo = ImageUtils.getRenditionSizes(imageFile).get(0);
			pageWrapper.setDpiX(renditionInfo.getDpiX());
			pageWrapper.setDpiY(renditionInfo.getDpiY());
		}).run();
		pageWrapper.setBaseFolderEarly(imageFile.getParent(), false);
		pageWrapper.setBaseFolderOverride(imageFile.getParent());
		pageWrapper.setFileName(imageFile.getName());
		pageWrapper.setFullImageExists();
		return pageWrapper;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
