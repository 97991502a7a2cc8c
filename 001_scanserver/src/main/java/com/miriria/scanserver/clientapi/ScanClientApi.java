/*
 * Declares the JAX-WS contract a client uses to call the scan server: one endpoint interface whose
 * operations share a single target namespace and use the wrapped document style, with a request
 * wrapper bean and a response wrapper bean named for each call. Arguments travel as positional
 * child elements, mostly arg0, arg1 and so on in the empty namespace, and each reply carries at
 * most one element named return. Payloads are almost all strings, longs, ints, booleans and lists
 * of these, and binary content moves as DataHandler or byte array. Failures reach the caller as
 * the checked fault exceptions each operation declares, or as unchecked web-service exceptions
 * where it declares none.
 */
package com.miriria.scanserver.clientapi;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name attribute sets the port type name on the wire separately from the Java interface name.
 * The namespace here is the one every wrapper annotation below repeats, so changing it in one
 * place only makes requests and responses use different namespaces and fail to unmarshal. Listing
 * ObjectFactory in XmlSeeAlso adds the JAXB types it creates to the binding context, so wrapper
 * and fault beans reachable through it are known when messages are read.
 */
@WebService(targetNamespace = "http://miriria.com/scanserver/clientapi", name = "ScanClientApi")
@XmlSeeAlso({ObjectFactory.class})
public interface ScanClientApi {

    // The single argument is a primitive long, so a caller cannot leave it out: an unset value
    // goes over as an explicit 0. The reply is one string in the return element, and the only
    // declared checked failure is ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSchemas", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSchemas")
    @ResponseWrapper(localName = "getSchemasResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSchemasResponse")
    public java.lang.String getSchemas(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // With no parameters the request wrapper is an empty element. The string that comes back
    // therefore cannot depend on anything in the message body, only on state the server ties to
    // the call by other means, such as the transport.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSessionId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSessionId")
    @ResponseWrapper(localName = "getSessionIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSessionIdResponse")
    public java.lang.String getSessionId() throws ScanServerException_Exception;

    // Same empty-request shape as getSessionId. Only ScanServerException_Exception is declared, so
    // any other server-side error reaches the caller as an unchecked web-service exception rather
    // than through a checked catch.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getGroups", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetGroups")
    @ResponseWrapper(localName = "getGroupsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetGroupsResponse")
    public java.lang.String getGroups() throws ScanServerException_Exception;

    // Only the first of the four arguments is primitive; the three strings may be null. The
    // elements are named arg0 to arg3 by position rather than by meaning, so swapping two string
    // arguments still compiles and marshals, and only the server's reading of them would differ.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getColumns", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetColumns")
    @ResponseWrapper(localName = "getColumnsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetColumnsResponse")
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

    // Returns void and has no WebResult, so a caller learns of success only because the call
    // returns without a fault. A response wrapper is still declared, so this is a request-response
    // exchange and the caller blocks until the empty reply arrives.
    @WebMethod
    @RequestWrapper(localName = "testJdbcConnection", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.TestJdbcConnection")
    @ResponseWrapper(localName = "testJdbcConnectionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.TestJdbcConnectionResponse")
    public void testJdbcConnection(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Void with a response wrapper, like testJdbcConnection, but keyed by one long instead of
    // three strings. A result can only show up as ScanServerException_Exception or an unchecked
    // exception, because no return element exists.
    @WebMethod
    @RequestWrapper(localName = "testJdbcConnectionPool", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.TestJdbcConnectionPool")
    @ResponseWrapper(localName = "testJdbcConnectionPoolResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.TestJdbcConnectionPoolResponse")
    public void testJdbcConnectionPool(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Has exactly the parameter shape of getColumns, a long followed by three strings, and also
    // returns one string. Calling the wrong one of the two compiles and marshals without
    // complaint; only the request element name, getProcedureArguments here, tells the server which
    // operation was meant.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcedureArguments", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcedureArguments")
    @ResponseWrapper(localName = "getProcedureArgumentsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcedureArgumentsResponse")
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

    // Takes one long and returns a string, the same signature as getProcedures. The request goes
    // out as the body element set by localName, so the server tells these two apart by that
    // element and not by the Java method name.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTables", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTables")
    @ResponseWrapper(localName = "getTablesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTablesResponse")
    public java.lang.String getTables(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Same shape as getTables. The result is a bare string: any structure inside it has to be
    // parsed by the caller, because the contract declares no typed result.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcedures", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcedures")
    @ResponseWrapper(localName = "getProceduresResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProceduresResponse")
    public java.lang.String getProcedures(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // One of the operations that returns a List of String instead of a single string. The reply
    // holds one repeated return element per entry, so an empty result arrives as zero return
    // elements and the caller gets no separate signal for "nothing found".
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTablesForSchema", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTablesForSchema")
    @ResponseWrapper(localName = "getTablesForSchemaResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTablesForSchemaResponse")
    public java.util.List<java.lang.String> getTablesForSchema(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Declares no checked exception. Any failure on the server can reach the caller only as an
    // unchecked WebServiceException, such as a SOAPFaultException, which a catch written for the
    // declared faults of other operations will not stop.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getLoggedUser", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetLoggedUser")
    @ResponseWrapper(localName = "getLoggedUserResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetLoggedUserResponse")
    public java.lang.String getLoggedUser();

    // One string in, one string out. Besides ScanServerException_Exception it declares
    // EndUserMessageException_Exception, so a caller needs a handler for each of the two checked
    // types.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveJob")
    @ResponseWrapper(localName = "saveJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveJobResponse")
    public java.lang.String saveJob(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Keyed by a single primitive long and answering with one string. The only declared failure is
    // ScanServerException_Exception, so an unknown id can only be reported through it, an
    // unchecked exception, or whatever the returned string carries.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadJob")
    @ResponseWrapper(localName = "loadJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadJobResponse")
    public java.lang.String loadJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // The argument is a list of boxed Long, sent as one repeated arg0 element per entry. An empty
    // list and a null list both produce a request with no arg0 elements, so the server cannot tell
    // them apart.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadJobs")
    @ResponseWrapper(localName = "loadJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadJobsResponse")
    public java.lang.String loadJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.Long> arg0
    ) throws ScanServerException_Exception;

    // Pairs a primitive long with a string and returns one string. Both arguments are positional,
    // so the order long then string must match on both ends.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadPublishedJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadPublishedJob")
    @ResponseWrapper(localName = "loadPublishedJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadPublishedJobResponse")
    public java.lang.String loadPublishedJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Void, keyed by a long and an int, and able to raise EndUserMessageException_Exception as
    // well as ScanServerException_Exception. Success shows only as a normal return, since no
    // return element is declared.
    @WebMethod
    @RequestWrapper(localName = "deleteJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteJob")
    @ResponseWrapper(localName = "deleteJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteJobResponse")
    public void deleteJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // The answer is a primitive boolean, so the caller gets true or false and has no null case to
    // test. The single string argument is the only request content.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "resumeOfflineSession", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ResumeOfflineSession")
    @ResponseWrapper(localName = "resumeOfflineSessionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ResumeOfflineSessionResponse")
    public boolean resumeOfflineSession(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Same shape as resumeOfflineSession: one string in, a primitive boolean out, and
    // ScanServerException_Exception as the only declared fault.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "offlineSessionIsValid", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.OfflineSessionIsValid")
    @ResponseWrapper(localName = "offlineSessionIsValidResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.OfflineSessionIsValidResponse")
    public boolean offlineSessionIsValid(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Void, taking one string. A caller that needs confirmation has only the absence of a fault to
    // go on, since nothing comes back in the reply.
    @WebMethod
    @RequestWrapper(localName = "endOfflineSession", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.EndOfflineSession")
    @ResponseWrapper(localName = "endOfflineSessionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.EndOfflineSessionResponse")
    public void endOfflineSession(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // One string in and one string out, with ScanServerException_Exception as the only checked
    // failure. The returned string is the only channel for any per-session result.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteOfflineSessions", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteOfflineSessions")
    @ResponseWrapper(localName = "deleteOfflineSessionsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteOfflineSessionsResponse")
    public java.lang.String deleteOfflineSessions(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // No parameters and no result: the request body is an empty wrapper and the reply is an empty
    // wrapper. Whatever the server acts on here is not in the message body.
    @WebMethod
    @RequestWrapper(localName = "logout", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.Logout")
    @ResponseWrapper(localName = "logoutResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LogoutResponse")
    public void logout() throws ScanServerException_Exception;

    // Two positional strings, void result. disconnectSessions has the same signature, so the two
    // calls differ on the wire only by their request element name.
    @WebMethod
    @RequestWrapper(localName = "disconnectUsers", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DisconnectUsers")
    @ResponseWrapper(localName = "disconnectUsersResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DisconnectUsersResponse")
    public void disconnectUsers(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Same signature as disconnectUsers, two strings and void. Confusing the two compiles and
    // sends without error, so the element name set by localName is the only thing that separates
    // them.
    @WebMethod
    @RequestWrapper(localName = "disconnectSessions", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DisconnectSessions")
    @ResponseWrapper(localName = "disconnectSessionsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DisconnectSessionsResponse")
    public void disconnectSessions(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes nothing and returns a string. It is one of three operations, with startUsingFeature
    // and stopUsingFeature, that declare UserSessionException_Exception, so callers must handle
    // that fault here in addition to ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "clientHeartBeat", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ClientHeartBeat")
    @ResponseWrapper(localName = "clientHeartBeatResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ClientHeartBeatResponse")
    public java.lang.String clientHeartBeat() throws ScanServerException_Exception, UserSessionException_Exception;

    // Like every operation here with Cmis in its name, it takes a List of String as arg0. An empty
    // list sends no arg0 elements at all.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisRepositories", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisRepositories")
    @ResponseWrapper(localName = "getCmisRepositoriesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisRepositoriesResponse")
    public java.lang.String getCmisRepositories(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // The list argument of the Cmis operations comes first and is followed by one string. The
    // result is a single string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisRepositoryInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisRepositoryInfo")
    @ResponseWrapper(localName = "getCmisRepositoryInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisRepositoryInfoResponse")
    public java.lang.String getCmisRepositoryInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Returns a DataHandler rather than a string, so the reply content is binary. It may travel
    // inline as base64 or as an attachment, depending on how the binding is configured, not on
    // this interface.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisFolderTree", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisFolderTree")
    @ResponseWrapper(localName = "getCmisFolderTreeResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisFolderTreeResponse")
    public javax.activation.DataHandler getCmisFolderTree(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Two strings in and a DataHandler out. As with the other binary replies, the caller reads the
    // content through the handler's data source rather than getting a string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcessesForActivity", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcessesForActivity")
    @ResponseWrapper(localName = "getProcessesForActivityResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcessesForActivityResponse")
    public javax.activation.DataHandler getProcessesForActivity(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // One long in, one string out, with ScanServerException_Exception as the only declared fault.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcessInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcessInfo")
    @ResponseWrapper(localName = "getProcessInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcessInfoResponse")
    public java.lang.String getProcessInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // No arguments and a binary DataHandler reply, so the request is an empty wrapper element and
    // all content comes back as the handler's data.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getProcessesForBatchManager", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcessesForBatchManager")
    @ResponseWrapper(localName = "getProcessesForBatchManagerResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetProcessesForBatchManagerResponse")
    public javax.activation.DataHandler getProcessesForBatchManager() throws ScanServerException_Exception;

    // Keyed by a primitive long, so an id of 0 is sent as is and never as an absent value. Returns
    // one string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getClassificationProject", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetClassificationProject")
    @ResponseWrapper(localName = "getClassificationProjectResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetClassificationProjectResponse")
    public java.lang.String getClassificationProject(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Same shape as getClassificationProject: one long in, one string out. The two differ on the
    // wire only by the request element name.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getClassificationProjectTrainingData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetClassificationProjectTrainingData")
    @ResponseWrapper(localName = "getClassificationProjectTrainingDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetClassificationProjectTrainingDataResponse")
    public java.lang.String getClassificationProjectTrainingData(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Void, taking a single string. There is no return value to confirm what was stored, so a
    // caller wanting the stored state has to read it back, for example with
    // getServerConfiguration.
    @WebMethod
    @RequestWrapper(localName = "saveServerConfiguration", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveServerConfiguration")
    @ResponseWrapper(localName = "saveServerConfigurationResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveServerConfigurationResponse")
    public void saveServerConfiguration(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // No arguments, one string back. Its string and the single string taken by
    // saveServerConfiguration have the same Java type, so the contract itself does not stop one
    // being passed to the other.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getServerConfiguration", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetServerConfiguration")
    @ResponseWrapper(localName = "getServerConfigurationResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetServerConfigurationResponse")
    public java.lang.String getServerConfiguration() throws ScanServerException_Exception;

    // No arguments and a string result, with ScanServerException_Exception as the only declared
    // failure.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getGlobalClientConfiguration", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetGlobalClientConfiguration")
    @ResponseWrapper(localName = "getGlobalClientConfigurationResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetGlobalClientConfigurationResponse")
    public java.lang.String getGlobalClientConfiguration() throws ScanServerException_Exception;

    // Declares no checked exception at all, so any failure surfaces as an unchecked web-service
    // exception. Takes no arguments and returns one string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getGlobalVersion", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetGlobalVersion")
    @ResponseWrapper(localName = "getGlobalVersionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetGlobalVersionResponse")
    public java.lang.String getGlobalVersion();

    // No arguments, one string result. The only declared checked failure is
    // ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAnnouncementsForEdit", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAnnouncementsForEdit")
    @ResponseWrapper(localName = "getAnnouncementsForEditResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAnnouncementsForEditResponse")
    public java.lang.String getAnnouncementsForEdit() throws ScanServerException_Exception;

    // One string in, one string out. The reply string is the only place the server can hand back
    // what it produced from the saved input.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveAnnouncement", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveAnnouncement")
    @ResponseWrapper(localName = "saveAnnouncementResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveAnnouncementResponse")
    public java.lang.String saveAnnouncement(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Empty request and one string back. It has the same Java signature as
    // getAnnouncementsForEdit, so only the element name tells the server which of the two is
    // meant.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAnnouncementsForDisplay", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAnnouncementsForDisplay")
    @ResponseWrapper(localName = "getAnnouncementsForDisplayResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAnnouncementsForDisplayResponse")
    public java.lang.String getAnnouncementsForDisplay() throws ScanServerException_Exception;

    // Void operation taking one string. Only a fault tells the caller something went wrong,
    // because the reply carries nothing.
    @WebMethod
    @RequestWrapper(localName = "announcementResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.AnnouncementResponse")
    @ResponseWrapper(localName = "announcementResponseResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.AnnouncementResponseResponse")
    public void announcementResponse(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // The first argument is binary content as a DataHandler, followed by a string and a primitive
    // boolean. The boolean cannot be omitted: unset means false on the wire.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "extractZoneData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExtractZoneData")
    @ResponseWrapper(localName = "extractZoneDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExtractZoneDataResponse")
    public java.lang.String extractZoneData(
        @WebParam(name = "arg0", targetNamespace = "")
        javax.activation.DataHandler arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        boolean arg2
    ) throws ScanServerException_Exception;

    // Carries binary data in two forms: a DataHandler first and a byte array last. Both map to
    // base64 content, but the byte array has to be fully in memory before sending, whereas the
    // DataHandler reads from its data source.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "performOCR", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.PerformOCR")
    @ResponseWrapper(localName = "performOCRResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.PerformOCRResponse")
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

    // No arguments and a string reply. setPageCountInfo writes an int, so a value read here must
    // be converted before it can be passed back.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getPageCountInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetPageCountInfo")
    @ResponseWrapper(localName = "getPageCountInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetPageCountInfoResponse")
    public java.lang.String getPageCountInfo() throws ScanServerException_Exception;

    // Void, taking a primitive int. The int range limits what can be sent: a count above
    // Integer.MAX_VALUE, 2147483647, cannot be expressed through this argument.
    @WebMethod
    @RequestWrapper(localName = "setPageCountInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SetPageCountInfo")
    @ResponseWrapper(localName = "setPageCountInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SetPageCountInfoResponse")
    public void setPageCountInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0
    ) throws ScanServerException_Exception;

    // One string in, one string out, with ScanServerException_Exception as the only declared
    // failure.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAllowedStepsForProcesses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAllowedStepsForProcesses")
    @ResponseWrapper(localName = "getAllowedStepsForProcessesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAllowedStepsForProcessesResponse")
    public java.lang.String getAllowedStepsForProcesses(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a string followed by a list of boxed Long and returns a string; loadEntities has the
    // same signature. An empty id list sends no arg1 elements at all.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getEntityVersions", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetEntityVersions")
    @ResponseWrapper(localName = "getEntityVersionsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetEntityVersionsResponse")
    public java.lang.String getEntityVersions(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.util.List<java.lang.Long> arg1
    ) throws ScanServerException_Exception;

    // Void, taking two strings and a primitive boolean. The boolean is always sent, false when
    // unset, so the server cannot tell "not given" from false.
    @WebMethod
    @RequestWrapper(localName = "saveNodeUploadInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveNodeUploadInfos")
    @ResponseWrapper(localName = "saveNodeUploadInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveNodeUploadInfosResponse")
    public void saveNodeUploadInfos(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        boolean arg2
    ) throws ScanServerException_Exception;

    // No arguments and a single string reply. The request body is empty, so the answer cannot vary
    // with anything the caller sends here.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getLicense", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetLicense")
    @ResponseWrapper(localName = "getLicenseResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetLicenseResponse")
    public java.lang.String getLicense() throws ScanServerException_Exception;

    // No arguments and one string back. Like getLicense, only ScanServerException_Exception is
    // declared as a checked failure.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getVolumeBucketInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetVolumeBucketInfos")
    @ResponseWrapper(localName = "getVolumeBucketInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetVolumeBucketInfosResponse")
    public java.lang.String getVolumeBucketInfos() throws ScanServerException_Exception;

    // The first three parameters have explicit wire names, username, password and loginHash, while
    // the rest are numbered by position, so the fourth is arg3 and not arg0. A client must send
    // exactly these names; besides ScanServerException_Exception it declares
    // UserLoginException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginWithEncryptedCredentials", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginWithEncryptedCredentials")
    @ResponseWrapper(localName = "loginWithEncryptedCredentialsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginWithEncryptedCredentialsResponse")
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

    // Named parameters subject and loginHash come first, and the unnamed ones keep their
    // positional numbers, so the third parameter is arg2. Like the other two login operations that
    // declare it, it can fail with UserLoginException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginWithSubject", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginWithSubject")
    @ResponseWrapper(localName = "loginWithSubjectResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginWithSubjectResponse")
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

    // Two plain positional strings and a string result. Unlike loginWithCredentials and
    // loginWithSubject it declares no UserLoginException_Exception, so a rejected request can only
    // arrive as ScanServerException_Exception or an unchecked exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginClientComponent", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginClientComponent")
    @ResponseWrapper(localName = "loginClientComponentResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginClientComponentResponse")
    public java.lang.String loginClientComponent(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes nothing and returns a string. It is the only operation in this interface that declares
    // OfflineSessionException_Exception, so callers need a separate handler for it next to
    // ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "startOfflineSession", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StartOfflineSession")
    @ResponseWrapper(localName = "startOfflineSessionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StartOfflineSessionResponse")
    public java.lang.String startOfflineSession() throws OfflineSessionException_Exception, ScanServerException_Exception;

    // Same signature as getEntityVersions: a string, then a list of boxed Long, then a string
    // result. A null and an empty id list marshal identically, as zero arg1 elements.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadEntities", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadEntities")
    @ResponseWrapper(localName = "loadEntitiesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadEntitiesResponse")
    public java.lang.String loadEntities(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.util.List<java.lang.Long> arg1
    ) throws ScanServerException_Exception;

    // No arguments, a binary DataHandler reply, and both EndUserMessageException_Exception and
    // ScanServerException_Exception declared. It is the only parameterless operation that declares
    // the end-user fault.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loadAllSetupData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadAllSetupData")
    @ResponseWrapper(localName = "loadAllSetupDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoadAllSetupDataResponse")
    public javax.activation.DataHandler loadAllSetupData() throws EndUserMessageException_Exception, ScanServerException_Exception;

    // One string in, one string out, with both EndUserMessageException_Exception and
    // ScanServerException_Exception declared. saveEntities, deleteEntity and deleteEntities have
    // the same signature.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveEntity", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveEntity")
    @ResponseWrapper(localName = "saveEntityResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveEntityResponse")
    public java.lang.String saveEntity(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Same signature as saveEntity. Because all four entity save and delete calls take and return
    // a single string, the element name set by localName is the only thing that selects the
    // operation.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveEntities", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveEntities")
    @ResponseWrapper(localName = "saveEntitiesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveEntitiesResponse")
    public java.lang.String saveEntities(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Single string in and out, with the same two declared faults as the save operations. A caller
    // that handles only ScanServerException_Exception will not compile unless it also handles or
    // declares EndUserMessageException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteEntity", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteEntity")
    @ResponseWrapper(localName = "deleteEntityResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteEntityResponse")
    public java.lang.String deleteEntity(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Same shape as deleteEntity. Any per-entity outcome can only come back inside the returned
    // string, since no list or structured result is declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteEntities", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteEntities")
    @ResponseWrapper(localName = "deleteEntitiesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteEntitiesResponse")
    public java.lang.String deleteEntities(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // One string in, primitive boolean out, so the caller receives a plain true or false with no
    // null case.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "dirExistsAndIsWritable", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DirExistsAndIsWritable")
    @ResponseWrapper(localName = "dirExistsAndIsWritableResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DirExistsAndIsWritableResponse")
    public boolean dirExistsAndIsWritable(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Three positional strings in, one string out. importCyvarenBatches takes five strings, so the
    // two calls cannot share an argument list unchanged.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCyvarenBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCyvarenBatches")
    @ResponseWrapper(localName = "getCyvarenBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCyvarenBatchesResponse")
    public java.lang.String getCyvarenBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Five positional strings, one string result. With five arguments of the same type, swapping
    // two of them still compiles and marshals, so keeping the order right is up to the caller.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importCyvarenBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ImportCyvarenBatches")
    @ResponseWrapper(localName = "importCyvarenBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ImportCyvarenBatchesResponse")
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

    // Void, taking two strings. getFromClientStore takes a single string, so reading back uses
    // only one of the two values sent here.
    @WebMethod
    @RequestWrapper(localName = "putToClientStore", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.PutToClientStore")
    @ResponseWrapper(localName = "putToClientStoreResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.PutToClientStoreResponse")
    public void putToClientStore(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // One string in, one string out, and only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getFromClientStore", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetFromClientStore")
    @ResponseWrapper(localName = "getFromClientStoreResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetFromClientStoreResponse")
    public java.lang.String getFromClientStore(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // One string in and one string back. The matching delete operation returns void and adds
    // EndUserMessageException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getScanProfiles", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetScanProfiles")
    @ResponseWrapper(localName = "getScanProfilesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetScanProfilesResponse")
    public java.lang.String getScanProfiles(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Void, taking one string, and declaring EndUserMessageException_Exception in addition to
    // ScanServerException_Exception, so callers must handle both checked types.
    @WebMethod
    @RequestWrapper(localName = "deleteScanProfile", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteScanProfile")
    @ResponseWrapper(localName = "deleteScanProfileResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteScanProfileResponse")
    public void deleteScanProfile(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Same parameter names, types and order as loginWithEncryptedCredentials: username, password
    // and loginHash named, then arg3 to arg5 as strings and arg6 as a primitive boolean. The two
    // differ on the wire only by the request element name.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "loginWithCredentials", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginWithCredentials")
    @ResponseWrapper(localName = "loginWithCredentialsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LoginWithCredentialsResponse")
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

    // Returns a list of StringArray, a JAXB type from this package, so each entry is itself a
    // group of strings and the result is nested two deep. getNodeImageHashes has the same
    // signature.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTrxImageHashes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTrxImageHashes")
    @ResponseWrapper(localName = "getTrxImageHashesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTrxImageHashesResponse")
    public java.util.List<com.miriria.scanserver.clientapi.StringArray> getTrxImageHashes(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // One long in, one string out. updateBatchDetailedInfo takes five strings instead, so the long
    // key here does not feed the update directly as a typed argument.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getBatchDetailedInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetBatchDetailedInfo")
    @ResponseWrapper(localName = "getBatchDetailedInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetBatchDetailedInfoResponse")
    public java.lang.String getBatchDetailedInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Five positional strings in and a primitive boolean out. The caller gets true or false with
    // no null case, and every argument being a string means the compiler cannot catch a swapped
    // pair.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "updateBatchDetailedInfo", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateBatchDetailedInfo")
    @ResponseWrapper(localName = "updateBatchDetailedInfoResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateBatchDetailedInfoResponse")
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

    // Takes three strings and binary content as a DataHandler, returns a string, and declares no
    // checked exception, so every failure reaches the caller as an unchecked web-service
    // exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ImportJobs")
    @ResponseWrapper(localName = "importJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ImportJobsResponse")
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

    // The operationName and the wrapper local names contain an underscore that the Java method
    // name lacks, so the operation is named importJobs_NamesFromUuids on the wire. Renaming the
    // Java method leaves the wire name unchanged; changing these annotations breaks existing
    // clients. No checked fault is declared.
    @WebMethod(operationName = "importJobs_NamesFromUuids")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importJobs_NamesFromUuids", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ImportJobsNamesFromUuids")
    @ResponseWrapper(localName = "importJobs_NamesFromUuidsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ImportJobsNamesFromUuidsResponse")
    public java.util.List<java.lang.String> importJobsNamesFromUuids(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    );

    // Void, taking a single primitive boolean, so the caller picks one of exactly two behaviours
    // and false is sent when nothing else is set.
    @WebMethod
    @RequestWrapper(localName = "deallocateAllNamedLicenses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeallocateAllNamedLicenses")
    @ResponseWrapper(localName = "deallocateAllNamedLicensesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeallocateAllNamedLicensesResponse")
    public void deallocateAllNamedLicenses(
        @WebParam(name = "arg0", targetNamespace = "")
        boolean arg0
    ) throws ScanServerException_Exception;

    // No arguments and one string back, with only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getBannedNamedLicensingNames", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetBannedNamedLicensingNames")
    @ResponseWrapper(localName = "getBannedNamedLicensingNamesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetBannedNamedLicensingNamesResponse")
    public java.lang.String getBannedNamedLicensingNames() throws ScanServerException_Exception;

    // A list of strings in and a single string out. An empty list sends no arg0 elements, which
    // the server receives the same way as a null list.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "removeNamesFromBanned", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RemoveNamesFromBanned")
    @ResponseWrapper(localName = "removeNamesFromBannedResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RemoveNamesFromBannedResponse")
    public java.lang.String removeNamesFromBanned(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Takes nothing and returns nothing, so both request and reply are empty wrapper elements and
    // success shows only as the absence of a fault.
    @WebMethod
    @RequestWrapper(localName = "removeAllNamesFromBanned", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RemoveAllNamesFromBanned")
    @ResponseWrapper(localName = "removeAllNamesFromBannedResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RemoveAllNamesFromBannedResponse")
    public void removeAllNamesFromBanned() throws ScanServerException_Exception;

    // One string in, a primitive long out, and no declared checked fault. Failures come as
    // unchecked exceptions, and the caller receives a plain long with no null case.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "generateDbId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GenerateDbId")
    @ResponseWrapper(localName = "generateDbIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GenerateDbIdResponse")
    public long generateDbId(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // No arguments, primitive long result, and ScanServerException_Exception as the only declared
    // fault.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "createDistributedTransactionId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CreateDistributedTransactionId")
    @ResponseWrapper(localName = "createDistributedTransactionIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CreateDistributedTransactionIdResponse")
    public long createDistributedTransactionId() throws ScanServerException_Exception;

    // Void, taking a long, two strings and binary content as a DataHandler. Nothing comes back in
    // the reply, so only a fault signals that the upload did not succeed.
    @WebMethod
    @RequestWrapper(localName = "uploadSamplePage", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UploadSamplePage")
    @ResponseWrapper(localName = "uploadSamplePageResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UploadSamplePageResponse")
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

    // Same signature as getTrxImageHashes: a long key and a list of StringArray back, each entry
    // holding several strings.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getNodeImageHashes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetNodeImageHashes")
    @ResponseWrapper(localName = "getNodeImageHashesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetNodeImageHashesResponse")
    public java.util.List<com.miriria.scanserver.clientapi.StringArray> getNodeImageHashes(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Binary content first, then two strings, and a string result. The DataHandler lets the
    // content be read from its data source while marshalling instead of being built into an array
    // first.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "recognizeBarcodes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RecognizeBarcodes")
    @ResponseWrapper(localName = "recognizeBarcodesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RecognizeBarcodesResponse")
    public java.lang.String recognizeBarcodes(
        @WebParam(name = "arg0", targetNamespace = "")
        javax.activation.DataHandler arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Takes a string and a primitive int and returns a string. It is the only operation here that
    // declares BatchLockException_Exception, so callers must handle it next to
    // ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "reLockBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ReLockBatch")
    @ResponseWrapper(localName = "reLockBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ReLockBatchResponse")
    public java.lang.String reLockBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws BatchLockException_Exception, ScanServerException_Exception;

    // Void, taking two strings. Only a fault reports a failure, because the reply is an empty
    // wrapper.
    @WebMethod
    @RequestWrapper(localName = "abortBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.AbortBatch")
    @ResponseWrapper(localName = "abortBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.AbortBatchResponse")
    public void abortBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // One string in, one string out, and ScanServerException_Exception as the only declared
    // failure.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "abortBatchUpload", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.AbortBatchUpload")
    @ResponseWrapper(localName = "abortBatchUploadResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.AbortBatchUploadResponse")
    public java.lang.String abortBatchUpload(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // One long in, one string out. Being primitive, the key is sent as 0 when unset, never as an
    // absent element.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetBatch")
    @ResponseWrapper(localName = "getBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetBatchResponse")
    public java.lang.String getBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // One string in and binary content back as a DataHandler. getSamplePagesHash and
    // getSamplePagesExistence take lists of strings instead.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSamplePage", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSamplePage")
    @ResponseWrapper(localName = "getSamplePageResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSamplePageResponse")
    public javax.activation.DataHandler getSamplePage(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a list of strings and returns a list of strings. The result carries no keys, so
    // matching an output entry to an input entry can only be done by position.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSamplePagesHash", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSamplePagesHash")
    @ResponseWrapper(localName = "getSamplePagesHashResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSamplePagesHashResponse")
    public java.util.List<java.lang.String> getSamplePagesHash(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // A list of strings in, a list of boxed Boolean out. Each Boolean carries no identifier, so a
    // caller has to match results to inputs by position in the list.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getSamplePagesExistence", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSamplePagesExistence")
    @ResponseWrapper(localName = "getSamplePagesExistenceResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetSamplePagesExistenceResponse")
    public java.util.List<java.lang.Boolean> getSamplePagesExistence(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // One string in, one string out, with only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getNextBatchToIndex", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetNextBatchToIndex")
    @ResponseWrapper(localName = "getNextBatchToIndexResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetNextBatchToIndexResponse")
    public java.lang.String getNextBatchToIndex(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a long, a string, a primitive int and a string, in that order, and returns a string.
    // Both primitives are always sent, so 0 cannot mean "not given".
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "startDataTransaction", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StartDataTransaction")
    @ResponseWrapper(localName = "startDataTransactionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StartDataTransactionResponse")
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

    // One long in and one string out, a much smaller request than startDataTransaction: everything
    // else has to be known on the server from that long alone.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "resumeDataTransaction", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ResumeDataTransaction")
    @ResponseWrapper(localName = "resumeDataTransactionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ResumeDataTransactionResponse")
    public java.lang.String resumeDataTransaction(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Takes a primitive long and returns a string, while reLockBatch takes a string and an int and
    // adds BatchLockException_Exception. Code written for one cannot be switched to the other
    // without changing both arguments and fault handling.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "lockBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LockBatch")
    @ResponseWrapper(localName = "lockBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LockBatchResponse")
    public java.lang.String lockBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Two strings in and one string out, with no declared checked fault, so every failure surfaces
    // unchecked.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "serverValidate", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ServerValidate")
    @ResponseWrapper(localName = "serverValidateResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ServerValidateResponse")
    public java.lang.String serverValidate(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // No arguments, a primitive long result and no declared faults. The caller receives a plain
    // number with no null case, and any failure is an unchecked exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getServerDate", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetServerDate")
    @ResponseWrapper(localName = "getServerDateResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetServerDateResponse")
    public long getServerDate();

    // Void, taking one string, with EndUserMessageException_Exception and
    // ScanServerException_Exception declared. deleteJob, by contrast, is keyed by a long and an
    // int.
    @WebMethod
    @RequestWrapper(localName = "deleteJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteJobs")
    @ResponseWrapper(localName = "deleteJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteJobsResponse")
    public void deleteJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Takes a long, an int and a string, returns a string, and declares both the end-user and the
    // scan-server fault.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "renameJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RenameJob")
    @ResponseWrapper(localName = "renameJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RenameJobResponse")
    public java.lang.String renameJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Same parameters as unpublishJob, a long and an int, but it returns a string whereas
    // unpublishJob returns void. Both declare the same two faults.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "publishJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.PublishJob")
    @ResponseWrapper(localName = "publishJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.PublishJobResponse")
    public java.lang.String publishJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Void counterpart of publishJob with the same long and int arguments. Success shows only as a
    // normal return.
    @WebMethod
    @RequestWrapper(localName = "unpublishJob", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UnpublishJob")
    @ResponseWrapper(localName = "unpublishJobResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UnpublishJobResponse")
    public void unpublishJob(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // Takes a primitive int and returns binary content as a DataHandler. getJobInfos has the same
    // single int argument but returns a string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getJobs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetJobs")
    @ResponseWrapper(localName = "getJobsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetJobsResponse")
    public javax.activation.DataHandler getJobs(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0
    ) throws ScanServerException_Exception;

    // One long in, one string out, and only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getPublishedJobInstances", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetPublishedJobInstances")
    @ResponseWrapper(localName = "getPublishedJobInstancesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetPublishedJobInstancesResponse")
    public java.lang.String getPublishedJobInstances(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0
    ) throws ScanServerException_Exception;

    // Void, taking a long and an int. Since nothing comes back, any problem can only be reported
    // through ScanServerException_Exception or an unchecked exception.
    @WebMethod
    @RequestWrapper(localName = "checkNodeSavedVersion", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CheckNodeSavedVersion")
    @ResponseWrapper(localName = "checkNodeSavedVersionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CheckNodeSavedVersionResponse")
    public void checkNodeSavedVersion(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws ScanServerException_Exception;

    // Takes twelve positional arguments: a long, a string, a list of boxed Long, four strings,
    // four primitive booleans and a final string. It declares only Exception_Exception, not
    // ScanServerException_Exception, so a handler written for the other operations will not catch
    // its declared fault.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "splitBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SplitBatch")
    @ResponseWrapper(localName = "splitBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SplitBatchResponse")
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

    // No arguments and a string back. updateReleaseInstances takes a single string and returns
    // nothing.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getRegisteredReleaseInstances", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetRegisteredReleaseInstances")
    @ResponseWrapper(localName = "getRegisteredReleaseInstancesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetRegisteredReleaseInstancesResponse")
    public java.lang.String getRegisteredReleaseInstances() throws ScanServerException_Exception;

    // Void, taking one string, with only ScanServerException_Exception declared. Nothing is echoed
    // back, so the caller has to read again to see the stored state.
    @WebMethod
    @RequestWrapper(localName = "updateReleaseInstances", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateReleaseInstances")
    @ResponseWrapper(localName = "updateReleaseInstancesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateReleaseInstancesResponse")
    public void updateReleaseInstances(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // A single primitive boolean in, one string out, so the caller chooses between exactly two
    // request variants.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getJobInfosForReleaseInstancesMapping", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetJobInfosForReleaseInstancesMapping")
    @ResponseWrapper(localName = "getJobInfosForReleaseInstancesMappingResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetJobInfosForReleaseInstancesMappingResponse")
    public java.lang.String getJobInfosForReleaseInstancesMapping(
        @WebParam(name = "arg0", targetNamespace = "")
        boolean arg0
    ) throws ScanServerException_Exception;

    // Void, taking one string. Same shape as updateReleaseInstances; only the request element name
    // tells them apart.
    @WebMethod
    @RequestWrapper(localName = "updateJobInfosForReleaseInstancesMapping", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateJobInfosForReleaseInstancesMapping")
    @ResponseWrapper(localName = "updateJobInfosForReleaseInstancesMappingResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateJobInfosForReleaseInstancesMappingResponse")
    public void updateJobInfosForReleaseInstancesMapping(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // One primitive int in and one string out. getJobs takes the same kind of argument but returns
    // binary content.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getJobInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetJobInfos")
    @ResponseWrapper(localName = "getJobInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetJobInfosResponse")
    public java.lang.String getJobInfos(
        @WebParam(name = "arg0", targetNamespace = "")
        int arg0
    ) throws ScanServerException_Exception;

    // A long and three strings in, a list of strings out. An empty reply arrives as zero return
    // elements.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "executeQueries", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExecuteQueries")
    @ResponseWrapper(localName = "executeQueriesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExecuteQueriesResponse")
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

    // A long and a string in, a list of strings back. Each label arrives as a separate return
    // element, in the order the server writes them.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getQueryColumnLabels", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetQueryColumnLabels")
    @ResponseWrapper(localName = "getQueryColumnLabelsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetQueryColumnLabelsResponse")
    public java.util.List<java.lang.String> getQueryColumnLabels(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // A list of boxed Long in and a list of boxed Long out. An empty input list is sent as no arg0
    // elements, the same as a null list.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "unsetPrivateStatusOfBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UnsetPrivateStatusOfBatches")
    @ResponseWrapper(localName = "unsetPrivateStatusOfBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UnsetPrivateStatusOfBatchesResponse")
    public java.util.List<java.lang.Long> unsetPrivateStatusOfBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.Long> arg0
    ) throws ScanServerException_Exception;

    // A list of strings in and a list of boxed Long out, so input and output use different key
    // types. deleteBatch is the single-item call and returns a boxed Long.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteBatches")
    @ResponseWrapper(localName = "deleteBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteBatchesResponse")
    public java.util.List<java.lang.Long> deleteBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // The operation and wrapper names must stay exactly as written, because the server matches the
    // body element by this local name. Void, taking a list of strings.
    @WebMethod
    @RequestWrapper(localName = "deleteUknownBatchUUIDs", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteUknownBatchUUIDs")
    @ResponseWrapper(localName = "deleteUknownBatchUUIDsResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteUknownBatchUUIDsResponse")
    public void deleteUknownBatchUUIDs(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // No arguments and no result. The only declared checked failure is DummyException_Exception, a
    // type no other operation here declares.
    @WebMethod
    @RequestWrapper(localName = "createDummyException", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CreateDummyException")
    @ResponseWrapper(localName = "createDummyExceptionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CreateDummyExceptionResponse")
    public void createDummyException() throws DummyException_Exception;

    // A list of strings in and a list of boxed Long out, the same signature as deleteBatches.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "unlockBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UnlockBatches")
    @ResponseWrapper(localName = "unlockBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UnlockBatchesResponse")
    public java.util.List<java.lang.Long> unlockBatches(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // Takes a list of strings, two strings, a primitive int and a string, and returns a list of
    // boxed Long. The int is always sent, 0 when unset.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "updateBatches", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateBatches")
    @ResponseWrapper(localName = "updateBatchesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UpdateBatchesResponse")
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
    // for it before unboxing.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deleteBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteBatch")
    @ResponseWrapper(localName = "deleteBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteBatchResponse")
    public java.lang.Long deleteBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a string, two primitive longs, a boolean, a string and a boolean, in that order. The
    // two longs are adjacent and of the same type, so swapping them compiles and marshals without
    // error.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "uploadBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UploadBatch")
    @ResponseWrapper(localName = "uploadBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.UploadBatchResponse")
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

    // Takes four strings where executeQueries takes a long and three strings. Both return a list
    // of strings.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "executeQueriesByName", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExecuteQueriesByName")
    @ResponseWrapper(localName = "executeQueriesByNameResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExecuteQueriesByNameResponse")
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

    // Takes a string first and binary content second, the reverse of extractZoneData, where the
    // DataHandler comes first. Returns a string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "locateZoneInImage", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LocateZoneInImage")
    @ResponseWrapper(localName = "locateZoneInImageResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.LocateZoneInImageResponse")
    public java.lang.String locateZoneInImage(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        javax.activation.DataHandler arg1
    ) throws ScanServerException_Exception;

    // One string in, one string out, with only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getInstallationUniqueId", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetInstallationUniqueId")
    @ResponseWrapper(localName = "getInstallationUniqueIdResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetInstallationUniqueIdResponse")
    public java.lang.String getInstallationUniqueId(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Void, taking two strings; loginClientComponent takes two strings as well but returns a
    // string.
    @WebMethod
    @RequestWrapper(localName = "createClientComponentPassword", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CreateClientComponentPassword")
    @ResponseWrapper(localName = "createClientComponentPasswordResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CreateClientComponentPasswordResponse")
    public void createClientComponentPassword(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Three strings in, one string out. It is the only operation here that declares
    // RpcException_Exception, so callers must handle it next to ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "executeSyncRpc", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExecuteSyncRpc")
    @ResponseWrapper(localName = "executeSyncRpcResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ExecuteSyncRpcResponse")
    public java.lang.String executeSyncRpc(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws RpcException_Exception, ScanServerException_Exception;

    // Void, taking one string. No result comes back, so a caller learns of a failure only through
    // a fault.
    @WebMethod
    @RequestWrapper(localName = "deleteUploadedTemporaryFile", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteUploadedTemporaryFile")
    @ResponseWrapper(localName = "deleteUploadedTemporaryFileResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeleteUploadedTemporaryFileResponse")
    public void deleteUploadedTemporaryFile(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a long and two strings, returns nothing, and declares
    // EndUserMessageException_Exception as well as ScanServerException_Exception. The two strings
    // are positional, so their order must match on both ends.
    @WebMethod
    @RequestWrapper(localName = "changePassword", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ChangePassword")
    @ResponseWrapper(localName = "changePasswordResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.ChangePasswordResponse")
    public void changePassword(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // A string and a primitive int in, a string out, with both the end-user and the scan-server
    // fault declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "saveFieldType", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveFieldType")
    @ResponseWrapper(localName = "saveFieldTypeResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.SaveFieldTypeResponse")
    public java.lang.String saveFieldType(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws EndUserMessageException_Exception, ScanServerException_Exception;

    // One string in, one string out. endEntityEdit takes one string and returns nothing.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "requestEntityEdit", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RequestEntityEdit")
    @ResponseWrapper(localName = "requestEntityEditResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.RequestEntityEditResponse")
    public java.lang.String requestEntityEdit(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Void, taking one string, with only ScanServerException_Exception declared.
    @WebMethod
    @RequestWrapper(localName = "endEntityEdit", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.EndEntityEdit")
    @ResponseWrapper(localName = "endEntityEditResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.EndEntityEditResponse")
    public void endEntityEdit(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Takes a long and an int and returns a primitive boolean, so the caller gets true or false
    // with no null case.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "cancelBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CancelBatch")
    @ResponseWrapper(localName = "cancelBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.CancelBatchResponse")
    public boolean cancelBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1
    ) throws ScanServerException_Exception;

    // One string in, one string out. newBatchFromOld takes that string plus four further
    // arguments.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "newBatch", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.NewBatch")
    @ResponseWrapper(localName = "newBatchResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.NewBatchResponse")
    public java.lang.String newBatch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception;

    // Void, taking the list of strings every Cmis operation here takes first. Nothing comes back,
    // so success shows only as the absence of a fault.
    @WebMethod
    @RequestWrapper(localName = "openCmisConnection", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.OpenCmisConnection")
    @ResponseWrapper(localName = "openCmisConnectionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.OpenCmisConnectionResponse")
    public void openCmisConnection(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0
    ) throws ScanServerException_Exception;

    // A long and three strings in, one string out, the same signature as getColumns and
    // getProcedureArguments. Only the request element name separates these three operations.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getFullyQualifiedTableName", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetFullyQualifiedTableName")
    @ResponseWrapper(localName = "getFullyQualifiedTableNameResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetFullyQualifiedTableNameResponse")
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

    // A long and a string in, one string out, with only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getTableDefFromQualifiedTableName", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTableDefFromQualifiedTableName")
    @ResponseWrapper(localName = "getTableDefFromQualifiedTableNameResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetTableDefFromQualifiedTableNameResponse")
    public java.lang.String getTableDefFromQualifiedTableName(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // No arguments and a binary DataHandler reply, so all content comes back through the handler's
    // data source.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAuthData", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAuthData")
    @ResponseWrapper(localName = "getAuthDataResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAuthDataResponse")
    public javax.activation.DataHandler getAuthData() throws ScanServerException_Exception;

    // No arguments and one string back. The request body is empty, so nothing the caller sends can
    // narrow the answer.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAllUserSessionInfos", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAllUserSessionInfos")
    @ResponseWrapper(localName = "getAllUserSessionInfosResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAllUserSessionInfosResponse")
    public java.lang.String getAllUserSessionInfos() throws ScanServerException_Exception;

    // No arguments and one string back, with only ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getAllocatedNamedLicenses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAllocatedNamedLicenses")
    @ResponseWrapper(localName = "getAllocatedNamedLicensesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetAllocatedNamedLicensesResponse")
    public java.lang.String getAllocatedNamedLicenses() throws ScanServerException_Exception;

    // A list of strings and a primitive boolean in, one string out. An empty list sends no arg0
    // elements, the same as a null list.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "deallocateNamedLicenses", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeallocateNamedLicenses")
    @ResponseWrapper(localName = "deallocateNamedLicensesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.DeallocateNamedLicensesResponse")
    public java.lang.String deallocateNamedLicenses(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        boolean arg1
    ) throws ScanServerException_Exception;

    // One string in, a primitive boolean out, and UserSessionException_Exception declared
    // alongside ScanServerException_Exception.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "startUsingFeature", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StartUsingFeature")
    @ResponseWrapper(localName = "startUsingFeatureResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StartUsingFeatureResponse")
    public boolean startUsingFeature(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception, UserSessionException_Exception;

    // Void counterpart of startUsingFeature with the same single string argument and the same two
    // declared faults.
    @WebMethod
    @RequestWrapper(localName = "stopUsingFeature", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StopUsingFeature")
    @ResponseWrapper(localName = "stopUsingFeatureResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.StopUsingFeatureResponse")
    public void stopUsingFeature(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws ScanServerException_Exception, UserSessionException_Exception;

    // Takes the Cmis list of strings and one string, and returns one string.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisFolderTypes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisFolderTypes")
    @ResponseWrapper(localName = "getCmisFolderTypesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisFolderTypesResponse")
    public java.lang.String getCmisFolderTypes(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes the Cmis list of strings and two strings, and returns one string, with only
    // ScanServerException_Exception declared.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisFullTypeDefinition", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisFullTypeDefinition")
    @ResponseWrapper(localName = "getCmisFullTypeDefinitionResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisFullTypeDefinitionResponse")
    public java.lang.String getCmisFullTypeDefinition(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws ScanServerException_Exception;

    // Same signature as getCmisFolderTypes, so the two differ on the wire only by the request
    // element name.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getCmisDocumentTypes", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisDocumentTypes")
    @ResponseWrapper(localName = "getCmisDocumentTypesResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.GetCmisDocumentTypesResponse")
    public java.lang.String getCmisDocumentTypes(
        @WebParam(name = "arg0", targetNamespace = "")
        java.util.List<java.lang.String> arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws ScanServerException_Exception;

    // Takes a string, a primitive long, a string and two primitive booleans, in that order, and
    // returns a string. The two booleans are adjacent and both sent as false when unset, so
    // swapping them compiles and goes unnoticed.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "newBatchFromOld", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.NewBatchFromOld")
    @ResponseWrapper(localName = "newBatchFromOldResponse", targetNamespace = "http://miriria.com/scanserver/clientapi", className = "com.miriria.scanserver.clientapi.NewBatchFromOldResponse")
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
