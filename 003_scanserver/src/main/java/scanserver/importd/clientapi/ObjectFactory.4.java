package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/*
 * Factory methods that create the request and response objects for the client API,
 * along with the wrapper methods that build JAXB elements bound to their XML
 * qualified names.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _GetJobInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobInfosResponse");   
    /**
     * Only the local part sets the XML element name, including its lower-case first letter.
     * Renaming the bound Java class leaves the name on the wire unchanged.
     */
    private final static QName _GetRegisteredReleaseInstancesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getRegisteredReleaseInstancesResponse");
    private final static QName _GetSamplePagesHashResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesHashResponse");
    private final static QName _EndOfflineSession_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endOfflineSession");
    private final static QName _GetAuthData_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAuthData");
    private final static QName _UpdateJobInfosForReleaseInstancesMappingResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateJobInfosForReleaseInstancesMappingResponse");
    private final static QName _GetProcessInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessInfoResponse");
    private final static QName _GetTables_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTables");
    private final static QName _StopUsingFeature_QNAME = new QName("http://miriria.com/scanserver/clientapi", "stopUsingFeature");
    private final static QName _ImportJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobsResponse");
    private final static QName _LoginWithEncryptedCredentialsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithEncryptedCredentialsResponse");
    private final static QName _DeleteBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatch");
    private final static QName _GetColumns_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getColumns");
    private final static QName _DeleteOfflineSessions_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteOfflineSessions");
    private final static QName _GetClassificationProjectTrainingDataResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getClassificationProjectTrainingDataResponse");
    private final static QName _TestJdbcConnectionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnectionResponse");
    private final static QName _UploadBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadBatchResponse");
    /**
     * These eighteen element names are the only ones with JAXBElement wrappers, and each constant
     * is used by exactly one annotated method below. Adding a wrapped element needs both a new
     * constant and a matching annotated method.
     */
    private final static QName _GetProcessesForBatchManagerResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessesForBatchManagerResponse");

    /**
     * Create a new UploadSamplePage object.
     * 
     */
    public UploadSamplePage createUploadSamplePage() {
        // Each no-argument factory method builds a new instance on every call and caches nothing,
        // so callers can fill in the result without affecting other callers. When a JAXB context
        // is built from this package, the classes are discovered through the return types of these
        // methods. Deleting one can drop its class from the context if nothing else refers to it.
        return new UploadSamplePage();
    }

    /**
     * Create a new SaveAnnouncementResponse object.
     * 
     */
    public SaveAnnouncementResponse createSaveAnnouncementResponse() {
        return new SaveAnnouncementResponse();
    }

    /**
     * Create a new GetLoggedUser object.
     * 
     */
    public GetLoggedUser createGetLoggedUser() {
        return new GetLoggedUser();
    }

    /**
     * Create a new GetProcessesForBatchManager object.
     * 
     */
    public GetProcessesForBatchManager createGetProcessesForBatchManager() {
        return new GetProcessesForBatchManager();
    }

    /**
     * Create a new SaveServerConfigurationResponse object.
     * 
     */
    public SaveServerConfigurationResponse createSaveServerConfigurationResponse() {
        return new SaveServerConfigurationResponse();
    }

    /**
     * Create a new DisconnectSessions object.
     * 
     */
    public DisconnectSessions createDisconnectSessions() {
        return new DisconnectSessions();
    }

    /**
     * Create a new UserSessionException object.
     * 
     */
    public UserSessionException createUserSessionException() {
        return new UserSessionException();
    }

    /**
     * Create a new GetJobs object.
     * 
     */
    public GetJobs createGetJobs() {
        return new GetJobs();
    }

    /**
     * Create a new SaveEntitiesResponse object.
     * 
     */
    public SaveEntitiesResponse createSaveEntitiesResponse() {
        return new SaveEntitiesResponse();
    }

    /**
     * Create a new UpdateBatches object.
     * 
     */
    public UpdateBatches createUpdateBatches() {
        return new UpdateBatches();
    }

    /**
     * Create a new GetAnnouncementsForEdit object.
     * 
     */
    public GetAnnouncementsForEdit createGetAnnouncementsForEdit() {
        return new GetAnnouncementsForEdit();
    }

    /**
     * Create a new GetInstallationUniqueId object.
     * 
     */
    public GetInstallationUniqueId createGetInstallationUniqueId() {
        return new GetInstallationUniqueId();
    }

    /**
     * Create a new GetSamplePageResponse object.
     * 
     */
    public GetSamplePageResponse createGetSamplePageResponse() {
        return new GetSamplePageResponse();
    }

    /**
     * Create a new AnnouncementResponseResponse object.
     * 
     */
    public AnnouncementResponseResponse createAnnouncementResponseResponse() {
        return new AnnouncementResponseResponse();
    }

    /**
     * Create a new GetClassificationProjectResponse object.
     * 
     */
    public GetClassificationProjectResponse createGetClassificationProjectResponse() {
        return new GetClassificationProjectResponse();
    }

    /**
     * Create a new GetCmisFolderTree object.
     * 
     */
    public GetCmisFolderTree createGetCmisFolderTree() {
        return new GetCmisFolderTree();
    }

    /**
     * Create a new GetCmisFolderTypes object.
     * 
     */
    public GetCmisFolderTypes createGetCmisFolderTypes() {
        return new GetCmisFolderTypes();
    }

    /**
     * Create a new ExtractZoneData object.
     * 
     */
    public ExtractZoneData createExtractZoneData() {
        return new ExtractZoneData();
    }

    /**
     * Create a new GetJobInfos object.
     * 
     */
    public GetJobInfos createGetJobInfos() {
        return new GetJobInfos();
    }

    /**
     * Create a new GetProcessInfo object.
     * 
     */
    public GetProcessInfo createGetProcessInfo() {
        return new GetProcessInfo();
    }

    /**
     * Create a new UnpublishJob object.
     * 
     */
    public UnpublishJob createUnpublishJob() {
        return new UnpublishJob();
    }

    /**
     * Create a new SaveEntityResponse object.
     * 
     */
    public SaveEntityResponse createSaveEntityResponse() {
        return new SaveEntityResponse();
    }

    /**
     * Create a new LocateZoneInImage object.
     * 
     */
    public LocateZoneInImage createLocateZoneInImage() {
        return new LocateZoneInImage();
    }

    /**
     * Create a new RenameJob object.
     * 
     */
    public RenameJob createRenameJob() {
        return new RenameJob();
    }

    /**
     * Create a new GetProcedures object.
     * 
     */
    public GetProcedures createGetProcedures() {
        return new GetProcedures();
    }

    /**
     * Create a new ClientHeartBeatResponse object.
     * 
     */
    public ClientHeartBeatResponse createClientHeartBeatResponse() {
        return new ClientHeartBeatResponse();
    }

    /**
     * Create a new GetSessionIdResponse object.
     * 
     */
    public GetSessionIdResponse createGetSessionIdResponse() {
        return new GetSessionIdResponse();
    }

    /**
     * Create a new DeleteUknownBatchUUIDsResponse object.
     * 
     */
    public DeleteUknownBatchUUIDsResponse createDeleteUknownBatchUUIDsResponse() {
        return new DeleteUknownBatchUUIDsResponse();
    }

    /**
     * Create a new GetGlobalVersionResponse object.
     * 
     */
    public GetGlobalVersionResponse createGetGlobalVersionResponse() {
        return new GetGlobalVersionResponse();
    }

    /**
     * Create a new GetProcessesForActivity object.
     * 
     */
    public GetProcessesForActivity createGetProcessesForActivity() {
        return new GetProcessesForActivity();
    }

    /**
     * Create a new GetNodeImageHashesResponse object.
     * 
     */
    public GetNodeImageHashesResponse createGetNodeImageHashesResponse() {
        return new GetNodeImageHashesResponse();
    }

    /**
     * Create a new StartDataTransactionResponse object.
     * 
     */
    public StartDataTransactionResponse createStartDataTransactionResponse() {
        return new StartDataTransactionResponse();
    }

    /**
     * Create a new LoginWithEncryptedCredentials object.
     * 
     */
    public LoginWithEncryptedCredentials createLoginWithEncryptedCredentials() {
        return new LoginWithEncryptedCredentials();
    }

    /**
     * Create a new DeleteJobs object.
     * 
     */
    public DeleteJobs createDeleteJobs() {
        return new DeleteJobs();
    }

    /**
     * Create a new GetInstallationUniqueIdResponse object.
     * 
     */
    public GetInstallationUniqueIdResponse createGetInstallationUniqueIdResponse() {
        return new GetInstallationUniqueIdResponse();
    }

    /**
     * Create a new GetSamplePage object.
     * 
     */
    public GetSamplePage createGetSamplePage() {
        return new GetSamplePage();
    }

    /**
     * Create a new GetNextBatchToIndexResponse object.
     * 
     */
    public GetNextBatchToIndexResponse createGetNextBatchToIndexResponse() {
        return new GetNextBatchToIndexResponse();
    }

    /**
     * Create a new UpdateReleaseInstances object.
     * 
     */
    public UpdateReleaseInstances createUpdateReleaseInstances() {
        return new UpdateReleaseInstances();
    }

    /**
     * Create a new ExecuteQueriesByNameResponse object.
     * 
     */
    public ExecuteQueriesByNameResponse createExecuteQueriesByNameResponse() {
        return new ExecuteQueriesByNameResponse();
    }

    /**
     * Create a new LoginWithCredentialsResponse object.
     * 
     */
    public LoginWithCredentialsResponse createLoginWithCredentialsResponse() {
        return new LoginWithCredentialsResponse();
    }

    /**
     * Create a new SaveServerConfiguration object.
     * 
     */
    public SaveServerConfiguration createSaveServerConfiguration() {
        return new SaveServerConfiguration();
    }

    /**
     * Create a new GetSchemasResponse object.
     * 
     */
    public GetSchemasResponse createGetSchemasResponse() {
        return new GetSchemasResponse();
    }

    /**
     * Create a new GetAnnouncementsForEditResponse object.
     * 
     */
    public GetAnnouncementsForEditResponse createGetAnnouncementsForEditResponse() {
        return new GetAnnouncementsForEditResponse();
    }

    /**
     * Create a new GetCmisRepositoriesResponse object.
     * 
     */
    public GetCmisRepositoriesResponse createGetCmisRepositoriesResponse() {
        return new GetCmisRepositoriesResponse();
    }

    /**
     * Create a new OpenCmisConnection object.
     * 
     */
    public OpenCmisConnection createOpenCmisConnection() {
        return new OpenCmisConnection();
    }

    /**
     * Create a new SetPageCountInfo object.
     * 
     */
    public SetPageCountInfo createSetPageCountInfo() {
        return new SetPageCountInfo();
    }

    /**
     * Create a new OfflineSessionIsValid object.
     * 
     */
    public OfflineSessionIsValid createOfflineSessionIsValid() {
        return new OfflineSessionIsValid();
    }

    /**
     * Create a new AbortBatchUpload object.
     * 
     */
    public AbortBatchUpload createAbortBatchUpload() {
        return new AbortBatchUpload();
    }

    /**
     * Create a new RecognizeBarcodesResponse object.
     * 
     */
    public RecognizeBarcodesResponse createRecognizeBarcodesResponse() {
        return new RecognizeBarcodesResponse();
    }

    /**
     * Create a new GetCmisDocumentTypes object.
     * 
     */
    public GetCmisDocumentTypes createGetCmisDocumentTypes() {
        return new GetCmisDocumentTypes();
    }

    /**
     * Create a new GetBatchDetailedInfoResponse object.
     * 
     */
    public GetBatchDetailedInfoResponse createGetBatchDetailedInfoResponse() {
        return new GetBatchDetailedInfoResponse();
    }

    /**
     * Create a new GetGroups object.
     * 
     */
    public GetGroups createGetGroups() {
        return new GetGroups();
    }

    /**
     * Create a new LoadJobs object.
     * 
     */
    public LoadJobs createLoadJobs() {
        return new LoadJobs();
    }

    /**
     * Create a new GetTrxImageHashes object.
     * 
     */
    public GetTrxImageHashes createGetTrxImageHashes() {
        return new GetTrxImageHashes();
    }

    /**
     * Create a new StartOfflineSessionResponse object.
     * 
     */
    public StartOfflineSessionResponse createStartOfflineSessionResponse() {
        return new StartOfflineSessionResponse();
    }

    /**
     * Create a new GetScanProfilesResponse object.
     * 
     */
    public GetScanProfilesResponse createGetScanProfilesResponse() {
        return new GetScanProfilesResponse();
    }

    /**
     * Create a new DeleteScanProfile object.
     * 
     */
    public DeleteScanProfile createDeleteScanProfile() {
        return new DeleteScanProfile();
    }

    /**
     * Create a new GetBatch object.
     * 
     */
    public GetBatch createGetBatch() {
        return new GetBatch();
    }

    /**
     * Create a new ImportJobsNamesFromUuids object.
     * 
     */
    public ImportJobsNamesFromUuids createImportJobsNamesFromUuids() {
        return new ImportJobsNamesFromUuids();
    }

    /**
     * Create a new GetLicense object.
     * 
     */
    public GetLicense createGetLicense() {
        return new GetLicense();
    }

    /**
     * Create a new GetProceduresResponse object.
     * 
     */
    public GetProceduresResponse createGetProceduresResponse() {
        return new GetProceduresResponse();
    }

    /**
     * Create a new BatchLockException object.
     * 
     */
    public BatchLockException createBatchLockException() {
        return new BatchLockException();
    }

    /**
     * Create a new GetPublishedJobInstancesResponse object.
     * 
     */
    public GetPublishedJobInstancesResponse createGetPublishedJobInstancesResponse() {
        return new GetPublishedJobInstancesResponse();
    }

    /**
     * Create a new GetPublishedJobInstances object.
     * 
     */
    public GetPublishedJobInstances createGetPublishedJobInstances() {
        return new GetPublishedJobInstances();
    }

    /**
     * Create a new GetClassificationProjectTrainingData object.
     * 
     */
    public GetClassificationProjectTrainingData createGetClassificationProjectTrainingData() {
        return new GetClassificationProjectTrainingData();
    }

    /**
     * Create a new ChangePasswordResponse object.
     * 
     */
    public ChangePasswordResponse createChangePasswordResponse() {
        return new ChangePasswordResponse();
    }

    /**
     * Create a new LogoutResponse object.
     * 
     */
    public LogoutResponse createLogoutResponse() {
        return new LogoutResponse();
    }

    /**
     * Create a new GetClassificationProjectTrainingDataResponse object.
     * 
     */
    public GetClassificationProjectTrainingDataResponse createGetClassificationProjectTrainingDataResponse() {
        return new GetClassificationProjectTrainingDataResponse();
    }

    /**
     * Create a new TestJdbcConnectionResponse object.
     * 
     */
    public TestJdbcConnectionResponse createTestJdbcConnectionResponse() {
        return new TestJdbcConnectionResponse();
    }

    /**
     * Create a new UploadBatchResponse object.
     * 
     */
    public UploadBatchResponse createUploadBatchResponse() {
        return new UploadBatchResponse();
    }

    /**
     * Create a new GetProcessesForBatchManagerResponse object.
     * 
     */
    public GetProcessesForBatchManagerResponse createGetProcessesForBatchManagerResponse() {
        return new GetProcessesForBatchManagerResponse();
    }

    /**
     * Create a new DeleteOfflineSessions object.
     * 
     */
    public DeleteOfflineSessions createDeleteOfflineSessions() {
        return new DeleteOfflineSessions();
    }

    /**
     * Create a new ImportJobsResponse object.
     * 
     */
    public ImportJobsResponse createImportJobsResponse() {
        return new ImportJobsResponse();
    }

    /**
     * Create a new LoginWithEncryptedCredentialsResponse object.
     * 
     */
    public LoginWithEncryptedCredentialsResponse createLoginWithEncryptedCredentialsResponse() {
        return new LoginWithEncryptedCredentialsResponse();
    }

    /**
     * Create a new DeleteBatch object.
     * 
     */
    public DeleteBatch createDeleteBatch() {
        return new DeleteBatch();
    }

    /**
     * Create a new GetColumns object.
     * 
     */
    public GetColumns createGetColumns() {
        return new GetColumns();
    }

    /**
     * Create a new UpdateJobInfosForReleaseInstancesMappingResponse object.
     * 
     */
    public UpdateJobInfosForReleaseInstancesMappingResponse createUpdateJobInfosForReleaseInstancesMappingResponse() {
        return new UpdateJobInfosForReleaseInstancesMappingResponse();
    }

    /**
     * Create a new GetProcessInfoResponse object.
     * 
     */
    public GetProcessInfoResponse createGetProcessInfoResponse() {
        return new GetProcessInfoResponse();
    }

    /**
     * Create a new GetTables object.
     * 
     */
    public GetTables createGetTables() {
        return new GetTables();
    }

    /**
     * Create a new StopUsingFeature object.
     * 
     */
    public StopUsingFeature createStopUsingFeature() {
        return new StopUsingFeature();
    }

    /**
     * Create a new GetSamplePagesHashResponse object.
     * 
     */
    public GetSamplePagesHashResponse createGetSamplePagesHashResponse() {
        return new GetSamplePagesHashResponse();
    }

    /**
     * Create a new EndOfflineSession object.
     * 
     */
    public EndOfflineSession createEndOfflineSession() {
        return new EndOfflineSession();
    }

    /**
     * Create a new GetAuthData object.
     * 
     */
    public GetAuthData createGetAuthData() {
        return new GetAuthData();
    }

    /**
     * Create a new GetJobInfosResponse object.
     * 
     */
    public GetJobInfosResponse createGetJobInfosResponse() {
        // This shares its name with the wrapper method further down. A call with no arguments
        // resolves here, and a call passing a GetJobInfosResponse resolves to the wrapper, so the
        // two overloads can coexist.
        return new GetJobInfosResponse();
    }

    /**
     * Create a new GetRegisteredReleaseInstancesResponse object.
     * 
     */
    public GetRegisteredReleaseInstancesResponse createGetRegisteredReleaseInstancesResponse() {
        return new GetRegisteredReleaseInstancesResponse();
    }

    /**
     * Create a new DummyException object.
     * 
     */
    public DummyException createDummyException() {
        return new DummyException();
    }

    /**
     * Create a new GetProcessesForActivityResponse object.
     * 
     */
    public GetProcessesForActivityResponse createGetProcessesForActivityResponse() {
        return new GetProcessesForActivityResponse();
    }

    /**
     * Create a new ExtractZoneDataResponse object.
     * 
     */
    public ExtractZoneDataResponse createExtractZoneDataResponse() {
        return new ExtractZoneDataResponse();
    }

    /**
     * Create a new GetSamplePagesExistence object.
     * 
     */
    public GetSamplePagesExistence createGetSamplePagesExistence() {
        return new GetSamplePagesExistence();
    }

    /**
     * Create a new RemoveAllNamesFromBanned object.
     * 
     */
    public RemoveAllNamesFromBanned createRemoveAllNamesFromBanned() {
        return new RemoveAllNamesFromBanned();
    }

    /**
     * Create a new StartDataTransaction object.
     * 
     */
    public StartDataTransaction createStartDataTransaction() {
        return new StartDataTransaction();
    }

    /**
     * Create a new GetProcedureArgumentsResponse object.
     * 
     */
    public GetProcedureArgumentsResponse createGetProcedureArgumentsResponse() {
        return new GetProcedureArgumentsResponse();
    }

    /**
     * Create a new GetCyvarenBatches object.
     * 
     */
    public GetCyvarenBatches createGetCyvarenBatches() {
        return new GetCyvarenBatches();
    }

    /**
     * Create a new RemoveNamesFromBannedResponse object.
     * 
     */
    public RemoveNamesFromBannedResponse createRemoveNamesFromBannedResponse() {
        return new RemoveNamesFromBannedResponse();
    }

    /**
     * Create a new Exception object.
     * 
     */
    public Exception createException() {
        // Within this package, a class named Exception takes precedence over java.lang.Exception.
        // The return type and the constructor therefore resolve to the package's own type whenever
        // one exists. A single-type import of java.lang.Exception would change that; a wildcard
        // import would not.
        return new Exception();
    }

    /**
     * Create a new AnnouncementResponse object.
     * 
     */
    public AnnouncementResponse createAnnouncementResponse() {
        return new AnnouncementResponse();
    }

    /**
     * Create a new ChangePassword object.
     * 
     */
    public ChangePassword createChangePassword() {
        return new ChangePassword();
    }

    /**
     * Create a new DeleteEntityResponse object.
     * 
     */
    public DeleteEntityResponse createDeleteEntityResponse() {
        return new DeleteEntityResponse();
    }

    /**
     * Create a new GetCmisFullTypeDefinition object.
     * 
     */
    public GetCmisFullTypeDefinition createGetCmisFullTypeDefinition() {
        return new GetCmisFullTypeDefinition();
    }

    /**
     * Create a new GetFullyQualifiedTableNameResponse object.
     * 
     */
    public GetFullyQualifiedTableNameResponse createGetFullyQualifiedTableNameResponse() {
        return new GetFullyQualifiedTableNameResponse();
    }

    /**
     * Create a new PerformOCRResponse object.
     * 
     */
    public PerformOCRResponse createPerformOCRResponse() {
        return new PerformOCRResponse();
    }

    /**
     * Create a new ExecuteQueriesByName object.
     * 
     */
    public ExecuteQueriesByName createExecuteQueriesByName() {
        return new ExecuteQueriesByName();
    }

    /**
     * Create a new GetAllocatedNamedLicensesResponse object.
     * 
     */
    public GetAllocatedNamedLicensesResponse createGetAllocatedNamedLicensesResponse() {
        return new GetAllocatedNamedLicensesResponse();
    }

    /**
     * Create a new RequestEntityEditResponse object.
     * 
     */
    public RequestEntityEditResponse createRequestEntityEditResponse() {
        return new RequestEntityEditResponse();
    }

    /**
     * Create a new GetFromClientStore object.
     * 
     */
    public GetFromClientStore createGetFromClientStore() {
        return new GetFromClientStore();
    }

    /**
     * Create a new DeleteUknownBatchUUIDs object.
     * 
     */
    public DeleteUknownBatchUUIDs createDeleteUknownBatchUUIDs() {
        return new DeleteUknownBatchUUIDs();
    }

    /**
     * Create a new LoadEntities object.
     * 
     */
    public LoadEntities createLoadEntities() {
        return new LoadEntities();
    }

    /**
     * Create a new TrMessage object.
     * 
     */
    public TrMessage createTrMessage() {
        return new TrMessage();
    }

    /**
     * Create a new StringArray object.
     * 
     */
    public StringArray createStringArray() {
        return new StringArray();
    }

    /**
     * Create a new Base64Binary object.
     * 
     */
    public Base64Binary createBase64Binary() {
        return new Base64Binary();
    }

    /**
     * Create a new HexBinary object.
     * 
     */
    public HexBinary createHexBinary() {
        return new HexBinary();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetJobInfosResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfosResponse")
    public JAXBElement<GetJobInfosResponse> createGetJobInfosResponse(GetJobInfosResponse value) {
        // The null third argument gives the element global scope, matching the top-level
        // @XmlElementDecl above rather than one local to an enclosing type. A null value is
        // accepted and yields an element whose isNil() is true, so it marshals as a nil element
        // instead of being left out.
        return new JAXBElement<GetJobInfosResponse>(_GetJobInfosResponse_QNAME, GetJobInfosResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetRegisteredReleaseInstancesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getRegisteredReleaseInstancesResponse")
    public JAXBElement<GetRegisteredReleaseInstancesResponse> createGetRegisteredReleaseInstancesResponse(GetRegisteredReleaseInstancesResponse value) {
        return new JAXBElement<GetRegisteredReleaseInstancesResponse>(_GetRegisteredReleaseInstancesResponse_QNAME, GetRegisteredReleaseInstancesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePagesHashResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesHashResponse")
    public JAXBElement<GetSamplePagesHashResponse> createGetSamplePagesHashResponse(GetSamplePagesHashResponse value) {
        return new JAXBElement<GetSamplePagesHashResponse>(_GetSamplePagesHashResponse_QNAME, GetSamplePagesHashResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndOfflineSession }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endOfflineSession")
    public JAXBElement<EndOfflineSession> createEndOfflineSession(EndOfflineSession value) {
        // Request elements get wrappers too, so an EndOfflineSession can be marshalled as a
        // top-level endOfflineSession element. The element name comes from
        // _EndOfflineSession_QNAME.
        return new JAXBElement<EndOfflineSession>(_EndOfflineSession_QNAME, EndOfflineSession.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAuthData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAuthData")
    public JAXBElement<GetAuthData> createGetAuthData(GetAuthData value) {
        // The declared type passed here must be the class of the value, because JAXB uses it to
        // choose the mapping when marshalling. The generic parameter ties the two together at
        // compile time.
        return new JAXBElement<GetAuthData>(_GetAuthData_QNAME, GetAuthData.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateJobInfosForReleaseInstancesMappingResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateJobInfosForReleaseInstancesMappingResponse")
    public JAXBElement<UpdateJobInfosForReleaseInstancesMappingResponse> createUpdateJobInfosForReleaseInstancesMappingResponse(UpdateJobInfosForReleaseInstancesMappingResponse value) {
        return new JAXBElement<UpdateJobInfosForReleaseInstancesMappingResponse>(_UpdateJobInfosForReleaseInstancesMappingResponse_QNAME, UpdateJobInfosForReleaseInstancesMappingResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessInfoResponse")
    public JAXBElement<GetProcessInfoResponse> createGetProcessInfoResponse(GetProcessInfoResponse value) {
        return new JAXBElement<GetProcessInfoResponse>(_GetProcessInfoResponse_QNAME, GetProcessInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTables }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTables")
    public JAXBElement<GetTables> createGetTables(GetTables value) {
        return new JAXBElement<GetTables>(_GetTables_QNAME, GetTables.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StopUsingFeature }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "stopUsingFeature")
    public JAXBElement<StopUsingFeature> createStopUsingFeature(StopUsingFeature value) {
        return new JAXBElement<StopUsingFeature>(_StopUsingFeature_QNAME, StopUsingFeature.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportJobsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobsResponse")
    public JAXBElement<ImportJobsResponse> createImportJobsResponse(ImportJobsResponse value) {
        return new JAXBElement<ImportJobsResponse>(_ImportJobsResponse_QNAME, ImportJobsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithEncryptedCredentialsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithEncryptedCredentialsResponse")
    public JAXBElement<LoginWithEncryptedCredentialsResponse> createLoginWithEncryptedCredentialsResponse(LoginWithEncryptedCredentialsResponse value) {
        return new JAXBElement<LoginWithEncryptedCredentialsResponse>(_LoginWithEncryptedCredentialsResponse_QNAME, LoginWithEncryptedCredentialsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteBatch }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteBatch")
    public JAXBElement<DeleteBatch> createDeleteBatch(DeleteBatch value) {
        // The Response suffix, or its absence, is part of the local name string itself and is not
        // added by JAXB. A request name like deleteBatch is wrapped exactly as the response names
        // are.
        return new JAXBElement<DeleteBatch>(_DeleteBatch_QNAME, DeleteBatch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetColumns }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getColumns")
    public JAXBElement<GetColumns> createGetColumns(GetColumns value) {
        return new JAXBElement<GetColumns>(_GetColumns_QNAME, GetColumns.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteOfflineSessions }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteOfflineSessions")
    public JAXBElement<DeleteOfflineSessions> createDeleteOfflineSessions(DeleteOfflineSessions value) {
        return new JAXBElement<DeleteOfflineSessions>(_DeleteOfflineSessions_QNAME, DeleteOfflineSessions.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetClassificationProjectTrainingDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getClassificationProjectTrainingDataResponse")
    public JAXBElement<GetClassificationProjectTrainingDataResponse> createGetClassificationProjectTrainingDataResponse(GetClassificationProjectTrainingDataResponse value) {
        return new JAXBElement<GetClassificationProjectTrainingDataResponse>(_GetClassificationProjectTrainingDataResponse_QNAME, GetClassificationProjectTrainingDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TestJdbcConnectionResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "testJdbcConnectionResponse")
    public JAXBElement<TestJdbcConnectionResponse> createTestJdbcConnectionResponse(TestJdbcConnectionResponse value) {
        return new JAXBElement<TestJdbcConnectionResponse>(_TestJdbcConnectionResponse_QNAME, TestJdbcConnectionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UploadBatchResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "uploadBatchResponse")
    public JAXBElement<UploadBatchResponse> createUploadBatchResponse(UploadBatchResponse value) {
        return new JAXBElement<UploadBatchResponse>(_UploadBatchResponse_QNAME, UploadBatchResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForBatchManagerResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessesForBatchManagerResponse")
    public JAXBElement<GetProcessesForBatchManagerResponse> createGetProcessesForBatchManagerResponse(GetProcessesForBatchManagerResponse value) {
        return new JAXBElement<GetProcessesForBatchManagerResponse>(_GetProcessesForBatchManagerResponse_QNAME, GetProcessesForBatchManagerResponse.class, null, value);
    }

}
