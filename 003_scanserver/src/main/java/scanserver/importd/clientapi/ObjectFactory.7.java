package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _AbortBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatch");
    private final static QName _DisconnectSessionsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectSessionsResponse");
    private final static QName _DeleteEntity_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntity");
    /**
     * Unlike its neighbours, this local part starts with an upper-case letter. It must stay that
     * way in both the constant and the annotation. Changing the case in only one of them breaks
     * the match, and changing it in both changes the element name on the wire.
     */
    private final static QName _RpcException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "RpcException");
    /**
     * Its factory method below is named createCreateDistributedTransactionIdResponse, because the
     * "create" prefix is put in front of a type name that already begins with "Create".
     */
    private final static QName _CreateDistributedTransactionIdResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDistributedTransactionIdResponse");
    private final static QName _Logout_QNAME = new QName("http://miriria.com/scanserver/clientapi", "logout");
    private final static QName _GetColumnsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getColumnsResponse");
    private final static QName _GetLicenseResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getLicenseResponse");
    /**
     * Same doubled prefix as above: the factory method is createCreateDummyExceptionResponse,
     * while the element name stays as written here.
     */
    private final static QName _CreateDummyExceptionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDummyExceptionResponse");
    private final static QName _NewBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatch");
    private final static QName _GetEntityVersionsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getEntityVersionsResponse");
    /**
     * Same doubled prefix: the factory method is createCreateClientComponentPassword.
     */
    private final static QName _CreateClientComponentPassword_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createClientComponentPassword");
    private final static QName _GetAllowedStepsForProcesses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllowedStepsForProcesses");
    private final static QName _GetBannedNamedLicensingNames_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBannedNamedLicensingNames");
    private final static QName _DeallocateAllNamedLicensesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateAllNamedLicensesResponse");
    private final static QName _EndEntityEditResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endEntityEditResponse");
    private final static QName _GetGroupsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGroupsResponse");
    private final static QName _GetTrxImageHashesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTrxImageHashesResponse");
    private final static QName _UploadSamplePage_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadSamplePage");
    private final static QName _DeleteBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatches");
    private final static QName _GetJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobsResponse");
    private final static QName _CheckNodeSavedVersion_QNAME = new QName("http://miriria.com/scanserver/clientapi", "checkNodeSavedVersion");
    private final static QName _GetLoggedUserResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getLoggedUserResponse");
    private final static QName _PutToClientStoreResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "putToClientStoreResponse");
    private final static QName _NewBatchFromOldResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatchFromOldResponse");
    private final static QName _ResumeOfflineSession_QNAME = new QName("http://miriria.com/scanserver/clientapi", "resumeOfflineSession");
    private final static QName _ImportJobs_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobs");
    private final static QName _ExecuteSyncRpc_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeSyncRpc");
    private final static QName _GetAllUserSessionInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllUserSessionInfosResponse");
    private final static QName _UnsetPrivateStatusOfBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unsetPrivateStatusOfBatches");
    private final static QName _GetQueryColumnLabels_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getQueryColumnLabels");
    private final static QName _UpdateBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateBatchesResponse");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AbortBatch }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "abortBatch")
    public JAXBElement<AbortBatch> createAbortBatch(AbortBatch value) {
        // The null third argument is the scope and marks this as a global element rather than one
        // local to an enclosing class. A null value gives a wrapper whose isNil() is true. The
        // declared type is passed explicitly, so if a subclass of AbortBatch is wrapped, the
        // marshaller records the runtime type with xsi:type instead of dropping the extra fields.
        return new JAXBElement<AbortBatch>(_AbortBatch_QNAME, AbortBatch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DisconnectSessionsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectSessionsResponse")
    public JAXBElement<DisconnectSessionsResponse> createDisconnectSessionsResponse(DisconnectSessionsResponse value) {
        // The value is wrapped as given, so later changes to the same object before marshalling
        // show up in the output. The element name comes only from the shared constant, not from
        // the object.
        return new JAXBElement<DisconnectSessionsResponse>(_DisconnectSessionsResponse_QNAME, DisconnectSessionsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteEntity }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteEntity")
    public JAXBElement<DeleteEntity> createDeleteEntity(DeleteEntity value) {
        return new JAXBElement<DeleteEntity>(_DeleteEntity_QNAME, DeleteEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RpcException }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "RpcException")
    public JAXBElement<RpcException> createRpcException(RpcException value) {
        // Wraps the object mapped to the RpcException element. The upper-case element name comes
        // from the constant declared for it and must agree with the name attribute in the
        // annotation above.
        return new JAXBElement<RpcException>(_RpcException_QNAME, RpcException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateDistributedTransactionIdResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createDistributedTransactionIdResponse")
    public JAXBElement<CreateDistributedTransactionIdResponse> createCreateDistributedTransactionIdResponse(CreateDistributedTransactionIdResponse value) {
        // Method name and element name differ on purpose. The method carries the extra "create"
        // prefix, while the QName and annotation keep the element name
        // createDistributedTransactionIdResponse.
        return new JAXBElement<CreateDistributedTransactionIdResponse>(_CreateDistributedTransactionIdResponse_QNAME, CreateDistributedTransactionIdResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Logout }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "logout")
    public JAXBElement<Logout> createLogout(Logout value) {
        return new JAXBElement<Logout>(_Logout_QNAME, Logout.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetColumnsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getColumnsResponse")
    public JAXBElement<GetColumnsResponse> createGetColumnsResponse(GetColumnsResponse value) {
        return new JAXBElement<GetColumnsResponse>(_GetColumnsResponse_QNAME, GetColumnsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetLicenseResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLicenseResponse")
    public JAXBElement<GetLicenseResponse> createGetLicenseResponse(GetLicenseResponse value) {
        return new JAXBElement<GetLicenseResponse>(_GetLicenseResponse_QNAME, GetLicenseResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateDummyExceptionResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createDummyExceptionResponse")
    public JAXBElement<CreateDummyExceptionResponse> createCreateDummyExceptionResponse(CreateDummyExceptionResponse value) {
        // Same doubled prefix as the other Create types. Only the annotation and the QName decide
        // the element name; the method name does not.
        return new JAXBElement<CreateDummyExceptionResponse>(_CreateDummyExceptionResponse_QNAME, CreateDummyExceptionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NewBatch }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "newBatch")
    public JAXBElement<NewBatch> createNewBatch(NewBatch value) {
        return new JAXBElement<NewBatch>(_NewBatch_QNAME, NewBatch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetEntityVersionsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getEntityVersionsResponse")
    public JAXBElement<GetEntityVersionsResponse> createGetEntityVersionsResponse(GetEntityVersionsResponse value) {
        return new JAXBElement<GetEntityVersionsResponse>(_GetEntityVersionsResponse_QNAME, GetEntityVersionsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateClientComponentPassword }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createClientComponentPassword")
    public JAXBElement<CreateClientComponentPassword> createCreateClientComponentPassword(CreateClientComponentPassword value) {
        // Here the request element is createClientComponentPassword, and the factory method adds
        // its own prefix in front of it.
        return new JAXBElement<CreateClientComponentPassword>(_CreateClientComponentPassword_QNAME, CreateClientComponentPassword.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAllowedStepsForProcesses }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllowedStepsForProcesses")
    public JAXBElement<GetAllowedStepsForProcesses> createGetAllowedStepsForProcesses(GetAllowedStepsForProcesses value) {
        // The scope is null here as in every other method, so each element in this registry is
        // global and can be the root of a document.
        return new JAXBElement<GetAllowedStepsForProcesses>(_GetAllowedStepsForProcesses_QNAME, GetAllowedStepsForProcesses.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetBannedNamedLicensingNames }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBannedNamedLicensingNames")
    public JAXBElement<GetBannedNamedLicensingNames> createGetBannedNamedLicensingNames(GetBannedNamedLicensingNames value) {
        return new JAXBElement<GetBannedNamedLicensingNames>(_GetBannedNamedLicensingNames_QNAME, GetBannedNamedLicensingNames.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeallocateAllNamedLicensesResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deallocateAllNamedLicensesResponse")
    public JAXBElement<DeallocateAllNamedLicensesResponse> createDeallocateAllNamedLicensesResponse(DeallocateAllNamedLicensesResponse value) {
        return new JAXBElement<DeallocateAllNamedLicensesResponse>(_DeallocateAllNamedLicensesResponse_QNAME, DeallocateAllNamedLicensesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndEntityEditResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endEntityEditResponse")
    public JAXBElement<EndEntityEditResponse> createEndEntityEditResponse(EndEntityEditResponse value) {
        return new JAXBElement<EndEntityEditResponse>(_EndEntityEditResponse_QNAME, EndEntityEditResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGroupsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGroupsResponse")
    public JAXBElement<GetGroupsResponse> createGetGroupsResponse(GetGroupsResponse value) {
        return new JAXBElement<GetGroupsResponse>(_GetGroupsResponse_QNAME, GetGroupsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTrxImageHashesResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTrxImageHashesResponse")
    public JAXBElement<GetTrxImageHashesResponse> createGetTrxImageHashesResponse(GetTrxImageHashesResponse value) {
        return new JAXBElement<GetTrxImageHashesResponse>(_GetTrxImageHashesResponse_QNAME, GetTrxImageHashesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UploadSamplePage }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "uploadSamplePage")
    public JAXBElement<UploadSamplePage> createUploadSamplePage(UploadSamplePage value) {
        return new JAXBElement<UploadSamplePage>(_UploadSamplePage_QNAME, UploadSamplePage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteBatches }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteBatches")
    public JAXBElement<DeleteBatches> createDeleteBatches(DeleteBatches value) {
        // The declared type passed here must be the same class as the generic parameter. Passing
        // another class would make the declared type disagree with what the annotation registers
        // for deleteBatches.
        return new JAXBElement<DeleteBatches>(_DeleteBatches_QNAME, DeleteBatches.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetJobsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobsResponse")
    public JAXBElement<GetJobsResponse> createGetJobsResponse(GetJobsResponse value) {
        return new JAXBElement<GetJobsResponse>(_GetJobsResponse_QNAME, GetJobsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CheckNodeSavedVersion }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "checkNodeSavedVersion")
    public JAXBElement<CheckNodeSavedVersion> createCheckNodeSavedVersion(CheckNodeSavedVersion value) {
        return new JAXBElement<CheckNodeSavedVersion>(_CheckNodeSavedVersion_QNAME, CheckNodeSavedVersion.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetLoggedUserResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLoggedUserResponse")
    public JAXBElement<GetLoggedUserResponse> createGetLoggedUserResponse(GetLoggedUserResponse value) {
        return new JAXBElement<GetLoggedUserResponse>(_GetLoggedUserResponse_QNAME, GetLoggedUserResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PutToClientStoreResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "putToClientStoreResponse")
    public JAXBElement<PutToClientStoreResponse> createPutToClientStoreResponse(PutToClientStoreResponse value) {
        return new JAXBElement<PutToClientStoreResponse>(_PutToClientStoreResponse_QNAME, PutToClientStoreResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NewBatchFromOldResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "newBatchFromOldResponse")
    public JAXBElement<NewBatchFromOldResponse> createNewBatchFromOldResponse(NewBatchFromOldResponse value) {
        return new JAXBElement<NewBatchFromOldResponse>(_NewBatchFromOldResponse_QNAME, NewBatchFromOldResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ResumeOfflineSession }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "resumeOfflineSession")
    public JAXBElement<ResumeOfflineSession> createResumeOfflineSession(ResumeOfflineSession value) {
        return new JAXBElement<ResumeOfflineSession>(_ResumeOfflineSession_QNAME, ResumeOfflineSession.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportJobs }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobs")
    public JAXBElement<ImportJobs> createImportJobs(ImportJobs value) {
        return new JAXBElement<ImportJobs>(_ImportJobs_QNAME, ImportJobs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExecuteSyncRpc }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeSyncRpc")
    public JAXBElement<ExecuteSyncRpc> createExecuteSyncRpc(ExecuteSyncRpc value) {
        // The constant, the annotation and the class literal together tie executeSyncRpc to
        // ExecuteSyncRpc. Changing any one of them alone breaks the round trip between marshalling
        // and unmarshalling.
        return new JAXBElement<ExecuteSyncRpc>(_ExecuteSyncRpc_QNAME, ExecuteSyncRpc.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAllUserSessionInfosResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllUserSessionInfosResponse")
    public JAXBElement<GetAllUserSessionInfosResponse> createGetAllUserSessionInfosResponse(GetAllUserSessionInfosResponse value) {
        return new JAXBElement<GetAllUserSessionInfosResponse>(_GetAllUserSessionInfosResponse_QNAME, GetAllUserSessionInfosResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UnsetPrivateStatusOfBatches }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unsetPrivateStatusOfBatches")
    public JAXBElement<UnsetPrivateStatusOfBatches> createUnsetPrivateStatusOfBatches(UnsetPrivateStatusOfBatches value) {
        return new JAXBElement<UnsetPrivateStatusOfBatches>(_UnsetPrivateStatusOfBatches_QNAME, UnsetPrivateStatusOfBatches.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetQueryColumnLabels }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getQueryColumnLabels")
    public JAXBElement<GetQueryColumnLabels> createGetQueryColumnLabels(GetQueryColumnLabels value) {
        return new JAXBElement<GetQueryColumnLabels>(_GetQueryColumnLabels_QNAME, GetQueryColumnLabels.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateBatchesResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatchesResponse")
    public JAXBElement<UpdateBatchesResponse> createUpdateBatchesResponse(UpdateBatchesResponse value) {
        return new JAXBElement<UpdateBatchesResponse>(_UpdateBatchesResponse_QNAME, UpdateBatchesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateBatchDetailedInfoResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatchDetailedInfoResponse")
    public JAXBElement<UpdateBatchDetailedInfoResponse> createUpdateBatchDetailedInfoResponse(UpdateBatchDetailedInfoResponse value) {
        // Follows the same rule as the methods above: the constant it uses must carry the
        // namespace and local part written in the annotation, here
        // updateBatchDetailedInfoResponse.
        return new JAXBElement<UpdateBatchDetailedInfoResponse>(_UpdateBatchDetailedInfoResponse_QNAME, UpdateBatchDetailedInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GenerateDbId }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "generateDbId")
    public JAXBElement<GenerateDbId> createGenerateDbId(GenerateDbId value) {
        // The constant it uses must name generateDbId in the same namespace as the annotation,
        // keeping the lower-case first letter.
        return new JAXBElement<GenerateDbId>(_GenerateDbId_QNAME, GenerateDbId.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RecognizeBarcodes }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "recognizeBarcodes")
    public JAXBElement<RecognizeBarcodes> createRecognizeBarcodes(RecognizeBarcodes value) {
        return new JAXBElement<RecognizeBarcodes>(_RecognizeBarcodes_QNAME, RecognizeBarcodes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumeBucketInfosResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getVolumeBucketInfosResponse")
    public JAXBElement<GetVolumeBucketInfosResponse> createGetVolumeBucketInfosResponse(GetVolumeBucketInfosResponse value) {
        return new JAXBElement<GetVolumeBucketInfosResponse>(_GetVolumeBucketInfosResponse_QNAME, GetVolumeBucketInfosResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePagesHash }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesHash")
    public JAXBElement<GetSamplePagesHash> createGetSamplePagesHash(GetSamplePagesHash value) {
        return new JAXBElement<GetSamplePagesHash>(_GetSamplePagesHash_QNAME, GetSamplePagesHash.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetPageCountInfo }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getPageCountInfo")
    public JAXBElement<GetPageCountInfo> createGetPageCountInfo(GetPageCountInfo value) {
        return new JAXBElement<GetPageCountInfo>(_GetPageCountInfo_QNAME, GetPageCountInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTableDefFromQualifiedTableNameResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTableDefFromQualifiedTableNameResponse")
    public JAXBElement<GetTableDefFromQualifiedTableNameResponse> createGetTableDefFromQualifiedTableNameResponse(GetTableDefFromQualifiedTableNameResponse value) {
        return new JAXBElement<GetTableDefFromQualifiedTableNameResponse>(_GetTableDefFromQualifiedTableNameResponse_QNAME, GetTableDefFromQualifiedTableNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumeBucketInfos }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getVolumeBucketInfos")
    public JAXBElement<GetVolumeBucketInfos> createGetVolumeBucketInfos(GetVolumeBucketInfos value) {
        return new JAXBElement<GetVolumeBucketInfos>(_GetVolumeBucketInfos_QNAME, GetVolumeBucketInfos.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DisconnectUsers }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectUsers")
    public JAXBElement<DisconnectUsers> createDisconnectUsers(DisconnectUsers value) {
        // The constant it uses must name disconnectUsers in the annotation's namespace, and the
        // class literal must stay DisconnectUsers.
        return new JAXBElement<DisconnectUsers>(_DisconnectUsers_QNAME, DisconnectUsers.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SaveAnnouncement }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveAnnouncement")
    public JAXBElement<SaveAnnouncement> createSaveAnnouncement(SaveAnnouncement value) {
        return new JAXBElement<SaveAnnouncement>(_SaveAnnouncement_QNAME, SaveAnnouncement.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OfflineSessionIsValidResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "offlineSessionIsValidResponse")
    public JAXBElement<OfflineSessionIsValidResponse> createOfflineSessionIsValidResponse(OfflineSessionIsValidResponse value) {
        return new JAXBElement<OfflineSessionIsValidResponse>(_OfflineSessionIsValidResponse_QNAME, OfflineSessionIsValidResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFullTypeDefinitionResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFullTypeDefinitionResponse")
    public JAXBElement<GetCmisFullTypeDefinitionResponse> createGetCmisFullTypeDefinitionResponse(GetCmisFullTypeDefinitionResponse value) {
        return new JAXBElement<GetCmisFullTypeDefinitionResponse>(_GetCmisFullTypeDefinitionResponse_QNAME, GetCmisFullTypeDefinitionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteEntities }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteEntities")
    public JAXBElement<DeleteEntities> createDeleteEntities(DeleteEntities value) {
        return new JAXBElement<DeleteEntities>(_DeleteEntities_QNAME, DeleteEntities.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetBatchResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBatchResponse")
    public JAXBElement<GetBatchResponse> createGetBatchResponse(GetBatchResponse value) {
        // Last entry in the registry. A new element goes in as a constant plus an annotated method
        // like this one, with matching namespace, local part and class.
        return new JAXBElement<GetBatchResponse>(_GetBatchResponse_QNAME, GetBatchResponse.class, null, value);
    }

}
