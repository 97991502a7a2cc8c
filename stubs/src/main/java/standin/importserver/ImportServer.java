// Stand-in for the scan server, as the import daemon reaches it: the SOAP operations of its
// ScanClientApi that the daemon calls (ImportServerEndpoint) and its image upload, served on this
// machine from one folder:
//   jobs/*.xml                the job definitions it serves (the XML of a Job, as the project writes it)
//   users.properties          optional: user name = password, as the daemon's importd.properties holds it
//   importd-server.properties optional: the settings the server hands to import daemons
//   global.js                 optional: the global server script
//   transactions/<trxId>/     page images of open data transactions
//   batches/<batchId>/        each committed batch: batch.xml and its page images
// Start: java standin.importserver.ImportServer FOLDER [PORT]; the daemon's importd.server.url is
// then http://127.0.0.1:PORT/server
package standin.importserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Endpoint;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ImportServer {
    public static final String NAMESPACE = "http://miriria.com/scanserver/clientapi";
    public static final String SESSION_COOKIE = "JSESSIONID";

    /** One logged-in client: its user, and when it last saw the global script. */
    static class Session {
        final long userId;
        final String userName;
        long globalScriptSeen;

        Session(long userId, String userName, long globalScriptSeen) {
            this.userId = userId;
            this.userName = userName;
            this.globalScriptSeen = globalScriptSeen;
        }
    }

    /** One data transaction: the process it belongs to and the folder of its images. */
    static class Transaction {
        final long trxId;
        final long processId;
        final long jobInstanceId;
        final File folder;

        Transaction(long trxId, long processId, long jobInstanceId, File folder) {
            this.trxId = trxId;
            this.processId = processId;
            this.jobInstanceId = jobInstanceId;
            this.folder = folder;
        }
    }

    final File root;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<Long, Transaction> transactions = new ConcurrentHashMap<>();
    final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    private final HttpServer http;
    private final Endpoint endpoint;

    public ImportServer(File root, int port) throws IOException {
        this.root = root;
        new File(root, "transactions").mkdirs();
        new File(root, "batches").mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        endpoint = Endpoint.create(new ImportServerEndpoint(this));
        endpoint.publish(http.createContext("/server/ScanClientApi"));
        http.createContext("/server/images/UploadImage", this::uploadImage);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ImportServer server = new ImportServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Scan server stand-in at " + server.getUrl() + ", folder " + server.root.getAbsolutePath());
    }

    /** The server URL for the daemon's importd.server.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/server";
    }

    public File getBatchesFolder() {
        return new File(root, "batches");
    }

    public void stop() {
        endpoint.stop();
        http.stop(0);
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    File file(String name) {
        return new File(root, name);
    }

    String readText(File f) throws ScanServerException {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException ex) {
            throw new ScanServerException("Cannot read " + f.getName() + ": " + ex);
        }
    }

    Properties users() throws ScanServerException {
        Properties users = new Properties();
        File f = file("users.properties");
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                users.load(in);
            } catch (IOException ex) {
                throw new ScanServerException("Cannot read users.properties: " + ex);
            }
        }
        return users;
    }

    /** The job definition of the given instance id (or job id), as its root element; null if none. */
    Element findJob(long id) throws ScanServerException {
        for (Element job : jobs().values()) {
            if (Long.parseLong(childText(job, "instanceId", "0")) == id || Long.parseLong(childText(job, "id", "0")) == id)
                return job;
        }
        return null;
    }

    /** The job definitions by file. */
    Map<File, Element> jobs() throws ScanServerException {
        Map<File, Element> jobs = new HashMap<>();
        File[] files = file("jobs").listFiles((d, n) -> n.endsWith(".xml"));
        if (files != null) {
            for (File f : files) {
                try {
                    jobs.put(f, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement());
                } catch (Exception ex) {
                    throw new ScanServerException("Invalid job definition " + f.getName() + ": " + ex);
                }
            }
        }
        return jobs;
    }

    static String childText(Element e, String name, String dflt) {
        Element c = child(e, name);
        return c == null ? dflt : c.getTextContent().trim();
    }

    /** The first child element of the given name (of any name if null); null if none. */
    static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name)))
                return (Element) n;
        }
        return null;
    }

    /** The root element of an XML text. */
    static Element parse(String xml) throws ScanServerException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception ex) {
            throw new ScanServerException("Invalid XML: " + ex);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The session of a request's JSESSIONID cookie; null if it has none or an unknown one. */
    Session session(Map<String, java.util.List<String>> headers) {
        if (headers == null)
            return null;
        for (Map.Entry<String, java.util.List<String>> h : headers.entrySet()) {
            if (!"Cookie".equalsIgnoreCase(h.getKey()))
                continue;
            for (String line : h.getValue()) {
                for (String cookie : line.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1]))
                        return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    String newSession(long userId, String userName) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Session(userId, userName, file("global.js").lastModified()));
        return id;
    }

    /** POST /server/images/UploadImage?procId=&dTxnId=&fileName= : a page image of an open transaction. */
    private void uploadImage(HttpExchange ex) throws IOException {
        int code;
        String msg;
        try {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String p : (query == null ? "" : query).split("&")) {
                String[] kv = p.split("=", 2);
                if (kv.length == 2)
                    q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            Transaction trx = transactions.get(Long.parseLong(q.getOrDefault("dTxnId", "0")));
            String fileName = q.getOrDefault("fileName", "");
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405; msg = "POST only";
            } else if (session(ex.getRequestHeaders()) == null) {
                code = 401; msg = "No session";
            } else if (trx == null || trx.processId != Long.parseLong(q.getOrDefault("procId", "0"))) {
                code = 404; msg = "No open transaction " + q.get("dTxnId") + " of process " + q.get("procId");
            } else if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("\\") || fileName.startsWith(".")) {
                code = 400; msg = "Invalid file name " + fileName;
            } else {
                try (InputStream in = ex.getRequestBody()) {
                    Files.copy(in, new File(trx.folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                code = 200; msg = "OK";
            }
        } catch (NumberFormatException e) {
            code = 400; msg = e.toString();
        }
        byte[] body = msg.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Saves the batch that a job's XML holds as its first child, as the server does: each new
     * entity in the batch (one with a uuid and id 0) gets an id, and the batch goes to
     * batches/<batch id>/batch.xml beside the transaction's images. Answers the new entities'
     * states: a list of maps of their uuid, id and versions, as the server's scan of the job gives.
     */
    String commit(Transaction trx, String jobXml) throws ScanServerException {
        Element job = parse(jobXml);
        Element children = child(job, "children");
        Element batch = children == null ? null : child(children, null);
        if (!job.getTagName().equals("scanclient.model.Job") || batch == null)
            throw new ScanServerException("Not a job with a batch: " + job.getTagName());
        StringBuilder states = new StringBuilder("<list>");
        NodeList inner = batch.getElementsByTagName("*");
        for (int i = -1; i < inner.getLength(); i++) {
            Element e = i < 0 ? batch : (Element) inner.item(i);
            Element id = child(e, "id");
            Element uuid = child(e, "uuid");
            if (id == null || uuid == null || !id.getTextContent().trim().equals("0"))
                continue;
            id.setTextContent(Long.toString(nextId()));
            states.append("<map>").append(entry("uuid", "string", uuid.getTextContent().trim()))
                .append(entry("uniqueId", "long", id.getTextContent()));
            for (String version : new String[] { "version", "savedVersion" }) {
                Element v = child(e, version);
                if (v != null && v.getTextContent().trim().matches("-?\\d+"))
                    states.append(entry(version, "int", v.getTextContent().trim()));
            }
            states.append("</map>");
        }
        // the batch is kept alone: its link to the job goes
        Element parent = child(batch, "parent");
        if (parent != null)
            batch.removeChild(parent);
        File batchDir = new File(getBatchesFolder(), childText(batch, "id", "0"));
        batchDir.mkdirs();
        try {
            File[] images = trx.folder.listFiles();
            if (images != null) {
                for (File f : images)
                    Files.move(f.toPath(), new File(batchDir, f.getName()).toPath());
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(batch), new StreamResult(new File(batchDir, "batch.xml")));
        } catch (IOException | TransformerException ex) {
            throw new ScanServerException("Cannot save batch " + batchDir.getName() + ": " + ex);
        }
        trx.folder.delete();
        transactions.remove(trx.trxId);
        return states.append("</list>").toString();
    }

    private static String entry(String key, String type, String value) {
        return "<entry><string>" + key + "</string><" + type + ">" + escape(value) + "</" + type + "></entry>";
    }

    /** Drops a transaction and the images it received. */
    void rollback(Transaction trx) {
        File[] images = trx.folder.listFiles();
        if (images != null) {
            for (File f : images)
                f.delete();
        }
        trx.folder.delete();
        transactions.remove(trx.trxId);
    }
}
