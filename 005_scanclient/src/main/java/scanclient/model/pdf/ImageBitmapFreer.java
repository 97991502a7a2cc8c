/*
 * Holds a PDFium bitmap handle and destroys it through the shared library binding when free is
 * called.
 */
package scanclient.model.pdf;

import com.sun.jna.Pointer;

import daltetec.graphics.IFreeable;

final class ImageBitmapFreer implements IFreeable
{

  final Pointer fbmpF;

  @Override
  public void free()
  {
    PdfRenderer_PDFium.pdfLib.FPDFBitmap_Destroy(fbmpF);
  }

  ImageBitmapFreer(Pointer pointer)
  {
    fbmpF = pointer;
  }
}
