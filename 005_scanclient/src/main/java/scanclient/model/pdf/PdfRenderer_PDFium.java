package scanclient.model.pdf;

public class PdfRenderer_PDFium {
}
