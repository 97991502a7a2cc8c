package scanclient.model.pdf;

import com.sun.jna.Pointer;

import daltetec.graphics.IFreeable;

/**
 * Frees the native bitmap fbmp when the owning image is released.
 */
class RenderedBitmapFreer implements IFreeable
{

  final Pointer fbmp;
  final PdfRenderer_PDFium renderer;

  @Override
  public void free()
  {
    // The null check covers bitmap creation that failed.
    if(fbmp != null)
      PdfRenderer_PDFium.pdfLib.FPDFBitmap_Destroy(fbmp);
  }

  RenderedBitmapFreer(PdfRenderer_PDFium pdfrenderer_pdfium, Pointer pointer)
  {
    this.renderer = pdfrenderer_pdfium;
    fbmp = pointer;
  }
}
