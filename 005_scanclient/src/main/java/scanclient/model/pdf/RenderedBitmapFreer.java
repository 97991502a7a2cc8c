package scanclient.model.pdf;

import com.sun.jna.Pointer;

import daltetec.graphics.IFreeable;

/**
 * Frees the native bitmap val$fbmp when the owning image is released.
 */
class RenderedBitmapFreer implements IFreeable
{

  final Pointer val$fbmp;
  final PdfRenderer_PDFium this$0;

  @Override
  public void free()
  {
    // The null check covers bitmap creation that failed.
    if(val$fbmp != null)
      PdfRenderer_PDFium.pdfLib.FPDFBitmap_Destroy(val$fbmp);
  }

  RenderedBitmapFreer(PdfRenderer_PDFium pdfrenderer_pdfium, Pointer pointer)
  {
    this.this$0 = pdfrenderer_pdfium;
    val$fbmp = pointer;
  }
}
