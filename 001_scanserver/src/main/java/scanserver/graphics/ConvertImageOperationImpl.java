package scanserver.graphics;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.freeimage.FIBmpFile;
import daltetec.freeimage.FreeImageHelper;
import daltetec.freeimage.FreeImageLibrary;

import scanserver.graphics.op.ConvertImageOperation;

/**
 * Runs a {@link ConvertImageOperation}: one page of an image file brought within the maximal
 * resolution and edge size, reduced to the color mode, and written in the FreeImage format.
 */
public class ConvertImageOperationImpl {

	/** Whether the page is to be resized (maxDpi, maxEdgeSize: 0 for no limit) or its colors reduced. */
	public static boolean requiresConversion(RenditionInfo rInfo, ColorReduceMode mode, double maxDpi, int maxEdgeSize) {
		float ratio = ImageUtils.getImageSizeConversionRatio(rInfo.getWidth(), rInfo.getHeight(), rInfo.getDpiX(), rInfo.getDpiY(), maxDpi, maxEdgeSize);
		return ratio < 1f || (mode != null && mode.wouldChangeColorMode(rInfo.getImageColorMode()));
	}

	/** The page config.pgNum of the input converted to config.out; its index and rendition. */
	public static List<Pair<Integer, RenditionInfo>> execute(File input, ConvertImageOperation.Config config) {
		RenditionInfo src = config.rendInfos.get(config.rendInfos.size() == 1 ? 0 : config.pgNum);
		FIBmpFile fbm = new FIBmpFile(input);
		Pointer page = fbm.open(config.pgNum);
		Pointer img = page;
		try {
			if (src.isHasICCProfile() || !src.isProcessableImageType()) {
				img = keep(img, page, FreeImageHelper.convertToProcessableType(img));
			}
			float ratio = ImageUtils.getImageSizeConversionRatio(src.getWidth(), src.getHeight(), src.getDpiX(), src.getDpiY(), config.maxDpi, config.maxEdgeSize);
			double dpiX = src.getDpiX(), dpiY = src.getDpiY();
			if (ratio < 1f) {
				img = keep(img, page, FreeImageHelper.rescaleBiLinear(img, Math.round(src.getWidth() * ratio), Math.round(src.getHeight() * ratio)));
				dpiX *= ratio;
				dpiY *= ratio;
				FreeImageHelper.setDpi(img, dpiX, dpiY);
			}
			img = keep(img, page, FreeImageHelper.convertToColorMode(img, config.colorReduceMode, false));
			if (config.fifOutFileFormat == FreeImageLibrary.FIF_JPEG && FreeImageHelper.isBinary(img)) {
				img = keep(img, page, FreeImageHelper.fiLib.FreeImage_ConvertToGreyscale(img));
			}
			if (!FreeImageHelper.fiLib.FreeImage_Save(config.fifOutFileFormat, img, config.out.getAbsolutePath(), 0)) {
				throw new RuntimeException("Cannot write " + config.out.getAbsolutePath());
			}

			int w = FreeImageHelper.getWidth(img), h = FreeImageHelper.getHeight(img);
			RenditionInfo out = new RenditionInfo(w, h, src.getPhysicalWidth(), src.getPhysicalHeight());
			ImageColorMode mode = config.colorReduceMode == null ? src.getImageColorMode()
					: config.colorReduceMode.afterApplyingOn(src.getImageColorMode());
			out.setImageColorMode(mode);
			out.setBPSandSPPFromImageColorMode(mode);
			out.setDefaultCompression();
			List<Pair<Integer, RenditionInfo>> result = new ArrayList<>();
			result.add(new Pair<>(config.pgNum, out));
			return result;
		} finally {
			if (img != page) {
				FreeImageHelper.free(img);
			}
			fbm.close();
		}
	}

	/** The new bitmap, the previous one unloaded unless it is the page itself or the same. */
	private static Pointer keep(Pointer previous, Pointer page, Pointer result) {
		if (previous != page && previous != result) {
			FreeImageHelper.free(previous);
		}
		return result;
	}
}
