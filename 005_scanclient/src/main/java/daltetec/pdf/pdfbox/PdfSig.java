/*
 * Checks the first signature of a loaded PDF. It reads the signature's CMS data and the signed
 * byte ranges from the file on disk, finds the signer's certificate in the CMS and verifies the
 * signature over those bytes. The outcome, including the unsigned case and any failure, is packed
 * into a PdfSigInfo. The document and the file must be the same PDF, because the signature
 * dictionary comes from the document while its bytes come from the file.
 */
package daltetec.pdf.pdfbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * The first signature of a PDF: who signed it, when, and whether the signature matches the
 * signed bytes of the file.
 */
public class PdfSig {
    private final PDDocument doc;
    private final File file;

    public PdfSig(PDDocument doc, File file) {
        this.doc = doc;
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public PdfSigInfo getInfo() {
        try {
            List<PDSignature> sigs = doc.getSignatureDictionaries();
            if (sigs.isEmpty()) {
                return new PdfSigInfo("The document is not signed");
            }
            PDSignature sig = sigs.get(0);
            byte[] contents, signed;
            // The file is opened once for each read, because getContents and getSignedContent each
            // read their byte ranges from the start of a stream.
            try (InputStream in = new FileInputStream(file)) {
                contents = sig.getContents(in);
            }
            try (InputStream in = new FileInputStream(file)) {
                signed = sig.getSignedContent(in);
            }
            Date date = sig.getSignDate() == null ? null : sig.getSignDate().getTime();
            // The signed bytes are supplied as detached content, and only the first signer is
            // checked.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed), contents);
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(signer.getSID());
            // Without the signer's certificate in the CMS, the signature is reported as not valid.
            if (certs.isEmpty()) {
                return new PdfSigInfo(sig.getSubFilter(), (X509Certificate) null, date, false);
            }
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(certs.iterator().next());
            boolean valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
            return new PdfSigInfo(sig.getSubFilter(), cert, date, valid);
        } catch (Exception e) {
            return new PdfSigInfo(e);
        }
    }
}
