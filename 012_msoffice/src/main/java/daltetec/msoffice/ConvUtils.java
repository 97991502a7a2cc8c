/*
 * Shared helpers for rendering and detection: point and resolution arithmetic used to size
 * renderings, and detection of an Office file's type. Detection probes the Aspose Words, Cells,
 * Slides and Diagram libraries in turn. It maps between FileType and each library's load-format
 * codes and reduces the colours of rendered images. Each probe returns a FileType or null, and the
 * first non-null result wins.
 */
package daltetec.msoffice;

import com.aspose.slides.PresentationFactory;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.miriria.tc.model.object.ColorReduceMode;

import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import scanclient.util.FileType;
import scanclient.util.ImageUtils;

class ConvUtils {
	/**
	 * A point is 1/72 inch, so sz/72 is inches and dst divided by that is the dpi that makes the
	 * side dst pixels: 792 pt is 11 in, and dst 1100 gives 100.
	 */
	static float ptToDpi(final double sz, final int dst) {
		return (float) (dst / (sz / 72));
	}
	
	/**
	 * Uses the longer side so the whole page fits within size pixels.
	 */
	static float getResForSize(Dimension2D sz, int size) throws DocumentProcessingException {
		final double tmpW = sz.getWidth(), tmpH = sz.getHeight();
		return ptToDpi((tmpH > tmpW ? tmpH : tmpW), size);
	}
	
	/**
	 * Inverse of ptToDpi: 612 pt at 100 dpi is 8.5 in, rounded to 850 pixels.
	 */
	static int ptsToPixels(double pt, int res) {
		return (int) Math.round((pt / 72) * res);
	}
	
	/**
	 * Вернёт {@link FileType} по файлу, либо {@link FileType#UNKNOWN}
	 *
	 * @param f Путь.
	 * @return Либо  {@link FileType}, либо
	 * {@link FileType#UNKNOWN}.
	 * @throws DocumentProcessingException
	 */
	static FileType getMSOType(File f) throws DocumentProcessingException {
		// Order matters, because a file Words recognizes is never probed by the later libraries;
		// an exception from any probe ends the chain instead of falling through.
		FileType res = ftFromWords(f);
		if (res == null)
			res = ftFromCells(f);
		
		if (res == null)
			res = ftFromSlides(f);
		
		if (res == null)
			res = ftFromDiagram(f);
		
		return res == null ? FileType.UNKNOWN : res;
	}
	
	/**
	 * Вернёт {@link FileType} по потоку, либо {@link FileType#UNKNOWN}
	 *
	 * @param is Поток.
	 * @return Либо  {@link FileType}, либо
	 * {@link FileType#UNKNOWN}.
	 * @throws DocumentProcessingException
	 */
	static FileType getMSOType(InputStream is) throws DocumentProcessingException {
		// Same order and fallback as the File overload, with every probe handed the same stream
		// object.
		FileType res = ftFromWords(is);
		if (res == null)
			res = ftFromCells(is);
		
		if (res == null)
			res = ftFromSlides(is);
		
		if (res == null)
			res = ftFromDiagram(is);
		
		return res == null ? FileType.UNKNOWN : res;
	}
	
	private static FileType ftFromWords(InputStream is) throws DocumentProcessingException {
		final FileFormatInfo ffi;
		
		try {
			ffi = FileFormatUtil.detectFileFormat(is);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[0], e);
		}
		
		// Any load format outside ftFromWordsLf yields null, which tells getMSOType to try the
		// next library.
		return ftFromWordsLf(ffi.getLoadFormat());
	}
	
	private static FileType ftFromWords(File f) throws DocumentProcessingException {
		final FileFormatInfo ffi;
		
		try {
			ffi = FileFormatUtil.detectFileFormat(f.getAbsolutePath());
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[1], e);
		}
		
		return ftFromWordsLf(ffi.getLoadFormat());
	}
	
	/**
	 * Returns null rather than UNKNOWN so the caller can tell "not recognized here" from a final
	 * answer.
	 */
	private static FileType ftFromWordsLf(int lf) {
		return switch (lf) {
			case 10 -> FileType.DOC;
			case 20 -> FileType.DOCX;
			default -> null;
		};
	}
	
	private static FileType ftFromCells(InputStream is) throws DocumentProcessingException {
		final com.aspose.cells.FileFormatInfo ffi;
		
		try {
			ffi = com.aspose.cells.FileFormatUtil.detectFileFormat(is);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[0], e);
		}
		
		return ftFromCellsLf(ffi.getLoadFormat());
	}
	
	private static FileType ftFromCells(File f) throws DocumentProcessingException {
		final com.aspose.cells.FileFormatInfo ffi;
		
		try {
			ffi = com.aspose.cells.FileFormatUtil.detectFileFormat(f.getAbsolutePath());
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[0], e);
		}
		
		return ftFromCellsLf(ffi.getLoadFormat());
	}
	
	private static FileType ftFromCellsLf(int lf) {
		return switch (lf) {
			case 5 -> FileType.XLS;
			case 6 -> FileType.XLSX;
			default -> null;
		};
	}
	
	/**
	 * Unlike the other probes, exceptions from the Slides calls are not wrapped and reach the
	 * caller unchanged.
	 */
	private static FileType ftFromSlides(InputStream is) {
		return ftFromSlidesLf(PresentationFactory.getInstance().getPresentationInfo(is).getLoadFormat());
	}
	
	private static FileType ftFromSlides(File f) {
		return ftFromSlidesLf(
				PresentationFactory.getInstance().getPresentationInfo(f.getAbsolutePath()).getLoadFormat());
	}
	
	private static FileType ftFromSlidesLf(int lf) {
		return switch (lf) {
			case 1 -> FileType.PPT;
			case 3 -> FileType.PPTX;
			default -> null;
		};
	}
	
	private static FileType ftFromDiagram(InputStream is) throws DocumentProcessingException {
		final com.aspose.diagram.FileFormatInfo ffi;
		
		try {
			ffi = com.aspose.diagram.FileFormatUtil.detectFileFormat(is);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[0], e);
		}
		
		return ftFromDiagramLf(ffi.getLoadFormat());
	}
	
	private static FileType ftFromDiagram(File f) throws DocumentProcessingException {
		final com.aspose.diagram.FileFormatInfo ffi;
		
		try {
			ffi = com.aspose.diagram.FileFormatUtil.detectFileFormat(f.getAbsolutePath());
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[0], e);
		}
		
		return ftFromDiagramLf(ffi.getLoadFormat());
	}
	
	private static FileType ftFromDiagramLf(int lf) {
		return switch (lf) {
			case 1 -> FileType.VSD;
			case 7 -> FileType.VSDX;
			default -> null;
		};
	}
	
	/**
	 * Reverses the three per-library maps above, so a code only has meaning for its own library;
	 * PPT and VSD both give 1. Types with no mapping give -1.
	 */
	static int lfFromFileType(FileType ft) {
		return switch (ft) {
			case DOC -> 10;
			case DOCX -> 20;
			case XLS -> 5;
			case XLSX -> 6;
			case PPT -> 1;
			case PPTX -> 3;
			case VSD -> 1;
			case VSDX -> 7;
			default -> -1;
		};
	}
	
	static BufferedImage convertToBinaryDithering(BufferedImage bufferedImage) {
		return ImageUtils.convertToBinaryDithering(bufferedImage);
	}
	
	/**
	 * inverse_color matters only for GRAY, where it is passed negated; any other mode returns the
	 * input image object itself.
	 */
	static BufferedImage reduceColorImageTo(BufferedImage bufferedImage, ColorReduceMode color, boolean inverse_color) {
		return switch (color) {
			case GRAY -> {
				yield ImageUtils.convertToGrayScale(bufferedImage, !inverse_color);
			}
			case BINARY_WITHOUT_DITHERING -> {
				yield ImageUtils.convertToBinary(bufferedImage);
			}
			case BINARY_WITH_DITHERING -> {
				yield convertToBinaryDithering(bufferedImage);
			}
			default -> {
				yield bufferedImage;
			}
		};
	}
	
	/**
	 * Calls ptToDpi on a 100 pt side for targets 100 to 999 and discards every result.
	 */
	public static void main(String[] args) {
		for (int i = 100; i < 1000; i++) {
			ptToDpi(100d, i);
		} // for i
		
	}
	
	/**
	 * Index 0 serves most detection failures, and index 1 is used only when Words fails on a File.
	 */
	private static final String[] messages;
	
	static {
		final String[] m = new String[2];
		int i = 0;
		String msg = "".intern();
		m[i++] = msg;
		
		msg = "".intern();
		m[i++] = msg;
		messages = m;
	}
}
