// Stand-in for an Exchange server's Web Services, as the import daemon's Exchange mail source
// reaches them (FindFolder, GetFolder, FindItem, GetItem, GetAttachment, DeleteItem, MoveItem), on
// this machine from one folder: each sub-folder is a mail folder under the message-folder root
// (nested folders are nested sub-folders), each .eml file in it a message. Deleted messages go to
// "Deleted Items". A message's last-modified time is its file's. FindFolder and FindItem apply the
// restrictions the mail source and its purge send (And, IsEqualTo, IsLessThan). No authentication.
// Start: java standin.ews.ExchangeServer FOLDER [PORT]; the mail source's URL is then
// http://127.0.0.1:PORT/EWS/Exchange.asmx
package standin.ews;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExchangeServer {
    static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
    private static final String ROOT = "root", MSG_ROOT = "msgfolderroot";
    private final File root;
    private final HttpServer http;

    public ExchangeServer(File root, int port) throws IOException {
        this.root = root;
        root.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/EWS/Exchange.asmx", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ExchangeServer server = new ExchangeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Exchange Web Services stand-in at " + server.getUrl() + ", folder " + server.root.getAbsolutePath());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/EWS/Exchange.asmx";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
            Element op = first(first(env, "Body"), null);
            body = answer(op);
        } catch (Exception e) {
            code = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></s:Fault>";
        }
        // The version header is always Exchange 2010 SP2, whatever RequestServerVersion the
        // request names, whereas Exchange reports its own build.
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<s:Header><h:ServerVersionInfo xmlns:h=\"" + T + "\" MajorVersion=\"14\" MinorVersion=\"2\" MajorBuildNumber=\"0\" MinorBuildNumber=\"0\" Version=\"Exchange2010_SP2\"/></s:Header>"
            + "<s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Element op) throws Exception {
        String name = op.getLocalName();
        StringBuilder msgs = new StringBuilder();
        switch (name) {
            case "FindFolder": {
                File parent = folder(folderIds(first(op, "ParentFolderIds")).get(0));
                List<File> found = new ArrayList<>();
                collect(parent, "Deep".equals(op.getAttribute("Traversal")), first(op, "Restriction"), found);
                StringBuilder folders = new StringBuilder();
                for (File d : found)
                    folders.append(folderXml(d));
                // Paging is not applied: every matching folder comes back and
                // IncludesLastItemInRange is always true, whereas Exchange honours the paging view
                // the request sends.
                msgs.append(ok(name, "<m:RootFolder TotalItemsInView=\"" + found.size() + "\" IncludesLastItemInRange=\"true\"><t:Folders>" + folders + "</t:Folders></m:RootFolder>"));
                break;
            }
            case "GetFolder":
                for (String id : folderIds(first(op, "FolderIds"))) {
                    File d = folder(id);
                    msgs.append(d == null ? error(name, "ErrorFolderNotFound") : ok(name, "<m:Folders>" + (id.equals(ROOT)
                        ? "<t:Folder>" + id("FolderId", ROOT) + id("ParentFolderId", ROOT) + "<t:DisplayName>Root</t:DisplayName></t:Folder>" : folderXml(d)) + "</m:Folders>"));
                }
                break;
            case "FindItem": {
                File d = folder(folderIds(first(op, "ParentFolderIds")).get(0));
                Element restriction = first(op, "Restriction");
                File[] emls = d.listFiles(f -> f.getName().endsWith(".eml") && meets(restriction, f));
                Arrays.sort(emls);
                StringBuilder items = new StringBuilder();
                for (File eml : emls)
                    items.append("<t:Message>").append(id("ItemId", itemId(eml))).append("<t:ItemClass>IPM.Note</t:ItemClass><t:Subject>")
                        .append(esc(parse(eml).getSubject())).append("</t:Subject></t:Message>");
                // The request's paging view and item shape are not read here: all matching
                // messages come back at once, each with only id, class and subject, where Exchange
                // pages them and returns the properties asked for.
                msgs.append(ok(name, "<m:RootFolder TotalItemsInView=\"" + emls.length + "\" IncludesLastItemInRange=\"true\"><t:Items>" + items + "</t:Items></m:RootFolder>"));
                break;
            }
            case "GetItem":
                for (Element e : children(first(op, "ItemIds"))) {
                    File eml = item(e.getAttribute("Id"));
                    // GetItem does not read the requested ItemShape: each message always carries
                    // its MIME content and the full set of properties built in messageXml, where
                    // Exchange returns only the properties asked for.
                    msgs.append(eml == null ? error(name, "ErrorItemNotFound") : ok(name, "<m:Items>" + messageXml(eml) + "</m:Items>"));
                }
                break;
            case "GetAttachment":
                for (Element e : children(first(op, "AttachmentIds"))) {
                    String id = e.getAttribute("Id");
                    int hash = id.lastIndexOf('#');
                    File eml = hash < 0 ? null : item(id.substring(0, hash));
                    List<Part> atts = eml == null ? null : attachments(parse(eml));
                    int n = hash < 0 ? -1 : Integer.parseInt(id.substring(hash + 1));
                    if (atts == null || n >= atts.size()) {
                        msgs.append(error(name, "ErrorItemNotFound"));
                        continue;
                    }
                    Part p = atts.get(n);
                    msgs.append(ok(name, "<m:Attachments><t:FileAttachment>" + id("AttachmentId", id) + "<t:Name>" + esc(p.getFileName())
                        + "</t:Name><t:ContentType>" + esc(p.getContentType().split(";")[0]) + "</t:ContentType><t:Content>"
                        + Base64.getEncoder().encodeToString(bytes(p.getInputStream())) + "</t:Content></t:FileAttachment></m:Attachments>"));
                }
                break;
            case "DeleteItem":
            case "MoveItem": {
                // DeleteType is not read: a deleted message is always moved to Deleted Items under
                // the root, where Exchange can also hard-delete or soft-delete it as that
                // attribute asks.
                File to = name.equals("MoveItem") ? folder(folderIds(first(op, "ToFolderId")).get(0)) : new File(root, "Deleted Items");
                for (Element e : children(first(op, "ItemIds"))) {
                    File eml = item(e.getAttribute("Id"));
                    if (eml == null) {
                        msgs.append(error(name, "ErrorItemNotFound"));
                        continue;
                    }
                    to.mkdirs();
                    File moved = new File(to, eml.getName());
                    Files.move(eml.toPath(), moved.toPath());
                    msgs.append(ok(name, name.equals("MoveItem") ? "<m:Items><t:Message>" + id("ItemId", itemId(moved)) + "</t:Message></m:Items>" : ""));
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Operation not served: " + name);
        }
        return "<m:" + name + "Response xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>" + msgs + "</m:ResponseMessages></m:" + name + "Response>";
    }

    // ------------------------------------------------------------------ folders and items

    private List<String> folderIds(Element parent) {
        List<String> ids = new ArrayList<>();
        for (Element e : children(parent))
            ids.add(e.getAttribute("Id"));
        return ids;
    }

    /** The folder of an id: "root" (its own parent, above "msgfolderroot"), "msgfolderroot" (the folder given), or a path under it. */
    private File folder(String id) {
        File d = id.equals(ROOT) || id.equals(MSG_ROOT) ? root : new File(root, id);
        return d.isDirectory() ? d : null;
    }

    private String folderId(File d) {
        return d.equals(root) ? MSG_ROOT : root.toPath().relativize(d.toPath()).toString().replace(File.separatorChar, '/');
    }

    private File item(String id) {
        File f = new File(root, id);
        return id.endsWith(".eml") && f.isFile() ? f : null;
    }

    private String itemId(File eml) {
        return root.toPath().relativize(eml.toPath()).toString().replace(File.separatorChar, '/');
    }

    private void collect(File parent, boolean deep, Element restriction, List<File> found) {
        File[] dirs = parent.listFiles(File::isDirectory);
        Arrays.sort(dirs);
        for (File d : dirs) {
            if (meets(restriction, d))
                found.add(d);
            if (deep)
                collect(d, true, restriction, found);
        }
    }

    /** Whether the folder or message file meets the restriction (none: every one). */
    private static boolean meets(Element restriction, File f) {
        if (restriction == null)
            return true;
        String op = restriction.getLocalName();
        if (op.equals("Restriction") || op.equals("And")) {
            for (Element e : children(restriction))
                if (!meets(e, f))
                    return false;
            return true;
        }
        String field = first(restriction, "FieldURI").getAttribute("FieldURI");
        String value = first(first(restriction, "FieldURIOrConstant"), "Constant").getAttribute("Value");
        int cmp = switch (field) {
            case "folder:DisplayName" -> f.getName().compareTo(value);
            case "item:LastModifiedTime" -> Instant.ofEpochMilli(f.lastModified()).compareTo(Instant.parse(value));
            default -> throw new IllegalArgumentException("Field not served: " + field);
        };
        return switch (op) {
            case "IsEqualTo" -> cmp == 0;
            case "IsLessThan" -> cmp < 0;
            default -> throw new IllegalArgumentException("Restriction not served: " + op);
        };
    }

    private String folderXml(File d) {
        String id = d.equals(root) ? MSG_ROOT : folderId(d);
        String parent = d.equals(root) ? ROOT : folderId(d.getParentFile());
        int count = d.listFiles((dir, n) -> n.endsWith(".eml")).length;
        // UnreadCount is always 0, and each message reports IsRead false, whereas Exchange derives
        // both from the messages' read flags.
        return "<t:Folder>" + id("FolderId", id) + id("ParentFolderId", parent) + "<t:FolderClass>IPF.Note</t:FolderClass><t:DisplayName>"
            + esc(d.equals(root) ? "Top of Information Store" : d.getName()) + "</t:DisplayName><t:TotalCount>" + count
            + "</t:TotalCount><t:ChildFolderCount>" + d.listFiles(File::isDirectory).length + "</t:ChildFolderCount><t:UnreadCount>0</t:UnreadCount></t:Folder>";
    }

    private String messageXml(File eml) throws Exception {
        MimeMessage msg = parse(eml);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Received, sent and created times all take this one value, the Date header or else the
        // file's time, where Exchange keeps the three apart.
        String date = utc.format(msg.getSentDate() != null ? msg.getSentDate() : new Date(eml.lastModified()));
        Part text = body(msg);
        StringBuilder atts = new StringBuilder();
        List<Part> parts = attachments(msg);
        for (int i = 0; i < parts.size(); i++)
            atts.append("<t:FileAttachment>").append(id("AttachmentId", itemId(eml) + "#" + i)).append("<t:Name>").append(esc(parts.get(i).getFileName()))
                .append("</t:Name><t:ContentType>").append(esc(parts.get(i).getContentType().split(";")[0]))
                .append("</t:ContentType><t:IsInline>false</t:IsInline><t:IsContactPhoto>false</t:IsContactPhoto></t:FileAttachment>");
        Address[] from = msg.getFrom();
        String sender = from == null || from.length == 0 ? "" : mailbox(from[0]);
        StringBuilder to = new StringBuilder();
        Address[] recipients = msg.getRecipients(Message.RecipientType.TO);
        for (Address a : recipients == null ? new Address[0] : recipients)
            to.append(mailbox(a));
        return "<t:Message><t:MimeContent CharacterSet=\"UTF-8\">" + Base64.getEncoder().encodeToString(Files.readAllBytes(eml.toPath())) + "</t:MimeContent>"
            + id("ItemId", itemId(eml)) + id("ParentFolderId", folderId(eml.getParentFile())) + "<t:ItemClass>IPM.Note</t:ItemClass><t:Subject>"
            + esc(msg.getSubject()) + "</t:Subject>"
            + (text == null ? "" : "<t:Body BodyType=\"" + (text.isMimeType("text/html") ? "HTML" : "Text") + "\">" + esc(String.valueOf(text.getContent())) + "</t:Body>")
            + (parts.isEmpty() ? "" : "<t:Attachments>" + atts + "</t:Attachments>")
            + "<t:DateTimeReceived>" + date + "</t:DateTimeReceived><t:DateTimeSent>" + date + "</t:DateTimeSent><t:DateTimeCreated>" + date
            + "</t:DateTimeCreated><t:HasAttachments>" + !parts.isEmpty() + "</t:HasAttachments><t:LastModifiedTime>" + utc.format(new Date(eml.lastModified()))
            + "</t:LastModifiedTime><t:Importance>Normal</t:Importance>"
            + "<t:Sender>" + sender + "</t:Sender><t:ToRecipients>" + to + "</t:ToRecipients><t:From>" + sender + "</t:From>"
            + "<t:InternetMessageId>" + esc(msg.getMessageID() != null ? msg.getMessageID() : "<" + itemId(eml) + ">") + "</t:InternetMessageId>"
            + "<t:IsRead>false</t:IsRead></t:Message>";
    }

    private static String mailbox(Address a) {
        InternetAddress ia = (InternetAddress) a;
        return "<t:Mailbox><t:Name>" + esc(ia.getPersonal() != null ? ia.getPersonal() : ia.getAddress()) + "</t:Name><t:EmailAddress>"
            + esc(ia.getAddress()) + "</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>";
    }

    private static MimeMessage parse(File eml) throws Exception {
        try (InputStream in = new FileInputStream(eml)) {
            return new MimeMessage(Session.getInstance(new Properties()), in);
        }
    }

    /** The first text part that is not an attachment. */
    private static Part body(Part p) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                Part b = body(mp.getBodyPart(i));
                if (b != null)
                    return b;
            }
            return null;
        }
        return p.isMimeType("text/*") && p.getFileName() == null ? p : null;
    }

    private static List<Part> attachments(Part p) throws Exception {
        List<Part> atts = new ArrayList<>();
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++)
                atts.addAll(attachments(mp.getBodyPart(i)));
        } else if (p.getFileName() != null) {
            atts.add(p);
        }
        return atts;
    }

    // ------------------------------------------------------------------ XML

    private static String ok(String op, String content) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + content + "</m:" + op + "ResponseMessage>";
    }

    private static String error(String op, String code) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + code + "</m:MessageText><m:ResponseCode>" + code
            + "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:" + op + "ResponseMessage>";
    }

    private static String id(String element, String id) {
        // ChangeKey is always 1 and is never compared with the one a request sends, whereas
        // Exchange issues a new change key each time an item or folder changes.
        return "<t:" + element + " Id=\"" + esc(id) + "\" ChangeKey=\"1\"/>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The first child element of that local name (any child with null); null if none. */
    private static Element first(Element parent, String localName) {
        for (Element e : children(parent))
            if (localName == null || localName.equals(e.getLocalName()))
                return e;
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) nl.item(i));
        return list;
    }
}
