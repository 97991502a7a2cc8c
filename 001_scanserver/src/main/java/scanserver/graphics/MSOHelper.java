/*
 * Sends document conversion and rendering requests to one of two processors chosen by file type.
 * DocProcessor is tried first and ContProcessor second; any other type raises
 * DocumentProcessingException with the type added to the message. Only the ContProcessor calls
 * receive the pagination options. Each call creates a new processor instance, so no state is
 * shared between calls. rasterizeToBmp builds on getPageRendition to make a FreeImage bitmap, and
 * saveRenditionAsTiff writes a bundle's image to disk as a TIFF.
 */
package scanserver.graphics;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.Pointer;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import scanclient.util.FileType;
import scanclient.util.ImageUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;
import daltetec.msoffice.ContProcessor;
import daltetec.msoffice.DocProcessor;
import daltetec.msoffice.DocumentProcessingException;
import daltetec.msoffice.PageRenditionBundle;
import daltetec.msoffice.PaginationOptions;

/**
 * Converts and renders document file types through DocProcessor or ContProcessor.
 */
public class MSOHelper {

	private static final int[] STRING_KEY = {98, 94, 75, 126, 71, 23, 50};

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[2];
		decodeStrings("", '\u001e', 71, decoded, 0);
		STRINGS = decoded;
	}

	// strings are stored as XOR-masked chunks, each chunk preceded by its length
	private static int decodeStrings(String packed, int firstLength, int seed, String[] out, int start) {
		int index = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (seed ^ STRING_KEY[j % 7]));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}
	
	
	/**
	 * The order of the checks decides the routing: a type that both processors accept always goes
	 * to DocProcessor, and paginationOptions is then unused.
	 */
	public static void covertToPdf(File fileToConvert, FileType fileType, String password, File dstPdfFile, PaginationOptions paginationOptions) throws DocumentProcessingException {
		
		if (DocProcessor.canHandle(fileType))
			new DocProcessor().getDocAsPDF(fileToConvert, fileType, password, dstPdfFile);
		else if (ContProcessor.canHandle(fileType))  
			new ContProcessor().getDocAsPDF(fileToConvert, fileType, password, dstPdfFile, paginationOptions);
		else
			throw new DocumentProcessingException (STRINGS[0]+fileType);
	}
	
	/**
	 * Extracts the page at pageIndex from the input file into a new PDF at dstPdfFile
	 */
	public static void getPageAsPDF(File docFile, FileType fileType, String password, int pageIndex, PaginationOptions paginationOptions, File dstPdfFile) throws DocumentProcessingException {
				
		// pageIndex and password are handed to the chosen processor unchanged; nothing is checked
		// here.
		if (DocProcessor.canHandle(fileType))
			new DocProcessor().getPageAsPDF(docFile, fileType, password, pageIndex, dstPdfFile);
		else if (ContProcessor.canHandle(fileType))  
			new ContProcessor().getPageAsPDF(docFile, fileType, password, pageIndex, dstPdfFile, paginationOptions);
		else
			throw new DocumentProcessingException (STRINGS[0]+fileType);
	}
	
	/**
	 * The target size and colour reduction mode are passed through as given; the bundle that comes
	 * back is returned without changes.
	 */
	public static PageRenditionBundle getPageRendition(File fileToConvert, FileType fileType, String password, int pageIndex, int tgtWidthInPx, int tgtHeightInPx, ColorReduceMode colorReduceMode, PaginationOptions paginationOptions)  throws DocumentProcessingException{
				
		PageRenditionBundle rendEntity; 
		if (DocProcessor.canHandle(fileType))
			rendEntity = new DocProcessor().getPageRendition(fileToConvert, fileType, password, pageIndex, tgtWidthInPx, tgtHeightInPx, colorReduceMode);
		else if (ContProcessor.canHandle(fileType))  
			rendEntity = new ContProcessor().getPageRendition(fileToConvert, fileType, password, pageIndex, tgtWidthInPx, tgtHeightInPx, colorReduceMode, paginationOptions);
		else
			throw new DocumentProcessingException (STRINGS[0]+fileType);
		
		return rendEntity;
	}
	
	/**
	 * Takes a single target dimension for the thumbnail instead of a separate width and height.
	 */
	public static PageRenditionBundle getThumbnailRendition(File fileToConvert, FileType fileType, String password, int pageIndex, int tgtThumbDim, PaginationOptions paginationOptions)  throws DocumentProcessingException{
		
		PageRenditionBundle rendEntity; 
		if (DocProcessor.canHandle(fileType))
			rendEntity = new DocProcessor().getThumbnailRendition(fileToConvert, fileType, password, pageIndex, tgtThumbDim);
		else if (ContProcessor.canHandle(fileType))  
			rendEntity = new ContProcessor().getThumbnailRendition(fileToConvert, fileType, password, pageIndex, tgtThumbDim, paginationOptions);
		else
			throw new DocumentProcessingException (STRINGS[0]+fileType);
		
		return rendEntity;
	}
	
	/**
	 * Unsupported types get the message STRINGS[1] here, where the other routing methods use
	 * STRINGS[0].
	 */
	public static List<RenditionInfo> getRenditionInfos(File fileToConvert, FileType fileType, String password, PaginationOptions paginationOptions)  throws DocumentProcessingException{
		
		List<RenditionInfo> rendEntities;
		if (DocProcessor.canHandle(fileType))
			rendEntities = new DocProcessor().getRenditionInfos(fileToConvert, fileType, password);
		else if (ContProcessor.canHandle(fileType))  
			rendEntities = new ContProcessor().getRenditionInfos(fileToConvert, fileType, password, paginationOptions);
		else
			throw new DocumentProcessingException (STRINGS[1]+fileType);
		
		return rendEntities;
	}
	

	/**
	 * Renders the page through getPageRendition, so it follows the same routing and throws the
	 * same exception for unsupported types.
	 */
	public static Freeable<Pointer> rasterizeToBmp(File fileToConvert, FileType fileType, String password, int pageIndex, int tgtWidthInPx, int tgtHeightInPx, ColorReduceMode colorReduceMode, PaginationOptions paginationOptions)  throws DocumentProcessingException{
			
		PageRenditionBundle bundle = getPageRendition(fileToConvert, fileType, password, pageIndex, tgtWidthInPx, tgtHeightInPx, colorReduceMode, paginationOptions);

		// The image is copied into a native FreeImage bitmap only after rendering succeeds, so a
		// rendering failure leaves no native memory allocated.
		Pointer unFreeableBmpPtr = FreeImageHelper.imageToFIBmp(bundle.getImg());
		// The bundle's single DPI value is used for both the horizontal and the vertical
		// resolution.
		FreeImageHelper.setDpi(unFreeableBmpPtr, bundle.getDpi(), bundle.getDpi());
		
		// The raw pointer is not released here; the caller receives it wrapped by
		// FreeImageHelper.toFreeable.
		return FreeImageHelper.toFreeable(unFreeableBmpPtr);
	}

	
	/**
	 * The dpi argument is written into the TIFF metadata for both axes, and the bundle's own DPI
	 * is not consulted.
	 */
	public static void saveRenditionAsTiff(PageRenditionBundle bundle, double dpi, File file){
		BufferedImage img = bundle.getImg();
		TIFFImageMetadata tifMetaData = ImageUtils.createDefaultTifImageMetadata(img);
		ImageUtils.setDpiToImageMetadata(img, tifMetaData, dpi, dpi);
		ImageUtils.saveTiff(file, img, null, 1.0f, tifMetaData);
		
	}
	
}
