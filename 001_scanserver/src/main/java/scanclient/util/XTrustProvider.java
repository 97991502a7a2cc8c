package scanclient.util;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes this JVM's default TLS context trust every server certificate, for the HTTPS services that the
 * server is pointed at by an administrator (the Cyvaren web services), whose certificates are often
 * self-signed.
 */
public final class XTrustProvider {

    private static boolean installed;

    /** Installs the trusting context as the default one; later calls do nothing. */
    public static synchronized void install() throws GeneralSecurityException {
        if (installed)
            return;
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        installed = true;
    }

    private XTrustProvider() {
    }
}
