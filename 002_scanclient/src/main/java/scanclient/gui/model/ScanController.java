package scanclient.gui.model;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.util.Watermarks;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.interop.emc.EMCWebCaptureApi;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.util.ImageUtils;

import daltetec.licensing.License;
import daltetec.scanning.ScanError;

/**
 * Takes its pages from a scanner served by the web capture service: each image the service saves
 * into the spool folder is read, made a page of the batch at the profile's resolution and
 * written as a TIFF page by a PageScanTask on the worker threads, in scan order.
 */
public class ScanController extends AppLog
{
	static Logger log = Logger.getLogger(ScanController.class);

	public ScanController(Batch batch, License license)
	{
		super(batch, license, true);
	}

	/** The image of the file, failing when it can't be read. */
	static BufferedImage loadBufferedImage(File file) throws IOException
	{
		BufferedImage img = ImageIO.read(file);
		if (img == null)
		{
			throw new IOException("Not an image: " + file);
		}
		return img;
	}

	@Override
	public ScanError acquire(int pageLimit) throws Exception
	{
		clearError();
		new File(getOutputPath()).mkdirs();
		EMCWebCaptureApi api = new EMCWebCaptureApi(AppConfig.getPersistSettings());
		api.initSession();
		startProcessing();
		try
		{
			api.doScan(pageLimit, new EMCWebCaptureApi.ImageScanCallback()
			{
				@Override
				public void newImage(EMCWebCaptureApi.ImageIDResult imageID)
				{
					Page page = new Page();
					page.setObfuscateImages(isObfuscateImages());
					page.setBaseFolderEarly(getOutputPath(), false);
					page.setFileName(imageID.ImageFile.getName() + ".tif");
					page.setImageScanMode(getEffectiveImageMode() != null ? getEffectiveImageMode() : ImageColorMode.COLOR);
					submit(new PageScanTask(ScanController.this, page, imageID, new File(page.getFullPath())));
				}

				@Override
				public String getNextPageFileName()
				{
					return ScanController.this.getNextPageFileName();
				}
			});
		}
		finally
		{
			finishProcessing();
			api.endSession();
		}
		return getError();
	}

	/** Writes the page's image (the bitonal one of a binary scan) to its file and queues the page. */
	Object finishPage(ScanImagePair images, Page page, File imageFile, long start)
	{
		BufferedImage img = page.getImageScanMode() == ImageColorMode.BINARY && images.bitonalImage != null
				? images.bitonalImage : images.colorImage;
		if (img == null)
		{
			return new ScanPageResult(page, null, null, true);
		}
		img = applyImageOperations(img, null, page.getFileName());
		if (img == null)
		{
			return new ScanPageResult(page, null, null, true);
		}
		double dpi = getEffectiveResolution() > 0 ? getEffectiveResolution() : 200;
		page.setImageWidth(img.getWidth());
		page.setImageHeight(img.getHeight());
		page.setDpiX(dpi);
		page.setDpiY(dpi);
		if (isWatermark())
		{
			Watermarks.watermarkImage(img);
		}
		TIFFImageMetadata metaData = ImageUtils.createDefaultTifImageMetadata(img);
		ImageUtils.setDpiToTIFFImageMetadata(metaData, dpi, dpi);
		try
		{
			ImageUtils.saveTiff(imageFile, img, null, 1.0f, metaData);
		}
		catch (Exception e)
		{
			log.error("Cannot write " + imageFile, e);
			return new ScanPageResult(page, null, null, true);
		}
		page.setFullImageExists();
		page.getThumbnail(page.MAX_THUMB_SIZE);
		executeRecognitionOnPage(page);
		obfuscateFileIfNeeded(imageFile);
		log.debug("Page " + page.getFileName() + " done in " + (System.currentTimeMillis() - start) + " ms");
		return new ScanPageResult(page, images.colorImage, images.bitonalImage, false);
	}

	@Override
	public String getDescription()
	{
		return scanProfile != null ? scanProfile.getScanner() : localize("webCapture");
	}
}
