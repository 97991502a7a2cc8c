/*
 * Rasterizes one page of a supported MS Office document into a TIFF. apply only checks the source
 * and predicts the new rendition info (pixel size, color mode, file type) from the page's physical
 * size and rasterOpts, without rendering. materializeBlobImpl later renders the page through
 * MSOHelper into the blob file and does nothing if that file already exists. Both steps read the
 * same rasterOpts, which the public constructor sets.
 */
package scanserver.itw.model;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;

import lombok.SneakyThrows;

import scanclient.util.FileType;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.msoffice.DocumentProcessingException;
import daltetec.msoffice.PaginationOptions;

import scanserver.dispatcher.OperationException;
import scanserver.graphics.MSOHelper;

public class BPageOpRasterizeMSOPage extends BPageOpRasterize
{
	/**
	 * Messages for the assertions and exceptions below, indexed 0 to 5.
	 */
	private static final String[]	strings;

	// decodes the packed message strings, each chunk prefixed by its length
	static
	{
		String[] decoded = new String[6];

		// The first call fills from index 0 and returns the next free index, where the second call
		// continues.
		int count = decodeChunks("", 31, 71, decoded, 0);
		decodeChunks("", 43, 46, decoded, count);

		strings = decoded;
	}

	/**
	 * Splits packed into consecutive chunks: the first is firstLength characters long, and each
	 * later chunk's length is the character just before it. Each chunk is decoded with key into
	 * target from index on, and the index after the last entry written is returned.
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

	/**
	 * XORs each character with key combined with a value chosen by position modulo 7, then interns
	 * the result.
	 */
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
					k = 13;
				break;

				case 1:
					k = 72;
				break;

				case 2:
					k = 3;
				break;

				case 3:
					k = 126;
				break;

				case 4:
					k = 78;
				break;

				case 5:
					k = 114;
				break;

				default:
					k = 72;

			}

			chars[i] = (char) (chars[i] ^ (k ^ key));
		}

		return new String(chars).intern();
	}

	protected RasterizationImportOptions	rasterOpts;

	private BPageOpRasterizeMSOPage()
	{
		super();
	}

	public BPageOpRasterizeMSOPage(RasterizationImportOptions rOpts)
	{
		super();

		setRasterizationOptions(rOpts);
	}

	private RasterizationImportOptions getRasterizationOptions()
	{
		return rasterOpts;
	}

	private void setRasterizationOptions(RasterizationImportOptions rOpts)
	{
		this.rasterOpts = rOpts;
	}

	@Override
	@SneakyThrows
	public BPage apply(BPage bPage)
	{
		assertTrue(FileType.isSupportedMSODocument(bPage.getRendBlob().getFileType()), strings[0x00000003]);

		RenditionInfo ri = bPage.getRenditionInfo();

		double w = ri.getPhysicalWidth(),
			h = ri.getPhysicalHeight();

		assertTrue(w > 0, strings[0x00000002]);

		assertTrue(h > 0, strings[0x00000005]);

		// Target pixels are the physical size times the DPI, e.g. 8.5 x 11 at 200 DPI gives 1700 x
		// 2200.
		double rDPI = rasterOpts.getDpi();

		double nw = rDPI * w,
			nh = rDPI * h;

		Pair<Double, Double> ar = ImageUtils.adjustToMaxSize(new Pair<>(nw, nh), (long) rasterOpts
			.getMaxEdgeSize());

		// If the capped width is smaller, the effective DPI is recomputed from it, e.g. 1700
		// capped to 1500 on a width of 8.5 gives about 176.5.
		if (ar.getA() < nw)
		{
			rDPI = ar.getA() / w;
		}

		nw = ar.getA();
		nh = ar.getB();

		RenditionInfo riNew = new RenditionInfo();

		riNew.setPhysicalWidth(ri.getPhysicalWidth());
		riNew.setPhysicalHeight(ri.getPhysicalHeight());
		// Pixel sizes are rounded to the nearest integer, while the physical size is carried over
		// unchanged.
		riNew.setWidth((int) Math.round(nw));
		riNew.setHeight((int) Math.round(nh));
		riNew.setImageColorMode(rasterOpts.getImageColorMode());
		// Bits per sample and samples per pixel follow from the chosen color mode.
		riNew.setBPSandSPPFromImageColorMode(riNew.getImageColorMode());
		riNew.setDefaultCompression();
		riNew.setFileType(getResultingFileType(bPage.getRendBlob()));

		// The input page is left as it is; only the clone gets the new rendition info.
		BPage res = bPage.clone();
		res.setRenditionInfo(riNew);

		return res;
	}

	@Override
	protected void materializeRenditionImpl(WPageBlob blob, File originalFile, File renditionFile)
	{
		// The color reduce mode comes from rasterOpts, the same mode that materialize renders
		// with.
		super.materializeRenditionImpl(blob,
			originalFile,
			renditionFile,
			ColorReduceMode.fromRasterizationOptions(rasterOpts));
	}

	@Override
	protected void materializeBlobImpl(WPageBlob blob, boolean hq)
	{
		File file = blob.getBlobFile();

		materialize(blob, file);
	}

	@SneakyThrows
	private void materialize(WPageBlob blob, File destFile)
	{
		// An existing destination file is taken as already rendered, so repeated calls do no work.
		if (destFile.exists())
		{
			return;
		}

		WRendBlob rb = blob.getParent();

		// Rendering needs the parent's source document on disk, and it must be a supported MSO
		// type.
		if (!rb.hasBlobFile())
		{
			throw new RuntimeException(strings[0x00000000]);
		}

		if (!FileType.isSupportedMSODocument(rb.getFileType()))
		{
			throw new RuntimeException(strings[0x00000004] + rb.getFileType());
		}
			
		try
		{
			PaginationOptions popts = new PaginationOptions(rasterOpts.getPageSize(),
					rasterOpts.getOrientation());
			
			// The index of the associated BPage selects which document page is rendered.
			int pi = blob.getParentAssocBPage().getIndex();

			// The configured DPI is used both for rendering and for the saved TIFF, and pagination
			// follows the configured page size and orientation.
			MSOHelper.saveRenditionAsTiff(MSOHelper.getPageRendition(
					rb.getBlobFile(),
					rb.getFileType(),
					rb.getPassword(),
					pi,
					rasterOpts.getDpi(),
					rasterOpts.getMaxEdgeSize(),
					ColorReduceMode.fromRasterizationOptions(rasterOpts),
					popts
					), rasterOpts.getDpi(), destFile);
		}
		catch(DocumentProcessingException exc)
		{
			// Document processing failures surface as an OperationException, with the original
			// exception as cause.
			throw new OperationException(strings[0x00000001], exc, true);
		}

	}
}
