/*
 * Rasterizes scanned images, PDFs and office documents into native FreeImage bitmaps, keeping each
 * rendered page as a TIFF file beside the source so later calls reuse it. The public load methods
 * build that file name and hand off to private loaders, which check the file through
 * useExistingFile, render on a miss and store the result with saveToFile. PDFs go through a shared
 * PDFium renderer, office documents through MSOHelper, and plain images through FIBmpFile. Further
 * methods prepare pages for output, build JPEG thumbnails and change a thumbnail's color mode.
 */
package scanserver.graphics.pdf;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.Pointer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.annotations.Annotation;
import scanclient.model.pdf.PdfRenderer_PDFium;
import scanclient.util.FileType;

import daltetec.freeimage.FIBmpFile;
import daltetec.freeimage.FreeImageHelper;
import daltetec.freeimage.Watermarker;
import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;
import daltetec.msoffice.DocumentProcessingException;
import daltetec.msoffice.PageRenditionBundle;
import daltetec.msoffice.PaginationOptions;

import scanserver.graphics.MSOHelper;

public class ImageHelper {
	/**
	 * Set in the static initializer only after messageTable is filled, so all logging goes through
	 * this logger.
	 */
	private static Logger logger;
	/**
	 * Process-wide PDFium renderer, set up once in the static initializer and used by every PDF
	 * path except thumbnails.
	 */
	private static PdfRenderer_PDFium pdfRenderer;
	
	public static Freeable<Pointer> loadAsGrayImageWithDpi(File docFile, FileType docFileType, String password, int pageNumber, int dpi) throws Exception{
		// The dpi suffix is added only for document types, so a document page rendered at 150 and
		// at 300 dpi lands in two different cache files, while a page of a plain image keeps one
		// name whatever dpi is asked for.
		String sRendSize = FileType.isSupportedDocument(docFileType)? messageTable[18]+dpi : "";
		File imgFile = new File(docFile.getParent(), String.format(messageTable[19], docFile.getName(), pageNumber, sRendSize));
		return loadAsGrayImage(docFile, imgFile, docFileType, password, pageNumber, 0, dpi, 0);
	}
	public static Freeable<Pointer> loadDocAsGrayImageWithDpi(File docFile, FileType docFileType, String password, int pageNumber, int dpi, PageSize size, PageOrientation orientation) throws Exception{
		String sRendSize = FileType.isSupportedDocument(docFileType)? messageTable[15]+dpi : "";
		File imgFile = new File(docFile.getParent(), String.format(messageTable[11], docFile.getName(), pageNumber, sRendSize));
		PaginationOptions paginationOpts = new PaginationOptions(size, orientation);
		return loadDocAsImage(docFile, imgFile, docFileType, password, pageNumber, 0, dpi, 0, ColorReduceMode.GRAY, paginationOpts);
	}
	
	/**
	 * Gray loader for plain images and PDFs, serving the cached TIFF when present. PDFs are handed
	 * to loadDocAsImage, and images are converted in place and then saved.
	 */
	private static Freeable<Pointer> loadAsGrayImage(File docFile, File imgFile, FileType docFileType, String password, int pageNumber, int offsetX, int dpi, int offsetY) throws Exception{
		if(!FileType.isSupportedImage(docFileType) && docFileType!=FileType.PDF)
			throw new IOException(messageTable[14]+docFileType);
		
		// The guard collects every native bitmap added below, so a failure at any step frees them
		// all before the exception is passed on.
		Freeable.Guard xguard = Freeable.Guard.get();
		try{
			Freeable<Pointer> xbmp = useExistingFile(imgFile, pageNumber);
			if(xbmp.getValue()!=null) return xbmp;

			if(docFileType==FileType.PDF){
				xbmp = loadDocAsImage(docFile, imgFile, docFileType, password, pageNumber, offsetX, dpi, offsetY, ColorReduceMode.GRAY, null);
			} else{
				FIBmpFile fbm = new FIBmpFile(docFile);
				// Opens the requested page of the image file. The guard owns it until it is
				// replaced or returned.
				xbmp = xguard.add(fbm.asFreeable(pageNumber));
				Pointer grayBmp = FreeImageHelper.convertToProcessableType(xbmp.value, true, false, false);
				// The conversion may return the same bitmap when no change is needed. Only when it
				// returns a new one is the original page closed through fbm and the new bitmap
				// registered instead.
				if(xbmp.value!=grayBmp) {
					xbmp = xguard.add(FreeImageHelper.toFreeable(grayBmp));
					fbm.free();
				}
				
				saveToFile(docFile, pageNumber, imgFile, xbmp.getValue());
			}
			
			return xbmp;
		}
		catch(Exception x){
			xguard.free();
			throw x;
		}
	}
	
	/**
	 * Same cache-or-render pattern as loadDocAsImage, but the raster comes from getDocRaster and
	 * no pagination-free PDF branch of its own is used.
	 */
	private static Freeable<Pointer> loadDocAsGrayImage(File docFile, File imgFile, FileType docFileType, String password, int pageNumber, int offsetX, int dpi, int offsetY, PaginationOptions paginationOpts) throws Exception{
		if(!FileType.isSupportedDocument(docFileType))
			throw new IOException(messageTable[16]+docFileType);
		
		Freeable.Guard xguard = Freeable.Guard.get();
		try{
			Freeable<Pointer> xbmp = useExistingFile(imgFile, pageNumber);
			if(xbmp.getValue()!=null) return xbmp;

			xbmp = getDocRaster(docFile, docFileType, password, pageNumber, offsetX, dpi, offsetY, ColorReduceMode.GRAY, paginationOpts);	
			saveToFile(docFile, pageNumber, imgFile, xbmp.getValue());
			
			return xbmp;
		}
		catch(Exception x){
			xguard.free();
			throw x;
		}
	}

	
	/**
	 * Binary counterpart of loadAsGrayImageWithDpi. The cache name has no dithering marker, and
	 * dithering is always off on this path.
	 */
	public static Freeable<Pointer> loadAsBinaryImageWithDpi(File docFile, FileType docFileType, String password, int pageNumber, int dpi) throws Exception{
		String sRendSize = FileType.isSupportedDocument(docFileType)? messageTable[15]+dpi : "";
		File imgFile = new File(docFile.getParent(), String.format(messageTable[17], docFile.getName(), pageNumber, sRendSize));
		return loadAsBinaryImage(docFile, imgFile, docFileType, password, pageNumber, 0, dpi, 0, false);
	}
	public static Freeable<Pointer> loadDocAsBinaryImageWithDpi(File docFile, FileType docFileType, String password, int pageNumber, int dpi, PageSize size, PageOrientation orientation) throws Exception{
		String sRendSize = FileType.isSupportedDocument(docFileType)? messageTable[15]+dpi : "";
		File imgFile = new File(docFile.getParent(), String.format(messageTable[7], docFile.getName(), pageNumber, sRendSize));
		PaginationOptions paginationOpts = new PaginationOptions(size, orientation);
		return loadDocAsImage(docFile, imgFile, docFileType, password, pageNumber, 0, dpi, 0, ColorReduceMode.BINARY_WITHOUT_DITHERING, paginationOpts);
	}
	
	/**
	 * For plain images, withDithering selects the value passed to FreeImageHelper.binarize: 0 when
	 * dithering, -1 otherwise. For PDFs it selects between the two binary ColorReduceModes.
	 */
	private static Freeable<Pointer> loadAsBinaryImage(File docFile, File imgFile, FileType docFileType, String password, int pageNumber, int offsetX, int dpi, int offsetY, boolean withDithering) throws Exception{
		if(!FileType.isSupportedImage(docFileType) && docFileType!=FileType.PDF)
			throw new IOException(messageTable[14]+docFileType);

		Freeable.Guard xguard = Freeable.Guard.get();
		try{		
			Freeable<Pointer> xbmp = useExistingFile(imgFile, pageNumber);
			if(xbmp.getValue()!=null) return xbmp;
			
			if(docFileType==FileType.PDF){
				ColorReduceMode crm = withDithering? ColorReduceMode.BINARY_WITH_DITHERING : ColorReduceMode.BINARY_WITHOUT_DITHERING;
				xbmp = loadDocAsImage(docFile, imgFile, docFileType, password, pageNumber, offsetX, dpi, offsetY, crm, null);
			}
			else{
				FIBmpFile fbm = new FIBmpFile(docFile);
				xbmp = xguard.add(fbm.asFreeable(pageNumber));
				Pointer grayBmp = FreeImageHelper.binarize(xbmp.value, withDithering? 0 : -1, false);
				if(xbmp.value!=grayBmp) {
					xbmp = xguard.add(FreeImageHelper.toFreeable(grayBmp));
					fbm.free();
				}
				// Normalizes the binary bitmap before it is written, so the cached TIFF and the
				// returned bitmap hold the same data.
				FreeImageHelper.normalizeBinaryImage(xbmp.value);
				saveToFile(docFile, pageNumber, imgFile, xbmp.value);
			}		
			
			return xbmp;
		}
		catch(Exception x){
			xguard.free();
			throw x;
		}
	}
	
	/**
	 * Central document renderer. For PDFs, crm selects gray or undithered binary rendering through
	 * PDFium, and any other mode raises IOException. Office documents are rasterized by MSOHelper
	 * using crm and the pagination options.
	 */
	private static Freeable<Pointer> loadDocAsImage(File docFile, File imgFile, FileType docFileType, String password, int pageNumber, int offsetX, int dpi, int offsetY, ColorReduceMode crm, PaginationOptions paginationOpts) throws Exception{
		if(!FileType.isSupportedDocument(docFileType))
			throw new IOException(messageTable[14]+docFileType);
		
		Freeable.Guard xguard = Freeable.Guard.get();
		try{		
			Freeable<Pointer> xbmp = useExistingFile(imgFile, pageNumber);
			if(xbmp.getValue()!=null) return xbmp;
			
			if(docFileType == FileType.PDF){
				switch(crm){
					case GRAY: {
						NImage img = xguard.add(pdfRenderer.renderToBuf_Gray(docFile, password, pageNumber, offsetX, dpi, offsetY));
						// The converted bitmap is chained to the PDFium buffer it came from, so
						// freeing the returned Freeable also releases that buffer.
						xbmp = xguard.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(img, false))).chain(img);
						FreeImageHelper.normalizeBinaryImage(xbmp.value);
						saveToFile(docFile, pageNumber, imgFile, xbmp.value);
						break;
					}
					case BINARY_WITHOUT_DITHERING: {
						NImage img = xguard.add(pdfRenderer.renderToBuf_Binary(docFile, password, pageNumber, offsetX, dpi, offsetY));
						xbmp = xguard.add(FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(img, false))).chain(img);
						FreeImageHelper.normalizeBinaryImage(xbmp.value);
						saveToFile(docFile, pageNumber, imgFile, xbmp.value);
						break;
					}
					default: throw new IOException(messageTable[8]+crm);
				}
			}
			else {
				if(FileType.isSupportedMSODocument(docFileType)){
					// MSOHelper receives the dpi and vertical offset but not offsetX.
					xbmp = xguard.add(MSOHelper.rasterizeToBmp(docFile, docFileType, password, pageNumber, dpi, offsetY, crm, paginationOpts));
				}
				FreeImageHelper.normalizeBinaryImage(xbmp.value);
				saveToFile(docFile, pageNumber, imgFile, xbmp.value);
			}

			return xbmp;
		}
		catch(Exception x){
			xguard.free();
			throw x;
		}
	}
	
	/**
	 * Applies the enabled steps in order: conversion for ICC or non-processable input, annotation
	 * burning, watermark, then color reduction. Each step may return a new bitmap. Every
	 * intermediate goes into fis and is freed at the end, except the final result and the bitmap
	 * owned by fbm.
	 */
	public static Freeable<Pointer> prepareImageForOutput(File imgInputFile, int pageNumber, RenditionInfo imgInfo, ColorReduceMode targetColorMode, List<Annotation> annots, float dpiScaleFactor, boolean watermark){
		FIBmpFile fbm = new FIBmpFile(imgInputFile);
		Set<Pointer> fis = new HashSet<>();
		Pointer inputImgBmp = fbm.open(pageNumber);
		Pointer imgBmp = inputImgBmp;
		try {
			// convert the image if it has an ICC profile or is not of a processable type
			if(imgInfo.isHasICCProfile() || !imgInfo.isProcessableImageType()){
				imgBmp = FreeImageHelper.convertToProcessableType(imgBmp, false, false, false);
				fis.add(imgBmp);
			}
			// burn annotations if available
			if(annots!=null && !annots.isEmpty()) {
				imgBmp = AnnotationsUtil.burnAnnotations(imgBmp, annots, dpiScaleFactor, 0, true, false);
				fis.add(imgBmp);
			}
			if(watermark) {
				imgBmp = Watermarker.watermarkTransparency(imgBmp);
				fis.add(imgBmp);
			}
			// reduce color mode if needed
			imgBmp = FreeImageHelper.convertToColorMode(imgBmp, targetColorMode, false);
			// Keeps the returned bitmap out of the set freed in the finally block. The input page
			// is also removed because fbm.close frees it.
			fis.remove(imgBmp);
			fis.remove(inputImgBmp);
			// Example: with no ICC profile, no annotations, no watermark and a color reduction
			// that returns its argument, the input page itself is returned, and fbm is attached so
			// that freeing the result closes the file.
			if(imgBmp==inputImgBmp) return new Freeable<Pointer>(inputImgBmp, fbm);
			
			return FreeImageHelper.toFreeable(imgBmp);
		} finally{
			FreeImageHelper.free(fis);
			// When a new bitmap is returned, the source page is no longer needed and is closed
			// here.
			if(imgBmp!=inputImgBmp) fbm.close();
		}
	}
	
	/**
	 * Returns true straight away if the thumbnail file already exists, without checking its size
	 * or mode. PDF thumbnails are rendered in color directly to JPEG, office documents via a
	 * BufferedImage written by ImageIO, and anything else by FreeImageHelper.
	 */
	public static boolean createThumbnailRenditionInJpeg(File docFile, FileType docFileType, File thumbFile, String password, int thumbWidth, int thumbHeight, PageSize paperSize, PageOrientation paperOrientation){
		if(thumbFile.exists()) return true;
		
		try {
			logger.debug(messageTable[9], docFile.getName(), docFileType, thumbFile.getName(), thumbWidth, thumbHeight, paperSize, paperOrientation);
			
			if(docFileType == FileType.PDF){
				// The PDF renderer is given an empty string instead of a null password.
				if(password==null) password = "";
				PdfRenderer_PDFium.getInstance().renderToJpegFile(docFile, password, thumbFile, thumbWidth, thumbHeight, 0.0, ImageColorMode.COLOR);				
			}
			else if(FileType.isSupportedMSODocument(docFileType)){
				long startTime = System.currentTimeMillis();
			    PageRenditionBundle thumb = MSOHelper.getThumbnailRendition(docFile, docFileType, password, thumbWidth, thumbHeight, new PaginationOptions(paperSize, paperOrientation));
			    BufferedImage thumbimg = thumb.getImg();
				ImageIO.write(thumbimg, messageTable[4], thumbFile);
				logger.debug(messageTable[1], (System.currentTimeMillis()-startTime));
			}
			else{
				FreeImageHelper.createImageThumb(docFile, thumbFile, thumbWidth, thumbHeight, false);
			}
		} catch (IOException | DocumentProcessingException e) {
			// Only IOException and DocumentProcessingException are turned into a false result
			// after logging. Other exceptions reach the caller.
			logger.error(String.format(messageTable[6], thumbHeight, thumbWidth, docFile.getAbsolutePath()), e);
			return false;
		}
		
		return true;
	}

	/**
	 * Reads page 0 of the thumbnail, reduces its color mode and writes the result to outPutFile as
	 * JPEG. Returns false, after logging, on any exception.
	 */
	public static boolean changeThumbnailRenditionColorMode(File thumbFile, File outPutFile, ColorReduceMode targetColorMode){
		FIBmpFile fbm = new FIBmpFile(thumbFile);
		Pointer thumbImging = null;
		Set<Pointer> fis = new HashSet<>();
		try{
			// Dithered binary requests are served as gray thumbnails.
			if(targetColorMode==ColorReduceMode.BINARY_WITH_DITHERING) targetColorMode = ColorReduceMode.GRAY;
			
			logger.debug(messageTable[5], thumbFile.getAbsolutePath(), targetColorMode);

			Pointer thumbImg = fbm.open(0);
			thumbImging = FreeImageHelper.convertToColorMode(thumbImg, targetColorMode, false);
			fis.add(thumbImging);
		
			if(targetColorMode.isBinary()){
				// Binary results are converted once more before saving, and that conversion is
				// also tracked in fis.
				thumbImging = FreeImageHelper.convertToProcessableType(thumbImging, true, true, true);
				fis.add(thumbImging);
			}
			
			FreeImageHelper.saveAsJpeg(thumbImging, outPutFile, 0);
			
			return true;
		}
		catch(Exception x){
			logger.error(messageTable[10]+targetColorMode, x);
			return false;
		}
		finally{
			// Drops the pointer that fbm.open(0) yields from the set, leaving it to fbm.close
			// rather than FreeImageHelper.free.
			fis.remove(fbm.open(0));
			FreeImageHelper.free(fis);
			fbm.close();
		}
	}

	
	/**
	 * Returns a Freeable whose value is null when there is no cached file, which is the miss
	 * signal every loader tests. pageNumber is used only for logging, because the cached TIFF
	 * holds one page at index 0.
	 */
	private static Freeable<Pointer> useExistingFile(File imgFile, int pageNumber){
		Freeable<Pointer> xbmp = new Freeable<>();

		if(imgFile!=null && imgFile.exists()) {
			FIBmpFile fbm= new FIBmpFile(imgFile);
			try {
				xbmp.value = fbm.open(0);
				logger.debug(messageTable[13], imgFile.getAbsolutePath(), pageNumber);
			} finally{
				// Set in finally so the file handle is closed through the Freeable even if opening
				// the page threw.
				xbmp.freeable = () -> fbm.close(false);
			}
		}
		
		return xbmp;
	}
	
	/**
	 * A null imgFile skips the write, so callers may pass one to render without caching.
	 */
	static void saveToFile(File docFile, int pageNumber, File imgFile, Pointer img){		
		if(imgFile!=null) {
			FreeImageHelper.saveAsTiff(img, imgFile);
			logger.debug(messageTable[0], pageNumber, docFile.getAbsolutePath(), imgFile.getAbsolutePath());
		}
	}
	
	private static void saveJpeg(File jpegFile, PageRenditionBundle rend) {
		Pointer thumbImg = FreeImageHelper.imageToFIBmp(rend.getImg());
		try {
			FreeImageHelper.saveAsJpeg(thumbImg, jpegFile, 0);
		}
		finally {
			FreeImageHelper.free(thumbImg);
		}
	}
	
	/**
	 * PDFs are always rasterized in gray regardless of crm. Office documents use crm and the
	 * pagination options through MSOHelper.
	 */
	private static Freeable<Pointer> getDocRaster(File docFile, FileType docFileType, String password, int pageNumber, int offsetX, int dpi, int offsetY, ColorReduceMode crm, PaginationOptions paginationOpts) throws Exception{
		Freeable<Pointer> pageFbRaster = null;
		try {
			if(docFileType == FileType.PDF){
				pageFbRaster = FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(pdfRenderer.renderToBuf_Gray(docFile, password, pageNumber, offsetX, dpi, offsetY)));
				return pageFbRaster;
			} else if(FileType.isSupportedMSODocument(docFileType)){
				pageFbRaster = MSOHelper.rasterizeToBmp(docFile, docFileType, password, pageNumber, dpi, offsetY, crm, paginationOpts);
				return pageFbRaster;
			}
		}
		catch(Exception x){
			if(pageFbRaster!=null) {
				pageFbRaster.free();
			}
		}
		throw new IllegalArgumentException(messageTable[12]+docFileType);
	}
	

	/**
	 * Renders page 0 of a DOCX at 300 dpi in undithered binary, stamps 300 dpi into the bitmap and
	 * writes it as TIFF through saveToFile.
	 */
	public static void main(String[] args) throws DocumentProcessingException {
		File docFile = new File(messageTable[3]);
		File imgFile = new File(messageTable[2]);
		PageRenditionBundle rend = MSOHelper.getPageRendition(docFile, FileType.DOCX, "", 0, 300, 0, ColorReduceMode.BINARY_WITHOUT_DITHERING, null);
		Pointer fbmp = FreeImageHelper.imageToFIBmp(rend.getImg());
		FreeImageHelper.setDpi(fbmp, 300.0, 300.0);
		saveToFile(docFile, 0, imgFile, fbmp);
		FreeImageHelper.free(fbmp);
	}
	
	/**
	 * Decoded text used for cache-file name patterns, log messages and exception texts. It is
	 * filled before logger and pdfRenderer are set.
	 */
	private static final String[] messageTable;
	static {
		// decode the message strings: two encoded parts, each holding length-prefixed chunks
		String[] strings = new String[20];
		int count = 0;
		String value = "";
		int len = value.length();
		char c = 40;
		int i = -1;
		int key = 83;
		boolean lastPart = false;
		while(true){
			String ss = value.substring(++i, i+c);
			char[] z = ss.toCharArray();
			int y = z.length;
			for(int x=0; x<y; x++){
				int mask;
				// The XOR mask cycles over seven values by character position and is combined with
				// the current part's key.
				switch(x%7){
					case 0: mask = 89; break;
					case 1: mask = 44; break;
					case 2: mask = 30; break;
					case 3: mask = 40; break;
					case 4: mask = 78; break;
					case 5: mask = 126; break;
					default: mask = 22;
				}
				z[x] = (char)(z[x] ^ (key ^ mask));
			}
			strings[count++] = new String(z).intern();
			// After a chunk, the character just past it gives the length of the next chunk. At the
			// end of the first part, decoding restarts on the second part with its own key and an
			// initial length of 4.
			if((i += c) < len){
				c = value.charAt(i);
			}
			else if(!lastPart){
				value = "";
				len = value.length();
				c = 4;
				i = -1;
				key = 84;
				lastPart = true;
			}
			else break;
		}
		messageTable = strings;
		
		logger = LogManager.getLogger(ImageHelper.class);
		
		// The singleton is created only if no other code has done so yet, so this class shares any
		// renderer that is already set up.
		if(!PdfRenderer_PDFium.isUsingSingleton()) PdfRenderer_PDFium.initSingleton(null, true);
		pdfRenderer = PdfRenderer_PDFium.getInstance();
	}
}
