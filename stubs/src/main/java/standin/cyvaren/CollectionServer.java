// Stand-in for the Cyvaren collection server's SOAP API, as the release daemon's Cyvaren destination
// reaches it (Authenticate, GetNewBatchID, PutFilePart with the file's bytes as a DIME attachment,
// ImportBatch, LogOut), on this machine from one folder:
//   users.properties    optional: user name = password; without it every user is let in
//   batches/<batchId>/  each batch: the files sent for it, and batch.xml, its import XML, once imported
// A batch is imported only when every page that its import XML names has been sent.
// Start: java standin.cyvaren.CollectionServer FOLDER [PORT]; the destination's CyvarenUrl is then
// http://127.0.0.1:PORT/AscentCollectionServer/api.asmx
package standin.cyvaren;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.MultiPartDimeInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollectionServer {
    public static final String NAMESPACE = "http://www.cyvaren.com/AscentCollectionServer/";
    public static final String PATH = "/AscentCollectionServer/api.asmx";

    final File root;
    /** Session id to user name. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    public CollectionServer(File root, int port) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CollectionServer server = new CollectionServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8086);
        System.out.println("Collection server on http://127.0.0.1:" + server.getPort() + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            InputStream in = exchange.getRequestBody();
            List<byte[]> attachments = new ArrayList<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/dime")) {
                MultiPartDimeInputStream dime = new MultiPartDimeInputStream(in);
                byte[] envelope = dime.readAllBytes();
                for (Object part : dime.getAttachments())
                    attachments.add(((AttachmentPart) part).getDataHandler().getInputStream().readAllBytes());
                in = new ByteArrayInputStream(envelope);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element soapBody = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element request = firstElement(soapBody.getChildNodes());
            Map<String, String> args = new HashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    args.put(n.getLocalName(), n.getTextContent());
            String operation = request.getLocalName();
            String result = call(operation, args, attachments);
            body = "<" + operation + "Response xmlns=\"" + NAMESPACE + "\">"
                    + (result == null ? "" : "<" + operation + "Result>" + escape(result) + "</" + operation + "Result>")
                    + "</" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the operation; returns its result, or null for an operation that returns none. */
    String call(String operation, Map<String, String> args, List<byte[]> attachments) throws Exception {
        if (operation.equals("Authenticate"))
            return authenticate(args.get("userName"), args.get("password"));
        String session = args.get("sessionId");
        if (session == null || !sessions.containsKey(session))
            throw new IOException("Not logged in");
        switch (operation) {
        case "LogOut":
            sessions.remove(session);
            return null;
        case "GetNewBatchID":
            String batchId = UUID.randomUUID().toString();
            new File(root, "batches/" + batchId).mkdirs();
            return batchId;
        case "PutFilePart":
            // Each call appends all its attachments to the file named by the last path segment of
            // fileName, so the parts of one file join in the order they arrive.
            try (OutputStream out = new FileOutputStream(new File(batch(args.get("batchId")), new File(args.get("fileName")).getName()), true)) {
                for (byte[] part : attachments)
                    out.write(part);
            }
            return null;
        case "ImportBatch":
            importBatch(batch(args.get("batchId")), args.get("batchImportXML"));
            return null;
        default:
            throw new IOException("Unknown operation " + operation);
        }
    }

    private String authenticate(String user, String password) throws IOException {
        File users = new File(root, "users.properties");
        if (users.exists()) {
            Properties known = new Properties();
            try (InputStream in = new FileInputStream(users)) {
                known.load(in);
            }
            if (user == null || !String.valueOf(password).equals(known.getProperty(user)))
                throw new IOException("Unknown user or wrong password: " + user);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, String.valueOf(user));
        return session;
    }

    private File batch(String batchId) throws IOException {
        File dir = new File(root, "batches/" + new File(String.valueOf(batchId)).getName());
        if (!dir.isDirectory())
            throw new IOException("Unknown batch " + batchId);
        return dir;
    }

    /**
     * Nothing is imported into any capture system here. The check only confirms that each Page's
     * ImportFileName has arrived in the batch folder, then stores the import XML as batch.xml.
     */
    private static void importBatch(File dir, String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        NodeList pages = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("Page");
        for (int i = 0; i < pages.getLength(); i++) {
            String file = ((Element) pages.item(i)).getAttribute("ImportFileName");
            if (!new File(dir, new File(file).getName()).isFile())
                throw new IOException("Page file not sent: " + file);
        }
        Files.write(new File(dir, "batch.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element)
                return (Element) nodes.item(i);
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
