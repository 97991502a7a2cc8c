package daltetec.pdf;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import daltetec.pdf.pdfbox.PdfSigInfo;

/**
 * Describes various characteristics of a single PDF page
 */
public class PdfPageInfo extends RenditionInfo
{
    private Boolean imageOnly;
    private boolean imageCanBeExtractedWithoutRendering = false;
    private Integer imageCount;

    private PdfImageInfo firstImage;
    private boolean hasVisibleFormFields;
    private boolean hasAnnotations;
    private boolean hasVisibleText;

    private boolean searchablePdfPage;

    private PdfSigInfo sigInfo = null;
    private boolean xfaForm;

	private int pageRotation = 0;

    /**
     * Defaults are color mode, not image-only and zero images. imageOnly and imageCount are boxed,
     * so their setters can make them null and the getters may then return null.
     */
    public PdfPageInfo()
    {
        imageColorMode = ImageColorMode.COLOR;
        imageOnly = false;
        imageCount = 0;
    }

	/**
	 * width and height are the unrotated size. At 90 or 270 (also -90) they swap, so 612 x 792 at
	 * 90 gives a physical size of 792 x 612. Negative sizes become 0.
	 */
	public PdfPageInfo(double width, double height, int pageRotation) {
		this();
		// Stored as passed. Only setPageRotation folds the value into 0..359.
		this.pageRotation = pageRotation;
		if (pageRotation % 180 != 0) {
			physicalWidth = Math.max(0, height);
			physicalHeight = Math.max(0, width);
		} else {
			physicalWidth = Math.max(0, width);
			physicalHeight = Math.max(0, height);
		}
	}

	@Override
	public void rotate(int degrees) {
		super.rotate(degrees); 
		// Rotations add up, so 270 followed by rotate(180) gives 90.
		setPageRotation(pageRotation + degrees);
		imageCanBeExtractedWithoutRendering = imageCanBeExtractedWithoutRendering && degrees % 360 == 0; // only full turns keep the image extractable
		// Any rotation, even a full turn, drops the signature info, so isIsSigned returns false
		// afterwards.
		sigInfo = null;
	}

	public int getPageRotation() {
		return pageRotation;
	}

	public void setPageRotation(int pageRotation) {
		// Java's remainder keeps the sign, so -90 stays -90 here and becomes 270 on the next line.
		// 450 becomes 90.
		pageRotation = pageRotation % 360;
		if (pageRotation < 0) pageRotation += 360;
		this.pageRotation = pageRotation;
	}

    /**
     * Returns true, if this page is image-only
     *
     * @return true, if this page is image-only
     */
    public Boolean isImageOnly()
    {
        return imageOnly;
    }

    public void setImageOnly(Boolean imageOnly)
    {
        this.imageOnly = imageOnly;
    }

    /**
     * Returns the number of images on the page.
     *
     * @return the number of images on the page or null.
     */
    public Integer getImageCount()
    {
        return imageCount;
    }

    public void setImageCount(Integer imageCount)
    {
        this.imageCount = imageCount;
    }

    public PdfImageInfo getFirstImage()
    {
        return firstImage;
    }

    public void setFirstImage(PdfImageInfo firstImage)
    {
        this.firstImage = firstImage;
    }

    public void setHasVisibleFormFields(boolean hasAcroForm)
    {
        this.hasVisibleFormFields = hasAcroForm;
    }

    /**
     * Returns true, if this page has visible form fields
     *
     * @return true, if there are visible form fields on this page
     */
    public boolean isHasVisibleFormFields()
    {
        return hasVisibleFormFields;
    }

    /**
     * Returns true, if this page has annotations (such as links, stamps, etc)
     * @return true, if this page has annotations
     */
    public boolean isHasAnnotations() {
        return hasAnnotations;
    }

    public void setHasAnnotations(boolean hasAnnotations) {
        this.hasAnnotations = hasAnnotations;
    }

    /**
     * Returns true, if this page has visible text
     *
     * @return true, if this page has visible text
     */
    public boolean isHasVisibleText() {
        return hasVisibleText;
    }

    public void setHasVisibleText(boolean hasVisibleText) {
        this.hasVisibleText = hasVisibleText;
    }

    public PdfSigInfo getSigInfo()
    {
        return sigInfo;
    }

    public void setSigInfo(PdfSigInfo sigInfo)
    {
        this.sigInfo = sigInfo;
    }

    public boolean isIsSigned()
    {
        return getSigInfo() != null;
    }

    /**
     * Returns true, if the original image data of the first image can be extracted
     * from the PDF without rendering the page.
     *
     * @return true, if original pdf image data of the first image can be extracted
     */
    public boolean isImageCanBeExtractedWithoutRendering()
    {
        return imageCanBeExtractedWithoutRendering;
    }

    /**
     * This is package-private, so only code in this package sets the flag.
     */
    void setImageCanBeExtractedWithoutRendering(boolean imageCanBeExtractedWithoutRendering)
    {
        this.imageCanBeExtractedWithoutRendering = imageCanBeExtractedWithoutRendering;
    }

    public boolean isXfaForm()
    {
        return xfaForm;
    }

    public void setXfaForm(boolean xfaForm) {
        this.xfaForm = xfaForm;
    }

	public boolean isSearchablePdfPage() {
		return searchablePdfPage;
	}

	public void setSearchablePdfPage(boolean searchablePdfPage) {
		this.searchablePdfPage = searchablePdfPage;
	}

	@Override
    public String toString()
    {
        return "PdfPageInfo{" + "imageOnly=" + imageOnly + ", imageCanBeExtractedWithoutRendering=" + imageCanBeExtractedWithoutRendering + ", searchablePdfPage=" + searchablePdfPage + ", imageCount=" + imageCount + ", firstImage=" + firstImage + ", pageRotation=" + pageRotation + ", hasVisibleFormFields=" + hasVisibleFormFields + ", hasAnnotations=" + hasAnnotations + ", sigInfo=" + sigInfo + '}';
    }

    @Override
    public PdfPageInfo clone()
    {
        // firstImage gets its own copy, so edits to the clone's image info do not reach this page.
        PdfPageInfo clone = (PdfPageInfo)super.clone();
        if (firstImage != null)
            clone.firstImage = firstImage.clone();
        return clone;
    }
}
