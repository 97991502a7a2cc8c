/*
 * Rasterizes one PDF page into a TIFF rendition. apply validates the page, adds text OCR data to a
 * searchable input page that lacks it, and renders the page once to learn its pixel size, building
 * the new rendition info on a clone. materialize renders the page again, this time into a
 * FreeImage bitmap saved as TIFF into the blob file. dpi, rasterizeColorMode and maxEdgeSize drive
 * both renders, and apply may lower dpi when the size cap shrinks the width, which changes later
 * renders by the same instance.
 */
package scanserver.itw.model;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;
import com.miriria.tc.model.object.TextPdfOcrConfig;
import com.sun.jna.Pointer;

import java.io.File;

import lombok.SneakyThrows;

import scanclient.util.FileType;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.pdf.PdfPageInfo;

import scanserver.AppScope;
import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppException;
import scanserver.delegates.LicensingDelegate;
import scanserver.dispatcher.OperationPriority;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.NImageConvertEngFreeImage;
import scanserver.graphics.NImageConvertEngNImage;

public class BPageOpRasterizePdfPage extends BPageOpRasterize
{
	/**
	 * Indexes 0 to 3 hold apply's assertion messages, and 4 and 5 hold materialize's exception
	 * messages.
	 */
	private static final String[] strings;

	// decodes the packed message strings, each chunk prefixed by its length
	static
	{
		String[] decoded = new String[6];

		// The second call continues at the index returned by the first.
		int count = decodeChunks("", 29, 57, decoded, 0);
		decodeChunks("", 31, 94, decoded, count);

		strings = decoded;
	}

	/**
	 * The first chunk is firstLength characters long, and each later chunk's length is stored in
	 * the character before it; the returned value is the next free index in target.
	 */
	private static int decodeChunks(String packed, int firstLength, int key, String[] target, int index)
	{
		int chunkLength = firstLength;
		int pos = -1;

		do
		{
			pos++;
			target[index++] = decode(packed.substring(pos, pos + chunkLength), key);

			pos += chunkLength;
			if (pos < packed.length())
			{
				chunkLength = packed.charAt(pos);
			}
		}
		while (pos < packed.length());

		return index;
	}

	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int r = i % 7;

			int k = 0;

			switch (r)
			{
				case 0:
					k = 119;
				break;

				case 1:
					k = 109;
				break;

				case 2:
					k = 109;
				break;

				case 3:
					k = 88;
				break;

				case 4:
					k = 25;
				break;

				case 5:
					k = 40;
				break;

				default:
					k = 111;

			}

			chars[i] = (char) (chars[i] ^ (k ^ key));
		}

		return new String(chars).intern();
	}

	protected double				dpi;
	protected ColorReduceMode	rasterizeColorMode;
	protected int				maxEdgeSize		= 0;// cap the rendering size

	/**
	 * Leaves dpi at 0 and rasterizeColorMode null, so the setters must be called before apply,
	 * whose dpi assertion rejects 0.
	 */
	public BPageOpRasterizePdfPage()
	{
		super();
	}

	public BPageOpRasterizePdfPage(double dpi, ColorReduceMode crmode, int maxRenditionSize)
	{
		super();

		this.dpi = dpi;
		rasterizeColorMode = crmode;
		this.maxEdgeSize = maxRenditionSize;
	}

	public BPageOpRasterizePdfPage(RasterizationImportOptions rOpts)
	{
		this.dpi = rOpts.getDpi();
		// The color mode and the dithering flag are folded into one ColorReduceMode.
		rasterizeColorMode = ColorReduceMode.fromImageColorMode(rOpts.getImageColorMode(), rOpts.isBinaryDithering());
		this.maxEdgeSize = rOpts.getMaxEdgeSize();
	}

	@Override
	@SneakyThrows
	public BPage apply(BPage bPage)
	{
		assertTrue(bPage.getRendBlob().getFileType() == FileType.PDF, strings[1]);

		assertTrue(dpi > 0, strings[0]);

		double w = bPage.getRenditionInfo().getPhysicalWidth(),
			h = bPage.getRenditionInfo().getPhysicalHeight();

		assertTrue(w > 0, strings[2]);

		assertTrue(h > 0, strings[3]);

		// OCR runs only for a searchable page with no entry under the text-PDF OCR key, which is
		// the string form of a new TextPdfOcrConfig.
		if (((PdfPageInfo) bPage.getRenditionInfo()).isSearchablePdfPage() && !bPage.getOcrData()
			.containsKey(new TextPdfOcrConfig() + ""))
		{
			// missing ocr
			try
			{
				// If the license check returns nothing, orElseThrow raises the exception built by
				// ExceptionBuilder; any ScanAppException here skips OCR, and rasterization goes
				// on.
				String licenseLine = LicensingDelegate.getInstance()
					.checkLicense(ItwRestCallContext.getSessionId())
					.orElseThrow(() -> new ExceptionBuilder().buildChecked());

				File pdf = bPage.getRendBlob()
					.getBlobFile();

				OCRData od = new OCRData(bPage, TextPdfOcrConfig.ID);

				GraphicsProcessor.ocr(licenseLine,
					pdf,
					bPage.getRendBlob()
					.getPassword(),
					bPage.getIndex(),
					true,
					od,
					OperationPriority.High,
					AppScope.getNuanceProperties()
					.getDefaultConfiguration());

				// The OCR data is added to the input page before the clone below is made.
				bPage.addOcrData(od);
			}
			catch(ScanAppException exc)
			{
				// the page is rasterized without the extracted text
			}
		}

		BPage res = bPage.clone();

		// For a page that is not searchable, any text-PDF OCR entry is removed from the result
		// only.
		if (!((PdfPageInfo) bPage.getRenditionInfo()).isSearchablePdfPage())
		{
			res.getOcrData()
				.remove(new TextPdfOcrConfig() + "");
		}

		RenditionInfo riNew = new RenditionInfo();

		Freeable<NImage> imgLock = null;
		// This render is used only to read the pixel size and DPI, and the image is freed in the
		// finally block.
		imgLock = getPdfRenderer().extractOrRenderPdfPage(bPage.getRendBlob()
			.getBlobFile(),
			bPage.getIndex(),
			(PdfPageInfo) bPage.getRenditionInfo(),
			rasterizeColorMode,
			dpi,
			maxEdgeSize,
			new NImageConvertEngNImage(),
			true);

		try
		{
			NImage nibs = imgLock.value;

			double nw = nibs.width,
				nh = nibs.height;

			// The physical size is the rendered pixels divided by the image DPI, e.g. 1700 px at
			// 200 DPI gives 8.5.
			double oldW = nibs.width / nibs.dpi,
				oldH = nibs.height / nibs.dpi;

			@SuppressWarnings("unchecked")
			Pair<Double, Double> rsz = ImageUtils.adjustToMaxSize(new Pair<>(nw, nh), (long) maxEdgeSize);

			// If the cap shrank the width, the dpi field is rewritten as new width over physical
			// width, e.g. 1500 / 8.5 is about 176.5, and materialize later renders with this
			// value.
			if (rsz.getA() < nw)
			{
				dpi = rsz.getA() / oldW;
			}

			nw = rsz.getA();
			nh = rsz.getB();

			riNew.setPhysicalWidth(oldW);
			riNew.setPhysicalHeight(oldH);
			riNew.setWidth((int) Math.round(nw));
			riNew.setHeight((int) Math.round(nh));
			riNew.setImageColorMode(rasterizeColorMode.resultingImageColorMode());
			riNew.setBPSandSPPFromImageColorMode(riNew.getImageColorMode());
			riNew.setDefaultCompression();
			riNew.setFileType(getResultingFileType(bPage.getRendBlob()));

			res.setRenditionInfo(riNew);
		}
		finally
		{
			// The image is freed even when building the rendition info throws.
			imgLock.free();
		}

		return res;
	}

	@SneakyThrows
	private void materialize(WPageBlob blob, File destFile)
	{
		// An existing blob file is taken as already rendered.
		if (destFile.exists())
		{
			return;
		}

		WRendBlob rb = blob.getParent();

		if (!rb.hasBlobFile())
		{
			throw new RuntimeException(strings[4]);
		}

		if (rb.getFileType() != FileType.PDF)
		{
			throw new RuntimeException(strings[5]);
		}

		PdfPageInfo pi = (PdfPageInfo) blob.getParentAssocBPage()
			.getRenditionInfo();
		
		Freeable<Pointer> imgLock = null;
		// Renders with the same settings as apply, but through the FreeImage engine, so the
		// pointer can be saved directly as a TIFF.
		imgLock = getPdfRenderer().extractOrRenderPdfPage(rb.getBlobFile(),
			blob.getParentAssocBPage()
				.getIndex(),
			pi,
			rasterizeColorMode,
			dpi,
			maxEdgeSize,
			new NImageConvertEngFreeImage(),
			false);

		try
		{
			Pointer ptr = imgLock.value;

			FreeImageHelper.saveAsTiff(ptr, destFile, 0);
		}
		finally
		{
			// The native bitmap is released whether or not saving succeeds.
			imgLock.free();
		}
	}

	@Override
	protected void materializeRenditionImpl(WPageBlob dest, File originalFile, File renditionFile)
	{
		super.materializeRenditionImpl(dest, originalFile, renditionFile, rasterizeColorMode);
	}

	@Override
	protected void materializeBlobImpl(WPageBlob blob, boolean hq)
	{
		// materialize writes into the blob's own file.
		File file = blob.getBlobFile();

		materialize(blob, file);
	}

	public double getDpi()
	{
		return dpi;
	}

	public void setDpi(double dpi)
	{
		this.dpi = dpi;
	}

	public int getMaxEdgeSize()
	{
		return maxEdgeSize;
	}

	public ColorReduceMode getRasterizeColorMode()
	{
		return rasterizeColorMode;
	}

	public void setRasterizeColorMode(ColorReduceMode rasterizeColorMode)
	{
		this.rasterizeColorMode = rasterizeColorMode;
	}

	public void setMaxEdgeSize(int maxEdgeSize)
	{
		this.maxEdgeSize = maxEdgeSize;
	}

}
