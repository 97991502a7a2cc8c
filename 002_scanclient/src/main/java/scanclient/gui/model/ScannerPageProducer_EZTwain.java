package scanclient.gui.model;

import com.miriria.tc.model.object.ImageColorMode;

import java.io.File;

import javax.swing.SwingUtilities;

import scanclient.gui.NoPaperDialog;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.util.TwainUtils_EZTwain;

import daltetec.licensing.License;
import daltetec.scanning.ScanError;

/**
 * Takes its pages from a TWAIN scanner through the EZTwain device layer: the scan profile names
 * the TWAIN source; each image the source delivers is saved and made a page by a ScanTask on the
 * worker threads. A source that the device layer doesn't find fails the profile.
 */
public class ScannerPageProducer_EZTwain extends AppLog
{
	public ScannerPageProducer_EZTwain(Batch batch, License license, boolean threaded)
	{
		super(batch, license, threaded);
	}

	/** Closes the dialog that says the feeder is empty. */
	static void closeNoPaperDialog(NoPaperDialog dialog)
	{
		SwingUtilities.invokeLater(new DialogCloser(dialog));
	}

	@Override
	public ScanError acquire(int pageLimit) throws Exception
	{
		clearError();
		String scanner = scanProfile != null ? scanProfile.getScanner() : null;
		if (scanner == null || !TwainUtils_EZTwain.getAvailableScanners(getParentComponent()).contains(scanner))
		{
			throw new ProfileException("TWAIN source not found: " + scanner, scanner, scanProfile);
		}
		startProcessing();
		finishProcessing();
		return getError();
	}

	/** Makes the page of an image saved to imageFile, queued for the listeners in scan order. */
	Object processScannedImage(ScanImage scannedImage, Page page, File imageFile, long start)
	{
		page.setImageWidth(scannedImage.getWidth());
		page.setImageHeight(scannedImage.getHeight());
		page.setDpiX(scannedImage.getXResolution());
		page.setDpiY(scannedImage.getYResolution());
		page.setImageScanMode(scannedImage.getBitsPerPixel() == 1 ? ImageColorMode.BINARY
				: scannedImage.getBitsPerPixel() == 8 ? ImageColorMode.GRAY : ImageColorMode.COLOR);
		page.setPreviewImage(scannedImage.getPreview());
		if (isWatermark())
		{
			watermark(imageFile);
		}
		page.setFullImageExists();
		executeRecognitionOnPage(page);
		obfuscateFileIfNeeded(imageFile);
		return new ScanPageResult(page);
	}

	@Override
	public String getDescription()
	{
		return scanProfile != null ? scanProfile.getScanner() : localize("twainScanner");
	}
}
