// Stand-in for the scan server's ScanClientApi SOAP service: the operations the import daemon
// calls, over the folder of an ImportServer. Objects travel as the XStream XML that the project's
// clients read and write.
package standin.importserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.w3c.dom.Element;

@WebService(name = "ScanClientApi", serviceName = "ScanClientApiService", portName = "ScanClientApiPort",
        targetNamespace = ImportServer.NAMESPACE)
public class ImportServerEndpoint {

    private final ImportServer server;

    @Resource
    private WebServiceContext context;

    public ImportServerEndpoint(ImportServer server) {
        this.server = server;
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<String>> requestHeaders() {
        return (Map<String, List<String>>) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS);
    }

    private ImportServer.Session session() throws UserSessionException {
        ImportServer.Session s = server.session(requestHeaders());
        if (s == null)
            throw new UserSessionException("Not logged in or session expired");
        return s;
    }

    private String sessionId() {
        for (Map.Entry<String, ImportServer.Session> e : server.sessions.entrySet()) {
            if (e.getValue() == server.session(requestHeaders()))
                return e.getKey();
        }
        return null;
    }

    private static String processXml(long processId, long trxId) {
        return "<daltetec.model.workflow.ProcessImpl><id>" + processId + "</id><batchId>0</batchId><trxId>" + trxId
            + "</trxId></daltetec.model.workflow.ProcessImpl>";
    }

    /**
     * Logs a client component in: with a user name, its password must be the one users.properties
     * gives it; without one, the component logs in under its own uuid.
     */
    @SuppressWarnings("unchecked")
    public String loginClientComponent(String username, String compInfoXml) throws ScanServerException {
        Element info;
        try {
            info = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(compInfoXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String password = ImportServer.childText(info, "password", "");
            if (username != null && !username.isEmpty()) {
                String expected = server.users().getProperty(username);
                if (expected == null || !expected.equals(password))
                    throw new ScanServerException("Invalid user name or password for " + username);
            }
            else
                username = "importd-" + ImportServer.childText(info, "uuid", "");
        }
        catch (ScanServerException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new ScanServerException("Invalid client component information: " + ex);
        }
        long userId = Math.abs((long) username.hashCode());
        String id = server.newSession(userId, username);
        Map<String, List<String>> headers = (Map<String, List<String>>) context.getMessageContext().get(MessageContext.HTTP_RESPONSE_HEADERS);
        if (headers == null) {
            headers = new HashMap<>();
            context.getMessageContext().put(MessageContext.HTTP_RESPONSE_HEADERS, headers);
        }
        headers.put("Set-Cookie", Collections.singletonList(ImportServer.SESSION_COOKIE + "=" + id + "; Path=/server"));
        return "<scanclient.model.auth.User><id>" + userId + "</id><userName>" + ImportServer.escape(username)
            + "</userName><name>" + ImportServer.escape(username) + "</name></scanclient.model.auth.User>";
    }

    public String getSessionId() throws UserSessionException {
        session();
        return sessionId();
    }

    public void logout() throws UserSessionException {
        session();
        server.sessions.remove(sessionId());
    }

    /** The user's notifications: a global script update when global.js changed since the last one. */
    public String clientHeartBeat() throws UserSessionException {
        ImportServer.Session s = session();
        long mod = server.file("global.js").lastModified();
        if (mod != s.globalScriptSeen) {
            s.globalScriptSeen = mod;
            return "<list><scanclient.model.notification.GlobalScriptUpdateNotification/></list>";
        }
        return "<list/>";
    }

    public String getServerConfiguration() throws ScanServerException, UserSessionException {
        session();
        return server.readText(server.file("importd-server.properties"));
    }

    public String getGlobalClientConfiguration() throws ScanServerException, UserSessionException {
        session();
        return server.readText(server.file("global.js"));
    }

    /** The licence: this stand-in has none to give. */
    public String getLicense() throws UserSessionException {
        session();
        return "";
    }

    public String loadJob(long id) throws ScanServerException, UserSessionException {
        session();
        for (Map.Entry<File, Element> job : server.jobs().entrySet()) {
            if (job.getValue() == null)
                continue;
            Element e = job.getValue();
            if (Long.parseLong(ImportServer.childText(e, "instanceId", "0")) == id || Long.parseLong(ImportServer.childText(e, "id", "0")) == id)
                return server.readText(job.getKey());
        }
        return "";
    }

    /** The published jobs, one JobInfo each. */
    public String getJobInfos(int kind) throws ScanServerException, UserSessionException {
        session();
        StringBuilder xml = new StringBuilder("<list>");
        for (Element job : server.jobs().values()) {
            xml.append("<scanclient.comm.JobInfo><name>").append(ImportServer.escape(ImportServer.childText(job, "name", "")))
                .append("</name><instanceId>").append(ImportServer.childText(job, "instanceId", "0"))
                .append("</instanceId><published>true</published></scanclient.comm.JobInfo>");
        }
        return xml.append("</list>").toString();
    }

    /** Opens a data transaction for a batch of the given job; answers its process. */
    public String startDataTransaction(long jobId, String source, int dataSign, String payload) throws ScanServerException, UserSessionException {
        session();
        Element job = server.findJob(jobId);
        if (job == null)
            throw new ScanServerException("No job " + jobId);
        long trxId = server.nextId();
        ImportServer.Transaction trx = new ImportServer.Transaction(trxId, server.nextId(),
            Long.parseLong(ImportServer.childText(job, "instanceId", "0")), new File(server.file("transactions"), Long.toString(trxId)));
        trx.folder.mkdirs();
        server.transactions.put(trx.trxId, trx);
        return processXml(trx.processId, trx.trxId);
    }

    /**
     * Saves the batch of the given job (its XML) with the images of its transaction and commits it;
     * answers, as the server does, an Object[] of the new entities' states and the process.
     */
    public String uploadBatch(String jobXml, long processId, long trxId, boolean sampleMode, String batchName, boolean lockInstead)
            throws ScanServerException, UserSessionException {
        session();
        ImportServer.Transaction trx = server.transactions.get(trxId);
        if (trx == null || trx.processId != processId)
            throw new ScanServerException("No open transaction " + trxId + " of process " + processId);
        return "<object-array>" + server.commit(trx, jobXml) + processXml(processId, 0) + "</object-array>";
    }

    /**
     * Rolls back the transaction of the given process (its XML); as with the server, the process
     * of a new batch goes with it, and the answer is null.
     */
    public String abortBatchUpload(String processXml) throws ScanServerException, UserSessionException {
        session();
        long processId = Long.parseLong(ImportServer.childText(ImportServer.parse(processXml), "id", "0"));
        for (ImportServer.Transaction trx : server.transactions.values()) {
            if (trx.processId == processId) {
                server.rollback(trx);
                return null;
            }
        }
        throw new ScanServerException("No process " + processId);
    }

    /** Named queries need a data source; this stand-in has none. */
    public List<String> executeQueriesByName(String dataSource, String query, String params, String types) throws ScanServerException, UserSessionException {
        session();
        throw new ScanServerException("No data source " + dataSource);
    }
}
