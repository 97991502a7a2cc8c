package scanclient.model.pdf;

import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.ptr.IntByReference;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Convert PDF file to Tiff
 */
public abstract class Pdf2Tiff {

	private static final Logger logger = Logger.getLogger("Pdf2Tiff");
	
	protected ImageImportOptions imageImportOptions = ImageImportOptions.DEFAULT;
	protected RasterizationImportOptions pdfImportOptions = RasterizationImportOptions.DEFAULT;	
	
	/**
	 * Instantiated by reflection, so the class needs a public no-argument constructor.
	 */
	private static Class implClass = Pdf2Tiff_PDFium.class;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static ThreadLocal<Pdf2Tiff> impl = new ThreadLocal<Pdf2Tiff>() {
		@Override
		protected Pdf2Tiff initialValue() {
			try {
				return (Pdf2Tiff) implClass.newInstance();
			} catch (Exception e) {
				// Wrapped unchecked because initialValue cannot throw checked exceptions.
				throw new RuntimeException(e);
			}
		}
	};
	
	public static void setImplClass(Class implClassNew) {
		implClass = implClassNew;
	}
	
	/**
	 * Returns the instance of the current thread.
	 */
	public static Pdf2Tiff getInstance() {
			return impl.get();
	}
	
	
	abstract public double getDpiX();
	abstract public double getDpiY();

	abstract public boolean open(String fileName);
	abstract public int getNumOfPages();
	abstract public List<RenditionInfo> getPageSizes();

	/**
	 * @param saveFile   if not null, saves the image to the file
	 * @return page image
	 */
	abstract public BufferedImage get(int page, File saveFile, boolean compress);
	
	/**
	 * The base version always returns null; the implementation reports the file saved by its last
	 * get call.
	 */
	public File getSaveFile() {return null;}
	
	abstract public boolean isXFA();

	abstract public void close();

	public RasterizationImportOptions getPdfImportOptions() {
		return pdfImportOptions;
	}

	public void setPdfImportOptions(RasterizationImportOptions pdfImportOpts)
	{
		pdfImportOptions = pdfImportOpts;
	}

	public ImageImportOptions getImageImportOptions() {
		return imageImportOptions;
	}

	public void setImageImportOptions(ImageImportOptions imageImportOpts)
	{
		// A null argument keeps the current options.
		if (imageImportOpts != null) {
			imageImportOptions = imageImportOpts;
		}
	}

	/**
	 * Converts a page size in points to pixels at the given DPI. If maxSize is positive and the longer edge
	 * exceeds it, the size is scaled down and the DPI in the reference adjusted accordingly.
	 */
	protected Dimension convertPageSize(double wWTpdf, double hWTpdf, IntByReference dpiXinPdfRef, int maxSize)
	{
		// Example: a 612 x 792 point page at 200 dpi gives 1700 x 2200. With maxSize 1000 the
		// coefficient is 1000/2200 ≈ 0.4545, giving 773 x 1000 at 91 dpi. The X DPI is used for
		// both edges.
		int dpiXinPdf = dpiXinPdfRef.getValue();
		double width = (wWTpdf / 72.0) * dpiXinPdf;
		double height = (hWTpdf / 72.0) * dpiXinPdf;
		if (maxSize > 0){
			double maxEdge = width > height ? width : height;
			if (maxEdge > maxSize){
				double coef = (double)maxSize / maxEdge;
				width *= coef;
				height *= coef;
				dpiXinPdf = (int)Math.round(dpiXinPdf * coef);
				dpiXinPdfRef.setValue(dpiXinPdf);
			}
		}
		return new Dimension((int)Math.round(width), (int)Math.round(height));
	}
}
