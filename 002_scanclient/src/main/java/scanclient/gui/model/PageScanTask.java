/*
 * Finishes one scanned page as a Callable that returns the page result. It first reads the
 * controller's shared error state and returns a skipped result if the batch could not close, the
 * user cancelled or the scan was aborted. Otherwise it loads the image file named in the capture
 * result and passes a ScanImagePair to controller.finishPage, together with the page, the target
 * file and a timestamp. Its log texts come from a string table built once when the class loads.
 */
package scanclient.gui.model;

import com.miriria.tc.model.object.ImageColorMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import scanclient.interop.emc.EMCWebCaptureApi;
import scanclient.model.Page;

import daltetec.scanning.ScanError;

class PageScanTask implements Callable {
	PageScanTask(ScanController controller, Page page, EMCWebCaptureApi.ImageIDResult webCaptureImageID, File imageFile) {
		this.controller = controller;
		this.page = page;
		this.imageResult = webCaptureImageID;
		this.imageFile = imageFile;
	}
	private Page page;
	private EMCWebCaptureApi.ImageIDResult imageResult;
	private File imageFile;
	final ScanController controller;
	@Override
	public Object call() {
			// Taken on entry, before any check or image load, and passed to finishPage as the
			// page's finish time.
			long pageFinishTime = System.currentTimeMillis();
			if (ScanController.log.isDebugEnabled()) {
				ScanController.log.debug(String.format(messageTexts[1], page.getFileName()));
			}
			ScanError error = controller.getError();
			/*skip the page if the scan was cancelled or aborted or if the batch could not be closed*/
			if (error == ScanError.BATCH_COULD_NOT_CLOSE ||
				error == ScanError.USER_CANCELLATION ||
				error == ScanError.SCAN_ABORTED) 
				{
				ScanController.log.debug(String.format(messageTexts[0], error.name()));
				// The final true marks the page as skipped; no images or file are attached.
				return new AppLog.ScanPageResult(page, null, null, true);
			}
			BufferedImage colorImage = null, bitonalImage = null;
			try {
				colorImage = ScanController.loadBufferedImage(imageResult.ImageFile);
				if (page.getImageScanMode() != ImageColorMode.BINARY)
					bitonalImage = colorImage;
			} catch (IOException ex) {
				// A failed load is only logged: both images stay null and finishPage is still
				// called with that empty pair.
				ScanController.log.error(messageTexts[2] + imageResult.ImageFile, ex);
			}
			return controller.finishPage(new ScanImagePair(imageFile, colorImage, bitonalImage), page, imageFile, pageFinishTime);
	}
	/**
	 * Log templates by index: 0 formats the skip reason, 1 the page file name for debug output, 2
	 * prefixes the image path that failed to load.
	 */
	private static final String[] messageTexts;
	
	static {
		String[] values = new String[3];
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '0';
		int pos = -1;
		/*each chunk is prefixed by its length and xor-encoded with a rotating key*/
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
					case 0:
						key = 233;
						break;
					case 1:
						key = 194;
						break;
					case 2:
						key = 176;
						break;
					case 3:
						key = 73;
						break;
					case 4:
						key = 33;
						break;
					case 5:
						key = 1;
						break;
					default:
						key = 237;
						break;
				}
				// Each character is xored with 137 combined with a key that repeats every seven
				// positions.
				chars[k] = (char) (chars[k] ^ (137 ^ key));
			}
			values[index++] = new String(chars).intern();
			// The character after each chunk gives the next chunk's length; the loop ends once the
			// position reaches the end.
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
			} else {
				break;
			}
		}
		messageTexts = values;
	}
}
