/*
 * Shared base for operations that turn a page into a TIFF rendition. Subclasses call
 * materializeRenditionImpl with their color reduce mode, and it either copies the original file
 * byte for byte or converts its color mode into the rendition file.
 */
package scanserver.itw.model;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.FileUtils;

import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.graphics.pdf.ImageHelper;

public abstract class BPageOpRasterize extends BPageOp
{
	private static Logger logger = LogManager.getLogger(BPageOpRasterize.class);

	/**
	 * Format for the debug line in materializeRenditionImpl, which receives four arguments; it is
	 * set once by the static block below.
	 */
	private static final String		debugFormat;

	// decodes the packed log format string
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int k;

			switch (i % 7)
			{
				case 0:
					k = 97;
				break;

				case 1:
					k = 2;
				break;

				case 2:
					k = 113;
				break;

				case 3:
					k = 61;
				break;

				case 4:
					k = 34;
				break;

				case 5:
					k = 23;
				break;

				default:
					k = 98;
			}

			// Each character is XORed with 90 combined with a key chosen by its position modulo 7.
			chars[i] = (char) (chars[i] ^ (90 ^ k));
		}

		debugFormat = new String(chars).intern();
	}

	public BPageOpRasterize()
	{

	}

	@Override
	public FileType getResultingFileType(WRendBlob source)
	{
		return FileType.TIF;
	}

	protected void materializeRenditionImpl(WPageBlob dest, File originalFile, File renditionFile, ColorReduceMode cr)
	{
		logger.debug(debugFormat, dest.getParent().getFileType(), originalFile.getName(), renditionFile.getName(), cr);

		WRendBlob rendSrc = dest.getParent();

		// A parent that is itself a WPageBlob counts as having no target info, which rules out the
		// copy shortcut below.
		boolean hasTrgInfo = !(rendSrc instanceof WPageBlob);

		RenditionInfo ri = dest.getParentAssocBPage().getRenditionInfo();
		ImageColorMode icm = cr.resultingImageColorMode();

		// The file is copied only when the page already has the color mode that cr produces and
		// the parent is not a WPageBlob; in every other case it goes through ImageHelper, even
		// when the modes match.
		if (ri.getImageColorMode() == icm && hasTrgInfo)
		{
			// The copy is wrapped as a Throwing.Runnable so that its checked exception can be
			// handled by Errors.rethrow.
			Errors.rethrow().wrap((Throwing.Runnable) () -> FileUtils.copyFile(originalFile, renditionFile)).run();
		}
		else
		{
			ImageHelper.changeThumbnailRenditionColorMode(originalFile, renditionFile, cr);
		}

	}
}
