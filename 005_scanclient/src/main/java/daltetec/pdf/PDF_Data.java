/*
 * Plain public-field holders for PDF metadata: base document properties, descriptive info fields
 * and a PDF/A declaration, with no checks on the values.
 */
package daltetec.pdf;

public class PDF_Data {

    public static class PDFBase {
        public String version;
        public String producer;
        public String about;
        public String keywords;
    }

    public static class PDFInfo {
        public String description;
        public String title;
        public String source;
        public String format;
        public String coverage;
        public String identifier;
        public String creator;
    }

//  PDF/A declaration: version (part), conformance and amendment
    public static class PDFA {
        public int part;
        public String conformance;
        public String amd;
    }

}
