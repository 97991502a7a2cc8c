package scanclient.gui.formdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefCallback;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.handler.CefResourceHandler;
import org.cef.handler.CefResourceHandlerAdapter;
import org.cef.handler.CefResourceRequestHandler;
import org.cef.handler.CefResourceRequestHandlerAdapter;
import org.cef.misc.BoolRef;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * Serves the form designer's pages from local files: the path of each request is looked up in
 * the UI bundle (a zip archive) and then in the form designer's folder; a request found in
 * neither goes to the network as usual.
 */
public class VDRequestHandler extends CefRequestHandlerAdapter {

    private static final Logger logger = Logger.getLogger(VDRequestHandler.class);

    private final String uiBundle;
    private final Path formDesignerDir;

    /**
     * @param uiBundle        the path of the UI bundle archive, or an empty string when there is none
     * @param formDesignerDir the form designer's folder
     */
    public VDRequestHandler(String uiBundle, Path formDesignerDir) {
        this.uiBundle = uiBundle;
        this.formDesignerDir = formDesignerDir;
    }

    @Override
    public CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request,
            boolean isNavigation, boolean isDownload, String requestInitiator, BoolRef disableDefaultHandling) {
        return new CefResourceRequestHandlerAdapter() {
            @Override
            public CefResourceHandler getResourceHandler(CefBrowser browser, CefFrame frame, CefRequest request) {
                String path = URI.create(request.getURL()).getPath();
                byte[] content = path == null ? null : load(path.startsWith("/") ? path.substring(1) : path);
                return content == null ? null : new ContentHandler(content, URLConnection.guessContentTypeFromName(path));
            }
        };
    }

    /** The content of the file at the path, from the bundle or the folder; null when neither holds it. */
    byte[] load(String path) {
        try {
            if (!uiBundle.isEmpty() && Files.isRegularFile(Path.of(uiBundle))) {
                try (ZipFile zip = new ZipFile(uiBundle)) {
                    ZipEntry entry = zip.getEntry(path);
                    if (entry != null && !entry.isDirectory()) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            return in.readAllBytes();
                        }
                    }
                }
            }
            Path file = formDesignerDir.resolve(path).normalize();
            if (file.startsWith(formDesignerDir) && Files.isRegularFile(file))
                return Files.readAllBytes(file);
        } catch (IOException | RuntimeException e) {
            logger.warn("Reading " + path + " failed", e);
        }
        return null;
    }

    /** Answers one request with the given content. */
    private static class ContentHandler extends CefResourceHandlerAdapter {

        private final byte[] content;
        private final String mimeType;
        private int offset = 0;

        ContentHandler(byte[] content, String mimeType) {
            this.content = content;
            this.mimeType = mimeType;
        }

        @Override
        public boolean processRequest(CefRequest request, CefCallback callback) {
            callback.Continue();
            return true;
        }

        @Override
        public void getResponseHeaders(CefResponse response, IntRef responseLength, StringRef redirectUrl) {
            response.setStatus(200);
            if (mimeType != null)
                response.setMimeType(mimeType);
            responseLength.set(content.length);
        }

        @Override
        public boolean readResponse(byte[] dataOut, int bytesToRead, IntRef bytesRead, CefCallback callback) {
            int count = Math.min(bytesToRead, content.length - offset);
            if (count <= 0) {
                bytesRead.set(0);
                return false;
            }
            System.arraycopy(content, offset, dataOut, 0, count);
            offset += count;
            bytesRead.set(count);
            return true;
        }
    }
}
