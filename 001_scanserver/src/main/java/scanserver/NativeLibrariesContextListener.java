/*
 * Releases native graphics, PDF and OCR resources when the web application's servlet context is
 * destroyed. Startup does nothing here. On shutdown the listener logs a decoded message and stops
 * the PDFium renderer and Nuance in turn, then cleans up TurboJpeg.
 */
package scanserver;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.pdf.PdfRenderer_PDFium;

import daltetec.graphics.TurboJpegUtil;
import daltetec.nuance.Nuance;
import daltetec.util.Errors;
import daltetec.util.Throwing;

public class NativeLibrariesContextListener implements ServletContextListener {
    private static final String destroyLogMessage;

    static {
        // Decodes the XOR-masked log message.
        char[] chars = "".toCharArray();
        // Each char is masked with key 76 XORed by a position-dependent value that repeats every
        // seven chars, e.g. index 0 uses 76^111 = 35.
        int key = 76;
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 81;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }
        destroyLogMessage = new String(chars).intern();
    }

    /**
     * Looks the logger up on every call instead of caching it in a field.
     */
    static Logger logger() {
        return LogManager.getLogger(NativeLibrariesContextListener.class);
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // NOP
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        logger().debug(destroyLogMessage);
        // The PDFium and Nuance shutdowns are each wrapped by Errors.suppress().
        // TurboJpegUtil.cleanup runs unwrapped and last.
        Errors.suppress().wrap((Throwing.Runnable) () -> PdfRenderer_PDFium.getInstance().shutdown()).run();
        Errors.suppress().wrap((Throwing.Runnable) () -> Nuance.shutdown()).run();
        TurboJpegUtil.cleanup();
    }
}
