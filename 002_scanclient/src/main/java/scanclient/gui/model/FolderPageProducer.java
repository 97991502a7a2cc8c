package scanclient.gui.model;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.util.Watermarks;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.util.ImageUtils;

import daltetec.licensing.License;
import daltetec.scanning.ScanError;

/**
 * Takes its pages from the image files of a folder that the user picks, in the order of their
 * names, every image of a multi-page file as a page of its own. Each is written as a TIFF page
 * into the output path, at the resolution its file names or, with the default resolution in use
 * or none in the file, at the scan profile's.
 */
public class FolderPageProducer extends AppLog
{
	private static Logger log = Logger.getLogger(FolderPageProducer.class);

	/** The resolution of an image whose file names none and whose profile gives none. */
	private static final int DEFAULT_DPI = 200;

	private boolean useDefaultDpi = false;

	public FolderPageProducer(Batch batch, License license)
	{
		super(batch, license, false);
	}

	public void setUseDefaultDpi(boolean useDefaultDpi)
	{
		this.useDefaultDpi = useDefaultDpi;
	}

	/** The folder to take the images from, asked of the user; null when the user cancels. */
	protected File chooseFolder()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser.showOpenDialog(getParentComponent()) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	@Override
	public ScanError acquire(int pageLimit) throws Exception
	{
		clearError();
		File folder = chooseFolder();
		if (folder == null)
		{
			setError(ScanError.USER_CANCELLATION);
			return getError();
		}
		File[] files = folder.listFiles(File::isFile);
		if (files == null)
		{
			return getError();
		}
		Arrays.sort(files);
		new File(getOutputPath()).mkdirs();
		int pages = 0;
		for (File f : files)
		{
			try (ImageInputStream in = ImageIO.createImageInputStream(f))
			{
				Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
				if (readers == null || !readers.hasNext())
				{
					log.debug("Not an image: " + f);
					continue;
				}
				ImageReader reader = readers.next();
				try
				{
					reader.setInput(in);
					int count = reader.getNumImages(true);
					for (int i = 0; i < count; i++)
					{
						if (getError() != ScanError.NONE || (pageLimit > 0 && pages >= pageLimit))
						{
							return getError();
						}
						double[] dpi = useDefaultDpi ? null : ImageUtils.getDpiFromImageMetadata(ImageUtils.getImageMetadataSafe(f, reader, i));
						if (savePage(reader.read(i), dpi, f))
						{
							pages++;
						}
					}
				}
				finally
				{
					reader.dispose();
				}
			}
		}
		return getError();
	}

	/** Writes the image as a page and hands it to the listeners; false when the profile's operations drop it. */
	private boolean savePage(BufferedImage img, double[] dpi, File source) throws Exception
	{
		Page page = new Page();
		page.setObfuscateImages(isObfuscateImages());
		page.setBaseFolderEarly(getOutputPath(), false);
		page.setFileName(getNextPageFileName() + ".tif");
		page.setFullImageExists();
		page.setSourceName(source.getName());
		page.setSourcePath(source.getPath());
		page.setImageScanMode(img.getColorModel().getPixelSize() == 1 ? ImageColorMode.BINARY : ImageColorMode.COLOR);
		BufferedImage out = applyImageOperations(img, null, page.getFileName());
		if (out == null)
		{
			return false;
		}
		double dpiX = dpi != null ? dpi[0] : getEffectiveResolution();
		double dpiY = dpi != null ? dpi[1] : getEffectiveResolution();
		page.setImageWidth(out.getWidth());
		page.setImageHeight(out.getHeight());
		page.setDpiX(dpiX);
		page.setDpiY(dpiY);
		if (isWatermark())
		{
			Watermarks.watermarkImage(out);
		}
		TIFFImageMetadata metaData = ImageUtils.createDefaultTifImageMetadata(out);
		ImageUtils.setDpiToTIFFImageMetadata(metaData, dpiX, dpiY);
		File file = new File(page.getFullPath());
		ImageUtils.saveTiff(file, out, null, 1.0f, metaData);
		page.getThumbnail(page.MAX_THUMB_SIZE);
		executeRecognitionOnPage(page);
		obfuscateFileIfNeeded(file);
		Runnable append = () -> {
			try
			{
				ScanError err = fireImageAppended(page, false, false, null, false, null);
				if (err != ScanError.NONE)
				{
					setError(err);
				}
			}
			catch (Exception e)
			{
				setError(ScanError.EXCEPTION, e);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			append.run();
		}
		else
		{
			SwingUtilities.invokeAndWait(append);
		}
		return true;
	}

	@Override
	public int getEffectiveResolution()
	{
		return scanProfile != null && scanProfile.getResolution() > 0 ? scanProfile.getResolution() : DEFAULT_DPI;
	}

	@Override
	public PageSideMode getEffectPageSideMode()
	{
		return PageSideMode.SINGLE_SIDE;
	}

	@Override
	public String getDescription()
	{
		return localize("folderImport");
	}
}
