package scanserver.graphics;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

import scanserver.itw.model.BPage;
import scanserver.itw.model.WRendBlob;

/**
 * Prepares the rendition and thumbnail files of a blob page for upload.
 */
public class BatchUploadImagePrepare {

	private static final int[] STRING_KEY = {101, 14, 96, 116, 115, 58, 120};

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[3];
		decodeStrings("", '&', 106, decoded, 0);
		STRINGS = decoded;
	}

	// strings are stored as XOR-masked chunks, each chunk preceded by its length
	private static int decodeStrings(String packed, int firstLength, int seed, String[] out, int start) {
		int index = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (seed ^ STRING_KEY[j % 7]));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	static Logger logger() {
		return LogManager.getLogger(BatchUploadImagePrepare.class);
	}
	
	/**
	 * Files prepared for uploading a page: the rendition and the optional thumbnail.
	 */
	public static class PrepareData {
		public File rendFile;
		public File thumbFile;
		
		public PrepareData(File rendFile){
			this.rendFile = rendFile;
		}
		public PrepareData() {
			super();
		}
	}
	
	/**
	 * @return <b>null</b> if there is nothing to upload
	 */
	public static PrepareData preparePageImage(WRendBlob blob, int pageIndex, float pdfRenditionScale) throws IOException {

		if (blob.blobWasNeverFetchedAndNotRequired()) {
			return null;
		}
		
		if (!blob.isRenderable())
			// non-renderable blobs are uploaded as they are
			return new PrepareData(blob.getBlobFile());
			
		return rasterizeImageForUploadToSvcCore(blob, pageIndex, pdfRenditionScale);
	}


	private static PrepareData rasterizeImageForUploadToSvcCore(WRendBlob blob, int pageIndex, float pdfRenditionScale) throws IOException {
		if (!FileType.isSupportedImage(blob.getFileType()))
			throw new RuntimeException(STRINGS[2]+blob.getFileType());
			
		GraphicsProcessor.materializeBlobIfRequired(blob);
		
		PrepareData preparedImagesMarkers = new PrepareData();
		preparedImagesMarkers.rendFile = new File(blob.getBlobFile().getParentFile(), 
				String.format(STRINGS[1], blob.getUuid(), pageIndex));


		BPage page = blob.getPage(pageIndex);
		if (page.getRenditionInfo().getImageColorMode()!=ImageColorMode.BINARY)
			preparedImagesMarkers.thumbFile = blob.getRendFile(pageIndex, 400);
		
		boolean needThumb = preparedImagesMarkers.thumbFile!=null && !preparedImagesMarkers.thumbFile.exists();
		boolean needRend = true;
		if (preparedImagesMarkers.rendFile.exists()) {
			logger().debug(STRINGS[0] + preparedImagesMarkers.rendFile);
			needRend = false;
		}

		RenditionInfo renditionInfo = page.getRenditionInfo(); // rendition info is taken from the page, not the blob

		if (needRend) {
			//speed up uploads:
			// 1. for non-tiff uploads have the original file be the uploaded/master file
			// 2. If final image (no scaling operation will be performed), have the "rendition" to be the blob itself
			
			boolean noScaleNeeded = !(pdfRenditionScale > 0 && ImageColorMode.BINARY != renditionInfo.getImageColorMode());
			boolean multiPageBlob = blob.getPageCount()>1;

			boolean isTif = blob.getFileType()==FileType.TIF;
			boolean blobIsJpg = blob.getFileType()==FileType.JPEG;
			boolean pageIsJpgLeaf = renditionInfo.getAsTifCompression().isJpeg();
			
			boolean copyPagePdfToBlobJpgFile = (!multiPageBlob && renditionInfo.isAcceptedImageType()) &&   // means a simple image has been requested
										(!renditionInfo.isHasICCProfile() && (isTif || blobIsJpg) && (!isTif || noScaleNeeded || pageIsJpgLeaf));
			
			// where possible, upload the blob itself instead of generating a rendition
			if (!copyPagePdfToBlobJpgFile) {
				needRend = true;
			}
			else {
				needRend = false;
				preparedImagesMarkers.rendFile = blob.getBlobFile();
			}

		}
		
		if (needRend || needThumb)
			GraphicsProcessor.prepareRasterFileForUpload(
						blob.getBlobFile(),/*master*/ 
						pageIndex, 
						renditionInfo.getImageColorMode(), 
						pdfRenditionScale,
						
						preparedImagesMarkers.rendFile,  //  rendition file
						preparedImagesMarkers.thumbFile, //  thumbnail file
						
						needRend,  // request creation of rendition  
						needThumb  // request creation of thumbnail
						);

		return preparedImagesMarkers;
	}
	
	
}
