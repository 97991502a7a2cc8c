package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    private final static QName _GetClassificationProjectTrainingData_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getClassificationProjectTrainingData");
    /**
     * Each request element and its ...Response counterpart are distinct names with distinct types.
     * For example, changePassword and changePasswordResponse each need their own constant. A
     * response value must be wrapped with its own QName, never the request's.
     */
    private final static QName _ChangePasswordResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "changePasswordResponse");
    private final static QName _LogoutResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "logoutResponse");
    private final static QName _RequestEntityEditResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "requestEntityEditResponse");
    private final static QName _GetFromClientStore_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getFromClientStore");
    /**
     * The local name is matched character for character against incoming and outgoing elements. It
     * must keep the exact spelling used in the annotation and the class name as they stand.
     * Changing it in only one of those places breaks the mapping for this element.
     */
    private final static QName _DeleteUknownBatchUUIDs_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteUknownBatchUUIDs");
    private final static QName _LoadEntities_QNAME = new QName("http://vendor.example/scanserver/clientapi", "loadEntities");
    private final static QName _DeleteEntityResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "deleteEntityResponse");
    private final static QName _GetCmisFullTypeDefinition_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getCmisFullTypeDefinition");
    private final static QName _GetFullyQualifiedTableNameResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getFullyQualifiedTableNameResponse");
    private final static QName _PerformOCRResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "performOCRResponse");
    private final static QName _ExecuteQueriesByName_QNAME = new QName("http://vendor.example/scanserver/clientapi", "executeQueriesByName");
    private final static QName _GetAllocatedNamedLicensesResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getAllocatedNamedLicensesResponse");
    private final static QName _RemoveNamesFromBannedResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "removeNamesFromBannedResponse");
    private final static QName _Exception_QNAME = new QName("http://vendor.example/scanserver/clientapi", "Exception");
    private final static QName _AnnouncementResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "announcementResponse");
    private final static QName _ChangePassword_QNAME = new QName("http://vendor.example/scanserver/clientapi", "changePassword");
    private final static QName _GetCyvarenBatches_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getCyvarenBatches");
    private final static QName _GetSamplePagesExistence_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getSamplePagesExistence");
    private final static QName _RemoveAllNamesFromBanned_QNAME = new QName("http://vendor.example/scanserver/clientapi", "removeAllNamesFromBanned");
    private final static QName _StartDataTransaction_QNAME = new QName("http://vendor.example/scanserver/clientapi", "startDataTransaction");
    private final static QName _GetProcedureArgumentsResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getProcedureArgumentsResponse");
    private final static QName _DummyException_QNAME = new QName("http://vendor.example/scanserver/clientapi", "DummyException");
    private final static QName _GetProcessesForActivityResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getProcessesForActivityResponse");
    private final static QName _ExtractZoneDataResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "extractZoneDataResponse");
    private final static QName _AbortBatchUpload_QNAME = new QName("http://vendor.example/scanserver/clientapi", "abortBatchUpload");
    private final static QName _RecognizeBarcodesResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "recognizeBarcodesResponse");
    private final static QName _GetCmisDocumentTypes_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getCmisDocumentTypes");
    private final static QName _GetBatchDetailedInfoResponse_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getBatchDetailedInfoResponse");
    private final static QName _GetGroups_QNAME = new QName("http://vendor.example/scanserver/clientapi", "getGroups");
    private final static QName _SetPageCountInfo_QNAME = new QName("http://vendor.example/scanserver/clientapi", "setPageCountInfo");
    private final static QName _OfflineSessionIsValid_QNAME = new QName("http://vendor.example/scanserver/clientapi", "offlineSessionIsValid");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetClassificationProjectTrainingData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getClassificationProjectTrainingData")
    public JAXBElement<GetClassificationProjectTrainingData> createGetClassificationProjectTrainingData(GetClassificationProjectTrainingData value) {
        // The null third argument is the scope. JAXBElement turns a null scope into GlobalScope,
        // which matches a top-level declaration because no @XmlElementDecl here sets a scope. The
        // class argument is the declared type used when marshalling and must be the same class as
        // the type parameter. A null value is accepted and gives an element whose isNil() is true.
        return new JAXBElement<GetClassificationProjectTrainingData>(_GetClassificationProjectTrainingData_QNAME, GetClassificationProjectTrainingData.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ChangePasswordResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "changePasswordResponse")
    public JAXBElement<ChangePasswordResponse> createChangePasswordResponse(ChangePasswordResponse value) {
        return new JAXBElement<ChangePasswordResponse>(_ChangePasswordResponse_QNAME, ChangePasswordResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LogoutResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "logoutResponse")
    public JAXBElement<LogoutResponse> createLogoutResponse(LogoutResponse value) {
        return new JAXBElement<LogoutResponse>(_LogoutResponse_QNAME, LogoutResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RequestEntityEditResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "requestEntityEditResponse")
    public JAXBElement<RequestEntityEditResponse> createRequestEntityEditResponse(RequestEntityEditResponse value) {
        return new JAXBElement<RequestEntityEditResponse>(_RequestEntityEditResponse_QNAME, RequestEntityEditResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFromClientStore }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getFromClientStore")
    public JAXBElement<GetFromClientStore> createGetFromClientStore(GetFromClientStore value) {
        return new JAXBElement<GetFromClientStore>(_GetFromClientStore_QNAME, GetFromClientStore.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteUknownBatchUUIDs }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteUknownBatchUUIDs")
    public JAXBElement<DeleteUknownBatchUUIDs> createDeleteUknownBatchUUIDs(DeleteUknownBatchUUIDs value) {
        return new JAXBElement<DeleteUknownBatchUUIDs>(_DeleteUknownBatchUUIDs_QNAME, DeleteUknownBatchUUIDs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoadEntities }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loadEntities")
    public JAXBElement<LoadEntities> createLoadEntities(LoadEntities value) {
        return new JAXBElement<LoadEntities>(_LoadEntities_QNAME, LoadEntities.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteEntityResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteEntityResponse")
    public JAXBElement<DeleteEntityResponse> createDeleteEntityResponse(DeleteEntityResponse value) {
        return new JAXBElement<DeleteEntityResponse>(_DeleteEntityResponse_QNAME, DeleteEntityResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFullTypeDefinition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getCmisFullTypeDefinition")
    public JAXBElement<GetCmisFullTypeDefinition> createGetCmisFullTypeDefinition(GetCmisFullTypeDefinition value) {
        return new JAXBElement<GetCmisFullTypeDefinition>(_GetCmisFullTypeDefinition_QNAME, GetCmisFullTypeDefinition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFullyQualifiedTableNameResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getFullyQualifiedTableNameResponse")
    public JAXBElement<GetFullyQualifiedTableNameResponse> createGetFullyQualifiedTableNameResponse(GetFullyQualifiedTableNameResponse value) {
        return new JAXBElement<GetFullyQualifiedTableNameResponse>(_GetFullyQualifiedTableNameResponse_QNAME, GetFullyQualifiedTableNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PerformOCRResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "performOCRResponse")
    public JAXBElement<PerformOCRResponse> createPerformOCRResponse(PerformOCRResponse value) {
        return new JAXBElement<PerformOCRResponse>(_PerformOCRResponse_QNAME, PerformOCRResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExecuteQueriesByName }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "executeQueriesByName")
    public JAXBElement<ExecuteQueriesByName> createExecuteQueriesByName(ExecuteQueriesByName value) {
        return new JAXBElement<ExecuteQueriesByName>(_ExecuteQueriesByName_QNAME, ExecuteQueriesByName.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAllocatedNamedLicensesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getAllocatedNamedLicensesResponse")
    public JAXBElement<GetAllocatedNamedLicensesResponse> createGetAllocatedNamedLicensesResponse(GetAllocatedNamedLicensesResponse value) {
        return new JAXBElement<GetAllocatedNamedLicensesResponse>(_GetAllocatedNamedLicensesResponse_QNAME, GetAllocatedNamedLicensesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RemoveNamesFromBannedResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "removeNamesFromBannedResponse")
    public JAXBElement<RemoveNamesFromBannedResponse> createRemoveNamesFromBannedResponse(RemoveNamesFromBannedResponse value) {
        return new JAXBElement<RemoveNamesFromBannedResponse>(_RemoveNamesFromBannedResponse_QNAME, RemoveNamesFromBannedResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Exception }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "Exception")
    public JAXBElement<Exception> createException(Exception value) {
        // If this package holds a class named Exception, it takes precedence over the implicitly
        // imported java.lang.Exception, and the element is bound to that class. Adding a
        // single-type import of some other Exception to this file would silently rebind this
        // element to that import.
        return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "announcementResponse")
    public JAXBElement<AnnouncementResponse> createAnnouncementResponse(AnnouncementResponse value) {
        return new JAXBElement<AnnouncementResponse>(_AnnouncementResponse_QNAME, AnnouncementResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ChangePassword }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "changePassword")
    public JAXBElement<ChangePassword> createChangePassword(ChangePassword value) {
        return new JAXBElement<ChangePassword>(_ChangePassword_QNAME, ChangePassword.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCyvarenBatches }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getCyvarenBatches")
    public JAXBElement<GetCyvarenBatches> createGetCyvarenBatches(GetCyvarenBatches value) {
        return new JAXBElement<GetCyvarenBatches>(_GetCyvarenBatches_QNAME, GetCyvarenBatches.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePagesExistence }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getSamplePagesExistence")
    public JAXBElement<GetSamplePagesExistence> createGetSamplePagesExistence(GetSamplePagesExistence value) {
        return new JAXBElement<GetSamplePagesExistence>(_GetSamplePagesExistence_QNAME, GetSamplePagesExistence.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RemoveAllNamesFromBanned }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "removeAllNamesFromBanned")
    public JAXBElement<RemoveAllNamesFromBanned> createRemoveAllNamesFromBanned(RemoveAllNamesFromBanned value) {
        return new JAXBElement<RemoveAllNamesFromBanned>(_RemoveAllNamesFromBanned_QNAME, RemoveAllNamesFromBanned.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartDataTransaction }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "startDataTransaction")
    public JAXBElement<StartDataTransaction> createStartDataTransaction(StartDataTransaction value) {
        return new JAXBElement<StartDataTransaction>(_StartDataTransaction_QNAME, StartDataTransaction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcedureArgumentsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getProcedureArgumentsResponse")
    public JAXBElement<GetProcedureArgumentsResponse> createGetProcedureArgumentsResponse(GetProcedureArgumentsResponse value) {
        return new JAXBElement<GetProcedureArgumentsResponse>(_GetProcedureArgumentsResponse_QNAME, GetProcedureArgumentsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DummyException }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "DummyException")
    public JAXBElement<DummyException> createDummyException(DummyException value) {
        return new JAXBElement<DummyException>(_DummyException_QNAME, DummyException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForActivityResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getProcessesForActivityResponse")
    public JAXBElement<GetProcessesForActivityResponse> createGetProcessesForActivityResponse(GetProcessesForActivityResponse value) {
        return new JAXBElement<GetProcessesForActivityResponse>(_GetProcessesForActivityResponse_QNAME, GetProcessesForActivityResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExtractZoneDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "extractZoneDataResponse")
    public JAXBElement<ExtractZoneDataResponse> createExtractZoneDataResponse(ExtractZoneDataResponse value) {
        return new JAXBElement<ExtractZoneDataResponse>(_ExtractZoneDataResponse_QNAME, ExtractZoneDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AbortBatchUpload }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "abortBatchUpload")
    public JAXBElement<AbortBatchUpload> createAbortBatchUpload(AbortBatchUpload value) {
        return new JAXBElement<AbortBatchUpload>(_AbortBatchUpload_QNAME, AbortBatchUpload.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RecognizeBarcodesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "recognizeBarcodesResponse")
    public JAXBElement<RecognizeBarcodesResponse> createRecognizeBarcodesResponse(RecognizeBarcodesResponse value) {
        return new JAXBElement<RecognizeBarcodesResponse>(_RecognizeBarcodesResponse_QNAME, RecognizeBarcodesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisDocumentTypes }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getCmisDocumentTypes")
    public JAXBElement<GetCmisDocumentTypes> createGetCmisDocumentTypes(GetCmisDocumentTypes value) {
        return new JAXBElement<GetCmisDocumentTypes>(_GetCmisDocumentTypes_QNAME, GetCmisDocumentTypes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetBatchDetailedInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getBatchDetailedInfoResponse")
    public JAXBElement<GetBatchDetailedInfoResponse> createGetBatchDetailedInfoResponse(GetBatchDetailedInfoResponse value) {
        return new JAXBElement<GetBatchDetailedInfoResponse>(_GetBatchDetailedInfoResponse_QNAME, GetBatchDetailedInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGroups }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getGroups")
    public JAXBElement<GetGroups> createGetGroups(GetGroups value) {
        return new JAXBElement<GetGroups>(_GetGroups_QNAME, GetGroups.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetPageCountInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "setPageCountInfo")
    public JAXBElement<SetPageCountInfo> createSetPageCountInfo(SetPageCountInfo value) {
        return new JAXBElement<SetPageCountInfo>(_SetPageCountInfo_QNAME, SetPageCountInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OfflineSessionIsValid }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "offlineSessionIsValid")
    public JAXBElement<OfflineSessionIsValid> createOfflineSessionIsValid(OfflineSessionIsValid value) {
        return new JAXBElement<OfflineSessionIsValid>(_OfflineSessionIsValid_QNAME, OfflineSessionIsValid.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SaveServerConfiguration }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "saveServerConfiguration")
    public JAXBElement<SaveServerConfiguration> createSaveServerConfiguration(SaveServerConfiguration value) {
        return new JAXBElement<SaveServerConfiguration>(_SaveServerConfiguration_QNAME, SaveServerConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSchemasResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getSchemasResponse")
    public JAXBElement<GetSchemasResponse> createGetSchemasResponse(GetSchemasResponse value) {
        return new JAXBElement<GetSchemasResponse>(_GetSchemasResponse_QNAME, GetSchemasResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAnnouncementsForEditResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getAnnouncementsForEditResponse")
    public JAXBElement<GetAnnouncementsForEditResponse> createGetAnnouncementsForEditResponse(GetAnnouncementsForEditResponse value) {
        return new JAXBElement<GetAnnouncementsForEditResponse>(_GetAnnouncementsForEditResponse_QNAME, GetAnnouncementsForEditResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisRepositoriesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getCmisRepositoriesResponse")
    public JAXBElement<GetCmisRepositoriesResponse> createGetCmisRepositoriesResponse(GetCmisRepositoriesResponse value) {
        return new JAXBElement<GetCmisRepositoriesResponse>(_GetCmisRepositoriesResponse_QNAME, GetCmisRepositoriesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OpenCmisConnection }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "openCmisConnection")
    public JAXBElement<OpenCmisConnection> createOpenCmisConnection(OpenCmisConnection value) {
        return new JAXBElement<OpenCmisConnection>(_OpenCmisConnection_QNAME, OpenCmisConnection.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExecuteQueriesByNameResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "executeQueriesByNameResponse")
    public JAXBElement<ExecuteQueriesByNameResponse> createExecuteQueriesByNameResponse(ExecuteQueriesByNameResponse value) {
        return new JAXBElement<ExecuteQueriesByNameResponse>(_ExecuteQueriesByNameResponse_QNAME, ExecuteQueriesByNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithCredentialsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loginWithCredentialsResponse")
    public JAXBElement<LoginWithCredentialsResponse> createLoginWithCredentialsResponse(LoginWithCredentialsResponse value) {
        return new JAXBElement<LoginWithCredentialsResponse>(_LoginWithCredentialsResponse_QNAME, LoginWithCredentialsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateReleaseInstances }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "updateReleaseInstances")
    public JAXBElement<UpdateReleaseInstances> createUpdateReleaseInstances(UpdateReleaseInstances value) {
        return new JAXBElement<UpdateReleaseInstances>(_UpdateReleaseInstances_QNAME, UpdateReleaseInstances.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteJobs }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "deleteJobs")
    public JAXBElement<DeleteJobs> createDeleteJobs(DeleteJobs value) {
        return new JAXBElement<DeleteJobs>(_DeleteJobs_QNAME, DeleteJobs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetInstallationUniqueIdResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getInstallationUniqueIdResponse")
    public JAXBElement<GetInstallationUniqueIdResponse> createGetInstallationUniqueIdResponse(GetInstallationUniqueIdResponse value) {
        return new JAXBElement<GetInstallationUniqueIdResponse>(_GetInstallationUniqueIdResponse_QNAME, GetInstallationUniqueIdResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePage }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getSamplePage")
    public JAXBElement<GetSamplePage> createGetSamplePage(GetSamplePage value) {
        return new JAXBElement<GetSamplePage>(_GetSamplePage_QNAME, GetSamplePage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetNextBatchToIndexResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "getNextBatchToIndexResponse")
    public JAXBElement<GetNextBatchToIndexResponse> createGetNextBatchToIndexResponse(GetNextBatchToIndexResponse value) {
        return new JAXBElement<GetNextBatchToIndexResponse>(_GetNextBatchToIndexResponse_QNAME, GetNextBatchToIndexResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartDataTransactionResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "startDataTransactionResponse")
    public JAXBElement<StartDataTransactionResponse> createStartDataTransactionResponse(StartDataTransactionResponse value) {
        return new JAXBElement<StartDataTransactionResponse>(_StartDataTransactionResponse_QNAME, StartDataTransactionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithEncryptedCredentials }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://vendor.example/scanserver/clientapi", name = "loginWithEncryptedCredentials")
    public JAXBElement<LoginWithEncryptedCredentials> createLoginWithEncryptedCredentials(LoginWithEncryptedCredentials value) {
        return new JAXBElement<LoginWithEncryptedCredentials>(_LoginWithEncryptedCredentials_QNAME, LoginWithEncryptedCredentials.class, null, value);
    }

}
