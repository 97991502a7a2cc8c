/*
 * Calls the collection server's web-service operations over SOAP with Axis. Each operation builds
 * a fresh Call through createCall, which sets the endpoint, the SOAP action, wrapped
 * document/literal style and one string IN parameter per name. invokeString or invokeVoid then
 * runs the call and throws any RemoteException that comes back as the result. Properties and
 * attachments set on the stub are copied onto every call. authenticateAndGetVersion adds OUT
 * parameters to its call and copies them from the call's output parameters into the holders.
 */
package com.cyvaren.www.AscentCollectionServer;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.soap.SOAPConstants;

/**
 * The SOAP 1.1 client of the collection server's API (document/literal, wrapped), built on the
 * Axis call API.
 */
public class APISoapStub extends Stub implements APISoap {
    /**
     * The namespace for every operation and parameter name; the SOAP action is this namespace plus
     * the operation name, as in NS + "LogOut".
     */
    static final String NS = "http://www.cyvaren.com/AscentCollectionServer/";

    /**
     * A service that is not an Axis one is replaced by a new Axis service, because createCall
     * casts what the service creates to an Axis Call.
     */
    public APISoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this.service = service instanceof org.apache.axis.client.Service ? (org.apache.axis.client.Service) service
                : new org.apache.axis.client.Service();
        this.cachedEndpoint = endpointURL;
    }

    /**
     * Supplies the protocol version for each new call; the SOAP 1.2 subclass overrides it.
     */
    protected SOAPConstants getSOAPVersion() {
        return SOAPConstants.SOAP11_CONSTANTS;
    }

    /**
     * The order of inNames must match the order of the values passed to invoke, because parameters
     * and values are paired by position.
     */
    private Call createCall(String operation, String... inNames) throws RemoteException {
        Call call;
        try {
            call = (Call) service.createCall();
        } catch (ServiceException e) {
            throw AxisFault.makeFault(e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        if (cachedPortName != null) {
            call.setPortName(cachedPortName);
        }
        // A null encoding style, no type attributes and no multi-refs keep the body as plain
        // literal XML for document/literal.
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(NS + operation);
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(getSOAPVersion());
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        call.setOperationName(new QName(NS, operation));
        for (String name : inNames) {
            call.addParameter(new QName(NS, name), XMLType.XSD_STRING, String.class, ParameterMode.IN);
        }
        // the properties and attachments set on the stub go with the call
        for (Object key : cachedProperties.keySet()) {
            // These are set after the fixed settings above, so a stub property under the key
            // SEND_TYPE_ATTR or PROP_DOMULTIREFS replaces the value set there.
            call.setProperty((String) key, cachedProperties.get(key));
        }
        setAttachments(call);
        return call;
    }

    /**
     * names and args are paired by position; the result is cast to String, so a reply without a
     * value yields null.
     */
    private String invokeString(String operation, String[] names, Object... args) throws RemoteException {
        Call call = createCall(operation, names);
        call.setReturnType(XMLType.XSD_STRING, String.class);
        Object r = call.invoke(args);
        // A RemoteException that comes back as the value is thrown instead, so callers never
        // receive it as data.
        if (r instanceof RemoteException) {
            throw (RemoteException) r;
        }
        return (String) r;
    }

    private void invokeVoid(String operation, String[] names, Object... args) throws RemoteException {
        Call call = createCall(operation, names);
        // AXIS_VOID declares that no return value is expected; the result is only checked for a
        // returned fault.
        call.setReturnType(XMLType.AXIS_VOID);
        Object r = call.invoke(args);
        if (r instanceof RemoteException) {
            throw (RemoteException) r;
        }
    }

    @Override
    public String authenticate(String domain, String vendorId, String userName, String password) throws RemoteException {
        // The values go in the same order as their names: domain, vendorId, userName, password.
        return invokeString("Authenticate", new String[] { "domain", "vendorId", "userName", "password" }, domain,
                vendorId, userName, password);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void authenticateAndGetVersion(String userName, String password, String workingFolder, String version,
            StringHolder product, StringHolder sessionId) throws RemoteException {
        // The four IN parameters come first, in the order of the array passed to invoke; product
        // and sessionId are declared OUT and are not sent.
        Call call = createCall("AuthenticateAndGetVersion", "userName", "password", "workingFolder", "version");
        call.addParameter(new QName(NS, "product"), XMLType.XSD_STRING, String.class, ParameterMode.OUT);
        call.addParameter(new QName(NS, "sessionId"), XMLType.XSD_STRING, String.class, ParameterMode.OUT);
        call.setReturnType(XMLType.AXIS_VOID);
        Object r = call.invoke(new Object[] { userName, password, workingFolder, version });
        if (r instanceof RemoteException) {
            throw (RemoteException) r;
        }
        // Each OUT value is looked up by its qualified name; if the reply lacks one, its holder is
        // set to null.
        Map out = call.getOutputParams();
        product.value = (String) out.get(new QName(NS, "product"));
        sessionId.value = (String) out.get(new QName(NS, "sessionId"));
    }

    @Override
    public void logOut(String sessionId) throws RemoteException {
        invokeVoid("LogOut", new String[] { "sessionId" }, sessionId);
    }

    @Override
    public String getBatchClassList(String sessionId) throws RemoteException {
        return invokeString("GetBatchClassList", new String[] { "sessionId" }, sessionId);
    }

    @Override
    public String getBatchClass(String sessionId, String batchType) throws RemoteException {
        return invokeString("GetBatchClass", new String[] { "sessionId", "batchType" }, sessionId, batchType);
    }

    @Override
    public String getImportBatchSchema(String sessionId) throws RemoteException {
        return invokeString("GetImportBatchSchema", new String[] { "sessionId" }, sessionId);
    }

    @Override
    public String getBatchClassSchema(String sessionId) throws RemoteException {
        return invokeString("GetBatchClassSchema", new String[] { "sessionId" }, sessionId);
    }

    @Override
    public String getBatchStatus(String sessionId, String batchId) throws RemoteException {
        return invokeString("GetBatchStatus", new String[] { "sessionId", "batchId" }, sessionId, batchId);
    }

    @Override
    public String getNewBatchID(String sessionId) throws RemoteException {
        return invokeString("GetNewBatchID", new String[] { "sessionId" }, sessionId);
    }

    @Override
    public void putFile(String sessionId, String batchId, String fileName) throws RemoteException {
        invokeVoid("PutFile", new String[] { "sessionId", "batchId", "fileName" }, sessionId, batchId, fileName);
    }

    @Override
    public void putFilePart(String sessionId, String batchId, String fileName) throws RemoteException {
        invokeVoid("PutFilePart", new String[] { "sessionId", "batchId", "fileName" }, sessionId, batchId, fileName);
    }

    @Override
    public void importBatch(String sessionId, String batchId, String batchImportXML) throws RemoteException {
        invokeVoid("ImportBatch", new String[] { "sessionId", "batchId", "batchImportXML" }, sessionId, batchId, batchImportXML);
    }
}
