package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Holds the QName constants and the factory methods that wrap the client API's request
 * and response types in JAXBElement instances.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _DeleteEntitiesResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteEntitiesResponse");
    private final static QName _GetServerConfiguration_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getServerConfiguration");
    private final static QName _LoginWithSubject_QNAME = new QName("http://vendor.example/scanserver/clientapi", "loginWithSubject");
    private final static QName _DeleteScanProfileResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteScanProfileResponse");
    private final static QName _LoadJobsResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "loadJobsResponse");
    private final static QName _NewBatchFromOld_QNAME = new QName("http://vendor.example/scanserver/clientapi", "newBatchFromOld");
    private final static QName _UpdateReleaseInstancesResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "updateReleaseInstancesResponse");
    private final static QName _UploadBatch_QNAME = new QName("http://vendor.example/scanserver/clientapi", "uploadBatch");
    private final static QName _GetServerDateResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getServerDateResponse");
    private final static QName _PublishJobResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "publishJobResponse");
    private final static QName _LoadPublishedJob_QNAME = new QName("http://vendor.example/scanserver/clientapi", "loadPublishedJob");
    private final static QName _DeallocateNamedLicensesResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deallocateNamedLicensesResponse");
    private final static QName _StopUsingFeatureResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "stopUsingFeatureResponse");
    private final static QName _UnlockBatches_QNAME = new QName("http://vendor.example/scanserver/clientapi", "unlockBatches");
    private final static QName _DeleteOfflineSessionsResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteOfflineSessionsResponse");
    private final static QName _ServerValidate_QNAME = new QName("http://vendor.example/scanserver/clientapi", "serverValidate");
    private final static QName _ExecuteQueries_QNAME = new QName("http://vendor.example/scanserver/clientapi", "executeQueries");
    private final static QName _GetGlobalClientConfiguration_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getGlobalClientConfiguration");
    private final static QName _DeleteBatchResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteBatchResponse");
    private final static QName _TestJdbcConnection_QNAME = new QName("http://vendor.example/scanserver/clientapi", "testJdbcConnection");
    private final static QName _GetRegisteredReleaseInstances_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getRegisteredReleaseInstances");
    private final static QName _NewBatchResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "newBatchResponse");
    private final static QName _EndEntityEdit_QNAME = new QName("http://vendor.example/scanserver/clientapi", "endEntityEdit");
    private final static QName _GetGlobalClientConfigurationResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getGlobalClientConfigurationResponse");
    private final static QName _GetProcedureArguments_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getProcedureArguments");
    private final static QName _StartOfflineSession_QNAME = new QName("http://vendor.example/scanserver/clientapi", "startOfflineSession");
    private final static QName _AbortBatchUploadResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "abortBatchUploadResponse");
    private final static QName _GetSessionId_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getSessionId");
    private final static QName _SaveFieldType_QNAME = new QName("http://vendor.example/scanserver/clientapi", "saveFieldType");
    private final static QName _DeleteJobsResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteJobsResponse");
    private final static QName _GetTablesResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getTablesResponse");
    private final static QName _UpdateJobInfosForReleaseInstancesMapping_QNAME = new QName("http://vendor.example/scanserver/clientapi", "updateJobInfosForReleaseInstancesMapping");

    /**
     * The namespace and name in this annotation are read when the JAXBContext is built and decide
     * which global element maps to this method. The QName in the body decides what is written on
     * marshal. The compiler links neither to the other, so both must be edited together.
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteEntitiesResponse")
    public JAXBElement<DeleteEntitiesResponse> createDeleteEntitiesResponse(DeleteEntitiesResponse value) {
        // A null scope makes this a global element, allowed as the document or body root in the
        // client API namespace. A null value is accepted; the marshaller then writes the element
        // with xsi:nil="true" instead of omitting it.
        return new JAXBElement<DeleteEntitiesResponse>(_DeleteEntitiesResponse_QNAME, DeleteEntitiesResponse.class, null, value);
    }

    /**
     * Request elements like this one and response elements like the one above share the same
     * pattern. Only the local name tells a request from its response, so the name ending in
     * "Response" must stay on the response type alone.
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getServerConfiguration")
    public JAXBElement<GetServerConfiguration> createGetServerConfiguration(GetServerConfiguration value) {
        // The class argument is the declared type. If a subclass instance is passed as the value,
        // the marshaller adds an xsi:type attribute naming the subclass, and a reader that expects
        // the plain element may reject it.
        return new JAXBElement<GetServerConfiguration>(_GetServerConfiguration_QNAME, GetServerConfiguration.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loginWithSubject")
    public JAXBElement<LoginWithSubject> createLoginWithSubject(LoginWithSubject value) {
        return new JAXBElement<LoginWithSubject>(_LoginWithSubject_QNAME, LoginWithSubject.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteScanProfileResponse")
    public JAXBElement<DeleteScanProfileResponse> createDeleteScanProfileResponse(DeleteScanProfileResponse value) {
        return new JAXBElement<DeleteScanProfileResponse>(_DeleteScanProfileResponse_QNAME, DeleteScanProfileResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loadJobsResponse")
    public JAXBElement<LoadJobsResponse> createLoadJobsResponse(LoadJobsResponse value) {
        return new JAXBElement<LoadJobsResponse>(_LoadJobsResponse_QNAME, LoadJobsResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "newBatchFromOld")
    public JAXBElement<NewBatchFromOld> createNewBatchFromOld(NewBatchFromOld value) {
        return new JAXBElement<NewBatchFromOld>(_NewBatchFromOld_QNAME, NewBatchFromOld.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "updateReleaseInstancesResponse")
    public JAXBElement<UpdateReleaseInstancesResponse> createUpdateReleaseInstancesResponse(UpdateReleaseInstancesResponse value) {
        return new JAXBElement<UpdateReleaseInstancesResponse>(_UpdateReleaseInstancesResponse_QNAME, UpdateReleaseInstancesResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "uploadBatch")
    public JAXBElement<UploadBatch> createUploadBatch(UploadBatch value) {
        return new JAXBElement<UploadBatch>(_UploadBatch_QNAME, UploadBatch.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getServerDateResponse")
    public JAXBElement<GetServerDateResponse> createGetServerDateResponse(GetServerDateResponse value) {
        return new JAXBElement<GetServerDateResponse>(_GetServerDateResponse_QNAME, GetServerDateResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "publishJobResponse")
    public JAXBElement<PublishJobResponse> createPublishJobResponse(PublishJobResponse value) {
        return new JAXBElement<PublishJobResponse>(_PublishJobResponse_QNAME, PublishJobResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loadPublishedJob")
    public JAXBElement<LoadPublishedJob> createLoadPublishedJob(LoadPublishedJob value) {
        return new JAXBElement<LoadPublishedJob>(_LoadPublishedJob_QNAME, LoadPublishedJob.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deallocateNamedLicensesResponse")
    public JAXBElement<DeallocateNamedLicensesResponse> createDeallocateNamedLicensesResponse(DeallocateNamedLicensesResponse value) {
        return new JAXBElement<DeallocateNamedLicensesResponse>(_DeallocateNamedLicensesResponse_QNAME, DeallocateNamedLicensesResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "stopUsingFeatureResponse")
    public JAXBElement<StopUsingFeatureResponse> createStopUsingFeatureResponse(StopUsingFeatureResponse value) {
        return new JAXBElement<StopUsingFeatureResponse>(_StopUsingFeatureResponse_QNAME, StopUsingFeatureResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "unlockBatches")
    public JAXBElement<UnlockBatches> createUnlockBatches(UnlockBatches value) {
        return new JAXBElement<UnlockBatches>(_UnlockBatches_QNAME, UnlockBatches.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteOfflineSessionsResponse")
    public JAXBElement<DeleteOfflineSessionsResponse> createDeleteOfflineSessionsResponse(DeleteOfflineSessionsResponse value) {
        return new JAXBElement<DeleteOfflineSessionsResponse>(_DeleteOfflineSessionsResponse_QNAME, DeleteOfflineSessionsResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "serverValidate")
    public JAXBElement<ServerValidate> createServerValidate(ServerValidate value) {
        return new JAXBElement<ServerValidate>(_ServerValidate_QNAME, ServerValidate.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "executeQueries")
    public JAXBElement<ExecuteQueries> createExecuteQueries(ExecuteQueries value) {
        return new JAXBElement<ExecuteQueries>(_ExecuteQueries_QNAME, ExecuteQueries.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getGlobalClientConfiguration")
    public JAXBElement<GetGlobalClientConfiguration> createGetGlobalClientConfiguration(GetGlobalClientConfiguration value) {
        return new JAXBElement<GetGlobalClientConfiguration>(_GetGlobalClientConfiguration_QNAME, GetGlobalClientConfiguration.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteBatchResponse")
    public JAXBElement<DeleteBatchResponse> createDeleteBatchResponse(DeleteBatchResponse value) {
        return new JAXBElement<DeleteBatchResponse>(_DeleteBatchResponse_QNAME, DeleteBatchResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "testJdbcConnection")
    public JAXBElement<TestJdbcConnection> createTestJdbcConnection(TestJdbcConnection value) {
        // The type argument, class literal and create method name are checked against each other
        // by the compiler, but the QName constant is not. Pasting the pool variant's constant here
        // would still compile, and it would marshal under "testJdbcConnectionPool".
        return new JAXBElement<TestJdbcConnection>(_TestJdbcConnection_QNAME, TestJdbcConnection.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getRegisteredReleaseInstances")
    public JAXBElement<GetRegisteredReleaseInstances> createGetRegisteredReleaseInstances(GetRegisteredReleaseInstances value) {
        return new JAXBElement<GetRegisteredReleaseInstances>(_GetRegisteredReleaseInstances_QNAME, GetRegisteredReleaseInstances.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "newBatchResponse")
    public JAXBElement<NewBatchResponse> createNewBatchResponse(NewBatchResponse value) {
        return new JAXBElement<NewBatchResponse>(_NewBatchResponse_QNAME, NewBatchResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "endEntityEdit")
    public JAXBElement<EndEntityEdit> createEndEntityEdit(EndEntityEdit value) {
        return new JAXBElement<EndEntityEdit>(_EndEntityEdit_QNAME, EndEntityEdit.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getGlobalClientConfigurationResponse")
    public JAXBElement<GetGlobalClientConfigurationResponse> createGetGlobalClientConfigurationResponse(GetGlobalClientConfigurationResponse value) {
        return new JAXBElement<GetGlobalClientConfigurationResponse>(_GetGlobalClientConfigurationResponse_QNAME, GetGlobalClientConfigurationResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getProcedureArguments")
    public JAXBElement<GetProcedureArguments> createGetProcedureArguments(GetProcedureArguments value) {
        return new JAXBElement<GetProcedureArguments>(_GetProcedureArguments_QNAME, GetProcedureArguments.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "startOfflineSession")
    public JAXBElement<StartOfflineSession> createStartOfflineSession(StartOfflineSession value) {
        return new JAXBElement<StartOfflineSession>(_StartOfflineSession_QNAME, StartOfflineSession.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "abortBatchUploadResponse")
    public JAXBElement<AbortBatchUploadResponse> createAbortBatchUploadResponse(AbortBatchUploadResponse value) {
        return new JAXBElement<AbortBatchUploadResponse>(_AbortBatchUploadResponse_QNAME, AbortBatchUploadResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getSessionId")
    public JAXBElement<GetSessionId> createGetSessionId(GetSessionId value) {
        return new JAXBElement<GetSessionId>(_GetSessionId_QNAME, GetSessionId.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "saveFieldType")
    public JAXBElement<SaveFieldType> createSaveFieldType(SaveFieldType value) {
        return new JAXBElement<SaveFieldType>(_SaveFieldType_QNAME, SaveFieldType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteJobsResponse")
    public JAXBElement<DeleteJobsResponse> createDeleteJobsResponse(DeleteJobsResponse value) {
        return new JAXBElement<DeleteJobsResponse>(_DeleteJobsResponse_QNAME, DeleteJobsResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getTablesResponse")
    public JAXBElement<GetTablesResponse> createGetTablesResponse(GetTablesResponse value) {
        return new JAXBElement<GetTablesResponse>(_GetTablesResponse_QNAME, GetTablesResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "updateJobInfosForReleaseInstancesMapping")
    public JAXBElement<UpdateJobInfosForReleaseInstancesMapping> createUpdateJobInfosForReleaseInstancesMapping(UpdateJobInfosForReleaseInstancesMapping value) {
        return new JAXBElement<UpdateJobInfosForReleaseInstancesMapping>(_UpdateJobInfosForReleaseInstancesMapping_QNAME, UpdateJobInfosForReleaseInstancesMapping.class, null, value);
    }

    /**
     * The batch-locking request element is declared like the others, as a global element in the
     * client API namespace with a null scope, so it can be the root of a request body.
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "lockBatch")
    public JAXBElement<LockBatch> createLockBatch(LockBatch value) {
        return new JAXBElement<LockBatch>(_LockBatch_QNAME, LockBatch.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "testJdbcConnectionPoolResponse")
    public JAXBElement<TestJdbcConnectionPoolResponse> createTestJdbcConnectionPoolResponse(TestJdbcConnectionPoolResponse value) {
        return new JAXBElement<TestJdbcConnectionPoolResponse>(_TestJdbcConnectionPoolResponse_QNAME, TestJdbcConnectionPoolResponse.class, null, value);
    }

    /**
     * Like every other method here, this takes the value as given and keeps the same reference
     * inside the returned JAXBElement. Changes made to the value before marshalling appear in the
     * output.
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getClassificationProject")
    public JAXBElement<GetClassificationProject> createGetClassificationProject(GetClassificationProject value) {
        return new JAXBElement<GetClassificationProject>(_GetClassificationProject_QNAME, GetClassificationProject.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "openCmisConnectionResponse")
    public JAXBElement<OpenCmisConnectionResponse> createOpenCmisConnectionResponse(OpenCmisConnectionResponse value) {
        return new JAXBElement<OpenCmisConnectionResponse>(_OpenCmisConnectionResponse_QNAME, OpenCmisConnectionResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "startUsingFeature")
    public JAXBElement<StartUsingFeature> createStartUsingFeature(StartUsingFeature value) {
        return new JAXBElement<StartUsingFeature>(_StartUsingFeature_QNAME, StartUsingFeature.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "testJdbcConnectionPool")
    public JAXBElement<TestJdbcConnectionPool> createTestJdbcConnectionPool(TestJdbcConnectionPool value) {
        // This element and "testJdbcConnection" differ only in their suffix. Keep each method
        // bound to its own constant, because unmarshalling picks the Java type by local name alone
        // within this namespace.
        return new JAXBElement<TestJdbcConnectionPool>(_TestJdbcConnectionPool_QNAME, TestJdbcConnectionPool.class, null, value);
    }

    /**
     * This local name starts with an uppercase letter, unlike the operation elements around it. It
     * has to stay exactly "OfflineSessionException" in both the annotation and its QName constant,
     * or fault content under that name will no longer map to this type.
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "OfflineSessionException")
    public JAXBElement<OfflineSessionException> createOfflineSessionException(OfflineSessionException value) {
        return new JAXBElement<OfflineSessionException>(_OfflineSessionException_QNAME, OfflineSessionException.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "unpublishJobResponse")
    public JAXBElement<UnpublishJobResponse> createUnpublishJobResponse(UnpublishJobResponse value) {
        return new JAXBElement<UnpublishJobResponse>(_UnpublishJobResponse_QNAME, UnpublishJobResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "checkNodeSavedVersionResponse")
    public JAXBElement<CheckNodeSavedVersionResponse> createCheckNodeSavedVersionResponse(CheckNodeSavedVersionResponse value) {
        return new JAXBElement<CheckNodeSavedVersionResponse>(_CheckNodeSavedVersionResponse_QNAME, CheckNodeSavedVersionResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getBatchDetailedInfo")
    public JAXBElement<GetBatchDetailedInfo> createGetBatchDetailedInfo(GetBatchDetailedInfo value) {
        return new JAXBElement<GetBatchDetailedInfo>(_GetBatchDetailedInfo_QNAME, GetBatchDetailedInfo.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loadJobResponse")
    public JAXBElement<LoadJobResponse> createLoadJobResponse(LoadJobResponse value) {
        return new JAXBElement<LoadJobResponse>(_LoadJobResponse_QNAME, LoadJobResponse.class, null, value);
    }

    /**
     * "deallocateNamedLicenses" and "deallocateNamedLicensesResponse" are separate element
     * declarations with separate types. Renaming one type must not move the other's local name.
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deallocateNamedLicenses")
    public JAXBElement<DeallocateNamedLicenses> createDeallocateNamedLicenses(DeallocateNamedLicenses value) {
        return new JAXBElement<DeallocateNamedLicenses>(_DeallocateNamedLicenses_QNAME, DeallocateNamedLicenses.class, null, value);
    }

    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getPageCountInfoResponse")
    public JAXBElement<GetPageCountInfoResponse> createGetPageCountInfoResponse(GetPageCountInfoResponse value) {
        return new JAXBElement<GetPageCountInfoResponse>(_GetPageCountInfoResponse_QNAME, GetPageCountInfoResponse.class, null, value);
    }

    /**
     * An empty namespace together with a scope of PerformOCR.class makes this a local element. An
     * unqualified "arg3" maps here only when it appears inside a PerformOCR element. An "arg3"
     * under any other parent, or one qualified with the client API namespace, does not use this
     * method.
     */
    @XmlElementDecl(namespace = "", name = "arg3", scope = PerformOCR.class)
    public JAXBElement<byte[]> createPerformOCRArg3(byte[] value) {
        // The third argument has to equal the scope in the annotation above. Passing null here
        // would turn the element into an unqualified global "arg3" on marshal. The bytes are
        // written as xs:base64Binary, so three input bytes become four characters: {1, 2, 3} is
        // written as "AQID". Every full 3-byte group becomes 4 characters, and a final group of 1
        // or 2 bytes is padded with "=" up to 4 characters.
        return new JAXBElement<byte[]>(_PerformOCRArg3_QNAME, byte[].class, PerformOCR.class, ((byte[]) value));
    }

}
