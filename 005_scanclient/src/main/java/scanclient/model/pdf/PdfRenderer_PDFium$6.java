package scanclient.model.pdf;

import com.sun.jna.Pointer;

import daltetec.graphics.IFreeable;

final class PdfRenderer_PDFium$6 implements IFreeable
{

  final Pointer val$fbmpF;

  @Override
  public void free()
  {
    // Destroys the native bitmap. The handle is invalid afterwards, so free must run only once.
    PdfRenderer_PDFium.pdfLib.FPDFBitmap_Destroy(val$fbmpF);
  }

  PdfRenderer_PDFium$6(Pointer pointer)
  {
    val$fbmpF = pointer;
  }
}
