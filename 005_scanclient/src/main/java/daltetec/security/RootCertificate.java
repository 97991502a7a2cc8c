package daltetec.security;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * The root certificate that licences are signed under, read from the resource
 * daltetec/security/root.cer. The product ships none here, so every licence fails its check.
 */
public class RootCertificate {
    public static final String RESOURCE = "daltetec/security/root.cer";

    private static Certificate certificate;

    public static synchronized Certificate get() throws Exception {
        if (certificate == null) {
            try (InputStream in = RootCertificate.class.getClassLoader().getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("No root certificate: licences cannot be verified");
                }
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
        }
        return certificate;
    }
}
