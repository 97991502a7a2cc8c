/*
 * Relays the scan client's requests to a SOAP collection server through a generated Axis stub and
 * keeps one session string for them. Uploads attach content to the stub in DIME format before
 * calling putFile or putFilePart, so the attachment goes out with that call. The content can be a
 * file on disk, a byte array or a caller's DataHandler. getBatchClasses turns the server's XML
 * class list into CyvarenBatch objects, and loadFullBatchClass fetches one class by name and
 * builds a Job from it. Logout clears the session, so isLoggedIn reports false afterwards.
 */
package scanclient.interop.cyvaren;

import com.cyvaren.www.AscentCollectionServer.APILocator;
import com.cyvaren.www.AscentCollectionServer.APISoap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.client.Stub;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import scanclient.model.Job;

/**
 * Wraps the Cyvaren SOAP API. Call Init first, then Authenticate; every later call sends the session
 * ID that Authenticate stored.
 */
public class CyvarenProxy {
    /**
     * Null until Init succeeds, so any service call made before Init fails with a
     * NullPointerException.
     */
    private APISoap m_oAPIService;
    public String m_strServiceURL = "";
    /**
     * Empty means no session. isLoggedIn and Logout test its length, and Logout resets it to
     * empty.
     */
    public String m_strSessionID = "";
    /**
     * These three are null until Authenticate runs, and until then getBatchClasses copies nulls
     * onto each batch.
     */
    public String m_user;
    public String m_pass;
    public String m_vendorId;

    public CyvarenProxy() {
    }

    /**
     * m_strServiceURL is assigned before the URL is parsed. A malformed URL therefore leaves the
     * new string stored while the previous stub, if any, stays in use.
     */
    public void Init(String serviceURL) throws java.lang.Exception {
        try
        {
            m_strServiceURL = serviceURL;
            m_oAPIService = new APILocator().getAPISoap(new URL(serviceURL));
        }
        catch (java.lang.Exception e)
        {
            throw e;
        }
    }

    public String GetSessionID() {
        return m_strSessionID;
    }

    /**
     * The service takes the vendor ID before the user and password, unlike this signature. The
     * credentials are kept so getBatchClasses can copy them onto each CyvarenBatch.
     */
    public void Authenticate(String Domain, String User, String Password, String VendorID) throws Exception {
        m_user = User;
        m_pass = Password;
        m_vendorId = VendorID;
        // The credentials are stored before the remote call, so they stay set even if
        // authentication throws. The session ID is replaced only when the call returns.
        m_strSessionID = m_oAPIService.authenticate(Domain, VendorID, User, Password);
    }

    /**
     * Sends the finished batch XML for the given batch ID through the server's importBatch
     * operation.
     */
    public void CompleteBatch(String batchID, String batchXML) throws Exception {
        m_oAPIService.importBatch(m_strSessionID, batchID, batchXML);
    }

    public String GetNewBatchID() throws Exception {
        return m_oAPIService.getNewBatchID(m_strSessionID);
    }

    public String GetBatchClassByName(String BatchClassName) throws Exception {
        return m_oAPIService.getBatchClass(m_strSessionID, BatchClassName);
    }

    public String GetBatchClassList() throws Exception {
        return m_oAPIService.getBatchClassList(m_strSessionID);
    }

    public String GetImportBatchSchema() throws Exception {
        return m_oAPIService.getImportBatchSchema(m_strSessionID);
    }

    public String GetBatchClassSchema() throws Exception {
        return m_oAPIService.getBatchClassSchema(m_strSessionID);

    }

    /**
     * FileDataSource reads the named file only when the attachment content is read, so a missing
     * file surfaces during the call, not here. FileName is also passed to the server as the file
     * name.
     */
    public void PutFile(String BatchID, String FileName) throws Exception {
        DataHandler dhSource = new DataHandler(new FileDataSource(FileName));

        ((Stub) m_oAPIService)._setProperty("attachment_encapsulation_format", "axis.attachment.style.dime");
        ((Stub) m_oAPIService).addAttachment(dhSource);
        m_oAPIService.putFile(m_strSessionID, BatchID, FileName);
    }

    /**
     * Same attachment handling as PutFile, but the server's putFilePart operation receives it.
     */
    public void PutFilePart(String BatchID, String FileName) throws Exception {
        DataHandler dhSource = new DataHandler(new FileDataSource(FileName));

        ((Stub) m_oAPIService)._setProperty("attachment_encapsulation_format", "axis.attachment.style.dime");
        ((Stub) m_oAPIService).addAttachment(dhSource);
        m_oAPIService.putFilePart(m_strSessionID, BatchID, FileName);

    }

    /**
     * In-memory DataSource for the byte-array upload. It reports an empty content type and name,
     * and returns null for an output stream, so it can only be read.
     */
    private class ByteArrayDataSource implements DataSource {
        private final ByteArrayInputStream is;

        public ByteArrayDataSource(final byte[] bytes) {
            is = new ByteArrayInputStream(bytes);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // reset moves back to the start, so every reader gets all the bytes. The same stream
            // object is returned each time, so readers share one position.
            is.reset();
            return is;
        }

        @Override
        public OutputStream getOutputStream() throws IOException{
            return null;
        }

        @Override
        public String getContentType(){
            return "";
        }

        @Override
        public String getName(){
            return "";
        }
    }


    /**
     * FileName only names the part for the server; no file is opened, and the bytes come from the
     * array.
     */
    public void PutFilePart(String BatchID, String FileName, byte[] bytes) throws Exception {
        DataHandler dhSource = new DataHandler(new ByteArrayDataSource(bytes));

        ((Stub) m_oAPIService)._setProperty("attachment_encapsulation_format", "axis.attachment.style.dime");
        ((Stub) m_oAPIService).addAttachment(dhSource);
        m_oAPIService.putFilePart(m_strSessionID, BatchID, FileName);
    }

    /**
     * The caller's DataHandler is attached as given, so its data source decides what is sent.
     */
    public void PutFilePart(String BatchID, String FileName, DataHandler dhSource) throws Exception {
        ((Stub) m_oAPIService)._setProperty("attachment_encapsulation_format", "axis.attachment.style.dime");
        ((Stub) m_oAPIService).addAttachment(dhSource);
        m_oAPIService.putFilePart(m_strSessionID, BatchID, FileName);
    }

    public String GetBatchStatus(String BatchID) throws Exception {
        return m_oAPIService.getBatchStatus(m_strSessionID, BatchID);
    }

    /**
     * Checks only the local session string; the server is not asked whether the session is still
     * valid.
     */
    public boolean isLoggedIn() {
        return m_strSessionID.length() > 0;
    }

    /**
     * The server is called only when a session exists. Any failure there is swallowed, so the
     * local session is cleared in every case.
     */
    public void Logout() {
        try {
            if (m_strSessionID.length() > 0)
                m_oAPIService.logOut(m_strSessionID);
        } catch (Exception e) {
            // logout failures are ignored
        }
        m_strSessionID = "";
    }

    /**
     * Each BatchClass element anywhere under the root becomes one CyvarenBatch. Its attributes are
     * copied by name through set, then this proxy's URL and credentials are added. A list with no
     * BatchClass elements yields an empty list.
     */
    public List<CyvarenBatch> getBatchClasses() throws Exception {
        // Needs a live session, because the list is fetched from the server with the stored
        // session ID.
        String BatchClassListString = this.GetBatchClassList();
        List<CyvarenBatch> batchClasses = new ArrayList<CyvarenBatch>();

        DocumentBuilderFactory docBuilder = DocumentBuilderFactory.newInstance();
        // the batch class list never needs a DTD; refuse one to keep external entities out
        docBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = docBuilder.newDocumentBuilder();
        Document dom = db.parse(new InputSource(new StringReader(BatchClassListString)));
        Element docEle = dom.getDocumentElement();
        // getElementsByTagName returns the matches in document order, so the list keeps the
        // server's order.
        NodeList childListofelements = docEle.getElementsByTagName("BatchClass");

        for (int j = 0; j < childListofelements.getLength(); j++) {
            CyvarenBatch bc = new CyvarenBatch();
            Element child = (Element) childListofelements.item(j);
            NamedNodeMap list = child.getAttributes();
            // Attribute order in a NamedNodeMap is not fixed, so set must not depend on the order
            // it receives names in. Any exception from set ends the whole call, and no partial
            // list is returned.
            for (int i = 0; i < list.getLength(); i++) {
                try {
                    bc.set(list.item(i).getNodeName(), list.item(i).getNodeValue());
                } catch (Exception e) {
                    throw e;
                }
            }
            bc.setServiceURL(this.m_strServiceURL);
            bc.setServiceUser(this.m_user);
            bc.setServiceVendorId(this.m_vendorId);
            bc.setServicePass(this.m_pass);
            batchClasses.add(bc);
        }
        return batchClasses;
    }

    /**
     * Fetches the class XML by the batch's name and builds a Job from it using the given schema
     * path. The job is then linked back to the batch it came from.
     */
    public Job loadFullBatchClass(CyvarenBatch batch, String schemaFilesPath) throws Exception {
        String batchClassXml = this.GetBatchClassByName(batch.getName());
        Job returnJob = batch.populate(batchClassXml, schemaFilesPath);
        returnJob.setJobInterop(batch);
        return returnJob;
    }
}
