package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB object factory for the client API. The QName constants identify the elements of the
 * client API namespace.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * Every constant repeats the same namespace URI. QName equality compares only the namespace
     * URI and the local part, and ignores the prefix. A typo in one line's URI therefore breaks
     * matching for that element alone, while every other line keeps working. Field names follow
     * the local part with its first letter capitalized, a leading underscore and a "_QNAME"
     * suffix. For example, "getJobInfosResponse" gives _GetJobInfosResponse_QNAME. QName is
     * immutable, so one static instance per element can serve every marshalling call.
     */
    private final static QName _GetJobInfosResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getJobInfosResponse");
    private final static QName _GetRegisteredReleaseInstancesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getRegisteredReleaseInstancesResponse");
    private final static QName _GetSamplePagesHashResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getSamplePagesHashResponse");
    private final static QName _EndOfflineSession_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "endOfflineSession");
    private final static QName _GetAuthData_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getAuthData");
    private final static QName _UpdateJobInfosForReleaseInstancesMappingResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "updateJobInfosForReleaseInstancesMappingResponse");
    private final static QName _GetProcessInfoResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcessInfoResponse");
    private final static QName _GetTables_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getTables");
    private final static QName _StopUsingFeature_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "stopUsingFeature");
    private final static QName _ImportJobsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "importJobsResponse");
    private final static QName _LoginWithEncryptedCredentialsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loginWithEncryptedCredentialsResponse");
    private final static QName _DeleteBatch_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteBatch");
    private final static QName _GetColumns_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getColumns");
    private final static QName _DeleteOfflineSessions_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteOfflineSessions");
    private final static QName _GetClassificationProjectTrainingDataResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getClassificationProjectTrainingDataResponse");
    private final static QName _TestJdbcConnectionResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "testJdbcConnectionResponse");
    private final static QName _UploadBatchResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "uploadBatchResponse");
    private final static QName _GetProcessesForBatchManagerResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcessesForBatchManagerResponse");
    private final static QName _GetClassificationProjectTrainingData_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getClassificationProjectTrainingData");
    private final static QName _ChangePasswordResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "changePasswordResponse");
    private final static QName _LogoutResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "logoutResponse");
    private final static QName _RequestEntityEditResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "requestEntityEditResponse");
    private final static QName _GetFromClientStore_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getFromClientStore");
    private final static QName _DeleteUknownBatchUUIDs_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteUknownBatchUUIDs");
    private final static QName _LoadEntities_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loadEntities");
    private final static QName _DeleteEntityResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteEntityResponse");
    private final static QName _GetCmisFullTypeDefinition_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCmisFullTypeDefinition");
    private final static QName _GetFullyQualifiedTableNameResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getFullyQualifiedTableNameResponse");
    private final static QName _PerformOCRResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "performOCRResponse");
    private final static QName _ExecuteQueriesByName_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "executeQueriesByName");
    private final static QName _GetAllocatedNamedLicensesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getAllocatedNamedLicensesResponse");
    private final static QName _RemoveNamesFromBannedResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "removeNamesFromBannedResponse");
    /**
     * Exception element names start with a capital letter, unlike the operation elements. QName
     * comparison is case-sensitive, so "exception" would not match this element.
     */
    private final static QName _Exception_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "Exception");
    private final static QName _AnnouncementResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "announcementResponse");
    private final static QName _ChangePassword_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "changePassword");
    private final static QName _GetCyvarenBatches_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCyvarenBatches");
    private final static QName _GetSamplePagesExistence_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getSamplePagesExistence");
    private final static QName _RemoveAllNamesFromBanned_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "removeAllNamesFromBanned");
    private final static QName _StartDataTransaction_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "startDataTransaction");
    private final static QName _GetProcedureArgumentsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcedureArgumentsResponse");
    /**
     * This is capitalized like the other exception element names. Keep the case exactly as shown,
     * or the element will not match.
     */
    private final static QName _DummyException_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "DummyException");
    private final static QName _GetProcessesForActivityResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcessesForActivityResponse");
    private final static QName _ExtractZoneDataResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "extractZoneDataResponse");
    private final static QName _AbortBatchUpload_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "abortBatchUpload");
    private final static QName _RecognizeBarcodesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "recognizeBarcodesResponse");
    private final static QName _GetCmisDocumentTypes_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCmisDocumentTypes");
    private final static QName _GetBatchDetailedInfoResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getBatchDetailedInfoResponse");
    private final static QName _GetGroups_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getGroups");
    private final static QName _SetPageCountInfo_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "setPageCountInfo");
    private final static QName _OfflineSessionIsValid_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "offlineSessionIsValid");
    private final static QName _SaveServerConfiguration_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "saveServerConfiguration");
    private final static QName _GetSchemasResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getSchemasResponse");
    private final static QName _GetAnnouncementsForEditResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getAnnouncementsForEditResponse");
    private final static QName _GetCmisRepositoriesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCmisRepositoriesResponse");
    private final static QName _OpenCmisConnection_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "openCmisConnection");
    private final static QName _ExecuteQueriesByNameResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "executeQueriesByNameResponse");
    private final static QName _LoginWithCredentialsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loginWithCredentialsResponse");
    private final static QName _UpdateReleaseInstances_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "updateReleaseInstances");
    private final static QName _DeleteJobs_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteJobs");
    private final static QName _GetInstallationUniqueIdResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getInstallationUniqueIdResponse");
    private final static QName _GetSamplePage_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getSamplePage");
    private final static QName _GetNextBatchToIndexResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getNextBatchToIndexResponse");
    private final static QName _StartDataTransactionResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "startDataTransactionResponse");
    private final static QName _LoginWithEncryptedCredentials_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loginWithEncryptedCredentials");
    /**
     * This is an exception element, so the leading capital is part of the name. It is matched only
     * as "BatchLockException".
     */
    private final static QName _BatchLockException_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "BatchLockException");
    private final static QName _GetPublishedJobInstancesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getPublishedJobInstancesResponse");
    private final static QName _GetPublishedJobInstances_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getPublishedJobInstances");
    private final static QName _GetProceduresResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProceduresResponse");
    private final static QName _GetBatch_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getBatch");
    /**
     * The local part keeps its underscore, "importJobs_NamesFromUuids", but the constant name
     * drops it. Only the string is used for XML matching. Renaming the field changes nothing on
     * the wire, while editing the string changes which element this QName matches.
     */
    private final static QName _ImportJobsNamesFromUuids_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "importJobs_NamesFromUuids");
    private final static QName _GetLicense_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getLicense");
    private final static QName _DeleteScanProfile_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteScanProfile");
    private final static QName _StartOfflineSessionResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "startOfflineSessionResponse");
    private final static QName _GetScanProfilesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getScanProfilesResponse");
    private final static QName _GetTrxImageHashes_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getTrxImageHashes");
    private final static QName _LoadJobs_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loadJobs");
    private final static QName _GetClassificationProjectResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getClassificationProjectResponse");
    private final static QName _AnnouncementResponseResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "announcementResponseResponse");
    private final static QName _GetInstallationUniqueId_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getInstallationUniqueId");
    private final static QName _GetSamplePageResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getSamplePageResponse");
    private final static QName _SaveEntitiesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "saveEntitiesResponse");
    private final static QName _UpdateBatches_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "updateBatches");
    private final static QName _GetAnnouncementsForEdit_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getAnnouncementsForEdit");
    /**
     * This is an exception element name with a leading capital, matched case-sensitively like the
     * others in this namespace.
     */
    private final static QName _UserSessionException_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "UserSessionException");
    private final static QName _GetJobs_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getJobs");
    private final static QName _GetProcessesForBatchManager_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcessesForBatchManager");
    private final static QName _SaveServerConfigurationResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "saveServerConfigurationResponse");
    private final static QName _DisconnectSessions_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "disconnectSessions");
    private final static QName _GetLoggedUser_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getLoggedUser");
    private final static QName _SaveAnnouncementResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "saveAnnouncementResponse");
    private final static QName _GetNodeImageHashesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getNodeImageHashesResponse");
    private final static QName _GetProcessesForActivity_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcessesForActivity");
    private final static QName _ClientHeartBeatResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "clientHeartBeatResponse");
    private final static QName _GetSessionIdResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getSessionIdResponse");
    private final static QName _DeleteUknownBatchUUIDsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteUknownBatchUUIDsResponse");
    private final static QName _GetGlobalVersionResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getGlobalVersionResponse");
    private final static QName _RenameJob_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "renameJob");
    private final static QName _GetProcedures_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcedures");
    private final static QName _LocateZoneInImage_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "locateZoneInImage");
    private final static QName _GetProcessInfo_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getProcessInfo");
    private final static QName _UnpublishJob_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "unpublishJob");
    private final static QName _SaveEntityResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "saveEntityResponse");
    private final static QName _GetCmisFolderTree_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCmisFolderTree");
    private final static QName _GetCmisFolderTypes_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCmisFolderTypes");
    private final static QName _ExtractZoneData_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "extractZoneData");
    private final static QName _GetJobInfos_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getJobInfos");
    private final static QName _LoginWithSubjectResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loginWithSubjectResponse");
    private final static QName _LoginClientComponentResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loginClientComponentResponse");
    private final static QName _GetCmisRepositoryInfo_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getCmisRepositoryInfo");
    private final static QName _ReLockBatchResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "reLockBatchResponse");
    private final static QName _LoadEntitiesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "loadEntitiesResponse");
    private final static QName _RenameJobResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "renameJobResponse");
    private final static QName _AbortBatch_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "abortBatch");
    private final static QName _DisconnectSessionsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "disconnectSessionsResponse");
    private final static QName _DeleteEntity_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteEntity");
    /**
     * This is an exception element name with a leading capital. Case and spelling must stay
     * exactly as written for matching to work.
     */
    private final static QName _RpcException_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "RpcException");
    private final static QName _CreateDistributedTransactionIdResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "createDistributedTransactionIdResponse");
    private final static QName _Logout_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "logout");
    private final static QName _GetColumnsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getColumnsResponse");
    private final static QName _GetLicenseResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getLicenseResponse");
    private final static QName _CreateDummyExceptionResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "createDummyExceptionResponse");
    private final static QName _NewBatch_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "newBatch");
    private final static QName _GetEntityVersionsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getEntityVersionsResponse");
    private final static QName _CreateClientComponentPassword_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "createClientComponentPassword");
    private final static QName _GetAllowedStepsForProcesses_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getAllowedStepsForProcesses");
    private final static QName _GetBannedNamedLicensingNames_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getBannedNamedLicensingNames");
    private final static QName _DeallocateAllNamedLicensesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deallocateAllNamedLicensesResponse");
    private final static QName _EndEntityEditResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "endEntityEditResponse");
    private final static QName _GetGroupsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getGroupsResponse");
    private final static QName _GetTrxImageHashesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getTrxImageHashesResponse");
    private final static QName _UploadSamplePage_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "uploadSamplePage");
    private final static QName _DeleteBatches_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "deleteBatches");
    private final static QName _GetJobsResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getJobsResponse");
    private final static QName _CheckNodeSavedVersion_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "checkNodeSavedVersion");
    private final static QName _GetLoggedUserResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getLoggedUserResponse");
    private final static QName _PutToClientStoreResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "putToClientStoreResponse");
    private final static QName _NewBatchFromOldResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "newBatchFromOldResponse");
    private final static QName _ResumeOfflineSession_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "resumeOfflineSession");
    private final static QName _ImportJobs_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "importJobs");
    private final static QName _ExecuteSyncRpc_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "executeSyncRpc");
    private final static QName _GetAllUserSessionInfosResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getAllUserSessionInfosResponse");
    private final static QName _UnsetPrivateStatusOfBatches_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "unsetPrivateStatusOfBatches");
    private final static QName _GetQueryColumnLabels_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "getQueryColumnLabels");
    private final static QName _UpdateBatchesResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "updateBatchesResponse");
    private final static QName _UpdateBatchDetailedInfoResponse_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "updateBatchDetailedInfoResponse");
    private final static QName _GenerateDbId_QNAME = new QName("http://scanvendor.example/scanserver/clientapi", "generateDbId");

}
