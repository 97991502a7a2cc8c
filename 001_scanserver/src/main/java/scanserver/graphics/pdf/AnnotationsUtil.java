package scanserver.graphics.pdf;

import com.sun.jna.Pointer;

import java.awt.image.BufferedImage;
import java.util.List;

import annotations.rendering.BufferedImageAnnotationRenderer;

import scanclient.model.annotations.Annotation;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.NImage;

public class AnnotationsUtil {

	/**
	 * A copy of the bitmap with the annotations burnt in, drawn at the scale. With keepColorMode a
	 * black and white page stays black and white (dithered with the algorithm, an FID_* value, when
	 * it is 0 or more) and a gray page gray; else the result is in color. With freeSource the
	 * bitmap is unloaded.
	 */
	public static Pointer burnAnnotations(Pointer dib, List<Annotation> annots, float scale, int ditherAlgorithm, boolean keepColorMode, boolean freeSource) {
		int bpp = FreeImageHelper.fiLib.FreeImage_GetBPP(dib);
		NImage img = FreeImageHelper.toNImage(FreeImageHelper.fiLib.FreeImage_ConvertTo24Bits(dib), true);
		double dpi = img.dpi;
		BufferedImage page;
		try {
			page = img.toBufferedImage();
		} finally {
			img.free();
		}
		BufferedImageAnnotationRenderer renderer = new BufferedImageAnnotationRenderer(page, scale, null);
		for (Annotation a : annots) {
			renderer.render(a);
		}
		renderer.dispose();

		Pointer result = FreeImageHelper.imageToFIBmp(page);
		FreeImageHelper.setDpi(result, dpi, dpi);
		if (keepColorMode && bpp == 1) {
			result = FreeImageHelper.binarize(result, ditherAlgorithm, true);
		} else if (keepColorMode && bpp == 8) {
			Pointer gray = FreeImageHelper.fiLib.FreeImage_ConvertToGreyscale(result);
			FreeImageHelper.free(result);
			result = gray;
		}
		if (freeSource) {
			FreeImageHelper.free(dib);
		}
		return result;
	}
}
