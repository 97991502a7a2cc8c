// Stand-in for Box's content API, as the import daemon's Box skill source reaches it: the download
// of a file's content, GET <api>/files/<fileId>/content?access_token=<token>, served on this
// machine from one folder:
//   files/<fileId>            the content of each file
//   tokens.properties         optional: the access tokens it accepts (token = anything); without
//                             it any non-empty token is accepted
// Start: java standin.boxapi.BoxApi FOLDER [PORT]; the daemon's importd.server.boxskill.apiUrl is
// then http://127.0.0.1:PORT/2.0
package standin.boxapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoxApi {
    private static final Pattern CONTENT = Pattern.compile("/2\\.0/files/([^/]+)/content");
    private final File root;
    private final HttpServer http;

    public BoxApi(File root, int port) throws IOException {
        this.root = root;
        new File(root, "files").mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/2.0/files/", this::content);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        BoxApi api = new BoxApi(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Box API stand-in at " + api.getUrl() + ", folder " + api.root.getAbsolutePath());
    }

    /** The API's address for the daemon's importd.server.boxskill.apiUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/2.0";
    }

    public File getFilesFolder() {
        return new File(root, "files");
    }

    public void stop() {
        http.stop(0);
    }

    private void content(HttpExchange ex) throws IOException {
        Matcher m = CONTENT.matcher(ex.getRequestURI().getPath());
        String query = ex.getRequestURI().getQuery();
        String token = query != null && query.startsWith("access_token=") ? query.substring("access_token=".length()) : "";
        File file = m.matches() ? new File(getFilesFolder(), m.group(1)) : null;
        int code = !"GET".equals(ex.getRequestMethod()) ? 405 : !accepted(token) ? 401 : file == null || !file.isFile() ? 404 : 200;
        ex.sendResponseHeaders(code, code == 200 ? file.length() : -1);
        if (code == 200) {
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        ex.close();
    }

    private boolean accepted(String token) throws IOException {
        File tokens = new File(root, "tokens.properties");
        if (token.isEmpty() || !tokens.exists())
            return !token.isEmpty();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(tokens)) {
            p.load(in);
        }
        return p.containsKey(token);
    }
}
