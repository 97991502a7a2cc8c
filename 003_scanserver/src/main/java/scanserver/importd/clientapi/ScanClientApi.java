/*
 * Declares the client-side contract for a SOAP service. Each Java method is one operation: the
 * JAX-WS runtime takes a call on a proxy of this interface, builds the request element from the
 * wrapper class the method names, sends it, and unwraps the "return" child of the response wrapper
 * into the Java result. Nothing here holds state, and no asynchronous variants are declared, so
 * every call is a separate blocking round trip. Most payloads are plain Strings; DataHandler
 * carries bulk binary content, and List types become repeated elements. Server failures arrive as
 * the declared *_Exception fault types, and anything undeclared surfaces as an unchecked
 * WebServiceException.
 */
package scanserver.importd.clientapi;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://miriria.com/scanserver/clientapi", name = "ScanClientApi")
@XmlSeeAlso({ObjectFactory.class})
public interface ScanClientApi {

    // Sends the long as element arg0 inside a getSchemas request and reads the unqualified return
    // element back as one String. The @WebParam and @WebResult names fix the XML element names,
    // not the Java parameter names. Renaming arg0 in Java is harmless, but changing the annotation
    // name breaks the exchange. A matching server fault is rethrown here as
    // ScanServerException_Exception.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSchemas", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSchemas")
    @WebMethod
    @ResponseWrapper(localName = "getSchemasResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSchemasResponse")
    public java.lang.String getSchemas(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Takes no arguments, so the getSessionId request element is empty and its result cannot
    // depend on anything carried in the SOAP body.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSessionId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSessionId")
    @WebMethod
    @ResponseWrapper(localName = "getSessionIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSessionIdResponse")
    public java.lang.String getSessionId() throws ScanServerException_Exception;

    // Another empty request. The String comes back exactly as the return element holds it and is
    // not parsed on this side, so its format is entirely the caller's concern.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getGroups", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetGroups")
    @WebMethod
    @ResponseWrapper(localName = "getGroupsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetGroupsResponse")
    public java.lang.String getGroups() throws ScanServerException_Exception;

    // Shares its shape, a long followed by three Strings, with getProcedureArguments,
    // getFullyQualifiedTableName and executeQueries. The values travel as arg0 to arg3 in
    // declaration order, so swapping two String arguments at a call site still compiles but sends
    // different elements.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getColumns", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetColumns")
    @WebMethod
    @ResponseWrapper(localName = "getColumnsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetColumnsResponse")
    public java.lang.String getColumns(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    ) throws ScanServerException_Exception;

    // Has no @WebResult and returns void, so the response wrapper is empty. A caller can observe
    // only two outcomes: a normal return or ScanServerException_Exception. Success carries no
    // data.
    @RequestWrapper(localName = "testJdbcConnection", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.TestJdbcConnection")
    @WebMethod
    @ResponseWrapper(localName = "testJdbcConnectionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.TestJdbcConnectionResponse")
    public void testJdbcConnection(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Follows the same void, fault-only contract as testJdbcConnection but sends a single long
    // instead of three Strings. A caller that needs a result has to treat a normal return as the
    // positive answer.
    @RequestWrapper(localName = "testJdbcConnectionPool", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.TestJdbcConnectionPool")
    @WebMethod
    @ResponseWrapper(localName = "testJdbcConnectionPoolResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.TestJdbcConnectionPoolResponse")
    public void testJdbcConnectionPool(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Uses the same long-plus-three-String request as getColumns. The answer is one String rather
    // than a list, so any row or column structure has to be encoded inside that text.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcedureArguments", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcedureArguments")
    @WebMethod
    @ResponseWrapper(localName = "getProcedureArgumentsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcedureArgumentsResponse")
    public java.lang.String getProcedureArguments(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    ) throws ScanServerException_Exception;

    // Returns a single String, while getTablesForSchema returns a List. Both take the long first,
    // but only the list form has the runtime split items into separate return elements.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTables", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTables")
    @WebMethod
    @ResponseWrapper(localName = "getTablesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTablesResponse")
    public java.lang.String getTables(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Has the same single-long request as getTables and getSchemas, yet each operation keeps its
    // own request and response wrapper classes. Pointing two operations at one wrapper class would
    // send the wrong element name for one of them.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcedures", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcedures")
    @WebMethod
    @ResponseWrapper(localName = "getProceduresResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProceduresResponse")
    public java.lang.String getProcedures(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Returns java.util.List<String>. Each item is its own repeated return element, and the
    // runtime rebuilds the list from those elements in document order. For example, three table
    // names arrive as three return elements and become a three-item list.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTablesForSchema", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTablesForSchema")
    @WebMethod
    @ResponseWrapper(localName = "getTablesForSchemaResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTablesForSchemaResponse")
    public java.util.List<java.lang.String> getTablesForSchema(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Declares no checked fault, so any server failure reaches the caller only as an unchecked
    // WebServiceException, typically SOAPFaultException. Code around this call cannot rely on
    // catching ScanServerException_Exception.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getLoggedUser", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetLoggedUser")
    @WebMethod
    @ResponseWrapper(localName = "getLoggedUserResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetLoggedUserResponse")
    public java.lang.String getLoggedUser();

    // Declares EndUserMessageException_Exception as well as ScanServerException_Exception, so the
    // two failure kinds arrive as distinct checked types and the compiler forces the call site to
    // handle or rethrow each. The job goes out as one String and the answer comes back as another.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveJob")
    @WebMethod
    @ResponseWrapper(localName = "saveJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveJobResponse")
    public java.lang.String saveJob(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Selects by a single long and returns one String. loadJobs is the list-taking counterpart
    // with its own wrapper pair.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadJob")
    @WebMethod
    @ResponseWrapper(localName = "loadJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadJobResponse")
    public java.lang.String loadJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Each Long in the list becomes its own repeated arg0 element in list order, so a three-item
    // list sends three arg0 elements. The result is still a single String, not one value per
    // requested id.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadJobs")
    @WebMethod
    @ResponseWrapper(localName = "loadJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadJobsResponse")
    public java.lang.String loadJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.Long> arg0
    ) throws ScanServerException_Exception;

    // Adds a String after the long that loadJob takes. The two are separate operations with
    // separate wrappers rather than Java overloads, so each must keep its own localName.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadPublishedJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadPublishedJob")
    @WebMethod
    @ResponseWrapper(localName = "loadPublishedJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadPublishedJobResponse")
    public java.lang.String loadPublishedJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes a long and an int and returns nothing. Both are primitives, so both elements are
    // always sent and neither can be left out. The same long-plus-int pair appears on publishJob,
    // unpublishJob, cancelBatch and checkNodeSavedVersion.
    @RequestWrapper(localName = "deleteJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteJob")
    @WebMethod
    @ResponseWrapper(localName = "deleteJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteJobResponse")
    public void deleteJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Returns a primitive boolean, so the caller always gets true or false and never null.
    // Failures come only through the declared fault.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "resumeOfflineSession", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ResumeOfflineSession")
    @WebMethod
    @ResponseWrapper(localName = "resumeOfflineSessionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ResumeOfflineSessionResponse")
    public boolean resumeOfflineSession(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Has the same String-in, boolean-out shape as resumeOfflineSession, but it is a distinct
    // operation with its own wrappers.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "offlineSessionIsValid", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.OfflineSessionIsValid")
    @WebMethod
    @ResponseWrapper(localName = "offlineSessionIsValidResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.OfflineSessionIsValidResponse")
    public boolean offlineSessionIsValid(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Is the void member of the group of operations that each take one String:
    // resumeOfflineSession, offlineSessionIsValid and this one. Success means only that no fault
    // was raised.
    @RequestWrapper(localName = "endOfflineSession", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.EndOfflineSession")
    @WebMethod
    @ResponseWrapper(localName = "endOfflineSessionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.EndOfflineSessionResponse")
    public void endOfflineSession(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Unlike endOfflineSession, it returns a String result. The argument is a single String
    // element despite the plural name, so more than one value would have to be encoded inside that
    // text.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteOfflineSessions", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteOfflineSessions")
    @WebMethod
    @ResponseWrapper(localName = "deleteOfflineSessionsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteOfflineSessionsResponse")
    public java.lang.String deleteOfflineSessions(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Has an empty request and an empty response. As with the other no-argument calls, nothing in
    // the body names what is being logged out.
    @RequestWrapper(localName = "logout", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.Logout")
    @WebMethod
    @ResponseWrapper(localName = "logoutResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LogoutResponse")
    public void logout() throws ScanServerException_Exception;

    // Takes two Strings and returns nothing. disconnectSessions has an identical signature, so the
    // operation name in the wrapper is the only thing that tells the server which action is meant.
    @RequestWrapper(localName = "disconnectUsers", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DisconnectUsers")
    @WebMethod
    @ResponseWrapper(localName = "disconnectUsersResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DisconnectUsersResponse")
    public void disconnectUsers(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Matches disconnectUsers parameter for parameter. Because the Java types are the same,
    // calling the wrong one compiles cleanly, and only the method name guards against the mix-up.
    @RequestWrapper(localName = "disconnectSessions", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DisconnectSessions")
    @WebMethod
    @ResponseWrapper(localName = "disconnectSessionsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DisconnectSessionsResponse")
    public void disconnectSessions(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Declares UserSessionException_Exception besides ScanServerException_Exception. Only
    // startUsingFeature and stopUsingFeature share that fault, so a caller can tell that failure
    // apart from a general server failure by type alone.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "clientHeartBeat", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ClientHeartBeat")
    @WebMethod
    @ResponseWrapper(localName = "clientHeartBeatResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ClientHeartBeatResponse")
    public java.lang.String clientHeartBeat() throws ScanServerException_Exception, UserSessionException_Exception;

    // The List<String> is sent as repeated arg0 elements. Every CMIS operation here takes such a
    // list first, and openCmisConnection takes only that list, so one list built by the caller
    // fits all of them.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisRepositories", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisRepositories")
    @WebMethod
    @ResponseWrapper(localName = "getCmisRepositoriesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisRepositoriesResponse")
    public java.lang.String getCmisRepositories(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Adds one String after the shared leading list and answers with a single String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisRepositoryInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisRepositoryInfo")
    @WebMethod
    @ResponseWrapper(localName = "getCmisRepositoryInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisRepositoryInfoResponse")
    public java.lang.String getCmisRepositoryInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Returns a DataHandler instead of a String, so the tree arrives as binary content that the
    // caller reads through getInputStream or getContent. If MTOM is enabled on the binding, that
    // content can travel as an attachment instead of inline base64.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisFolderTree", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisFolderTree")
    @WebMethod
    @ResponseWrapper(localName = "getCmisFolderTreeResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisFolderTreeResponse")
    public javax.activation.DataHandler getCmisFolderTree(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Also answers with a DataHandler. Nothing in this interface turns that content into text, so
    // the caller must consume it from the handler's stream.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcessesForActivity", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcessesForActivity")
    @WebMethod
    @ResponseWrapper(localName = "getProcessesForActivityResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcessesForActivityResponse")
    public javax.activation.DataHandler getProcessesForActivity(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Looks up by a single long and returns text, in contrast to the two neighbouring process-list
    // operations, which return DataHandler content.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcessInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcessInfo")
    @WebMethod
    @ResponseWrapper(localName = "getProcessInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcessInfoResponse")
    public java.lang.String getProcessInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Takes no arguments and returns a DataHandler. As with every no-argument operation, the
    // request body is empty.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcessesForBatchManager", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcessesForBatchManager")
    @WebMethod
    @ResponseWrapper(localName = "getProcessesForBatchManagerResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetProcessesForBatchManagerResponse")
    public javax.activation.DataHandler getProcessesForBatchManager() throws ScanServerException_Exception;

    // getClassificationProjectTrainingData takes the same long. The two are separate round trips,
    // so a caller that needs both makes two requests.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getClassificationProject", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetClassificationProject")
    @WebMethod
    @ResponseWrapper(localName = "getClassificationProjectResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetClassificationProjectResponse")
    public java.lang.String getClassificationProject(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Has the same single-long request and String result as getClassificationProject, with its own
    // wrapper pair.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getClassificationProjectTrainingData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetClassificationProjectTrainingData")
    @WebMethod
    @ResponseWrapper(localName = "getClassificationProjectTrainingDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetClassificationProjectTrainingDataResponse")
    public java.lang.String getClassificationProjectTrainingData(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Sends the configuration as one String and gets an empty response back.
    // getServerConfiguration is the no-argument operation that returns a String.
    @RequestWrapper(localName = "saveServerConfiguration", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveServerConfiguration")
    @WebMethod
    @ResponseWrapper(localName = "saveServerConfigurationResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveServerConfigurationResponse")
    public void saveServerConfiguration(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes no arguments, so every caller sends the identical request element. It declares
    // ScanServerException_Exception like most readers here.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getServerConfiguration", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetServerConfiguration")
    @WebMethod
    @ResponseWrapper(localName = "getServerConfigurationResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetServerConfigurationResponse")
    public java.lang.String getServerConfiguration() throws ScanServerException_Exception;

    // Is another no-argument String reader. Its wrapper pair is separate from
    // getServerConfiguration's, even though the two signatures are identical.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getGlobalClientConfiguration", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetGlobalClientConfiguration")
    @WebMethod
    @ResponseWrapper(localName = "getGlobalClientConfigurationResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetGlobalClientConfigurationResponse")
    public java.lang.String getGlobalClientConfiguration() throws ScanServerException_Exception;

    // Like getLoggedUser, declares no checked fault. A failure here shows up only as an unchecked
    // WebServiceException.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getGlobalVersion", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetGlobalVersion")
    @WebMethod
    @ResponseWrapper(localName = "getGlobalVersionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetGlobalVersionResponse")
    public java.lang.String getGlobalVersion();

    // Is a no-argument String reader. getAnnouncementsForDisplay has the same signature, so only
    // the operation name separates the two.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAnnouncementsForEdit", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAnnouncementsForEdit")
    @WebMethod
    @ResponseWrapper(localName = "getAnnouncementsForEditResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAnnouncementsForEditResponse")
    public java.lang.String getAnnouncementsForEdit() throws ScanServerException_Exception;

    // Takes one String and, unlike saveServerConfiguration, returns a String result from the save.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveAnnouncement", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveAnnouncement")
    @WebMethod
    @ResponseWrapper(localName = "saveAnnouncementResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveAnnouncementResponse")
    public java.lang.String saveAnnouncement(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Has the same signature as getAnnouncementsForEdit, so mixing them up compiles without
    // complaint.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAnnouncementsForDisplay", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAnnouncementsForDisplay")
    @WebMethod
    @ResponseWrapper(localName = "getAnnouncementsForDisplayResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAnnouncementsForDisplayResponse")
    public java.lang.String getAnnouncementsForDisplay() throws ScanServerException_Exception;

    // The operation's own name already ends in Response, which is why its response wrapper is
    // announcementResponseResponse. The localName and className must both keep the doubled suffix,
    // or the runtime looks for a wrapper that does not exist.
    @RequestWrapper(localName = "announcementResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.AnnouncementResponse")
    @WebMethod
    @ResponseWrapper(localName = "announcementResponseResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.AnnouncementResponseResponse")
    public void announcementResponse(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // The DataHandler comes first here, followed by a String and a boolean. locateZoneInImage puts
    // its DataHandler last, so argument order differs between the image operations.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "extractZoneData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExtractZoneData")
    @WebMethod
    @ResponseWrapper(localName = "extractZoneDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExtractZoneDataResponse")
    public java.lang.String extractZoneData(
        @WebParam(name = "arg0", targetNamespace = "")
        javax.activation.DataHandler arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        boolean arg2
    ) throws ScanServerException_Exception;

    // Carries binary data in two forms: a DataHandler as arg0 and a byte[] as arg3, both bound to
    // base64 binary content. The byte[] must be fully in memory before the call, while a
    // DataHandler can be backed by a stream.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "performOCR", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.PerformOCR")
    @WebMethod
    @ResponseWrapper(localName = "performOCRResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.PerformOCRResponse")
    public java.lang.String performOCR(
        @WebParam(name = "arg0", targetNamespace = "")
        javax.activation.DataHandler arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        byte[] arg3
    ) throws ScanServerException_Exception;

    // Returns a String, but setPageCountInfo takes an int, so the reader and the writer do not
    // exchange the same type.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getPageCountInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetPageCountInfo")
    @WebMethod
    @ResponseWrapper(localName = "getPageCountInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetPageCountInfoResponse")
    public java.lang.String getPageCountInfo() throws ScanServerException_Exception;

    // Sends one primitive int and returns nothing. A zero or negative value is sent as given,
    // because nothing on this side checks its range.
    @RequestWrapper(localName = "setPageCountInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SetPageCountInfo")
    @WebMethod
    @ResponseWrapper(localName = "setPageCountInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SetPageCountInfoResponse")
    public void setPageCountInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0
    ) throws ScanServerException_Exception;

    // Sends one String and returns one String. Any list of processes has to be encoded inside that
    // single argument, since it is not a List.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAllowedStepsForProcesses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAllowedStepsForProcesses")
    @WebMethod
    @ResponseWrapper(localName = "getAllowedStepsForProcessesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAllowedStepsForProcessesResponse")
    public java.lang.String getAllowedStepsForProcesses(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Shares its shape, a String then a List<Long>, with loadEntities. The Long list becomes
    // repeated arg1 elements after the single arg0 element.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getEntityVersions", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetEntityVersions")
    @WebMethod
    @ResponseWrapper(localName = "getEntityVersionsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetEntityVersionsResponse")
    public java.lang.String getEntityVersions(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.util.List<java.lang.Long> arg1
    ) throws ScanServerException_Exception;

    // Takes two Strings and a boolean and returns nothing. The boolean is a primitive and is
    // always sent, as true or false.
    @RequestWrapper(localName = "saveNodeUploadInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveNodeUploadInfos")
    @WebMethod
    @ResponseWrapper(localName = "saveNodeUploadInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveNodeUploadInfosResponse")
    public void saveNodeUploadInfos(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        boolean arg2
    ) throws ScanServerException_Exception;

    // A no-argument reader returning a String that is passed through unparsed.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getLicense", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetLicense")
    @WebMethod
    @ResponseWrapper(localName = "getLicenseResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetLicenseResponse")
    public java.lang.String getLicense() throws ScanServerException_Exception;

    // Is another no-argument String reader with the standard ScanServerException_Exception fault.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getVolumeBucketInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetVolumeBucketInfos")
    @WebMethod
    @ResponseWrapper(localName = "getVolumeBucketInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetVolumeBucketInfosResponse")
    public java.lang.String getVolumeBucketInfos() throws ScanServerException_Exception;

    // The first three parameters carry explicit element names (username, password, loginHash),
    // while the rest stay argN. loginWithCredentials has exactly the same seven-parameter list, so
    // only the operation name tells them apart. UserLoginException_Exception lets a caller
    // distinguish a rejected login from a general server failure.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginWithEncryptedCredentials", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginWithEncryptedCredentials")
    @WebMethod
    @ResponseWrapper(localName = "loginWithEncryptedCredentialsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginWithEncryptedCredentialsResponse")
    public java.lang.String loginWithEncryptedCredentials(
        @WebParam(name = "username", targetNamespace = "")
        java.lang.String username,
        @WebParam(name = "password", targetNamespace = "")
        java.lang.String password,
        @WebParam(name = "loginHash", targetNamespace = "")
        java.lang.String loginHash,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        java.lang.String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        boolean arg6
    ) throws ScanServerException_Exception, UserLoginException_Exception;

    // Replaces the username and password pair with a single subject element, then keeps the same
    // named loginHash, three argN Strings and a trailing boolean. It declares the same two faults
    // as the credential logins.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginWithSubject", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginWithSubject")
    @WebMethod
    @ResponseWrapper(localName = "loginWithSubjectResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginWithSubjectResponse")
    public java.lang.String loginWithSubject(
        @WebParam(name = "subject", targetNamespace = "")
        java.lang.String subject,
        @WebParam(name = "loginHash", targetNamespace = "")
        java.lang.String loginHash,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        boolean arg5
    ) throws ScanServerException_Exception, UserLoginException_Exception;

    // Declares only ScanServerException_Exception. Unlike the user logins, a refusal here cannot
    // come back as the checked UserLoginException_Exception; it arrives either as the general
    // fault or as an undeclared SOAPFaultException.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginClientComponent", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginClientComponent")
    @WebMethod
    @ResponseWrapper(localName = "loginClientComponentResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginClientComponentResponse")
    public java.lang.String loginClientComponent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Is the only operation that declares OfflineSessionException_Exception, so callers of the
    // other offline-session operations never see that type. It takes no arguments and returns a
    // String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "startOfflineSession", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StartOfflineSession")
    @WebMethod
    @ResponseWrapper(localName = "startOfflineSessionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StartOfflineSessionResponse")
    public java.lang.String startOfflineSession() throws OfflineSessionException_Exception, ScanServerException_Exception;

    // Has the same String-then-List<Long> shape as getEntityVersions. The Longs travel as repeated
    // arg1 elements in list order.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadEntities", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadEntities")
    @WebMethod
    @ResponseWrapper(localName = "loadEntitiesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadEntitiesResponse")
    public java.lang.String loadEntities(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.util.List<java.lang.Long> arg1
    ) throws ScanServerException_Exception;

    // Returns all of its data as a DataHandler rather than a String, and declares
    // EndUserMessageException_Exception alongside the general fault.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadAllSetupData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadAllSetupData")
    @WebMethod
    @ResponseWrapper(localName = "loadAllSetupDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoadAllSetupDataResponse")
    public javax.activation.DataHandler loadAllSetupData() throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Sends one String and returns one String, with the EndUserMessageException_Exception and
    // ScanServerException_Exception pair that the other entity writers also declare.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveEntity", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveEntity")
    @WebMethod
    @ResponseWrapper(localName = "saveEntityResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveEntityResponse")
    public java.lang.String saveEntity(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Takes a single String despite the plural name, so several entities would have to be encoded
    // inside that one text. Its fault set matches saveEntity.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveEntities", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveEntities")
    @WebMethod
    @ResponseWrapper(localName = "saveEntitiesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveEntitiesResponse")
    public java.lang.String saveEntities(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Returns a String even though it deletes, and it shares the two-fault signature of the entity
    // writers.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteEntity", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteEntity")
    @WebMethod
    @ResponseWrapper(localName = "deleteEntityResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteEntityResponse")
    public java.lang.String deleteEntity(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Is the plural form of deleteEntity and still takes only one String element.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteEntities", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteEntities")
    @WebMethod
    @ResponseWrapper(localName = "deleteEntitiesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteEntitiesResponse")
    public java.lang.String deleteEntities(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Returns a primitive boolean, so the caller gets true or false rather than null. The path is
    // one String element.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "dirExistsAndIsWritable", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DirExistsAndIsWritable")
    @WebMethod
    @ResponseWrapper(localName = "dirExistsAndIsWritableResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DirExistsAndIsWritableResponse")
    public boolean dirExistsAndIsWritable(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes three Strings and returns one String. The import operation that follows takes five
    // Strings and also returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCyvarenBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCyvarenBatches")
    @WebMethod
    @ResponseWrapper(localName = "getCyvarenBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCyvarenBatchesResponse")
    public java.lang.String getCyvarenBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Sends five String elements, arg0 to arg4, in declaration order. All five share one type, so
    // reordering arguments at a call site is not caught by the compiler.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importCyvarenBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ImportCyvarenBatches")
    @WebMethod
    @ResponseWrapper(localName = "importCyvarenBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ImportCyvarenBatchesResponse")
    public java.lang.String importCyvarenBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4
    ) throws ScanServerException_Exception;

    // Takes two Strings and returns nothing. getFromClientStore takes only one String and returns
    // a String.
    @RequestWrapper(localName = "putToClientStore", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.PutToClientStore")
    @WebMethod
    @ResponseWrapper(localName = "putToClientStoreResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.PutToClientStoreResponse")
    public void putToClientStore(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Sends one String and returns the stored text as a String. The declaration does not say how a
    // missing entry is reported.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getFromClientStore", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetFromClientStore")
    @WebMethod
    @ResponseWrapper(localName = "getFromClientStoreResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetFromClientStoreResponse")
    public java.lang.String getFromClientStore(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes one String and returns the profiles as a single String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getScanProfiles", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetScanProfiles")
    @WebMethod
    @ResponseWrapper(localName = "getScanProfilesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetScanProfilesResponse")
    public java.lang.String getScanProfiles(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Returns nothing on success and declares EndUserMessageException_Exception alongside the
    // general fault, like the other delete operations that act on setup data.
    @RequestWrapper(localName = "deleteScanProfile", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteScanProfile")
    @WebMethod
    @ResponseWrapper(localName = "deleteScanProfileResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteScanProfileResponse")
    public void deleteScanProfile(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Has the same seven parameters, names and faults as loginWithEncryptedCredentials. Swapping
    // one call for the other compiles unchanged, so the operation name alone decides how the
    // server treats the password element.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginWithCredentials", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginWithCredentials")
    @WebMethod
    @ResponseWrapper(localName = "loginWithCredentialsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LoginWithCredentialsResponse")
    public java.lang.String loginWithCredentials(
        @WebParam(name = "username", targetNamespace = "")
        java.lang.String username,
        @WebParam(name = "password", targetNamespace = "")
        java.lang.String password,
        @WebParam(name = "loginHash", targetNamespace = "")
        java.lang.String loginHash,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        java.lang.String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        boolean arg6
    ) throws ScanServerException_Exception, UserLoginException_Exception;

    // Returns List<StringArray>. A list of string lists is carried as repeated return elements,
    // each holding one StringArray, so the caller gets one inner list per outer item.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTrxImageHashes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTrxImageHashes")
    @WebMethod
    @ResponseWrapper(localName = "getTrxImageHashesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTrxImageHashesResponse")
    public java.util.List<StringArray> getTrxImageHashes(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Looks up by a single long and returns one String. updateBatchDetailedInfo is the writer, and
    // it takes five Strings instead.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getBatchDetailedInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetBatchDetailedInfo")
    @WebMethod
    @ResponseWrapper(localName = "getBatchDetailedInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetBatchDetailedInfoResponse")
    public java.lang.String getBatchDetailedInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Sends five String elements and returns a primitive boolean, so the outcome is always true or
    // false unless a fault is thrown.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "updateBatchDetailedInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateBatchDetailedInfo")
    @WebMethod
    @ResponseWrapper(localName = "updateBatchDetailedInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateBatchDetailedInfoResponse")
    public boolean updateBatchDetailedInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4
    ) throws ScanServerException_Exception;

    // Declares no checked fault even though it carries a DataHandler upload, so failures reach the
    // caller only as unchecked WebServiceException. The binary payload is the last argument, after
    // three Strings.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ImportJobs")
    @WebMethod
    @ResponseWrapper(localName = "importJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ImportJobsResponse")
    public java.lang.String importJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        javax.activation.DataHandler arg3
    );

    // operationName keeps the underscore in the wire name importJobs_NamesFromUuids while the Java
    // method drops it. Both wrapper localNames keep the underscore and both classNames drop it,
    // and all four must stay in step. Like importJobs, it declares no checked fault.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importJobs_NamesFromUuids", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ImportJobsNamesFromUuids")
    @WebMethod(operationName = "importJobs_NamesFromUuids")
    @ResponseWrapper(localName = "importJobs_NamesFromUuidsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ImportJobsNamesFromUuidsResponse")
    public java.util.List<java.lang.String> importJobsNamesFromUuids(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    );

    // Takes a single primitive boolean, so the flag is always sent, and the response is empty.
    @RequestWrapper(localName = "deallocateAllNamedLicenses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeallocateAllNamedLicenses")
    @WebMethod
    @ResponseWrapper(localName = "deallocateAllNamedLicensesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeallocateAllNamedLicensesResponse")
    public void deallocateAllNamedLicenses(
        @WebParam(name = "arg0", targetNamespace = "")
        boolean arg0
    ) throws ScanServerException_Exception;

    // A no-argument String reader. removeNamesFromBanned and removeAllNamesFromBanned are its
    // writers.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getBannedNamedLicensingNames", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetBannedNamedLicensingNames")
    @WebMethod
    @ResponseWrapper(localName = "getBannedNamedLicensingNamesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetBannedNamedLicensingNamesResponse")
    public java.lang.String getBannedNamedLicensingNames() throws ScanServerException_Exception;

    // Sends the names as repeated arg0 elements and returns a String. An empty list sends no arg0
    // elements at all.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "removeNamesFromBanned", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RemoveNamesFromBanned")
    @WebMethod
    @ResponseWrapper(localName = "removeNamesFromBannedResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RemoveNamesFromBannedResponse")
    public java.lang.String removeNamesFromBanned(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Has no arguments and no result. It differs from removeNamesFromBanned in taking no list, and
    // its only failure channel is ScanServerException_Exception.
    @RequestWrapper(localName = "removeAllNamesFromBanned", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RemoveAllNamesFromBanned")
    @WebMethod
    @ResponseWrapper(localName = "removeAllNamesFromBannedResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RemoveAllNamesFromBannedResponse")
    public void removeAllNamesFromBanned() throws ScanServerException_Exception;

    // Returns a primitive long and declares no checked fault, so a server-side failure surfaces
    // only as an unchecked WebServiceException, never as a checked type.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "generateDbId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GenerateDbId")
    @WebMethod
    @ResponseWrapper(localName = "generateDbIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GenerateDbIdResponse")
    public long generateDbId(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // Returns a primitive long like generateDbId, but takes no argument and declares
    // ScanServerException_Exception.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "createDistributedTransactionId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CreateDistributedTransactionId")
    @WebMethod
    @ResponseWrapper(localName = "createDistributedTransactionIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CreateDistributedTransactionIdResponse")
    public long createDistributedTransactionId() throws ScanServerException_Exception;

    // Takes a long, two Strings and a DataHandler last, and returns nothing. Success is only the
    // absence of a fault.
    @RequestWrapper(localName = "uploadSamplePage", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UploadSamplePage")
    @WebMethod
    @ResponseWrapper(localName = "uploadSamplePageResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UploadSamplePageResponse")
    public void uploadSamplePage(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        javax.activation.DataHandler arg3
    ) throws ScanServerException_Exception;

    // Returns the same List<StringArray> shape as getTrxImageHashes for a single long, with one
    // StringArray per outer item.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getNodeImageHashes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetNodeImageHashes")
    @WebMethod
    @ResponseWrapper(localName = "getNodeImageHashesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetNodeImageHashesResponse")
    public java.util.List<StringArray> getNodeImageHashes(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // The image comes first as a DataHandler, followed by two Strings, and the result is a single
    // String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "recognizeBarcodes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RecognizeBarcodes")
    @WebMethod
    @ResponseWrapper(localName = "recognizeBarcodesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RecognizeBarcodesResponse")
    public java.lang.String recognizeBarcodes(
        @WebParam(name = "arg0", targetNamespace = "")
        javax.activation.DataHandler arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Is the only operation that declares BatchLockException_Exception, so a failure to take the
    // lock can be told apart from other failures. It takes a String and an int, whereas lockBatch
    // takes a long.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "reLockBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ReLockBatch")
    @WebMethod
    @ResponseWrapper(localName = "reLockBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ReLockBatchResponse")
    public java.lang.String reLockBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws BatchLockException_Exception, ScanServerException_Exception;

    // Takes two Strings and returns nothing. abortBatchUpload takes one String and returns a
    // String.
    @RequestWrapper(localName = "abortBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.AbortBatch")
    @WebMethod
    @ResponseWrapper(localName = "abortBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.AbortBatchResponse")
    public void abortBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Returns a String, unlike the void abortBatch, and takes one String element.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "abortBatchUpload", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.AbortBatchUpload")
    @WebMethod
    @ResponseWrapper(localName = "abortBatchUploadResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.AbortBatchUploadResponse")
    public java.lang.String abortBatchUpload(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Selects by a single long and returns the batch as one String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetBatch")
    @WebMethod
    @ResponseWrapper(localName = "getBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetBatchResponse")
    public java.lang.String getBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Takes one String and returns binary content as a DataHandler. uploadSamplePage sends its
    // data the same way, as a DataHandler.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSamplePage", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSamplePage")
    @WebMethod
    @ResponseWrapper(localName = "getSamplePageResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSamplePageResponse")
    public javax.activation.DataHandler getSamplePage(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Both the argument and the result are List<String> carried as repeated elements. Nothing in
    // this declaration ties result positions to input positions, so any pairing by index rests on
    // the server's behaviour.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSamplePagesHash", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSamplePagesHash")
    @WebMethod
    @ResponseWrapper(localName = "getSamplePagesHashResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSamplePagesHashResponse")
    public java.util.List<java.lang.String> getSamplePagesHash(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Returns List<Boolean> with boxed entries. Unboxing an entry into a primitive boolean throws
    // NullPointerException if that entry is null.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSamplePagesExistence", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSamplePagesExistence")
    @WebMethod
    @ResponseWrapper(localName = "getSamplePagesExistenceResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetSamplePagesExistenceResponse")
    public java.util.List<java.lang.Boolean> getSamplePagesExistence(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Sends one String and returns the next batch as a String. How an empty result is represented
    // is not fixed here.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getNextBatchToIndex", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetNextBatchToIndex")
    @WebMethod
    @ResponseWrapper(localName = "getNextBatchToIndexResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetNextBatchToIndexResponse")
    public java.lang.String getNextBatchToIndex(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Sends a long, a String, an int and a String as arg0 to arg3. resumeDataTransaction takes
    // only a long.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "startDataTransaction", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StartDataTransaction")
    @WebMethod
    @ResponseWrapper(localName = "startDataTransactionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StartDataTransactionResponse")
    public java.lang.String startDataTransaction(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        int arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    ) throws ScanServerException_Exception;

    // Takes a single long, in contrast to the four-argument startDataTransaction, and returns a
    // String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "resumeDataTransaction", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ResumeDataTransaction")
    @WebMethod
    @ResponseWrapper(localName = "resumeDataTransactionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ResumeDataTransactionResponse")
    public java.lang.String resumeDataTransaction(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Takes a long and declares only ScanServerException_Exception. Unlike reLockBatch, it cannot
    // raise the checked BatchLockException_Exception.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "lockBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LockBatch")
    @WebMethod
    @ResponseWrapper(localName = "lockBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LockBatchResponse")
    public java.lang.String lockBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Declares no checked fault, so server errors reach the caller only as unchecked
    // WebServiceException. It takes two Strings and returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "serverValidate", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ServerValidate")
    @WebMethod
    @ResponseWrapper(localName = "serverValidateResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ServerValidateResponse")
    public java.lang.String serverValidate(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // Returns a primitive long with no checked fault. The value comes from the remote side, not
    // the local clock.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getServerDate", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetServerDate")
    @WebMethod
    @ResponseWrapper(localName = "getServerDateResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetServerDateResponse")
    public long getServerDate();

    // Takes one String, whereas deleteJob takes a long and an int. It shares deleteJob's two
    // declared faults.
    @RequestWrapper(localName = "deleteJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteJobs")
    @WebMethod
    @ResponseWrapper(localName = "deleteJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteJobsResponse")
    public void deleteJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Sends a long, an int and a String, and returns a String. Its long-plus-int prefix matches
    // deleteJob and publishJob.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "renameJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RenameJob")
    @WebMethod
    @ResponseWrapper(localName = "renameJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RenameJobResponse")
    public java.lang.String renameJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Returns a String, while unpublishJob has the same long-plus-int parameters and returns
    // nothing.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "publishJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.PublishJob")
    @WebMethod
    @ResponseWrapper(localName = "publishJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.PublishJobResponse")
    public java.lang.String publishJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Is the void counterpart of publishJob with the same parameters and the same two faults.
    @RequestWrapper(localName = "unpublishJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UnpublishJob")
    @WebMethod
    @ResponseWrapper(localName = "unpublishJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UnpublishJobResponse")
    public void unpublishJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Takes one primitive int and returns a DataHandler. getJobInfos takes the same int but
    // returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetJobs")
    @WebMethod
    @ResponseWrapper(localName = "getJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetJobsResponse")
    public javax.activation.DataHandler getJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0
    ) throws ScanServerException_Exception;

    // Selects by a single long and returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getPublishedJobInstances", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetPublishedJobInstances")
    @WebMethod
    @ResponseWrapper(localName = "getPublishedJobInstancesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetPublishedJobInstancesResponse")
    public java.lang.String getPublishedJobInstances(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Takes a long and an int and returns nothing, so a mismatch can be reported only through the
    // fault.
    @RequestWrapper(localName = "checkNodeSavedVersion", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CheckNodeSavedVersion")
    @WebMethod
    @ResponseWrapper(localName = "checkNodeSavedVersionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CheckNodeSavedVersionResponse")
    public void checkNodeSavedVersion(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws ScanServerException_Exception;

    // Sends twelve arguments: a long, a String, a Long list, four Strings, four booleans and a
    // final String. Because adjacent arguments share types, a misordered call still compiles. It
    // declares only the generic Exception_Exception, so handlers written for
    // ScanServerException_Exception do not catch its failures.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "splitBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SplitBatch")
    @WebMethod
    @ResponseWrapper(localName = "splitBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SplitBatchResponse")
    public java.lang.String splitBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.util.List<java.lang.Long> arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        java.lang.String arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        java.lang.String arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        boolean arg7,
        @WebParam(name = "arg8", targetNamespace = "")
        boolean arg8,
        @WebParam(name = "arg9", targetNamespace = "")
        boolean arg9,
        @WebParam(name = "arg10", targetNamespace = "")
        boolean arg10,
        @WebParam(name = "arg11", targetNamespace = "")
        java.lang.String arg11
    ) throws Exception_Exception;

    // A no-argument String reader. updateReleaseInstances is the void writer that takes one
    // String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getRegisteredReleaseInstances", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetRegisteredReleaseInstances")
    @WebMethod
    @ResponseWrapper(localName = "getRegisteredReleaseInstancesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetRegisteredReleaseInstancesResponse")
    public java.lang.String getRegisteredReleaseInstances() throws ScanServerException_Exception;

    // Sends one String and gets an empty response.
    @RequestWrapper(localName = "updateReleaseInstances", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateReleaseInstances")
    @WebMethod
    @ResponseWrapper(localName = "updateReleaseInstancesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateReleaseInstancesResponse")
    public void updateReleaseInstances(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a single primitive boolean, so the flag is always sent, and returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getJobInfosForReleaseInstancesMapping", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetJobInfosForReleaseInstancesMapping")
    @WebMethod
    @ResponseWrapper(localName = "getJobInfosForReleaseInstancesMappingResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetJobInfosForReleaseInstancesMappingResponse")
    public java.lang.String getJobInfosForReleaseInstancesMapping(
        @WebParam(name = "arg0", targetNamespace = "")
        boolean arg0
    ) throws ScanServerException_Exception;

    // Is the void writer paired by name with getJobInfosForReleaseInstancesMapping; it takes a
    // String where the reader takes a boolean.
    @RequestWrapper(localName = "updateJobInfosForReleaseInstancesMapping", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateJobInfosForReleaseInstancesMapping")
    @WebMethod
    @ResponseWrapper(localName = "updateJobInfosForReleaseInstancesMappingResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateJobInfosForReleaseInstancesMappingResponse")
    public void updateJobInfosForReleaseInstancesMapping(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes one int and returns a String, sharing getJobs' argument but not its DataHandler
    // result.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getJobInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetJobInfos")
    @WebMethod
    @ResponseWrapper(localName = "getJobInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetJobInfosResponse")
    public java.lang.String getJobInfos(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0
    ) throws ScanServerException_Exception;

    // Takes a long and three Strings and returns List<String>, one item per repeated return
    // element. executeQueriesByName swaps the leading long for a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "executeQueries", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExecuteQueries")
    @WebMethod
    @ResponseWrapper(localName = "executeQueriesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExecuteQueriesResponse")
    public java.util.List<java.lang.String> executeQueries(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    ) throws ScanServerException_Exception;

    // Takes a long and a String and returns the labels as List<String>, rebuilt in document order.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getQueryColumnLabels", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetQueryColumnLabels")
    @WebMethod
    @ResponseWrapper(localName = "getQueryColumnLabelsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetQueryColumnLabelsResponse")
    public java.util.List<java.lang.String> getQueryColumnLabels(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Sends Longs as repeated arg0 elements and returns a List<Long>. The result is a separate
    // list whose relation to the input is not fixed by this declaration.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "unsetPrivateStatusOfBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UnsetPrivateStatusOfBatches")
    @WebMethod
    @ResponseWrapper(localName = "unsetPrivateStatusOfBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UnsetPrivateStatusOfBatchesResponse")
    public java.util.List<java.lang.Long> unsetPrivateStatusOfBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.Long> arg0
    ) throws ScanServerException_Exception;

    // Takes String identifiers and returns Long values, so the input and output element types
    // differ. deleteBatch is the single-item form.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteBatches")
    @WebMethod
    @ResponseWrapper(localName = "deleteBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteBatchesResponse")
    public java.util.List<java.lang.Long> deleteBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Takes a String list and returns nothing. Unlike deleteBatches, the caller gets no per-item
    // result.
    @RequestWrapper(localName = "deleteUknownBatchUUIDs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteUknownBatchUUIDs")
    @WebMethod
    @ResponseWrapper(localName = "deleteUknownBatchUUIDsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteUknownBatchUUIDsResponse")
    public void deleteUknownBatchUUIDs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Is the only operation that declares DummyException_Exception and has neither arguments nor a
    // result, so its only observable outcomes are a normal return or that fault.
    @RequestWrapper(localName = "createDummyException", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CreateDummyException")
    @WebMethod
    @ResponseWrapper(localName = "createDummyExceptionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CreateDummyExceptionResponse")
    public void createDummyException() throws DummyException_Exception;

    // Takes String identifiers and returns List<Long>, the same shape as deleteBatches.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "unlockBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UnlockBatches")
    @WebMethod
    @ResponseWrapper(localName = "unlockBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UnlockBatchesResponse")
    public java.util.List<java.lang.Long> unlockBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // The String list comes first, then two Strings, an int and a final String. The result is a
    // List<Long> like the other batch-list operations.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "updateBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateBatches")
    @WebMethod
    @ResponseWrapper(localName = "updateBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UpdateBatchesResponse")
    public java.util.List<java.lang.Long> updateBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        int arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4
    ) throws ScanServerException_Exception;

    // Returns a boxed Long rather than a primitive, so the caller can receive null and must check
    // before unboxing.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteBatch")
    @WebMethod
    @ResponseWrapper(localName = "deleteBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteBatchResponse")
    public java.lang.Long deleteBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Sends a String, two longs, a boolean, a String and a boolean. The two longs are adjacent,
    // and so are the two String-separated booleans, so swapped arguments compile silently.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "uploadBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UploadBatch")
    @WebMethod
    @ResponseWrapper(localName = "uploadBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.UploadBatchResponse")
    public java.lang.String uploadBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        long arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        long arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        boolean arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        java.lang.String arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        boolean arg5
    ) throws ScanServerException_Exception;

    // Has the same List<String> result as executeQueries but identifies its target with a leading
    // String instead of a long.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "executeQueriesByName", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExecuteQueriesByName")
    @WebMethod
    @ResponseWrapper(localName = "executeQueriesByNameResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExecuteQueriesByNameResponse")
    public java.util.List<java.lang.String> executeQueriesByName(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    ) throws ScanServerException_Exception;

    // operationName repeats the method name, so the wire name and the Java name are identical. The
    // DataHandler comes second here, whereas extractZoneData and recognizeBarcodes put it first.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "locateZoneInImage", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LocateZoneInImage")
    @WebMethod(operationName = "locateZoneInImage")
    @ResponseWrapper(localName = "locateZoneInImageResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.LocateZoneInImageResponse")
    public java.lang.String locateZoneInImage(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        javax.activation.DataHandler arg1
    ) throws ScanServerException_Exception;

    // Takes one String and returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getInstallationUniqueId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetInstallationUniqueId")
    @WebMethod
    @ResponseWrapper(localName = "getInstallationUniqueIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetInstallationUniqueIdResponse")
    public java.lang.String getInstallationUniqueId(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes two Strings and returns nothing. loginClientComponent also takes two Strings.
    @RequestWrapper(localName = "createClientComponentPassword", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CreateClientComponentPassword")
    @WebMethod
    @ResponseWrapper(localName = "createClientComponentPasswordResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CreateClientComponentPasswordResponse")
    public void createClientComponentPassword(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Is the only operation that declares RpcException_Exception, alongside the general fault. It
    // takes three Strings and returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "executeSyncRpc", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExecuteSyncRpc")
    @WebMethod
    @ResponseWrapper(localName = "executeSyncRpcResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ExecuteSyncRpcResponse")
    public java.lang.String executeSyncRpc(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws RpcException_Exception, ScanServerException_Exception;

    // Takes one String and returns nothing, so the caller learns of failure only through the
    // fault.
    @RequestWrapper(localName = "deleteUploadedTemporaryFile", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteUploadedTemporaryFile")
    @WebMethod
    @ResponseWrapper(localName = "deleteUploadedTemporaryFileResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeleteUploadedTemporaryFileResponse")
    public void deleteUploadedTemporaryFile(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a long followed by two Strings and returns nothing. The two Strings share a type, so
    // their order at the call site is unchecked.
    @RequestWrapper(localName = "changePassword", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ChangePassword")
    @WebMethod
    @ResponseWrapper(localName = "changePasswordResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.ChangePasswordResponse")
    public void changePassword(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Takes a String and an int and returns a String, with the same two-fault pair as the entity
    // writers.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveFieldType", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveFieldType")
    @WebMethod
    @ResponseWrapper(localName = "saveFieldTypeResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.SaveFieldTypeResponse")
    public java.lang.String saveFieldType(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Takes one String and returns a String. endEntityEdit takes one String and returns nothing.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "requestEntityEdit", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RequestEntityEdit")
    @WebMethod
    @ResponseWrapper(localName = "requestEntityEditResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.RequestEntityEditResponse")
    public java.lang.String requestEntityEdit(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Is the void counterpart of requestEntityEdit, and a normal return carries no data.
    @RequestWrapper(localName = "endEntityEdit", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.EndEntityEdit")
    @WebMethod
    @ResponseWrapper(localName = "endEntityEditResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.EndEntityEditResponse")
    public void endEntityEdit(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a long and an int and returns a primitive boolean, so the outcome is always true or
    // false unless a fault is thrown.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "cancelBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CancelBatch")
    @WebMethod
    @ResponseWrapper(localName = "cancelBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.CancelBatchResponse")
    public boolean cancelBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws ScanServerException_Exception;

    // Takes one String and returns a String. newBatchFromOld takes five arguments, including a
    // long and two booleans.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "newBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.NewBatch")
    @WebMethod
    @ResponseWrapper(localName = "newBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.NewBatchResponse")
    public java.lang.String newBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes only the shared CMIS String list that the other CMIS operations take first, and
    // returns nothing.
    @RequestWrapper(localName = "openCmisConnection", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.OpenCmisConnection")
    @WebMethod
    @ResponseWrapper(localName = "openCmisConnectionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.OpenCmisConnectionResponse")
    public void openCmisConnection(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Takes a long and three Strings, the same shape as getColumns, and returns the name as one
    // String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getFullyQualifiedTableName", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetFullyQualifiedTableName")
    @WebMethod
    @ResponseWrapper(localName = "getFullyQualifiedTableNameResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetFullyQualifiedTableNameResponse")
    public java.lang.String getFullyQualifiedTableName(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    ) throws ScanServerException_Exception;

    // Takes the long and one String. getFullyQualifiedTableName produces a String of the kind this
    // operation accepts.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTableDefFromQualifiedTableName", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTableDefFromQualifiedTableName")
    @WebMethod
    @ResponseWrapper(localName = "getTableDefFromQualifiedTableNameResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetTableDefFromQualifiedTableNameResponse")
    public java.lang.String getTableDefFromQualifiedTableName(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes no arguments and returns a DataHandler, so the data arrives as binary content for the
    // caller to read.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAuthData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAuthData")
    @WebMethod
    @ResponseWrapper(localName = "getAuthDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAuthDataResponse")
    public javax.activation.DataHandler getAuthData() throws ScanServerException_Exception;

    // A no-argument String reader declaring the general fault.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAllUserSessionInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAllUserSessionInfos")
    @WebMethod
    @ResponseWrapper(localName = "getAllUserSessionInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAllUserSessionInfosResponse")
    public java.lang.String getAllUserSessionInfos() throws ScanServerException_Exception;

    // A no-argument String reader. deallocateNamedLicenses and deallocateAllNamedLicenses are its
    // writers.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAllocatedNamedLicenses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAllocatedNamedLicenses")
    @WebMethod
    @ResponseWrapper(localName = "getAllocatedNamedLicensesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetAllocatedNamedLicensesResponse")
    public java.lang.String getAllocatedNamedLicenses() throws ScanServerException_Exception;

    // Takes a String list and a primitive boolean and returns a String. deallocateAllNamedLicenses
    // takes only the boolean and returns nothing.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deallocateNamedLicenses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeallocateNamedLicenses")
    @WebMethod
    @ResponseWrapper(localName = "deallocateNamedLicensesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.DeallocateNamedLicensesResponse")
    public java.lang.String deallocateNamedLicenses(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        boolean arg1
    ) throws ScanServerException_Exception;

    // Returns a primitive boolean and declares UserSessionException_Exception besides the general
    // fault, like stopUsingFeature and clientHeartBeat.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "startUsingFeature", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StartUsingFeature")
    @WebMethod
    @ResponseWrapper(localName = "startUsingFeatureResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StartUsingFeatureResponse")
    public boolean startUsingFeature(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception, UserSessionException_Exception;

    // Takes the same single String as startUsingFeature, returns nothing, and declares the same
    // two faults.
    @RequestWrapper(localName = "stopUsingFeature", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StopUsingFeature")
    @WebMethod
    @ResponseWrapper(localName = "stopUsingFeatureResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.StopUsingFeatureResponse")
    public void stopUsingFeature(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception, UserSessionException_Exception;

    // Takes the shared CMIS list and one String and returns a String, the same shape as
    // getCmisDocumentTypes.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisFolderTypes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisFolderTypes")
    @WebMethod
    @ResponseWrapper(localName = "getCmisFolderTypesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisFolderTypesResponse")
    public java.lang.String getCmisFolderTypes(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes the shared CMIS list and two Strings and returns a String.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisFullTypeDefinition", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisFullTypeDefinition")
    @WebMethod
    @ResponseWrapper(localName = "getCmisFullTypeDefinitionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisFullTypeDefinitionResponse")
    public java.lang.String getCmisFullTypeDefinition(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Has the same signature as getCmisFolderTypes, so only the operation name separates the two.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisDocumentTypes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisDocumentTypes")
    @WebMethod
    @ResponseWrapper(localName = "getCmisDocumentTypesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.GetCmisDocumentTypesResponse")
    public java.lang.String getCmisDocumentTypes(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Sends a String, a long, a String and two booleans. The adjacent booleans can be swapped
    // without a compile error.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "newBatchFromOld", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.NewBatchFromOld")
    @WebMethod
    @ResponseWrapper(localName = "newBatchFromOldResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "scanserver.importd.clientapi.NewBatchFromOldResponse")
    public java.lang.String newBatchFromOld(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        long arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        boolean arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        boolean arg4
    ) throws ScanServerException_Exception;
}
