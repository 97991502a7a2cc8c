package scanserver.importd.clientapi;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Two QNames are equal only when both the namespace URI and the local part match exactly, with
     * case counted; the prefix is ignored. The local part here starts with a lowercase letter,
     * while the class GetBatchDetailedInfo starts with an uppercase one. That is because this
     * string names the XML element, not the Java type, so it must keep the element's exact
     * spelling. QName is immutable, so one static instance serves every use.
     */
    private static final QName _GetBatchDetailedInfo_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getBatchDetailedInfo");
    /**
     * The namespace URI is written out as a literal in each of the four namespaced constants. All
     * four must stay identical character for character. A changed case or an added trailing slash
     * in one of them puts that element in a different namespace, and its QName will then match
     * nothing that uses the others' URI.
     */
    private static final QName _LoadJobResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loadJobResponse");
    private static final QName _DeallocateNamedLicenses_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deallocateNamedLicenses");
    /**
     * A response element has its own QName, separate from the request's. Its local part carries
     * the Response suffix exactly as spelled, lowercase first letter included.
     */
    private static final QName _GetPageCountInfoResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getPageCountInfoResponse");
    /**
     * An empty namespace URI means the element arg3 is in no namespace at all, not in the service
     * namespace used by the constants above. The QName holds only "" and "arg3", so it equals the
     * name of any unqualified arg3 element. The PerformOCR in the constant's name is not part of
     * what is compared. Putting the service namespace here would make it a different name.
     */
    private static final QName _PerformOCRArg3_QNAME = new QName("", "arg3");

    /**
     * Create an instance of {@link AbortBatchUploadResponse }
     * 
     */
    public AbortBatchUploadResponse createAbortBatchUploadResponse() {
        // Every create method in this class works the same way: it calls the no-argument
        // constructor and returns the result without setting anything on it. Nothing is cached, so
        // two calls never return the same instance, and whatever a caller sets on one object never
        // shows up in another.
        return new AbortBatchUploadResponse();
    }

    /**
     * Create an instance of {@link GetGlobalClientConfigurationResponse }
     * 
     */
    public GetGlobalClientConfigurationResponse createGetGlobalClientConfigurationResponse() {
        return new GetGlobalClientConfigurationResponse();
    }

    /**
     * Create an instance of {@link GetProcedureArguments }
     * 
     */
    public GetProcedureArguments createGetProcedureArguments() {
        return new GetProcedureArguments();
    }

    /**
     * Create an instance of {@link StartOfflineSession }
     * 
     */
    public StartOfflineSession createStartOfflineSession() {
        return new StartOfflineSession();
    }

    /**
     * Create an instance of {@link EndEntityEdit }
     * 
     */
    public EndEntityEdit createEndEntityEdit() {
        return new EndEntityEdit();
    }

    /**
     * Create an instance of {@link DeleteBatchResponse }
     * 
     */
    public DeleteBatchResponse createDeleteBatchResponse() {
        return new DeleteBatchResponse();
    }

    /**
     * Create an instance of {@link TestJdbcConnection }
     * 
     */
    public TestJdbcConnection createTestJdbcConnection() {
        return new TestJdbcConnection();
    }

    /**
     * Create an instance of {@link GetRegisteredReleaseInstances }
     * 
     */
    public GetRegisteredReleaseInstances createGetRegisteredReleaseInstances() {
        return new GetRegisteredReleaseInstances();
    }

    /**
     * Create an instance of {@link NewBatchResponse }
     * 
     */
    public NewBatchResponse createNewBatchResponse() {
        return new NewBatchResponse();
    }

    /**
     * Create an instance of {@link ExecuteQueries }
     * 
     */
    public ExecuteQueries createExecuteQueries() {
        return new ExecuteQueries();
    }

    /**
     * Create an instance of {@link GetGlobalClientConfiguration }
     * 
     */
    public GetGlobalClientConfiguration createGetGlobalClientConfiguration() {
        return new GetGlobalClientConfiguration();
    }

    /**
     * Create an instance of {@link UnlockBatches }
     * 
     */
    public UnlockBatches createUnlockBatches() {
        return new UnlockBatches();
    }

    /**
     * Create an instance of {@link DeleteOfflineSessionsResponse }
     * 
     */
    public DeleteOfflineSessionsResponse createDeleteOfflineSessionsResponse() {
        return new DeleteOfflineSessionsResponse();
    }

    /**
     * Create an instance of {@link ServerValidate }
     * 
     */
    public ServerValidate createServerValidate() {
        return new ServerValidate();
    }

    /**
     * Create an instance of {@link StopUsingFeatureResponse }
     * 
     */
    public StopUsingFeatureResponse createStopUsingFeatureResponse() {
        return new StopUsingFeatureResponse();
    }

    /**
     * Create an instance of {@link PublishJobResponse }
     * 
     */
    public PublishJobResponse createPublishJobResponse() {
        return new PublishJobResponse();
    }

    /**
     * Create an instance of {@link LoadPublishedJob }
     * 
     */
    public LoadPublishedJob createLoadPublishedJob() {
        return new LoadPublishedJob();
    }

    /**
     * Create an instance of {@link DeallocateNamedLicensesResponse }
     * 
     */
    public DeallocateNamedLicensesResponse createDeallocateNamedLicensesResponse() {
        return new DeallocateNamedLicensesResponse();
    }

    /**
     * Create an instance of {@link DeallocateNamedLicenses }
     * 
     */
    public DeallocateNamedLicenses createDeallocateNamedLicenses() {
        // This type also has a QName constant at the top of the class. That constant is a string
        // literal, so renaming this class does not change the element name stored there, and
        // changing the literal does not rename the class.
        return new DeallocateNamedLicenses();
    }

    /**
     * Create an instance of {@link GetPageCountInfoResponse }
     * 
     */
    public GetPageCountInfoResponse createGetPageCountInfoResponse() {
        // The QName for this response's element is the literal near the top of the class. It does
        // not follow this class's name if the class is renamed.
        return new GetPageCountInfoResponse();
    }

    /**
     * Create an instance of {@link CheckNodeSavedVersionResponse }
     * 
     */
    public CheckNodeSavedVersionResponse createCheckNodeSavedVersionResponse() {
        return new CheckNodeSavedVersionResponse();
    }

    /**
     * Create an instance of {@link GetBatchDetailedInfo }
     * 
     */
    public GetBatchDetailedInfo createGetBatchDetailedInfo() {
        // The element name for this type is kept in its own QName literal near the top of the
        // class. Its first letter is lowercase, unlike the class name, and the two are not tied
        // together by any code.
        return new GetBatchDetailedInfo();
    }

    /**
     * Create an instance of {@link LoadJobResponse }
     * 
     */
    public LoadJobResponse createLoadJobResponse() {
        // A QName literal near the top of the class also refers to this response's element.
        // Renaming the class leaves that literal unchanged.
        return new LoadJobResponse();
    }

    /**
     * Create an instance of {@link OfflineSessionException }
     * 
     */
    public OfflineSessionException createOfflineSessionException() {
        // The exception-named types here are built the same way as every other type: through a
        // no-argument constructor, with no values passed in. Whatever they are meant to carry has
        // to be set on the object after it is created.
        return new OfflineSessionException();
    }

    /**
     * Create an instance of {@link UnpublishJobResponse }
     * 
     */
    public UnpublishJobResponse createUnpublishJobResponse() {
        return new UnpublishJobResponse();
    }

    /**
     * Create an instance of {@link TestJdbcConnectionPool }
     * 
     */
    public TestJdbcConnectionPool createTestJdbcConnectionPool() {
        return new TestJdbcConnectionPool();
    }

    /**
     * Create an instance of {@link GetClassificationProject }
     * 
     */
    public GetClassificationProject createGetClassificationProject() {
        return new GetClassificationProject();
    }

    /**
     * Create an instance of {@link OpenCmisConnectionResponse }
     * 
     */
    public OpenCmisConnectionResponse createOpenCmisConnectionResponse() {
        return new OpenCmisConnectionResponse();
    }

    /**
     * Create an instance of {@link StartUsingFeature }
     * 
     */
    public StartUsingFeature createStartUsingFeature() {
        return new StartUsingFeature();
    }

    /**
     * Create an instance of {@link TestJdbcConnectionPoolResponse }
     * 
     */
    public TestJdbcConnectionPoolResponse createTestJdbcConnectionPoolResponse() {
        return new TestJdbcConnectionPoolResponse();
    }

    /**
     * Create an instance of {@link GetSessionId }
     * 
     */
    public GetSessionId createGetSessionId() {
        return new GetSessionId();
    }

    /**
     * Create an instance of {@link SaveFieldType }
     * 
     */
    public SaveFieldType createSaveFieldType() {
        return new SaveFieldType();
    }

    /**
     * Create an instance of {@link DeleteJobsResponse }
     * 
     */
    public DeleteJobsResponse createDeleteJobsResponse() {
        return new DeleteJobsResponse();
    }

    /**
     * Create an instance of {@link GetTablesResponse }
     * 
     */
    public GetTablesResponse createGetTablesResponse() {
        return new GetTablesResponse();
    }

    /**
     * Create an instance of {@link UpdateJobInfosForReleaseInstancesMapping }
     * 
     */
    public UpdateJobInfosForReleaseInstancesMapping createUpdateJobInfosForReleaseInstancesMapping() {
        return new UpdateJobInfosForReleaseInstancesMapping();
    }

    /**
     * Create an instance of {@link LockBatch }
     * 
     */
    public LockBatch createLockBatch() {
        return new LockBatch();
    }

    /**
     * Create an instance of {@link PublishJob }
     * 
     */
    public PublishJob createPublishJob() {
        return new PublishJob();
    }

    /**
     * Create an instance of {@link GetQueryColumnLabelsResponse }
     * 
     */
    public GetQueryColumnLabelsResponse createGetQueryColumnLabelsResponse() {
        return new GetQueryColumnLabelsResponse();
    }

    /**
     * Create an instance of {@link EndUserMessageException }
     * 
     */
    public EndUserMessageException createEndUserMessageException() {
        return new EndUserMessageException();
    }

    /**
     * Create an instance of {@link GetAllowedStepsForProcessesResponse }
     * 
     */
    public GetAllowedStepsForProcessesResponse createGetAllowedStepsForProcessesResponse() {
        return new GetAllowedStepsForProcessesResponse();
    }

    /**
     * Create an instance of {@link LoginWithCredentials }
     * 
     */
    public LoginWithCredentials createLoginWithCredentials() {
        return new LoginWithCredentials();
    }

    /**
     * Create an instance of {@link ServerValidateResponse }
     * 
     */
    public ServerValidateResponse createServerValidateResponse() {
        return new ServerValidateResponse();
    }

    /**
     * Create an instance of {@link DirExistsAndIsWritableResponse }
     * 
     */
    public DirExistsAndIsWritableResponse createDirExistsAndIsWritableResponse() {
        return new DirExistsAndIsWritableResponse();
    }

    /**
     * Create an instance of {@link GetEntityVersions }
     * 
     */
    public GetEntityVersions createGetEntityVersions() {
        return new GetEntityVersions();
    }

    /**
     * Create an instance of {@link SaveEntity }
     * 
     */
    public SaveEntity createSaveEntity() {
        return new SaveEntity();
    }

    /**
     * Create an instance of {@link ImportCyvarenBatchesResponse }
     * 
     */
    public ImportCyvarenBatchesResponse createImportCyvarenBatchesResponse() {
        return new ImportCyvarenBatchesResponse();
    }

    /**
     * Create an instance of {@link CancelBatch }
     * 
     */
    public CancelBatch createCancelBatch() {
        return new CancelBatch();
    }

    /**
     * Create an instance of {@link DeleteJobResponse }
     * 
     */
    public DeleteJobResponse createDeleteJobResponse() {
        return new DeleteJobResponse();
    }

    /**
     * Create an instance of {@link GetCmisFolderTreeResponse }
     * 
     */
    public GetCmisFolderTreeResponse createGetCmisFolderTreeResponse() {
        return new GetCmisFolderTreeResponse();
    }

    /**
     * Create an instance of {@link GetServerConfigurationResponse }
     * 
     */
    public GetServerConfigurationResponse createGetServerConfigurationResponse() {
        return new GetServerConfigurationResponse();
    }

    /**
     * Create an instance of {@link LoginClientComponent }
     * 
     */
    public LoginClientComponent createLoginClientComponent() {
        return new LoginClientComponent();
    }

    /**
     * Create an instance of {@link DirExistsAndIsWritable }
     * 
     */
    public DirExistsAndIsWritable createDirExistsAndIsWritable() {
        return new DirExistsAndIsWritable();
    }

    /**
     * Create an instance of {@link GetCmisRepositories }
     * 
     */
    public GetCmisRepositories createGetCmisRepositories() {
        return new GetCmisRepositories();
    }

    /**
     * Create an instance of {@link SplitBatch }
     * 
     */
    public SplitBatch createSplitBatch() {
        return new SplitBatch();
    }

    /**
     * Create an instance of {@link UploadBatch }
     * 
     */
    public UploadBatch createUploadBatch() {
        return new UploadBatch();
    }

    /**
     * Create an instance of {@link GetServerDateResponse }
     * 
     */
    public GetServerDateResponse createGetServerDateResponse() {
        return new GetServerDateResponse();
    }

    /**
     * Create an instance of {@link UpdateReleaseInstancesResponse }
     * 
     */
    public UpdateReleaseInstancesResponse createUpdateReleaseInstancesResponse() {
        return new UpdateReleaseInstancesResponse();
    }

    /**
     * Create an instance of {@link LoadJobsResponse }
     * 
     */
    public LoadJobsResponse createLoadJobsResponse() {
        return new LoadJobsResponse();
    }

    /**
     * Create an instance of {@link NewBatchFromOld }
     * 
     */
    public NewBatchFromOld createNewBatchFromOld() {
        return new NewBatchFromOld();
    }

    /**
     * Create an instance of {@link GetServerConfiguration }
     * 
     */
    public GetServerConfiguration createGetServerConfiguration() {
        return new GetServerConfiguration();
    }

    /**
     * Create an instance of {@link LoginWithSubject }
     * 
     */
    public LoginWithSubject createLoginWithSubject() {
        return new LoginWithSubject();
    }

    /**
     * Create an instance of {@link DeleteScanProfileResponse }
     * 
     */
    public DeleteScanProfileResponse createDeleteScanProfileResponse() {
        return new DeleteScanProfileResponse();
    }

    /**
     * Create an instance of {@link CancelBatchResponse }
     * 
     */
    public CancelBatchResponse createCancelBatchResponse() {
        return new CancelBatchResponse();
    }

    /**
     * Create an instance of {@link DeleteEntitiesResponse }
     * 
     */
    public DeleteEntitiesResponse createDeleteEntitiesResponse() {
        return new DeleteEntitiesResponse();
    }

    /**
     * Create an instance of {@link AbortBatchResponse }
     * 
     */
    public AbortBatchResponse createAbortBatchResponse() {
        return new AbortBatchResponse();
    }

    /**
     * Create an instance of {@link GetScanProfiles }
     * 
     */
    public GetScanProfiles createGetScanProfiles() {
        return new GetScanProfiles();
    }

    /**
     * Create an instance of {@link SaveFieldTypeResponse }
     * 
     */
    public SaveFieldTypeResponse createSaveFieldTypeResponse() {
        return new SaveFieldTypeResponse();
    }

    /**
     * Create an instance of {@link SetPageCountInfoResponse }
     * 
     */
    public SetPageCountInfoResponse createSetPageCountInfoResponse() {
        return new SetPageCountInfoResponse();
    }

    /**
     * Create an instance of {@link GetCmisRepositoryInfoResponse }
     * 
     */
    public GetCmisRepositoryInfoResponse createGetCmisRepositoryInfoResponse() {
        return new GetCmisRepositoryInfoResponse();
    }

    /**
     * Create an instance of {@link ExecuteQueriesResponse }
     * 
     */
    public ExecuteQueriesResponse createExecuteQueriesResponse() {
        return new ExecuteQueriesResponse();
    }

    /**
     * Create an instance of {@link LoadPublishedJobResponse }
     * 
     */
    public LoadPublishedJobResponse createLoadPublishedJobResponse() {
        return new LoadPublishedJobResponse();
    }

    /**
     * Create an instance of {@link SaveEntities }
     * 
     */
    public SaveEntities createSaveEntities() {
        return new SaveEntities();
    }

    /**
     * Create an instance of {@link GetNodeImageHashes }
     * 
     */
    public GetNodeImageHashes createGetNodeImageHashes() {
        return new GetNodeImageHashes();
    }

    /**
     * Create an instance of {@link DeallocateAllNamedLicenses }
     * 
     */
    public DeallocateAllNamedLicenses createDeallocateAllNamedLicenses() {
        return new DeallocateAllNamedLicenses();
    }

    /**
     * Create an instance of {@link GetSamplePagesExistenceResponse }
     * 
     */
    public GetSamplePagesExistenceResponse createGetSamplePagesExistenceResponse() {
        return new GetSamplePagesExistenceResponse();
    }

    /**
     * Create an instance of {@link DeleteJob }
     * 
     */
    public DeleteJob createDeleteJob() {
        return new DeleteJob();
    }

    /**
     * Create an instance of {@link GetCmisDocumentTypesResponse }
     * 
     */
    public GetCmisDocumentTypesResponse createGetCmisDocumentTypesResponse() {
        return new GetCmisDocumentTypesResponse();
    }

    /**
     * Create an instance of {@link UserLoginException }
     * 
     */
    public UserLoginException createUserLoginException() {
        return new UserLoginException();
    }

    /**
     * Create an instance of {@link GetCmisFolderTypesResponse }
     * 
     */
    public GetCmisFolderTypesResponse createGetCmisFolderTypesResponse() {
        return new GetCmisFolderTypesResponse();
    }

    /**
     * Create an instance of {@link PutToClientStore }
     * 
     */
    public PutToClientStore createPutToClientStore() {
        return new PutToClientStore();
    }

    /**
     * Create an instance of {@link ImportCyvarenBatches }
     * 
     */
    public ImportCyvarenBatches createImportCyvarenBatches() {
        return new ImportCyvarenBatches();
    }

    /**
     * Create an instance of {@link RequestEntityEdit }
     * 
     */
    public RequestEntityEdit createRequestEntityEdit() {
        return new RequestEntityEdit();
    }

    /**
     * Create an instance of {@link CreateDistributedTransactionId }
     * 
     */
    public CreateDistributedTransactionId createCreateDistributedTransactionId() {
        return new CreateDistributedTransactionId();
    }

    /**
     * Create an instance of {@link GetGlobalVersion }
     * 
     */
    public GetGlobalVersion createGetGlobalVersion() {
        return new GetGlobalVersion();
    }

    /**
     * Create an instance of {@link UpdateBatchDetailedInfo }
     * 
     */
    public UpdateBatchDetailedInfo createUpdateBatchDetailedInfo() {
        return new UpdateBatchDetailedInfo();
    }

    /**
     * Create an instance of {@link GetAllocatedNamedLicenses }
     * 
     */
    public GetAllocatedNamedLicenses createGetAllocatedNamedLicenses() {
        return new GetAllocatedNamedLicenses();
    }

    /**
     * Create an instance of {@link GetJobInfosForReleaseInstancesMappingResponse }
     * 
     */
    public GetJobInfosForReleaseInstancesMappingResponse createGetJobInfosForReleaseInstancesMappingResponse() {
        return new GetJobInfosForReleaseInstancesMappingResponse();
    }

    /**
     * Create an instance of {@link SaveJob }
     * 
     */
    public SaveJob createSaveJob() {
        return new SaveJob();
    }

    /**
     * Create an instance of {@link DeleteUploadedTemporaryFileResponse }
     * 
     */
    public DeleteUploadedTemporaryFileResponse createDeleteUploadedTemporaryFileResponse() {
        return new DeleteUploadedTemporaryFileResponse();
    }

    /**
     * Create an instance of {@link SaveNodeUploadInfosResponse }
     * 
     */
    public SaveNodeUploadInfosResponse createSaveNodeUploadInfosResponse() {
        return new SaveNodeUploadInfosResponse();
    }

    /**
     * Create an instance of {@link DisconnectUsersResponse }
     * 
     */
    public DisconnectUsersResponse createDisconnectUsersResponse() {
        return new DisconnectUsersResponse();
    }

    /**
     * Create an instance of {@link CreateClientComponentPasswordResponse }
     * 
     */
    public CreateClientComponentPasswordResponse createCreateClientComponentPasswordResponse() {
        return new CreateClientComponentPasswordResponse();
    }

    /**
     * Create an instance of {@link SaveJobResponse }
     * 
     */
    public SaveJobResponse createSaveJobResponse() {
        return new SaveJobResponse();
    }

    /**
     * Create an instance of {@link ScanServerException }
     * 
     */
    public ScanServerException createScanServerException() {
        return new ScanServerException();
    }

    /**
     * Create an instance of {@link GetSchemas }
     * 
     */
    public GetSchemas createGetSchemas() {
        return new GetSchemas();
    }

    /**
     * Create an instance of {@link ExecuteSyncRpcResponse }
     * 
     */
    public ExecuteSyncRpcResponse createExecuteSyncRpcResponse() {
        return new ExecuteSyncRpcResponse();
    }

    /**
     * Create an instance of {@link EndOfflineSessionResponse }
     * 
     */
    public EndOfflineSessionResponse createEndOfflineSessionResponse() {
        return new EndOfflineSessionResponse();
    }

    /**
     * Create an instance of {@link ClientHeartBeat }
     * 
     */
    public ClientHeartBeat createClientHeartBeat() {
        return new ClientHeartBeat();
    }

    /**
     * Create an instance of {@link GetNextBatchToIndex }
     * 
     */
    public GetNextBatchToIndex createGetNextBatchToIndex() {
        return new GetNextBatchToIndex();
    }

    /**
     * Create an instance of {@link UnsetPrivateStatusOfBatchesResponse }
     * 
     */
    public UnsetPrivateStatusOfBatchesResponse createUnsetPrivateStatusOfBatchesResponse() {
        return new UnsetPrivateStatusOfBatchesResponse();
    }

    /**
     * Create an instance of {@link GetJobInfosForReleaseInstancesMapping }
     * 
     */
    public GetJobInfosForReleaseInstancesMapping createGetJobInfosForReleaseInstancesMapping() {
        return new GetJobInfosForReleaseInstancesMapping();
    }

    /**
     * Create an instance of {@link LockBatchResponse }
     * 
     */
    public LockBatchResponse createLockBatchResponse() {
        return new LockBatchResponse();
    }

    /**
     * Create an instance of {@link GetFullyQualifiedTableName }
     * 
     */
    public GetFullyQualifiedTableName createGetFullyQualifiedTableName() {
        return new GetFullyQualifiedTableName();
    }

    /**
     * Create an instance of {@link GetBannedNamedLicensingNamesResponse }
     * 
     */
    public GetBannedNamedLicensingNamesResponse createGetBannedNamedLicensingNamesResponse() {
        return new GetBannedNamedLicensingNamesResponse();
    }

    /**
     * Create an instance of {@link RemoveAllNamesFromBannedResponse }
     * 
     */
    public RemoveAllNamesFromBannedResponse createRemoveAllNamesFromBannedResponse() {
        return new RemoveAllNamesFromBannedResponse();
    }

    /**
     * Create an instance of {@link GetCyvarenBatchesResponse }
     * 
     */
    public GetCyvarenBatchesResponse createGetCyvarenBatchesResponse() {
        return new GetCyvarenBatchesResponse();
    }

    /**
     * Create an instance of {@link UploadSamplePageResponse }
     * 
     */
    public UploadSamplePageResponse createUploadSamplePageResponse() {
        return new UploadSamplePageResponse();
    }

    /**
     * Create an instance of {@link RemoveNamesFromBanned }
     * 
     */
    public RemoveNamesFromBanned createRemoveNamesFromBanned() {
        return new RemoveNamesFromBanned();
    }

    /**
     * Create an instance of {@link GetAnnouncementsForDisplayResponse }
     * 
     */
    public GetAnnouncementsForDisplayResponse createGetAnnouncementsForDisplayResponse() {
        return new GetAnnouncementsForDisplayResponse();
    }

    /**
     * Create an instance of {@link GetCmisFullTypeDefinitionResponse }
     * 
     */
    public GetCmisFullTypeDefinitionResponse createGetCmisFullTypeDefinitionResponse() {
        return new GetCmisFullTypeDefinitionResponse();
    }

    /**
     * Create an instance of {@link DeleteEntities }
     * 
     */
    public DeleteEntities createDeleteEntities() {
        return new DeleteEntities();
    }

    /**
     * Create an instance of {@link GetBatchResponse }
     * 
     */
    public GetBatchResponse createGetBatchResponse() {
        return new GetBatchResponse();
    }

    /**
     * Create an instance of {@link DisconnectUsers }
     * 
     */
    public DisconnectUsers createDisconnectUsers() {
        return new DisconnectUsers();
    }

    /**
     * Create an instance of {@link SaveAnnouncement }
     * 
     */
    public SaveAnnouncement createSaveAnnouncement() {
        return new SaveAnnouncement();
    }

    /**
     * Create an instance of {@link OfflineSessionIsValidResponse }
     * 
     */
    public OfflineSessionIsValidResponse createOfflineSessionIsValidResponse() {
        return new OfflineSessionIsValidResponse();
    }

    /**
     * Create an instance of {@link GetFromClientStoreResponse }
     * 
     */
    public GetFromClientStoreResponse createGetFromClientStoreResponse() {
        return new GetFromClientStoreResponse();
    }

    /**
     * Create an instance of {@link GetTablesForSchema }
     * 
     */
    public GetTablesForSchema createGetTablesForSchema() {
        return new GetTablesForSchema();
    }

    /**
     * Create an instance of {@link GenerateDbIdResponse }
     * 
     */
    public GenerateDbIdResponse createGenerateDbIdResponse() {
        return new GenerateDbIdResponse();
    }

    /**
     * Create an instance of {@link GetAnnouncementsForDisplay }
     * 
     */
    public GetAnnouncementsForDisplay createGetAnnouncementsForDisplay() {
        return new GetAnnouncementsForDisplay();
    }

    /**
     * Create an instance of {@link GetServerDate }
     * 
     */
    public GetServerDate createGetServerDate() {
        return new GetServerDate();
    }

    /**
     * Create an instance of {@link LoadJob }
     * 
     */
    public LoadJob createLoadJob() {
        return new LoadJob();
    }

    /**
     * Create an instance of {@link ImportJobsNamesFromUuidsResponse }
     * 
     */
    public ImportJobsNamesFromUuidsResponse createImportJobsNamesFromUuidsResponse() {
        return new ImportJobsNamesFromUuidsResponse();
    }

    /**
     * Create an instance of {@link LoadAllSetupData }
     * 
     */
    public LoadAllSetupData createLoadAllSetupData() {
        return new LoadAllSetupData();
    }

    /**
     * Create an instance of {@link ReLockBatch }
     * 
     */
    public ReLockBatch createReLockBatch() {
        return new ReLockBatch();
    }

    /**
     * Create an instance of {@link GetTablesForSchemaResponse }
     * 
     */
    public GetTablesForSchemaResponse createGetTablesForSchemaResponse() {
        return new GetTablesForSchemaResponse();
    }

    /**
     * Create an instance of {@link ResumeDataTransaction }
     * 
     */
    public ResumeDataTransaction createResumeDataTransaction() {
        return new ResumeDataTransaction();
    }

    /**
     * Create an instance of {@link CreateDummyException }
     * 
     */
    public CreateDummyException createCreateDummyException() {
        return new CreateDummyException();
    }

    /**
     * Create an instance of {@link DeleteBatchesResponse }
     * 
     */
    public DeleteBatchesResponse createDeleteBatchesResponse() {
        return new DeleteBatchesResponse();
    }

    /**
     * Create an instance of {@link StartUsingFeatureResponse }
     * 
     */
    public StartUsingFeatureResponse createStartUsingFeatureResponse() {
        return new StartUsingFeatureResponse();
    }

    /**
     * Create an instance of {@link GetAuthDataResponse }
     * 
     */
    public GetAuthDataResponse createGetAuthDataResponse() {
        return new GetAuthDataResponse();
    }

    /**
     * Create an instance of {@link ResumeDataTransactionResponse }
     * 
     */
    public ResumeDataTransactionResponse createResumeDataTransactionResponse() {
        return new ResumeDataTransactionResponse();
    }

    /**
     * Create an instance of {@link GetTableDefFromQualifiedTableName }
     * 
     */
    public GetTableDefFromQualifiedTableName createGetTableDefFromQualifiedTableName() {
        return new GetTableDefFromQualifiedTableName();
    }

    /**
     * Create an instance of {@link PerformOCR }
     * 
     */
    public PerformOCR createPerformOCR() {
        // The arg3 QName at the top of the class is named after this type, but it is an
        // unqualified name. It stays the same whatever this class is called.
        return new PerformOCR();
    }

    /**
     * Create an instance of {@link SaveNodeUploadInfos }
     * 
     */
    public SaveNodeUploadInfos createSaveNodeUploadInfos() {
        return new SaveNodeUploadInfos();
    }

    /**
     * Create an instance of {@link DeleteUploadedTemporaryFile }
     * 
     */
    public DeleteUploadedTemporaryFile createDeleteUploadedTemporaryFile() {
        return new DeleteUploadedTemporaryFile();
    }

    /**
     * Create an instance of {@link LocateZoneInImageResponse }
     * 
     */
    public LocateZoneInImageResponse createLocateZoneInImageResponse() {
        return new LocateZoneInImageResponse();
    }

    /**
     * Create an instance of {@link GetAllUserSessionInfos }
     * 
     */
    public GetAllUserSessionInfos createGetAllUserSessionInfos() {
        return new GetAllUserSessionInfos();
    }

    /**
     * Create an instance of {@link LoadAllSetupDataResponse }
     * 
     */
    public LoadAllSetupDataResponse createLoadAllSetupDataResponse() {
        return new LoadAllSetupDataResponse();
    }

    /**
     * Create an instance of {@link UnlockBatchesResponse }
     * 
     */
    public UnlockBatchesResponse createUnlockBatchesResponse() {
        return new UnlockBatchesResponse();
    }

    /**
     * Create an instance of {@link ResumeOfflineSessionResponse }
     * 
     */
    public ResumeOfflineSessionResponse createResumeOfflineSessionResponse() {
        return new ResumeOfflineSessionResponse();
    }

    /**
     * Create an instance of {@link SplitBatchResponse }
     * 
     */
    public SplitBatchResponse createSplitBatchResponse() {
        return new SplitBatchResponse();
    }

    /**
     * Create an instance of {@link GetGroupsResponse }
     * 
     */
    public GetGroupsResponse createGetGroupsResponse() {
        return new GetGroupsResponse();
    }

    /**
     * Create an instance of {@link GetTrxImageHashesResponse }
     * 
     */
    public GetTrxImageHashesResponse createGetTrxImageHashesResponse() {
        return new GetTrxImageHashesResponse();
    }

    /**
     * Create an instance of {@link GetBannedNamedLicensingNames }
     * 
     */
    public GetBannedNamedLicensingNames createGetBannedNamedLicensingNames() {
        return new GetBannedNamedLicensingNames();
    }

    /**
     * Create an instance of {@link DeallocateAllNamedLicensesResponse }
     * 
     */
    public DeallocateAllNamedLicensesResponse createDeallocateAllNamedLicensesResponse() {
        return new DeallocateAllNamedLicensesResponse();
    }

    /**
     * Create an instance of {@link EndEntityEditResponse }
     * 
     */
    public EndEntityEditResponse createEndEntityEditResponse() {
        return new EndEntityEditResponse();
    }

    /**
     * Create an instance of {@link CreateClientComponentPassword }
     * 
     */
    public CreateClientComponentPassword createCreateClientComponentPassword() {
        return new CreateClientComponentPassword();
    }

    /**
     * Create an instance of {@link GetAllowedStepsForProcesses }
     * 
     */
    public GetAllowedStepsForProcesses createGetAllowedStepsForProcesses() {
        return new GetAllowedStepsForProcesses();
    }

    /**
     * Create an instance of {@link CreateDummyExceptionResponse }
     * 
     */
    public CreateDummyExceptionResponse createCreateDummyExceptionResponse() {
        return new CreateDummyExceptionResponse();
    }

    /**
     * Create an instance of {@link NewBatch }
     * 
     */
    public NewBatch createNewBatch() {
        return new NewBatch();
    }

    /**
     * Create an instance of {@link GetEntityVersionsResponse }
     * 
     */
    public GetEntityVersionsResponse createGetEntityVersionsResponse() {
        return new GetEntityVersionsResponse();
    }

    /**
     * Create an instance of {@link Logout }
     * 
     */
    public Logout createLogout() {
        return new Logout();
    }

    /**
     * Create an instance of {@link GetColumnsResponse }
     * 
     */
    public GetColumnsResponse createGetColumnsResponse() {
        return new GetColumnsResponse();
    }

    /**
     * Create an instance of {@link GetLicenseResponse }
     * 
     */
    public GetLicenseResponse createGetLicenseResponse() {
        return new GetLicenseResponse();
    }

    /**
     * Create an instance of {@link DisconnectSessionsResponse }
     * 
     */
    public DisconnectSessionsResponse createDisconnectSessionsResponse() {
        return new DisconnectSessionsResponse();
    }

    /**
     * Create an instance of {@link DeleteEntity }
     * 
     */
    public DeleteEntity createDeleteEntity() {
        return new DeleteEntity();
    }

    /**
     * Create an instance of {@link RpcException }
     * 
     */
    public RpcException createRpcException() {
        return new RpcException();
    }

    /**
     * Create an instance of {@link CreateDistributedTransactionIdResponse }
     * 
     */
    public CreateDistributedTransactionIdResponse createCreateDistributedTransactionIdResponse() {
        return new CreateDistributedTransactionIdResponse();
    }

    /**
     * Create an instance of {@link ReLockBatchResponse }
     * 
     */
    public ReLockBatchResponse createReLockBatchResponse() {
        return new ReLockBatchResponse();
    }

    /**
     * Create an instance of {@link LoadEntitiesResponse }
     * 
     */
    public LoadEntitiesResponse createLoadEntitiesResponse() {
        return new LoadEntitiesResponse();
    }

    /**
     * Create an instance of {@link RenameJobResponse }
     * 
     */
    public RenameJobResponse createRenameJobResponse() {
        return new RenameJobResponse();
    }

    /**
     * Create an instance of {@link AbortBatch }
     * 
     */
    public AbortBatch createAbortBatch() {
        return new AbortBatch();
    }

    /**
     * Create an instance of {@link LoginWithSubjectResponse }
     * 
     */
    public LoginWithSubjectResponse createLoginWithSubjectResponse() {
        return new LoginWithSubjectResponse();
    }

    /**
     * Create an instance of {@link LoginClientComponentResponse }
     * 
     */
    public LoginClientComponentResponse createLoginClientComponentResponse() {
        return new LoginClientComponentResponse();
    }

    /**
     * Create an instance of {@link GetCmisRepositoryInfo }
     * 
     */
    public GetCmisRepositoryInfo createGetCmisRepositoryInfo() {
        return new GetCmisRepositoryInfo();
    }

    /**
     * Create an instance of {@link GetTableDefFromQualifiedTableNameResponse }
     * 
     */
    public GetTableDefFromQualifiedTableNameResponse createGetTableDefFromQualifiedTableNameResponse() {
        return new GetTableDefFromQualifiedTableNameResponse();
    }

    /**
     * Create an instance of {@link GetVolumeBucketInfos }
     * 
     */
    public GetVolumeBucketInfos createGetVolumeBucketInfos() {
        return new GetVolumeBucketInfos();
    }

    /**
     * Create an instance of {@link GetPageCountInfo }
     * 
     */
    public GetPageCountInfo createGetPageCountInfo() {
        return new GetPageCountInfo();
    }

    /**
     * Create an instance of {@link GenerateDbId }
     * 
     */
    public GenerateDbId createGenerateDbId() {
        return new GenerateDbId();
    }

    /**
     * Create an instance of {@link RecognizeBarcodes }
     * 
     */
    public RecognizeBarcodes createRecognizeBarcodes() {
        return new RecognizeBarcodes();
    }

    /**
     * Create an instance of {@link GetVolumeBucketInfosResponse }
     * 
     */
    public GetVolumeBucketInfosResponse createGetVolumeBucketInfosResponse() {
        return new GetVolumeBucketInfosResponse();
    }

    /**
     * Create an instance of {@link GetSamplePagesHash }
     * 
     */
    public GetSamplePagesHash createGetSamplePagesHash() {
        return new GetSamplePagesHash();
    }

    /**
     * Create an instance of {@link ExecuteSyncRpc }
     * 
     */
    public ExecuteSyncRpc createExecuteSyncRpc() {
        return new ExecuteSyncRpc();
    }

    /**
     * Create an instance of {@link GetAllUserSessionInfosResponse }
     * 
     */
    public GetAllUserSessionInfosResponse createGetAllUserSessionInfosResponse() {
        return new GetAllUserSessionInfosResponse();
    }

    /**
     * Create an instance of {@link UnsetPrivateStatusOfBatches }
     * 
     */
    public UnsetPrivateStatusOfBatches createUnsetPrivateStatusOfBatches() {
        return new UnsetPrivateStatusOfBatches();
    }

    /**
     * Create an instance of {@link GetQueryColumnLabels }
     * 
     */
    public GetQueryColumnLabels createGetQueryColumnLabels() {
        return new GetQueryColumnLabels();
    }

    /**
     * Create an instance of {@link UpdateBatchesResponse }
     * 
     */
    public UpdateBatchesResponse createUpdateBatchesResponse() {
        return new UpdateBatchesResponse();
    }

    /**
     * Create an instance of {@link UpdateBatchDetailedInfoResponse }
     * 
     */
    public UpdateBatchDetailedInfoResponse createUpdateBatchDetailedInfoResponse() {
        return new UpdateBatchDetailedInfoResponse();
    }

    /**
     * Create an instance of {@link NewBatchFromOldResponse }
     * 
     */
    public NewBatchFromOldResponse createNewBatchFromOldResponse() {
        return new NewBatchFromOldResponse();
    }

    /**
     * Create an instance of {@link ResumeOfflineSession }
     * 
     */
    public ResumeOfflineSession createResumeOfflineSession() {
        return new ResumeOfflineSession();
    }

    /**
     * Create an instance of {@link ImportJobs }
     * 
     */
    public ImportJobs createImportJobs() {
        return new ImportJobs();
    }

    /**
     * Create an instance of {@link CheckNodeSavedVersion }
     * 
     */
    public CheckNodeSavedVersion createCheckNodeSavedVersion() {
        return new CheckNodeSavedVersion();
    }

    /**
     * Create an instance of {@link GetLoggedUserResponse }
     * 
     */
    public GetLoggedUserResponse createGetLoggedUserResponse() {
        return new GetLoggedUserResponse();
    }

    /**
     * Create an instance of {@link PutToClientStoreResponse }
     * 
     */
    public PutToClientStoreResponse createPutToClientStoreResponse() {
        return new PutToClientStoreResponse();
    }

    /**
     * Create an instance of {@link DeleteBatches }
     * 
     */
    public DeleteBatches createDeleteBatches() {
        return new DeleteBatches();
    }

    /**
     * Create an instance of {@link GetJobsResponse }
     * 
     */
    public GetJobsResponse createGetJobsResponse() {
        return new GetJobsResponse();
    }

}
