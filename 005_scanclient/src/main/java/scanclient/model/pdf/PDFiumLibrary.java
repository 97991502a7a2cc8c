package scanclient.model.pdf;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.DoubleByReference;

import java.util.Arrays;
import java.util.List;

/**
 * JNA binds each method here by name to the native function with the same name, so names and
 * parameter types must match the C declarations exactly.
 */
public interface PDFiumLibrary extends Library{

  public static class PDFiumLibraryException extends RuntimeException
  {

      public PDFiumLibraryException() {
      }

      public PDFiumLibraryException(String message) {
          super(message);
      }

      public PDFiumLibraryException(String message, Throwable cause) {
          super(message, cause);
      }

      public PDFiumLibraryException(Throwable cause) {
          super(cause);
      }

  }

  /**
   * Result codes returned by FPDFPage_Flatten.
   */
  public static final int FLATTEN_FAIL = 0; // Flatten operation failed.
  public static final int FLATTEN_SUCCESS = 1; // Flatten operation succeed.
  public static final int FLATTEN_NOTHINGTODO = 2; // Nothing to be flatten.

  /**
   * define flags
   */
  public static final int FLAT_NORMALDISPLAY = 0; // Used for normal display
                                                  // case.
  public static final int FLAT_PRINT = 1; // Used for printing case.

  /**
   * Codes returned by FPDF_GetLastError, for example after FPDF_LoadDocument returns null.
   */
  public static final int FPDF_ERR_SUCCESS = 0; // No error.
  public static final int FPDF_ERR_UNKNOWN = 1; // Unknown error.
  public static final int FPDF_ERR_FILE = 2; // File not found or could not be opened.
  public static final int FPDF_ERR_FORMAT = 3; // File not in PDF format or corrupted.
  public static final int FPDF_ERR_PASSWORD = 4; // Password required or incorrect password.
  public static final int FPDF_ERR_SECURITY = 5; // Unsupported security scheme.
  public static final int FPDF_ERR_PAGE     = 6; // Page not found or content error.

  // XFA error codes
  public static final int FPDF_ERR_XFALOAD    = 7; // Load XFA error.
  public static final int FPDF_ERR_XFALAYOUT  = 8; // Layout XFA error.
  
  /**
   * page object types
   */
  public static final int FPDF_PAGEOBJ_TEXT   = 1; //text page object
  /**
   * Values returned by FPDFPageObj_GetType. Form objects (5) hold sub-objects that are reached
   * through FPDFFormObj_CountObjects and FPDFFormObj_GetObject.
   */
  public static final int FPDF_PAGEOBJ_PATH   = 2; //path page object
  public static final int FPDF_PAGEOBJ_IMAGE  = 3; //image page object
  public static final int FPDF_PAGEOBJ_SHADING = 4; // shading object
  public static final int FPDF_PAGEOBJ_FORM = 5; // form object

  /**
   * bitmap formats
   */
  public static final int FPDFBitmap_Unknown  = 0;
  /**
   * Used as the format argument of FPDFBitmap_CreateEx and returned by FPDFBitmap_GetFormat.
   */
  public static final int FPDFBitmap_Gray     = 1; //Gray scale bitmap, one byte per pixel(8 pixel bits) 
  public static final int FPDFBitmap_BGR      = 2; //3 bytes per pixel, byte order: blue, green, red.
  public static final int FPDFBitmap_BGRx     = 3; //4 bytes per pixel, byte order: blue, green, red, unused.
  public static final int FPDFBitmap_BGRA     = 4; //4 bytes per pixel, byte order: blue, green, red, alpha.
  
  /**
   * color spaces
   */
  public static final int FPDF_COLORSPACE_UNKNOWN     = 0;
  /**
   * Values found in FPDF_IMAGEOBJ_METADATA.colorspace.
   */
  public static final int FPDF_COLORSPACE_DEVICEGRAY  = 1;
  public static final int FPDF_COLORSPACE_DEVICERGB   = 2;
  public static final int FPDF_COLORSPACE_DEVICECMYK  = 3;
  public static final int FPDF_COLORSPACE_CALGRAY     = 4;
  public static final int FPDF_COLORSPACE_CALRGB      = 5;
  public static final int FPDF_COLORSPACE_LAB         = 6;
  public static final int FPDF_COLORSPACE_ICCBASED    = 7;
  public static final int FPDF_COLORSPACE_SEPARATION  = 8;
  public static final int FPDF_COLORSPACE_DEVICEN     = 9;
  public static final int FPDF_COLORSPACE_INDEXED     = 10;
  public static final int FPDF_COLORSPACE_PATTERN     = 11;
  
  /**
   * Types of document form
   */
  public static final int FORMTYPE_NONE = 0;  // Not a form
  /**
   * Values returned by FPDF_GetFormType.
   */
  public static final int FORMTYPE_ACRO_FORM = 1; // AcroForm
  public static final int FORMTYPE_XFA_FULL = 2;  // Full XFA
  public static final int FORMTYPE_XFA_FOREGROUND = 3;  // XFA Foreground
  public static final int FORMTYPE_COUNT = 4; // Must be last

  // Function: FPDF_InitLibrary
  //          Initialize the FPDFDK library. This function should only be called the
  //          one time.
  // Parameters:
  //          None.
  // Return value:
  //          None.

  void FPDF_InitLibrary();

  // Function: FPDF_DestroyLibrary
  //          Release all resources allocated by the library.
  //
  // Parameters:
  //          None.
  // Return value:
  //          None.

  void FPDF_DestroyLibrary();

  /**
   * Opens and returns a PDF document.
   *
   * @param path          full pathname to PDF doc
   * @param password      password of the document, or null
   *
   * @return a Pointer to an opaque data structure for the PDF document, or null if it could not be loaded;
   * FPDF_GetLastError then gives the reason.
   *
   * When done with the document, call FPDF_CloseDocument to close it.
   */
  Pointer FPDF_LoadDocument(String path, String password);

  // Function: FPDF_CloseDocument
  //          Close a loaded PDF document.
  // Parameters:
  //          document    -   Handle to the loaded document.
  // Return value:
  //          None.

  void FPDF_CloseDocument(Pointer document);

  // Function: FPDF_GetLastError
  //        Get last error code when a function fails.
  // Parameters:
  //        None.
  // Return value:
  //          A 32-bit integer indicating error code as defined above.

  long FPDF_GetLastError();

  // Function: FPDF_GetPageCount
  //          Get total number of pages in the document.
  // Parameters:
  //          document    -   Handle to document. Returned by FPDF_LoadDocument.
  // Return value:
  //          Total number of pages in the document.

  int FPDF_GetPageCount(Pointer document);

  // Function: FPDF_LoadPage
  //          Load a page inside the document.
  // Parameters:
  //          document    -   Handle to document. Returned by FPDF_LoadDocument
  //          page_index  -   Index number of the page. 0 for the first page.
  // Return value:
  //          A handle to the loaded page, or NULL if page load fails.
  // Comments:
  //          The loaded page can be rendered to devices using FPDF_RenderPage.
  //          The loaded page can be closed using FPDF_ClosePage.

  Pointer FPDF_LoadPage(Pointer document, int page_index);

  /**
   * Call this for each page from FPDF_LoadPage before FPDF_CloseDocument on its document.
   */
  void FPDF_ClosePage(Pointer page);

  // Function: FPDF_GetPageWidth
  //          Get page width.
  //
  //          page    -   Handle to a page. Returned by FPDF_LoadPage.
  //
  // Return value:
  //          Page width (excluding non-displayable area) measured in points.
  //          One point is 1/72 inch (around 0.3528 mm).

  double FPDF_GetPageWidth(Pointer page);

  /**
   * Height in points, as with the width; 792 points is 11 inches.
   */
  double FPDF_GetPageHeight(Pointer page);

  /**
   * nFlag is FLAT_NORMALDISPLAY or FLAT_PRINT, and the result is one of the FLATTEN_ codes.
   */
  @Deprecated
  int FPDFPage_Flatten(Pointer page, int nFlag);

  /**
   * Pages after page_index shift down by one, so delete several pages from the highest index to
   * the lowest.
   */
  void FPDFPage_Delete(Pointer document, int page_index);

  /**
   * Called by FPDF_SaveAsCopy for each block of output. Return nonzero when the block was written
   * and 0 to report a failure.
   */
  static interface WriteBlockProc extends Callback
  {
      public int callback(FPDF_FILEWRITE self, Pointer pData, long size);
  }

  /**
   * The object passed to FPDF_SaveAsCopy and its writeproc must stay referenced from Java until
   * the save returns, or JNA may free the callback while it is still in use.
   */
  static class FPDF_FILEWRITE extends Structure
  {
      public int version;
      public WriteBlockProc writeproc;

      @Override
      protected List getFieldOrder() {
          // JNA lays out fields in this order, which must match the native struct.
          return Arrays.asList("version", "writeproc");
      }
  }

  /**
   * Writes through fileWrite.writeproc and returns false if the save fails.
   */
  boolean FPDF_SaveAsCopy(Pointer document, FPDF_FILEWRITE fileWrite, int flags);

  /**
   * The memory at pointer must stay valid until the document is closed. An int size limits the
   * input to 2 GB.
   */
  Pointer FPDF_LoadMemDocument(Pointer pointer, int size, String password);

  /**
   * Returns one of the FORMTYPE_ codes.
   */
  int FPDF_GetFormType(Pointer document);

  boolean FPDF_LoadXFA(Pointer document);

  /**
   * The struct and its handlerProc must stay referenced while the library may still call the
   * handler.
   */
  boolean FSDK_SetUnSpObjProcessHandler(UNSUPPORT_INFO unsp_info);

  /**
   * Sizes are in points. Returns 0 on failure, and the references are then not meaningful.
   */
  int FPDF_GetPageSizeByIndex(Pointer document,
                              int pageIndex,
                              DoubleByReference pWidht,
                              DoubleByReference pHeight);

  /**
   * matrix mapping is performed like this:

     new_x = matrix_a*x + matrix_c*y + matrix_e
     new_y = matrix_b*x + matrix_d*y + matrix_f
   */
  public static class FS_MATRIX extends Structure
  {
      public float a;
      public float b;
      public float c;
      public float d;
      public float e;
      public float f;

      @Override
      protected List getFieldOrder() {
          // With a=d=s and b=c=e=f=0 the page is scaled by s. For example, rendering at 200 dpi
          // uses s = 200/72 ≈ 2.78, so a 612-point width becomes 1700 pixels.
          return Arrays.asList("a", "b", "c", "d", "e", "f");
      }
  }

  /**
   *  Name          Type     Notes
   *   left        float
      top         float    the coordinates are in the PDF units (i.e. 1/72 inch)
	  right       float
      bottom      float
   */
  public static class FS_RECTF extends Structure
  {
      public float left;
      public float top;
      public float right;
      public float bottom;

      @Override
      protected List getFieldOrder() {
          // Native field order, which must not be rearranged.
          return Arrays.asList("left", "top", "right", "bottom");
      }
  }
  
  /**
   * The matrix maps page points to bitmap pixels, and nothing outside clipping is drawn.
   */
  void FPDF_RenderPageBitmapWithMatrix (final Pointer fbmp, Pointer page, FS_MATRIX matrix, FS_RECTF clipping, int flags);

  /**
   * Rendering does not clear the bitmap, so fill it first with FPDFBitmap_FillRect or uncovered
   * pixels keep their previous contents.
   */
  void FPDF_RenderPageBitmap(Pointer fbmp, Pointer page, int startX, int startY, int resumedPageWidth, int resumedPageHeight, int rotate, int flags);

    /**
     * @param startX Left pixel position of the display area in the device coordinate.
     * @param startY Top pixel position of the display area in the device coordinate.
     * @param sizeX  Horizontal size (in pixels) for displaying the page.
     * @param sizeY  Vertical size (in pixels) for displaying the page.
     * @param rotate Page orientation: 
        - 0 (normal)
        - 1 (rotated 90 degrees clockwise)
        - 2 (rotated 180 degrees)
        - 3(rotated 90 degrees counter-clockwise).


     * @param flags  0 for normal display, or combination of flags defined in fpdfrender.h.
     */
  void FPDF_RenderPage(Pointer page,
                       Pointer dc,
                       int startX,
                       int startY,
                       int sizeX,
                       int sizeY,
                       int rotate,
                       int flags);

    /**
     * A nonzero alpha gives a BGRA bitmap and zero gives BGRx. Returns null if the bitmap cannot
     * be created. Free the result with FPDFBitmap_Destroy.
     */
    Pointer FPDFBitmap_Create(int width, int height, int alpha 
  );

    /**
     * With first_scan null the library allocates the buffer. Otherwise the caller's buffer must
     * outlive the bitmap and stride is bytes per row, for example 100 pixels of BGRA gives 400.
     */
    Pointer FPDFBitmap_CreateEx(int width, int height, int format, Pointer first_scan, int stride 
  );

  // Function: FPDFBitmap_FillRect
  //              Fill a rectangle in a bitmap.
  // Parameters:
  //              bitmap   -   The bitmap returned by FPDFBitmap_Create.
  //              left     -   The left position. Starting from 0 at the left-most pixel.
  //              top      -   The top position. Starting from 0 at the top-most line.
  //              width    -   Width in pixels to be filled.
  //              height   -   Height in pixels to be filled.
  //              color    -   A 32-bit value specing the color, in 8888 ARGB format.
  // Return Value:
  //              Nothing.
  // Comments:
  //              This function fills a rectangle area in a bitmap.
  //              A bitmap can only be filled within its size.

  void FPDFBitmap_FillRect(Pointer bitmapHandle,
                           int left,
                           int top,
                           int width,
                           int height,
                           int color 
  );

  int FPDFBitmap_GetHeight(Pointer bitmap);

  int FPDFBitmap_GetWidth(Pointer bitmapH);

  /**
   * Row r starts at buffer + r * stride. The stride can exceed width times bytes per pixel, so do
   * not assume packed rows.
   */
  int FPDFBitmap_GetStride(Pointer bitmap);

  int FPDFBitmap_GetFormat(Pointer bitmap);

  /**
   * The buffer belongs to the bitmap and is invalid after FPDFBitmap_Destroy.
   */
  Pointer FPDFBitmap_GetBuffer(Pointer bitmap);

  /**
   * Frees the bitmap and its library-owned buffer. Do not use the handle again afterwards.
   */
  void FPDFBitmap_Destroy(Pointer bitmapH);

  /**
   * @return An integer representing the number of page objects in the page, 0 on error.
   */
  int FPDFPage_CountObjects(Pointer page);

  /**
   *
   * @param page
   * @param idx  Index number of the page object to be retrieved. The index can range from 0 to the total - 1
   * number of page objects returned by FPDFPage_CountObjects.
   * @return FPDF_PAGEOBJECT
   */
  Pointer FPDFPage_GetObject(Pointer page, int idx);

  /**
   * Returns one of the FPDF_PAGEOBJ_ codes.
   */
  int FPDFPageObj_GetType(Pointer pageObj);

  /**
   * Returns a new bitmap that the caller frees with FPDFBitmap_Destroy, or null on failure.
   */
  Pointer FPDFImageObj_GetBitmap(Pointer imageObj);

  /**
   *
   * @param imageObj A handle to the image object.
   * @param index Index of the filter.
   * @param strZeroTerminated Buffer receiving the filter name as a c-string.
   * @param buflen The length of the buffer, in bytes.
   */
  int FPDFImageObj_GetImageFilter(Pointer imageObj, int index, byte[] strZeroTerminated, int buflen);

  /**
   *
   * @param imageObj A handle to the image object.
   * @return image filter count
   */
  int FPDFImageObj_GetImageFilterCount(Pointer imageObj);

  /**
   * @param buffer pointer to a buffer receiving the data, or null to just get the length
   * @param buflen The length of the buffer, in bytes.
   */
  int FPDFImageObj_GetImageDataDecoded(Pointer imageObj, Pointer buffer, int buflen);

  /**
   * Same call pattern as the decoded variant: pass null to get the length, then allocate that many
   * bytes. Raw data is still encoded by the image filters.
   */
  int FPDFImageObj_GetImageDataRaw(Pointer imageObj, Pointer buffer, int buflen);

  /**
   * To get metadata such as the width and height of the image data.
   * @param image_object     A handle to the image object.
   * @param page             The page containing the image.
   * @param metadata         FPDF_IMAGEOBJ_METADATA: A structure that will be filled by this method.
   *
   * @return 0 on error
   */
  int FPDFImageObj_GetImageMetadata(Pointer image_object, Pointer page, FPDF_IMAGEOBJ_METADATA metadata);

    /**
     * Filled by FPDFImageObj_GetImageMetadata, which returns 0 when it fails.
     */
    static class FPDF_IMAGEOBJ_METADATA extends Structure
  {
    public  int width;     //   The image width in pixels.
    public  int height;    //   The image height in pixels.
    public  float horizontal_dpi; // The image horizontal resolution in pixels per inch.
    public  float vertical_dpi;   // The image vertical resolution in pixels per inch.
    public  int bits_per_pixel;   // The number of bits used to represent each pixel.
    public  int colorspace;       //  The image color space.
    public  int marked_content_id;  //  The image's marked content ID. Set to -1 if unused.

    @Override
    protected List getFieldOrder()
    {
      // The order must match the native struct: four ints and two floats interleaved exactly as
      // listed.
      return Arrays.asList("width",
                           "height",
                           "horizontal_dpi",
                           "vertical_dpi",
                           "bits_per_pixel",
                           "colorspace",
                           "marked_content_id"
      );
    }
  }

    /**
     * @param page Handle to a page object of type {@link #FPDF_PAGEOBJ_FORM}.
     * @return An integer representing the number of objects in the form, 0 on error.
     */
    int FPDFFormObj_CountObjects(Pointer page);

    /**
     * Get a sub-object of this form, partial code below:
     * <pre>
     *   for (int j =0 ; j < FPDFFormObj_CountObjects(formPageObj); j++){
     *    Pointer pObjSub = FPDFFormObj_GetObject(formPageObj, j);
     *    if (pObjSub != null){
     *      ...
     *    }
     * </pre>
     * @param formObject Handle to a page object of type {@link #FPDF_PAGEOBJ_FORM}
     * @param index sub-object index
     * @return FPDF_PAGEOBJECT handle containing information about said sub-object
     */
    Pointer FPDFFormObj_GetObject(Pointer formObject, int index);

    /**
  * @param textPage Loacd text page with {@link #FPDFText_LoadPage}
  * @return  An integer representing the number of characters in the text page, 0 for empty page, -1 for error.
   * Characters in a page form a "stream", inside the stream, each character has an index.
  */
  int FPDFText_CountChars(Pointer textPage);

    /**
     *
     * @param text_page
     * @param index Zero-based index of the character.
     * @return The Unicode of the particular character. If a character is not encoded in Unicode
     and Foxit Reader cannot convert it to Unicode, return value will be zero.
     */
    int FPDFText_GetUnicode(Pointer text_page, int index);

    /**
     * @param page
     * @return A handle to the text page information structure. or null if something goes wrong.

      Comments:<p>
         Application must call FPDFText_ClosePage to release the text page
         information.
     */
    Pointer FPDFText_LoadPage(Pointer page);

    /**
     * Close the text page before FPDF_ClosePage on the page it was loaded from.
     */
    void FPDFText_ClosePage(Pointer text_page);

  /**
   * nType identifies the kind of unsupported feature that was found.
   */
  static interface FSDK_UnSupport_Handler extends Callback{
    public void callback(UNSUPPORT_INFO pThis, int nType);
  }

  /**
   * Registered with FSDK_SetUnSpObjProcessHandler. It must remain reachable for as long as the
   * library may call handlerProc.
   */
  public static class UNSUPPORT_INFO extends Structure {
          public int version; /* unsupport info version */

          /** unSupport handler called when document unsupported error occur.
          * \param this           Unsupport handler pointer.
          * \param nType          Unsupport object type.
          */
          public FSDK_UnSupport_Handler handlerProc;
          
          @Override
          protected List getFieldOrder() {
            return Arrays.asList("version", "handlerProc");
          }
  }
  
}
