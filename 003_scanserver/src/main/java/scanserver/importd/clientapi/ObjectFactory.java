package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.JAXBElement;

/**
 * JAXB object factory for the client API. The QName constants identify the elements of the
 * client API namespace.
 */
@XmlRegistry
public class ObjectFactory {
    private final static QName _GetJobInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobInfosResponse");   
    /**
     * Reply for getRegisteredReleaseInstances, wrapped by
     * createGetRegisteredReleaseInstancesResponse; the request side is
     * _GetRegisteredReleaseInstances_QNAME.
     */
    private final static QName _GetRegisteredReleaseInstancesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getRegisteredReleaseInstancesResponse");
    /**
     * Reply for getSamplePagesHash, used when wrapping a GetSamplePagesHashResponse; the request
     * side is _GetSamplePagesHash_QNAME.
     */
    private final static QName _GetSamplePagesHashResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesHashResponse");
    /**
     * Request element endOfflineSession; createEndOfflineSession(value) wraps with it and the
     * reply uses _EndOfflineSessionResponse_QNAME.
     */
    private final static QName _EndOfflineSession_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endOfflineSession");
    /**
     * Request element getAuthData, wrapped by createGetAuthData(value); its reply constant is
     * _GetAuthDataResponse_QNAME.
     */
    private final static QName _GetAuthData_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAuthData");
    /**
     * Reply for updateJobInfosForReleaseInstancesMapping; this long local part must stay identical
     * to the annotation on createUpdateJobInfosForReleaseInstancesMappingResponse.
     */
    private final static QName _UpdateJobInfosForReleaseInstancesMappingResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateJobInfosForReleaseInstancesMappingResponse");
    /**
     * Reply for getProcessInfo, read by createGetProcessInfoResponse; the request counterpart is
     * _GetProcessInfo_QNAME.
     */
    private final static QName _GetProcessInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessInfoResponse");
    /**
     * Request element getTables; createGetTables(value) wraps with it and _GetTablesResponse_QNAME
     * names the answer.
     */
    private final static QName _GetTables_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTables");
    /**
     * Request element stopUsingFeature, wrapped by createStopUsingFeature; its reply is
     * _StopUsingFeatureResponse_QNAME.
     */
    private final static QName _StopUsingFeature_QNAME = new QName("http://miriria.com/scanserver/clientapi", "stopUsingFeature");
    /**
     * Reply for importJobs; distinct from importJobs_NamesFromUuidsResponse despite the shared
     * prefix, so the two never share a constant.
     */
    private final static QName _ImportJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobsResponse");
    /**
     * Reply for loginWithEncryptedCredentials; createLoginWithEncryptedCredentialsResponse wraps a
     * LoginWithEncryptedCredentialsResponse under this name.
     */
    private final static QName _LoginWithEncryptedCredentialsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithEncryptedCredentialsResponse");
    /**
     * Request element deleteBatch; deleteBatch and deleteBatches are separate elements with
     * separate classes, so each keeps its own constant.
     */
    private final static QName _DeleteBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatch");
    /**
     * Request element getColumns, read by createGetColumns(value); the reply is
     * _GetColumnsResponse_QNAME.
     */
    private final static QName _GetColumns_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getColumns");
    /**
     * Request element deleteOfflineSessions, wrapped by createDeleteOfflineSessions; the reply is
     * deleteOfflineSessionsResponse.
     */
    private final static QName _DeleteOfflineSessions_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteOfflineSessions");
    /**
     * Reply for getClassificationProjectTrainingData, used by
     * createGetClassificationProjectTrainingDataResponse.
     */
    private final static QName _GetClassificationProjectTrainingDataResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getClassificationProjectTrainingDataResponse");
    /**
     * Reply for testJdbcConnection; testJdbcConnectionPoolResponse is a different element with its
     * own constant.
     */
    private final static QName _TestJdbcConnectionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnectionResponse");
    /**
     * Reply for uploadBatch, read by createUploadBatchResponse(value); the request is
     * _UploadBatch_QNAME.
     */
    private final static QName _UploadBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadBatchResponse");
    /**
     * Reply for getProcessesForBatchManager; the request constant is
     * _GetProcessesForBatchManager_QNAME.
     */
    private final static QName _GetProcessesForBatchManagerResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessesForBatchManagerResponse");
    /**
     * Request element getClassificationProjectTrainingData; its JAXBElement factory is the first
     * wrapping method declared in the class.
     */
    private final static QName _GetClassificationProjectTrainingData_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getClassificationProjectTrainingData");
    /**
     * Reply for changePassword; createChangePasswordResponse(value) wraps with it, the request
     * being _ChangePassword_QNAME.
     */
    private final static QName _ChangePasswordResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "changePasswordResponse");
    /**
     * Reply for logout, wrapped by createLogoutResponse; the request counterpart is _Logout_QNAME.
     */
    private final static QName _LogoutResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "logoutResponse");
    /**
     * Reply for requestEntityEdit; endEntityEditResponse is a separate element with its own
     * constant.
     */
    private final static QName _RequestEntityEditResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "requestEntityEditResponse");
    /**
     * Request element getFromClientStore, wrapped by createGetFromClientStore; the reply is
     * _GetFromClientStoreResponse_QNAME.
     */
    private final static QName _GetFromClientStore_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getFromClientStore");
    /**
     * Request element deleteUknownBatchUUIDs; the local part must equal the name on the
     * createDeleteUknownBatchUUIDs annotation character for character.
     */
    private final static QName _DeleteUknownBatchUUIDs_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteUknownBatchUUIDs");
    /**
     * Request element loadEntities, wrapped by createLoadEntities; _LoadEntitiesResponse_QNAME
     * names its reply.
     */
    private final static QName _LoadEntities_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadEntities");
    /**
     * Reply for deleteEntity; deleteEntitiesResponse belongs to the plural element and has its own
     * constant.
     */
    private final static QName _DeleteEntityResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntityResponse");
    /**
     * Request element getCmisFullTypeDefinition, used by createGetCmisFullTypeDefinition(value).
     */
    private final static QName _GetCmisFullTypeDefinition_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFullTypeDefinition");
    /**
     * Reply for getFullyQualifiedTableName, wrapped by createGetFullyQualifiedTableNameResponse.
     */
    private final static QName _GetFullyQualifiedTableNameResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getFullyQualifiedTableNameResponse");
    /**
     * Reply for performOCR; the scoped arg3 declaration at the end of the class hangs off the
     * request class PerformOCR, not off this reply.
     */
    private final static QName _PerformOCRResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "performOCRResponse");
    /**
     * Request element executeQueriesByName; executeQueries is a separate element with its own
     * class and constant.
     */
    private final static QName _ExecuteQueriesByName_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeQueriesByName");
    /**
     * Reply for getAllocatedNamedLicenses, wrapped by createGetAllocatedNamedLicensesResponse.
     */
    private final static QName _GetAllocatedNamedLicensesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllocatedNamedLicensesResponse");
    /**
     * Reply for removeNamesFromBanned; removeAllNamesFromBannedResponse is a separate element.
     */
    private final static QName _RemoveNamesFromBannedResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "removeNamesFromBannedResponse");
    /**
     * Fault element named Exception with a capital E, like the other fault names here;
     * createException(value) wraps with it.
     */
    private final static QName _Exception_QNAME = new QName("http://miriria.com/scanserver/clientapi", "Exception");
    /**
     * Request element announcementResponse: the Response suffix is part of the operation name
     * here, so its reply is announcementResponseResponse.
     */
    private final static QName _AnnouncementResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "announcementResponse");
    /**
     * Request element changePassword, wrapped by createChangePassword(value).
     */
    private final static QName _ChangePassword_QNAME = new QName("http://miriria.com/scanserver/clientapi", "changePassword");
    /**
     * Request element getCyvarenBatches; importCyvarenBatches is a separate element with its own
     * constant.
     */
    private final static QName _GetCyvarenBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCyvarenBatches");
    /**
     * Request element getSamplePagesExistence, wrapped by createGetSamplePagesExistence.
     */
    private final static QName _GetSamplePagesExistence_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesExistence");
    /**
     * Request element removeAllNamesFromBanned, wrapped by createRemoveAllNamesFromBanned.
     */
    private final static QName _RemoveAllNamesFromBanned_QNAME = new QName("http://miriria.com/scanserver/clientapi", "removeAllNamesFromBanned");
    /**
     * Request element startDataTransaction; resumeDataTransaction has its own constant and class.
     */
    private final static QName _StartDataTransaction_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startDataTransaction");
    /**
     * Reply for getProcedureArguments, wrapped by createGetProcedureArgumentsResponse.
     */
    private final static QName _GetProcedureArgumentsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcedureArgumentsResponse");
    /**
     * Fault element DummyException; not the same element as createDummyException, the request
     * whose local part begins with a lowercase c.
     */
    private final static QName _DummyException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "DummyException");
    /**
     * Reply for getProcessesForActivity, wrapped by createGetProcessesForActivityResponse.
     */
    private final static QName _GetProcessesForActivityResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessesForActivityResponse");
    /**
     * Reply for extractZoneData, wrapped by createExtractZoneDataResponse.
     */
    private final static QName _ExtractZoneDataResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "extractZoneDataResponse");
    /**
     * Request element abortBatchUpload; abortBatch is a separate element with its own constant.
     */
    private final static QName _AbortBatchUpload_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatchUpload");
    /**
     * Reply for recognizeBarcodes, wrapped by createRecognizeBarcodesResponse.
     */
    private final static QName _RecognizeBarcodesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "recognizeBarcodesResponse");
    /**
     * Request element getCmisDocumentTypes; getCmisFolderTypes is a sibling element with its own
     * constant.
     */
    private final static QName _GetCmisDocumentTypes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisDocumentTypes");
    /**
     * Reply for getBatchDetailedInfo, wrapped by createGetBatchDetailedInfoResponse.
     */
    private final static QName _GetBatchDetailedInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBatchDetailedInfoResponse");
    /**
     * Request element getGroups, wrapped by createGetGroups(value).
     */
    private final static QName _GetGroups_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGroups");
    /**
     * Request element setPageCountInfo; its reply is _SetPageCountInfoResponse_QNAME.
     */
    private final static QName _SetPageCountInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "setPageCountInfo");
    /**
     * Request element offlineSessionIsValid, wrapped by createOfflineSessionIsValid.
     */
    private final static QName _OfflineSessionIsValid_QNAME = new QName("http://miriria.com/scanserver/clientapi", "offlineSessionIsValid");
    /**
     * Request element saveServerConfiguration; getServerConfiguration is a separate element.
     */
    private final static QName _SaveServerConfiguration_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveServerConfiguration");
    /**
     * Reply for getSchemas, wrapped by createGetSchemasResponse.
     */
    private final static QName _GetSchemasResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSchemasResponse");
    /**
     * Reply for getAnnouncementsForEdit; getAnnouncementsForDisplayResponse is a separate element.
     */
    private final static QName _GetAnnouncementsForEditResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAnnouncementsForEditResponse");
    /**
     * Reply for getCmisRepositories, wrapped by createGetCmisRepositoriesResponse.
     */
    private final static QName _GetCmisRepositoriesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisRepositoriesResponse");
    /**
     * Request element openCmisConnection, wrapped by createOpenCmisConnection.
     */
    private final static QName _OpenCmisConnection_QNAME = new QName("http://miriria.com/scanserver/clientapi", "openCmisConnection");
    /**
     * Reply for executeQueriesByName, wrapped by createExecuteQueriesByNameResponse.
     */
    private final static QName _ExecuteQueriesByNameResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeQueriesByNameResponse");
    /**
     * Reply for loginWithCredentials, wrapped by createLoginWithCredentialsResponse.
     */
    private final static QName _LoginWithCredentialsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithCredentialsResponse");
    /**
     * Request element updateReleaseInstances, wrapped by createUpdateReleaseInstances.
     */
    private final static QName _UpdateReleaseInstances_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateReleaseInstances");
    /**
     * Request element deleteJobs; deleteJob is a separate element with its own constant.
     */
    private final static QName _DeleteJobs_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJobs");
    /**
     * Reply for getInstallationUniqueId, wrapped by createGetInstallationUniqueIdResponse.
     */
    private final static QName _GetInstallationUniqueIdResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getInstallationUniqueIdResponse");
    /**
     * Request element getSamplePage; getSamplePagesHash and getSamplePagesExistence are distinct
     * elements.
     */
    private final static QName _GetSamplePage_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePage");
    /**
     * Reply for getNextBatchToIndex, wrapped by createGetNextBatchToIndexResponse.
     */
    private final static QName _GetNextBatchToIndexResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getNextBatchToIndexResponse");
    /**
     * Reply for startDataTransaction, wrapped by createStartDataTransactionResponse.
     */
    private final static QName _StartDataTransactionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startDataTransactionResponse");
    /**
     * Request element loginWithEncryptedCredentials, wrapped by
     * createLoginWithEncryptedCredentials.
     */
    private final static QName _LoginWithEncryptedCredentials_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithEncryptedCredentials");
    /**
     * Fault element BatchLockException, capitalized like the other faults; wrapped by
     * createBatchLockException.
     */
    private final static QName _BatchLockException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "BatchLockException");
  /**
   * Reply for getPublishedJobInstances; split over two lines but built the same way as every other
   * constant.
   */
  private final static QName _GetPublishedJobInstancesResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getPublishedJobInstancesResponse");
    /**
     * Request element getPublishedJobInstances, wrapped by createGetPublishedJobInstances.
     */
    private final static QName _GetPublishedJobInstances_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getPublishedJobInstances");
    /**
     * Reply for getProcedures, wrapped by createGetProceduresResponse.
     */
    private final static QName _GetProceduresResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProceduresResponse");
    /**
     * Request element getBatch; getBatchDetailedInfo is a separate element.
     */
    private final static QName _GetBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBatch");
    /**
     * Holds importJobs_NamesFromUuids, underscore included, although the Java class and method
     * names drop it; the wire name comes from this constant and the annotation, not from the class
     * name.
     */
    private final static QName _ImportJobsNamesFromUuids_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobs_NamesFromUuids");
    /**
     * Request element getLicense, wrapped by createGetLicense.
     */
    private final static QName _GetLicense_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getLicense");
    /**
     * Request element deleteScanProfile, wrapped by createDeleteScanProfile.
     */
    private final static QName _DeleteScanProfile_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteScanProfile");
    /**
     * Reply for startOfflineSession, wrapped by createStartOfflineSessionResponse.
     */
    private final static QName _StartOfflineSessionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startOfflineSessionResponse");
    /**
     * Reply for getScanProfiles, wrapped by createGetScanProfilesResponse.
     */
    private final static QName _GetScanProfilesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getScanProfilesResponse");
    /**
     * Request element getTrxImageHashes; getNodeImageHashes is a separate element.
     */
    private final static QName _GetTrxImageHashes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTrxImageHashes");
    /**
     * Request element loadJobs; loadJob is a separate element with its own constant.
     */
    private final static QName _LoadJobs_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadJobs");
    /**
     * Reply for getClassificationProject, wrapped by createGetClassificationProjectResponse.
     */
    private final static QName _GetClassificationProjectResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getClassificationProjectResponse");
    /**
     * Reply to the announcementResponse request; the doubled suffix comes from appending Response
     * to that request name.
     */
    private final static QName _AnnouncementResponseResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "announcementResponseResponse");
    /**
     * Request element getInstallationUniqueId, wrapped by createGetInstallationUniqueId.
     */
    private final static QName _GetInstallationUniqueId_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getInstallationUniqueId");
    /**
     * Reply for getSamplePage, wrapped by createGetSamplePageResponse.
     */
    private final static QName _GetSamplePageResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePageResponse");
    /**
     * Reply for saveEntities, wrapped by createSaveEntitiesResponse.
     */
    private final static QName _SaveEntitiesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveEntitiesResponse");
    /**
     * Request element updateBatches, wrapped by createUpdateBatches.
     */
    private final static QName _UpdateBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateBatches");
    /**
     * Request element getAnnouncementsForEdit, wrapped by createGetAnnouncementsForEdit.
     */
    private final static QName _GetAnnouncementsForEdit_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAnnouncementsForEdit");
  /**
   * Fault element UserSessionException, wrapped by createUserSessionException.
   */
  private final static QName _UserSessionException_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "UserSessionException");
    /**
     * Request element getJobs, wrapped by createGetJobs.
     */
    private final static QName _GetJobs_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobs");
    /**
     * Request element getProcessesForBatchManager, wrapped by createGetProcessesForBatchManager.
     */
    private final static QName _GetProcessesForBatchManager_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessesForBatchManager");
    /**
     * Reply for saveServerConfiguration, wrapped by createSaveServerConfigurationResponse.
     */
    private final static QName _SaveServerConfigurationResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveServerConfigurationResponse");
    /**
     * Request element disconnectSessions; disconnectUsers is a separate element.
     */
    private final static QName _DisconnectSessions_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectSessions");
    /**
     * Request element getLoggedUser, wrapped by createGetLoggedUser.
     */
    private final static QName _GetLoggedUser_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getLoggedUser");
    /**
     * Reply for saveAnnouncement, wrapped by createSaveAnnouncementResponse.
     */
    private final static QName _SaveAnnouncementResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveAnnouncementResponse");
    /**
     * Reply for getNodeImageHashes, wrapped by createGetNodeImageHashesResponse.
     */
    private final static QName _GetNodeImageHashesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getNodeImageHashesResponse");
    /**
     * Request element getProcessesForActivity, wrapped by createGetProcessesForActivity.
     */
    private final static QName _GetProcessesForActivity_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessesForActivity");
    /**
     * Reply for clientHeartBeat, wrapped by createClientHeartBeatResponse.
     */
    private final static QName _ClientHeartBeatResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "clientHeartBeatResponse");
    /**
     * Reply for getSessionId, wrapped by createGetSessionIdResponse.
     */
    private final static QName _GetSessionIdResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSessionIdResponse");
  /**
   * Reply for deleteUknownBatchUUIDs; its local part is the request name plus Response, so
   * renaming one element means renaming both constants and both annotations.
   */
  private final static QName _DeleteUknownBatchUUIDsResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "deleteUknownBatchUUIDsResponse");
    /**
     * Reply for getGlobalVersion, wrapped by createGetGlobalVersionResponse.
     */
    private final static QName _GetGlobalVersionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalVersionResponse");
    /**
     * Request element renameJob, wrapped by createRenameJob.
     */
    private final static QName _RenameJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "renameJob");
    /**
     * Request element getProcedures, wrapped by createGetProcedures.
     */
    private final static QName _GetProcedures_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcedures");
    /**
     * Request element locateZoneInImage, wrapped by createLocateZoneInImage.
     */
    private final static QName _LocateZoneInImage_QNAME = new QName("http://miriria.com/scanserver/clientapi", "locateZoneInImage");
    /**
     * Request element getProcessInfo, wrapped by createGetProcessInfo.
     */
    private final static QName _GetProcessInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcessInfo");
    /**
     * Request element unpublishJob; publishJob has its own constant.
     */
    private final static QName _UnpublishJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unpublishJob");
    /**
     * Reply for saveEntity, wrapped by createSaveEntityResponse.
     */
    private final static QName _SaveEntityResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveEntityResponse");
    /**
     * Request element getCmisFolderTree, wrapped by createGetCmisFolderTree.
     */
    private final static QName _GetCmisFolderTree_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFolderTree");
    /**
     * Request element getCmisFolderTypes, wrapped by createGetCmisFolderTypes.
     */
    private final static QName _GetCmisFolderTypes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFolderTypes");
    /**
     * Request element extractZoneData, wrapped by createExtractZoneData.
     */
    private final static QName _ExtractZoneData_QNAME = new QName("http://miriria.com/scanserver/clientapi", "extractZoneData");
    /**
     * Request element getJobInfos, wrapped by createGetJobInfos.
     */
    private final static QName _GetJobInfos_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobInfos");
    /**
     * Reply for loginWithSubject, wrapped by createLoginWithSubjectResponse.
     */
    private final static QName _LoginWithSubjectResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithSubjectResponse");
    /**
     * Reply for loginClientComponent, wrapped by createLoginClientComponentResponse.
     */
    private final static QName _LoginClientComponentResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginClientComponentResponse");
    /**
     * Request element getCmisRepositoryInfo, wrapped by createGetCmisRepositoryInfo.
     */
    private final static QName _GetCmisRepositoryInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisRepositoryInfo");
    /**
     * Reply for reLockBatch, keeping the capital L inside the local part, as the annotation does.
     */
    private final static QName _ReLockBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "reLockBatchResponse");
    /**
     * Reply for loadEntities, wrapped by createLoadEntitiesResponse.
     */
    private final static QName _LoadEntitiesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadEntitiesResponse");
    /**
     * Reply for renameJob, wrapped by createRenameJobResponse.
     */
    private final static QName _RenameJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "renameJobResponse");
    /**
     * Request element abortBatch, wrapped by createAbortBatch.
     */
    private final static QName _AbortBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatch");
    /**
     * Reply for disconnectSessions, wrapped by createDisconnectSessionsResponse.
     */
    private final static QName _DisconnectSessionsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectSessionsResponse");
    /**
     * Request element deleteEntity, wrapped by createDeleteEntity.
     */
    private final static QName _DeleteEntity_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntity");
    /**
     * Fault element RpcException, wrapped by createRpcException.
     */
    private final static QName _RpcException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "RpcException");
    /**
     * Reply for createDistributedTransactionId; the leading create is part of the element name,
     * which is why its factory is called createCreateDistributedTransactionIdResponse.
     */
    private final static QName _CreateDistributedTransactionIdResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDistributedTransactionIdResponse");
    /**
     * Request element logout, wrapped by createLogout.
     */
    private final static QName _Logout_QNAME = new QName("http://miriria.com/scanserver/clientapi", "logout");
    /**
     * Reply for getColumns, wrapped by createGetColumnsResponse.
     */
    private final static QName _GetColumnsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getColumnsResponse");
    /**
     * Reply for getLicense, wrapped by createGetLicenseResponse.
     */
    private final static QName _GetLicenseResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getLicenseResponse");
    /**
     * Reply for createDummyException, a different element from the DummyException fault.
     */
    private final static QName _CreateDummyExceptionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDummyExceptionResponse");
    /**
     * Request element newBatch; newBatchFromOld is a separate element.
     */
    private final static QName _NewBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatch");
    /**
     * Reply for getEntityVersions, wrapped by createGetEntityVersionsResponse.
     */
    private final static QName _GetEntityVersionsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getEntityVersionsResponse");
    /**
     * Request element createClientComponentPassword, wrapped by
     * createCreateClientComponentPassword.
     */
    private final static QName _CreateClientComponentPassword_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createClientComponentPassword");
    /**
     * Request element getAllowedStepsForProcesses, wrapped by createGetAllowedStepsForProcesses.
     */
    private final static QName _GetAllowedStepsForProcesses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllowedStepsForProcesses");
    /**
     * Request element getBannedNamedLicensingNames, wrapped by createGetBannedNamedLicensingNames.
     */
    private final static QName _GetBannedNamedLicensingNames_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBannedNamedLicensingNames");
    /**
     * Reply for deallocateAllNamedLicenses, wrapped by createDeallocateAllNamedLicensesResponse.
     */
    private final static QName _DeallocateAllNamedLicensesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateAllNamedLicensesResponse");
    /**
     * Reply for endEntityEdit, wrapped by createEndEntityEditResponse.
     */
    private final static QName _EndEntityEditResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endEntityEditResponse");
    /**
     * Reply for getGroups, wrapped by createGetGroupsResponse.
     */
    private final static QName _GetGroupsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGroupsResponse");
    /**
     * Reply for getTrxImageHashes, wrapped by createGetTrxImageHashesResponse.
     */
    private final static QName _GetTrxImageHashesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTrxImageHashesResponse");
    /**
     * Request element uploadSamplePage, wrapped by createUploadSamplePage.
     */
    private final static QName _UploadSamplePage_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadSamplePage");
    /**
     * Request element deleteBatches, wrapped by createDeleteBatches.
     */
    private final static QName _DeleteBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatches");
    /**
     * Reply for getJobs, wrapped by createGetJobsResponse.
     */
    private final static QName _GetJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobsResponse");
    /**
     * Request element checkNodeSavedVersion, wrapped by createCheckNodeSavedVersion.
     */
    private final static QName _CheckNodeSavedVersion_QNAME = new QName("http://miriria.com/scanserver/clientapi", "checkNodeSavedVersion");
    /**
     * Reply for getLoggedUser, wrapped by createGetLoggedUserResponse.
     */
    private final static QName _GetLoggedUserResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getLoggedUserResponse");
    /**
     * Reply for putToClientStore, wrapped by createPutToClientStoreResponse.
     */
    private final static QName _PutToClientStoreResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "putToClientStoreResponse");
    /**
     * Reply for newBatchFromOld, wrapped by createNewBatchFromOldResponse.
     */
    private final static QName _NewBatchFromOldResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatchFromOldResponse");
    /**
     * Request element resumeOfflineSession, wrapped by createResumeOfflineSession.
     */
    private final static QName _ResumeOfflineSession_QNAME = new QName("http://miriria.com/scanserver/clientapi", "resumeOfflineSession");
    /**
     * Request element importJobs, wrapped by createImportJobs.
     */
    private final static QName _ImportJobs_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobs");
    /**
     * Request element executeSyncRpc, wrapped by createExecuteSyncRpc.
     */
    private final static QName _ExecuteSyncRpc_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeSyncRpc");
    /**
     * Reply for getAllUserSessionInfos, wrapped by createGetAllUserSessionInfosResponse.
     */
    private final static QName _GetAllUserSessionInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllUserSessionInfosResponse");
    /**
     * Request element unsetPrivateStatusOfBatches, wrapped by createUnsetPrivateStatusOfBatches.
     */
    private final static QName _UnsetPrivateStatusOfBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unsetPrivateStatusOfBatches");
    /**
     * Request element getQueryColumnLabels, wrapped by createGetQueryColumnLabels.
     */
    private final static QName _GetQueryColumnLabels_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getQueryColumnLabels");
    /**
     * Reply for updateBatches, wrapped by createUpdateBatchesResponse.
     */
    private final static QName _UpdateBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateBatchesResponse");
    /**
     * Reply for updateBatchDetailedInfo, wrapped by createUpdateBatchDetailedInfoResponse.
     */
    private final static QName _UpdateBatchDetailedInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateBatchDetailedInfoResponse");
    /**
     * Request element generateDbId, wrapped by createGenerateDbId.
     */
    private final static QName _GenerateDbId_QNAME = new QName("http://miriria.com/scanserver/clientapi", "generateDbId");
    /**
     * Request element recognizeBarcodes, wrapped by createRecognizeBarcodes.
     */
    private final static QName _RecognizeBarcodes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "recognizeBarcodes");
    
    /**
     * Reply for getVolumeBucketInfos, wrapped by createGetVolumeBucketInfosResponse.
     */
    private final static QName _GetVolumeBucketInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getVolumeBucketInfosResponse");
    
    /**
     * Request element getSamplePagesHash, wrapped by createGetSamplePagesHash.
     */
    private final static QName _GetSamplePagesHash_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesHash");
    
    /**
     * Request element getPageCountInfo, wrapped by createGetPageCountInfo.
     */
    private final static QName _GetPageCountInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getPageCountInfo");
    
    /**
     * Reply for getTableDefFromQualifiedTableName, wrapped by
     * createGetTableDefFromQualifiedTableNameResponse.
     */
    private final static QName _GetTableDefFromQualifiedTableNameResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTableDefFromQualifiedTableNameResponse");
    
    /**
     * Request element getVolumeBucketInfos, wrapped by createGetVolumeBucketInfos.
     */
    private final static QName _GetVolumeBucketInfos_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getVolumeBucketInfos");
    
    /**
     * Request element disconnectUsers, wrapped by createDisconnectUsers.
     */
    private final static QName _DisconnectUsers_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectUsers");
    
    /**
     * Request element saveAnnouncement, wrapped by createSaveAnnouncement.
     */
    private final static QName _SaveAnnouncement_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveAnnouncement");
    
    /**
     * Reply for offlineSessionIsValid, wrapped by createOfflineSessionIsValidResponse.
     */
    private final static QName _OfflineSessionIsValidResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "offlineSessionIsValidResponse");
    
    /**
     * Reply for getCmisFullTypeDefinition, wrapped by createGetCmisFullTypeDefinitionResponse.
     */
    private final static QName _GetCmisFullTypeDefinitionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFullTypeDefinitionResponse");
    
    /**
     * Request element deleteEntities, wrapped by createDeleteEntities.
     */
    private final static QName _DeleteEntities_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntities");
    
    /**
     * Reply for getBatch, wrapped by createGetBatchResponse.
     */
    private final static QName _GetBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBatchResponse");

	/**
	 * Reply for getAnnouncementsForDisplay; the fully qualified javax.xml.namespace.QName spelling
	 * names the same class as the imported QName, so these constants behave like the rest.
	 */
	private final static javax.xml.namespace.QName _GetAnnouncementsForDisplayResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getAnnouncementsForDisplayResponse");

	/**
	 * Request element removeNamesFromBanned, wrapped by createRemoveNamesFromBanned.
	 */
	private final static javax.xml.namespace.QName _RemoveNamesFromBanned_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"removeNamesFromBanned");

	/**
	 * Reply for uploadSamplePage, wrapped by createUploadSamplePageResponse.
	 */
	private final static javax.xml.namespace.QName _UploadSamplePageResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"uploadSamplePageResponse");

	/**
	 * Reply for removeAllNamesFromBanned, wrapped by createRemoveAllNamesFromBannedResponse.
	 */
	private final static javax.xml.namespace.QName _RemoveAllNamesFromBannedResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"removeAllNamesFromBannedResponse");

	/**
	 * Reply for getCyvarenBatches, wrapped by createGetCyvarenBatchesResponse.
	 */
	private final static javax.xml.namespace.QName _GetCyvarenBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getCyvarenBatchesResponse");

	/**
	 * Request element getFullyQualifiedTableName, wrapped by createGetFullyQualifiedTableName.
	 */
	private final static javax.xml.namespace.QName _GetFullyQualifiedTableName_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getFullyQualifiedTableName");

	/**
	 * Reply for getBannedNamedLicensingNames, wrapped by
	 * createGetBannedNamedLicensingNamesResponse.
	 */
	private final static javax.xml.namespace.QName _GetBannedNamedLicensingNamesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getBannedNamedLicensingNamesResponse");

	/**
	 * Request element getNextBatchToIndex, wrapped by createGetNextBatchToIndex.
	 */
	private final static javax.xml.namespace.QName _GetNextBatchToIndex_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getNextBatchToIndex");

	/**
	 * Reply for unsetPrivateStatusOfBatches, wrapped by createUnsetPrivateStatusOfBatchesResponse.
	 */
	private final static javax.xml.namespace.QName _UnsetPrivateStatusOfBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"unsetPrivateStatusOfBatchesResponse");

	/**
	 * Request element getJobInfosForReleaseInstancesMapping; the update form is the separate
	 * updateJobInfosForReleaseInstancesMapping element.
	 */
	private final static javax.xml.namespace.QName _GetJobInfosForReleaseInstancesMapping_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getJobInfosForReleaseInstancesMapping");

	/**
	 * Reply for lockBatch, wrapped by createLockBatchResponse.
	 */
	private final static javax.xml.namespace.QName _LockBatchResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "lockBatchResponse");

	/**
	 * Request element deleteUploadedTemporaryFile, wrapped by createDeleteUploadedTemporaryFile.
	 */
	private final static javax.xml.namespace.QName _DeleteUploadedTemporaryFile_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"deleteUploadedTemporaryFile");

	/**
	 * Reply for locateZoneInImage, wrapped by createLocateZoneInImageResponse.
	 */
	private final static javax.xml.namespace.QName _LocateZoneInImageResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"locateZoneInImageResponse");

	/**
	 * Request element getAllUserSessionInfos, wrapped by createGetAllUserSessionInfos.
	 */
	private final static javax.xml.namespace.QName _GetAllUserSessionInfos_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getAllUserSessionInfos");

	/**
	 * Reply for loadAllSetupData, wrapped by createLoadAllSetupDataResponse.
	 */
	private final static javax.xml.namespace.QName _LoadAllSetupDataResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"loadAllSetupDataResponse");

	/**
	 * Reply for unlockBatches, wrapped by createUnlockBatchesResponse.
	 */
	private final static javax.xml.namespace.QName _UnlockBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"unlockBatchesResponse");

	/**
	 * Reply for resumeOfflineSession, wrapped by createResumeOfflineSessionResponse.
	 */
	private final static javax.xml.namespace.QName _ResumeOfflineSessionResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"resumeOfflineSessionResponse");

	/**
	 * Reply for splitBatch, wrapped by createSplitBatchResponse.
	 */
	private final static javax.xml.namespace.QName _SplitBatchResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"splitBatchResponse");

	/**
	 * Request element getTableDefFromQualifiedTableName, wrapped by
	 * createGetTableDefFromQualifiedTableName.
	 */
	private final static javax.xml.namespace.QName _GetTableDefFromQualifiedTableName_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getTableDefFromQualifiedTableName");
    
    /**
     * Request element performOCR; the PerformOCR class it wraps is also the scope of the arg3
     * declaration at the end.
     */
    private final static QName _PerformOCR_QNAME = new QName("http://miriria.com/scanserver/clientapi", "performOCR");

	/**
	 * Request element saveNodeUploadInfos, wrapped by createSaveNodeUploadInfos.
	 */
	private final static javax.xml.namespace.QName _SaveNodeUploadInfos_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"saveNodeUploadInfos");

	/**
	 * Reply for getAuthData, wrapped by createGetAuthDataResponse.
	 */
	private final static javax.xml.namespace.QName _GetAuthDataResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "getAuthDataResponse");

	/**
	 * Reply for resumeDataTransaction, wrapped by createResumeDataTransactionResponse.
	 */
	private final static javax.xml.namespace.QName _ResumeDataTransactionResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"resumeDataTransactionResponse");

	/**
	 * Reply for getTablesForSchema, wrapped by createGetTablesForSchemaResponse.
	 */
	private final static javax.xml.namespace.QName _GetTablesForSchemaResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getTablesForSchemaResponse");

	/**
	 * Request element resumeDataTransaction, wrapped by createResumeDataTransaction.
	 */
	private final static javax.xml.namespace.QName _ResumeDataTransaction_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"resumeDataTransaction");

	/**
	 * Request element createDummyException, wrapped by createCreateDummyException; not the
	 * DummyException fault.
	 */
	private final static javax.xml.namespace.QName _CreateDummyException_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"createDummyException");

	/**
	 * Reply for deleteBatches, wrapped by createDeleteBatchesResponse.
	 */
	private final static javax.xml.namespace.QName _DeleteBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"deleteBatchesResponse");

	/**
	 * Reply for startUsingFeature, wrapped by createStartUsingFeatureResponse.
	 */
	private final static javax.xml.namespace.QName _StartUsingFeatureResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"startUsingFeatureResponse");

	/**
	 * Request element loadAllSetupData, wrapped by createLoadAllSetupData.
	 */
	private final static javax.xml.namespace.QName _LoadAllSetupData_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "loadAllSetupData");

	/**
	 * Request element reLockBatch, wrapped by createReLockBatch.
	 */
	private final static javax.xml.namespace.QName _ReLockBatch_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "reLockBatch");
    
    /**
     * Reply for importJobs_NamesFromUuids, keeping the underscore of the request name.
     */
    private final static QName _ImportJobsNamesFromUuidsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobs_NamesFromUuidsResponse");
    
    /**
     * Request element getAnnouncementsForDisplay, wrapped by createGetAnnouncementsForDisplay.
     */
    private final static QName _GetAnnouncementsForDisplay_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAnnouncementsForDisplay");
    
    /**
     * Request element getServerDate, wrapped by createGetServerDate.
     */
    private final static QName _GetServerDate_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerDate");
    
    /**
     * Request element loadJob, wrapped by createLoadJob.
     */
    private final static QName _LoadJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadJob");
    
    /**
     * Reply for getFromClientStore, wrapped by createGetFromClientStoreResponse.
     */
    private final static QName _GetFromClientStoreResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getFromClientStoreResponse");
    
    /**
     * Request element getTablesForSchema, wrapped by createGetTablesForSchema.
     */
    private final static QName _GetTablesForSchema_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTablesForSchema");
    
    /**
     * Reply for generateDbId, wrapped by createGenerateDbIdResponse.
     */
    private final static QName _GenerateDbIdResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "generateDbIdResponse");
    
    /**
     * Request element getAllocatedNamedLicenses, wrapped by createGetAllocatedNamedLicenses.
     */
    private final static QName _GetAllocatedNamedLicenses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllocatedNamedLicenses");
    
    /**
     * Reply for getJobInfosForReleaseInstancesMapping, wrapped by
     * createGetJobInfosForReleaseInstancesMappingResponse.
     */
    private final static QName _GetJobInfosForReleaseInstancesMappingResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobInfosForReleaseInstancesMappingResponse");
    
    /**
     * Request element updateBatchDetailedInfo, wrapped by createUpdateBatchDetailedInfo.
     */
    private final static QName _UpdateBatchDetailedInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateBatchDetailedInfo");
    
    /**
     * Request element createDistributedTransactionId, wrapped by
     * createCreateDistributedTransactionId.
     */
    private final static QName _CreateDistributedTransactionId_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDistributedTransactionId");
    
    /**
     * Request element getGlobalVersion, wrapped by createGetGlobalVersion.
     */
    private final static QName _GetGlobalVersion_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalVersion");
    
    /**
     * Request element importCyvarenBatches, wrapped by createImportCyvarenBatches.
     */
    private final static QName _ImportCyvarenBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importCyvarenBatches");
    
    /**
     * Request element requestEntityEdit, wrapped by createRequestEntityEdit.
     */
    private final static QName _RequestEntityEdit_QNAME = new QName("http://miriria.com/scanserver/clientapi", "requestEntityEdit");
  
  /**
   * Request element deleteJob, wrapped by createDeleteJob.
   */
  private final static QName _DeleteJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJob");
    
    /**
     * Reply for getCmisDocumentTypes, wrapped by createGetCmisDocumentTypesResponse.
     */
    private final static QName _GetCmisDocumentTypesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisDocumentTypesResponse");
    
    /**
     * Fault element UserLoginException, wrapped by createUserLoginException.
     */
    private final static QName _UserLoginException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "UserLoginException");
    
    /**
     * Reply for getCmisFolderTypes, wrapped by createGetCmisFolderTypesResponse.
     */
    private final static QName _GetCmisFolderTypesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFolderTypesResponse");
    
    /**
     * Request element putToClientStore, wrapped by createPutToClientStore.
     */
    private final static QName _PutToClientStore_QNAME = new QName("http://miriria.com/scanserver/clientapi", "putToClientStore");
    
    /**
     * Reply for getSamplePagesExistence, wrapped by createGetSamplePagesExistenceResponse.
     */
    private final static QName _GetSamplePagesExistenceResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesExistenceResponse");
    
    /**
     * Request element getNodeImageHashes, wrapped by createGetNodeImageHashes.
     */
    private final static QName _GetNodeImageHashes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getNodeImageHashes");
    
    /**
     * Request element deallocateAllNamedLicenses, wrapped by createDeallocateAllNamedLicenses.
     */
    private final static QName _DeallocateAllNamedLicenses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateAllNamedLicenses");
    
    /**
     * Reply for setPageCountInfo, wrapped by createSetPageCountInfoResponse.
     */
    private final static QName _SetPageCountInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "setPageCountInfoResponse");
    
    /**
     * Reply for getCmisRepositoryInfo, wrapped by createGetCmisRepositoryInfoResponse.
     */
    private final static QName _GetCmisRepositoryInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisRepositoryInfoResponse");
    
    /**
     * Reply for executeQueries, wrapped by createExecuteQueriesResponse.
     */
    private final static QName _ExecuteQueriesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeQueriesResponse");
    
    /**
     * Reply for loadPublishedJob, wrapped by createLoadPublishedJobResponse.
     */
    private final static QName _LoadPublishedJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadPublishedJobResponse");
    
    /**
     * Request element saveEntities, wrapped by createSaveEntities.
     */
    private final static QName _SaveEntities_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveEntities");
    
    /**
     * Request element clientHeartBeat, wrapped by createClientHeartBeat.
     */
    private final static QName _ClientHeartBeat_QNAME = new QName("http://miriria.com/scanserver/clientapi", "clientHeartBeat");
    
    /**
     * Reply for endOfflineSession, wrapped by createEndOfflineSessionResponse.
     */
    private final static QName _EndOfflineSessionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endOfflineSessionResponse");
    
    /**
     * Reply for executeSyncRpc, wrapped by createExecuteSyncRpcResponse.
     */
    private final static QName _ExecuteSyncRpcResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeSyncRpcResponse");
    
    /**
     * Reply for saveJob, wrapped by createSaveJobResponse.
     */
    private final static QName _SaveJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveJobResponse");
    
    /**
     * Fault element ScanServerException, wrapped by createScanServerException.
     */
    private final static QName _ScanServerException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "ScanServerException");
    
    /**
     * Request element getSchemas, wrapped by createGetSchemas.
     */
    private final static QName _GetSchemas_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSchemas");
    
    /**
     * Reply for disconnectUsers, wrapped by createDisconnectUsersResponse.
     */
    private final static QName _DisconnectUsersResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectUsersResponse");
    
    /**
     * Reply for createClientComponentPassword, wrapped by
     * createCreateClientComponentPasswordResponse.
     */
    private final static QName _CreateClientComponentPasswordResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createClientComponentPasswordResponse");
    
    /**
     * Reply for saveNodeUploadInfos, wrapped by createSaveNodeUploadInfosResponse.
     */
    private final static QName _SaveNodeUploadInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveNodeUploadInfosResponse");
    
    /**
     * Request element saveJob, wrapped by createSaveJob.
     */
    private final static QName _SaveJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveJob");
    
    /**
     * Reply for deleteUploadedTemporaryFile, wrapped by createDeleteUploadedTemporaryFileResponse.
     */
    private final static QName _DeleteUploadedTemporaryFileResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteUploadedTemporaryFileResponse");
    
    /**
     * Request element splitBatch, wrapped by createSplitBatch.
     */
    private final static QName _SplitBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "splitBatch");
    
    /**
     * Request element loginClientComponent, wrapped by createLoginClientComponent.
     */
    private final static QName _LoginClientComponent_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginClientComponent");
    
    /**
     * Request element dirExistsAndIsWritable, wrapped by createDirExistsAndIsWritable.
     */
    private final static QName _DirExistsAndIsWritable_QNAME = new QName("http://miriria.com/scanserver/clientapi", "dirExistsAndIsWritable");
    
    /**
     * Request element getCmisRepositories, wrapped by createGetCmisRepositories.
     */
    private final static QName _GetCmisRepositories_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisRepositories");
    
    /**
     * Reply for deleteJob, wrapped by createDeleteJobResponse.
     */
    private final static QName _DeleteJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJobResponse");
    
    /**
     * Reply for getCmisFolderTree, wrapped by createGetCmisFolderTreeResponse.
     */
    private final static QName _GetCmisFolderTreeResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFolderTreeResponse");
    
    /**
     * Reply for getServerConfiguration, wrapped by createGetServerConfigurationResponse.
     */
    private final static QName _GetServerConfigurationResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerConfigurationResponse");
    
    /**
     * Reply for importCyvarenBatches, wrapped by createImportCyvarenBatchesResponse.
     */
    private final static QName _ImportCyvarenBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importCyvarenBatchesResponse");
    
    /**
     * Request element cancelBatch, wrapped by createCancelBatch.
     */
    private final static QName _CancelBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "cancelBatch");
    
    /**
     * Request element getEntityVersions, wrapped by createGetEntityVersions.
     */
    private final static QName _GetEntityVersions_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getEntityVersions");
    
    /**
     * Request element saveEntity, wrapped by createSaveEntity.
     */
    private final static QName _SaveEntity_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveEntity");
    
    /**
     * Request element loginWithCredentials, wrapped by createLoginWithCredentials.
     */
    private final static QName _LoginWithCredentials_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithCredentials");
    
    /**
     * Reply for serverValidate, wrapped by createServerValidateResponse.
     */
    private final static QName _ServerValidateResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "serverValidateResponse");
    
    /**
     * Reply for dirExistsAndIsWritable, wrapped by createDirExistsAndIsWritableResponse.
     */
    private final static QName _DirExistsAndIsWritableResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "dirExistsAndIsWritableResponse");
    
    /**
     * Fault element EndUserMessageException, wrapped by createEndUserMessageException.
     */
    private final static QName _EndUserMessageException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "EndUserMessageException");
    
    /**
     * Reply for getAllowedStepsForProcesses, wrapped by createGetAllowedStepsForProcessesResponse.
     */
    private final static QName _GetAllowedStepsForProcessesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllowedStepsForProcessesResponse");
    
    /**
     * Request element publishJob, wrapped by createPublishJob.
     */
    private final static QName _PublishJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "publishJob");
    
    /**
     * Reply for getQueryColumnLabels, wrapped by createGetQueryColumnLabelsResponse.
     */
    private final static QName _GetQueryColumnLabelsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getQueryColumnLabelsResponse");
    
    /**
     * Reply for abortBatch, wrapped by createAbortBatchResponse.
     */
    private final static QName _AbortBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatchResponse");
    
    /**
     * Request element getScanProfiles, wrapped by createGetScanProfiles.
     */
    private final static QName _GetScanProfiles_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getScanProfiles");
    
    /**
     * Reply for saveFieldType, wrapped by createSaveFieldTypeResponse.
     */
    private final static QName _SaveFieldTypeResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveFieldTypeResponse");
    
    /**
     * Reply for cancelBatch, wrapped by createCancelBatchResponse.
     */
    private final static QName _CancelBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "cancelBatchResponse");
    
    /**
     * Reply for deleteEntities, wrapped by createDeleteEntitiesResponse.
     */
    private final static QName _DeleteEntitiesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntitiesResponse");
    
    /**
     * Request element getServerConfiguration, wrapped by createGetServerConfiguration.
     */
    private final static QName _GetServerConfiguration_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerConfiguration");
    
    /**
     * Request element loginWithSubject, wrapped by createLoginWithSubject.
     */
    private final static QName _LoginWithSubject_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithSubject");
    
    /**
     * Reply for deleteScanProfile, wrapped by createDeleteScanProfileResponse.
     */
    private final static QName _DeleteScanProfileResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteScanProfileResponse");
    
    /**
     * Reply for loadJobs, wrapped by createLoadJobsResponse.
     */
    private final static QName _LoadJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadJobsResponse");
    
    /**
     * Request element newBatchFromOld, wrapped by createNewBatchFromOld.
     */
    private final static QName _NewBatchFromOld_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatchFromOld");
    
    /**
     * Reply for updateReleaseInstances, wrapped by createUpdateReleaseInstancesResponse.
     */
    private final static QName _UpdateReleaseInstancesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateReleaseInstancesResponse");
    
    /**
     * Request element uploadBatch, wrapped by createUploadBatch.
     */
    private final static QName _UploadBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadBatch");
    
    /**
     * Reply for getServerDate, wrapped by createGetServerDateResponse.
     */
    private final static QName _GetServerDateResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerDateResponse");
    
    /**
     * Reply for publishJob, wrapped by createPublishJobResponse.
     */
    private final static QName _PublishJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "publishJobResponse");
    
    /**
     * Request element loadPublishedJob, wrapped by createLoadPublishedJob.
     */
    private final static QName _LoadPublishedJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadPublishedJob");
    
    /**
     * Reply for deallocateNamedLicenses, wrapped by createDeallocateNamedLicensesResponse.
     */
    private final static QName _DeallocateNamedLicensesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateNamedLicensesResponse");
    
    /**
     * Reply for stopUsingFeature, wrapped by createStopUsingFeatureResponse.
     */
    private final static QName _StopUsingFeatureResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "stopUsingFeatureResponse");
    
    /**
     * Request element unlockBatches, wrapped by createUnlockBatches.
     */
    private final static QName _UnlockBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unlockBatches");
    
    /**
     * Reply for deleteOfflineSessions, wrapped by createDeleteOfflineSessionsResponse.
     */
    private final static QName _DeleteOfflineSessionsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteOfflineSessionsResponse");
    
    /**
     * Request element serverValidate, wrapped by createServerValidate.
     */
    private final static QName _ServerValidate_QNAME = new QName("http://miriria.com/scanserver/clientapi", "serverValidate");
    
    /**
     * Request element executeQueries, wrapped by createExecuteQueries.
     */
    private final static QName _ExecuteQueries_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeQueries");
    
    /**
     * Request element getGlobalClientConfiguration, wrapped by createGetGlobalClientConfiguration.
     */
    private final static QName _GetGlobalClientConfiguration_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalClientConfiguration");
    
    /**
     * Reply for deleteBatch, wrapped by createDeleteBatchResponse.
     */
    private final static QName _DeleteBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatchResponse");
    
    /**
     * Request element testJdbcConnection, wrapped by createTestJdbcConnection.
     */
    private final static QName _TestJdbcConnection_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnection");
    
    /**
     * Request element getRegisteredReleaseInstances, wrapped by
     * createGetRegisteredReleaseInstances.
     */
    private final static QName _GetRegisteredReleaseInstances_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getRegisteredReleaseInstances");
    
    /**
     * Reply for newBatch, wrapped by createNewBatchResponse.
     */
    private final static QName _NewBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatchResponse");
    
    /**
     * Request element endEntityEdit, wrapped by createEndEntityEdit.
     */
    private final static QName _EndEntityEdit_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endEntityEdit");
    
    /**
     * Reply for getGlobalClientConfiguration, wrapped by
     * createGetGlobalClientConfigurationResponse.
     */
    private final static QName _GetGlobalClientConfigurationResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalClientConfigurationResponse");
    
    /**
     * Request element getProcedureArguments, wrapped by createGetProcedureArguments.
     */
    private final static QName _GetProcedureArguments_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcedureArguments");
    
    /**
     * Request element startOfflineSession, wrapped by createStartOfflineSession.
     */
    private final static QName _StartOfflineSession_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startOfflineSession");
    
    /**
     * Reply for abortBatchUpload, wrapped by createAbortBatchUploadResponse.
     */
    private final static QName _AbortBatchUploadResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatchUploadResponse");
    
    /**
     * Request element getSessionId, wrapped by createGetSessionId.
     */
    private final static QName _GetSessionId_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSessionId");
    
    /**
     * Request element saveFieldType, wrapped by createSaveFieldType.
     */
    private final static QName _SaveFieldType_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveFieldType");
    
    /**
     * Reply for deleteJobs, wrapped by createDeleteJobsResponse.
     */
    private final static QName _DeleteJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJobsResponse");
    
    /**
     * Reply for getTables, wrapped by createGetTablesResponse.
     */
    private final static QName _GetTablesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTablesResponse");
    
    /**
     * Request element updateJobInfosForReleaseInstancesMapping, wrapped by
     * createUpdateJobInfosForReleaseInstancesMapping.
     */
    private final static QName _UpdateJobInfosForReleaseInstancesMapping_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateJobInfosForReleaseInstancesMapping");
    
    /**
     * Request element lockBatch, wrapped by createLockBatch.
     */
    private final static QName _LockBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "lockBatch");
    
    /**
     * Reply for testJdbcConnectionPool, wrapped by createTestJdbcConnectionPoolResponse.
     */
    private final static QName _TestJdbcConnectionPoolResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnectionPoolResponse");
    
    /**
     * Request element getClassificationProject, wrapped by createGetClassificationProject.
     */
    private final static QName _GetClassificationProject_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getClassificationProject");
    
    /**
     * Reply for openCmisConnection, wrapped by createOpenCmisConnectionResponse.
     */
    private final static QName _OpenCmisConnectionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "openCmisConnectionResponse");
    
    /**
     * Request element startUsingFeature, wrapped by createStartUsingFeature.
     */
    private final static QName _StartUsingFeature_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startUsingFeature");
    
    /**
     * Request element testJdbcConnectionPool, wrapped by createTestJdbcConnectionPool.
     */
    private final static QName _TestJdbcConnectionPool_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnectionPool");
    
    /**
     * Fault element OfflineSessionException, wrapped by createOfflineSessionException.
     */
    private final static QName _OfflineSessionException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "OfflineSessionException");
    
    /**
     * Reply for unpublishJob, wrapped by createUnpublishJobResponse.
     */
    private final static QName _UnpublishJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unpublishJobResponse");
    
    /**
     * Reply for checkNodeSavedVersion, wrapped by createCheckNodeSavedVersionResponse.
     */
    private final static QName _CheckNodeSavedVersionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "checkNodeSavedVersionResponse");

    /**
     * Request element getBatchDetailedInfo; writing static final instead of final static changes
     * nothing, since modifier order has no meaning in Java.
     */
    private static final QName _GetBatchDetailedInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBatchDetailedInfo");
    /**
     * Reply for loadJob, wrapped by createLoadJobResponse.
     */
    private static final QName _LoadJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadJobResponse");
    /**
     * Request element deallocateNamedLicenses, wrapped by createDeallocateNamedLicenses.
     */
    private static final QName _DeallocateNamedLicenses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateNamedLicenses");
    /**
     * Reply for getPageCountInfo, wrapped by createGetPageCountInfoResponse.
     */
    private static final QName _GetPageCountInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getPageCountInfoResponse");
    /**
     * The one constant outside the client API namespace: it names the arg3 child of a PerformOCR,
     * is read by createPerformOCRArg3, and must agree with that method's annotation namespace and
     * name, or written and read XML will differ.
     */
    private static final QName _PerformOCRArg3_QNAME = new QName("", "arg3");

    /**
     * Create an instance of {@link AbortBatchUploadResponse }
     * 
     */
    public AbortBatchUploadResponse createAbortBatchUploadResponse() {
        // Returns a new, empty AbortBatchUploadResponse on each call; nothing is cached, so two
        // calls never share an object.
        return new AbortBatchUploadResponse();
    }

    /**
     * Create an instance of {@link GetGlobalClientConfigurationResponse }
     * 
     */
    public GetGlobalClientConfigurationResponse createGetGlobalClientConfigurationResponse() {
        // New empty GetGlobalClientConfigurationResponse; to emit it as the
        // getGlobalClientConfigurationResponse element, pass it to the one-argument overload.
        return new GetGlobalClientConfigurationResponse();
    }

    /**
     * Create an instance of {@link GetProcedureArguments }
     * 
     */
    public GetProcedureArguments createGetProcedureArguments() {
        // New empty GetProcedureArguments request payload; fill it, then
        // createGetProcedureArguments(value) gives it its element name.
        return new GetProcedureArguments();
    }

    /**
     * Create an instance of {@link StartOfflineSession }
     * 
     */
    public StartOfflineSession createStartOfflineSession() {
        // New empty StartOfflineSession payload; wrap it with createStartOfflineSession(value) to
        // send it as the startOfflineSession element.
        return new StartOfflineSession();
    }

    /**
     * Create an instance of {@link EndEntityEdit }
     * 
     */
    public EndEntityEdit createEndEntityEdit() {
        // New empty EndEntityEdit payload; the one-argument overload wraps it as the endEntityEdit
        // element.
        return new EndEntityEdit();
    }

    /**
     * Create an instance of {@link DeleteBatchResponse }
     * 
     */
    public DeleteBatchResponse createDeleteBatchResponse() {
        // New empty DeleteBatchResponse; pass it to createDeleteBatchResponse(value) to give it
        // the deleteBatchResponse name.
        return new DeleteBatchResponse();
    }

    /**
     * Create an instance of {@link TestJdbcConnection }
     * 
     */
    public TestJdbcConnection createTestJdbcConnection() {
        // New empty TestJdbcConnection payload, unrelated to TestJdbcConnectionPool; wrap with
        // createTestJdbcConnection(value).
        return new TestJdbcConnection();
    }

    /**
     * Create an instance of {@link GetRegisteredReleaseInstances }
     * 
     */
    public GetRegisteredReleaseInstances createGetRegisteredReleaseInstances() {
        // New empty GetRegisteredReleaseInstances payload, wrapped later by
        // createGetRegisteredReleaseInstances(value).
        return new GetRegisteredReleaseInstances();
    }

    /**
     * Create an instance of {@link NewBatchResponse }
     * 
     */
    public NewBatchResponse createNewBatchResponse() {
        // New empty NewBatchResponse; createNewBatchResponse(value) supplies the newBatchResponse
        // element name.
        return new NewBatchResponse();
    }

    /**
     * Create an instance of {@link ExecuteQueries }
     * 
     */
    public ExecuteQueries createExecuteQueries() {
        // New empty ExecuteQueries payload, distinct from ExecuteQueriesByName; wrap it with
        // createExecuteQueries(value).
        return new ExecuteQueries();
    }

    /**
     * Create an instance of {@link GetGlobalClientConfiguration }
     * 
     */
    public GetGlobalClientConfiguration createGetGlobalClientConfiguration() {
        // New empty GetGlobalClientConfiguration payload; the one-argument overload turns it into
        // the request element.
        return new GetGlobalClientConfiguration();
    }

    /**
     * Create an instance of {@link UnlockBatches }
     * 
     */
    public UnlockBatches createUnlockBatches() {
        // New empty UnlockBatches payload; createUnlockBatches(value) wraps it as the
        // unlockBatches element.
        return new UnlockBatches();
    }

    /**
     * Create an instance of {@link DeleteOfflineSessionsResponse }
     * 
     */
    public DeleteOfflineSessionsResponse createDeleteOfflineSessionsResponse() {
        // New empty DeleteOfflineSessionsResponse; wrap with
        // createDeleteOfflineSessionsResponse(value) to name it.
        return new DeleteOfflineSessionsResponse();
    }

    /**
     * Create an instance of {@link ServerValidate }
     * 
     */
    public ServerValidate createServerValidate() {
        // New empty ServerValidate payload; createServerValidate(value) gives it the
        // serverValidate element name.
        return new ServerValidate();
    }

    /**
     * Create an instance of {@link StopUsingFeatureResponse }
     * 
     */
    public StopUsingFeatureResponse createStopUsingFeatureResponse() {
        // New empty StopUsingFeatureResponse; createStopUsingFeatureResponse(value) wraps it.
        return new StopUsingFeatureResponse();
    }

    /**
     * Create an instance of {@link PublishJobResponse }
     * 
     */
    public PublishJobResponse createPublishJobResponse() {
        // New empty PublishJobResponse; its wrapper comes from createPublishJobResponse(value).
        return new PublishJobResponse();
    }

    /**
     * Create an instance of {@link LoadPublishedJob }
     * 
     */
    public LoadPublishedJob createLoadPublishedJob() {
        // New empty LoadPublishedJob payload; wrap with createLoadPublishedJob(value) before
        // marshalling as loadPublishedJob.
        return new LoadPublishedJob();
    }

    /**
     * Create an instance of {@link DeallocateNamedLicensesResponse }
     * 
     */
    public DeallocateNamedLicensesResponse createDeallocateNamedLicensesResponse() {
        // New empty DeallocateNamedLicensesResponse; createDeallocateNamedLicensesResponse(value)
        // names it.
        return new DeallocateNamedLicensesResponse();
    }

    /**
     * Create an instance of {@link DeallocateNamedLicenses }
     * 
     */
    public DeallocateNamedLicenses createDeallocateNamedLicenses() {
        // New empty DeallocateNamedLicenses payload, not the DeallocateAllNamedLicenses type; wrap
        // with createDeallocateNamedLicenses(value).
        return new DeallocateNamedLicenses();
    }

    /**
     * Create an instance of {@link GetPageCountInfoResponse }
     * 
     */
    public GetPageCountInfoResponse createGetPageCountInfoResponse() {
        // New empty GetPageCountInfoResponse; createGetPageCountInfoResponse(value) supplies its
        // element name.
        return new GetPageCountInfoResponse();
    }

    /**
     * Create an instance of {@link CheckNodeSavedVersionResponse }
     * 
     */
    public CheckNodeSavedVersionResponse createCheckNodeSavedVersionResponse() {
        // New empty CheckNodeSavedVersionResponse; wrap with
        // createCheckNodeSavedVersionResponse(value).
        return new CheckNodeSavedVersionResponse();
    }

    /**
     * Create an instance of {@link GetBatchDetailedInfo }
     * 
     */
    public GetBatchDetailedInfo createGetBatchDetailedInfo() {
        // New empty GetBatchDetailedInfo payload; createGetBatchDetailedInfo(value) wraps it as
        // getBatchDetailedInfo.
        return new GetBatchDetailedInfo();
    }

    /**
     * Create an instance of {@link LoadJobResponse }
     * 
     */
    public LoadJobResponse createLoadJobResponse() {
        // New empty LoadJobResponse, distinct from LoadJobsResponse; wrap with
        // createLoadJobResponse(value).
        return new LoadJobResponse();
    }

    /**
     * Create an instance of {@link OfflineSessionException }
     * 
     */
    public OfflineSessionException createOfflineSessionException() {
        // New empty OfflineSessionException fault bean; createOfflineSessionException(value) wraps
        // it as the capitalized OfflineSessionException element.
        return new OfflineSessionException();
    }

    /**
     * Create an instance of {@link UnpublishJobResponse }
     * 
     */
    public UnpublishJobResponse createUnpublishJobResponse() {
        // New empty UnpublishJobResponse; createUnpublishJobResponse(value) names it.
        return new UnpublishJobResponse();
    }

    /**
     * Create an instance of {@link TestJdbcConnectionPool }
     * 
     */
    public TestJdbcConnectionPool createTestJdbcConnectionPool() {
        // New empty TestJdbcConnectionPool payload; wrap with createTestJdbcConnectionPool(value).
        return new TestJdbcConnectionPool();
    }

    /**
     * Create an instance of {@link GetClassificationProject }
     * 
     */
    public GetClassificationProject createGetClassificationProject() {
        // New empty GetClassificationProject payload; createGetClassificationProject(value) wraps
        // it.
        return new GetClassificationProject();
    }

    /**
     * Create an instance of {@link OpenCmisConnectionResponse }
     * 
     */
    public OpenCmisConnectionResponse createOpenCmisConnectionResponse() {
        // New empty OpenCmisConnectionResponse; createOpenCmisConnectionResponse(value) supplies
        // its name.
        return new OpenCmisConnectionResponse();
    }

    /**
     * Create an instance of {@link StartUsingFeature }
     * 
     */
    public StartUsingFeature createStartUsingFeature() {
        // New empty StartUsingFeature payload; wrap with createStartUsingFeature(value) as the
        // startUsingFeature element.
        return new StartUsingFeature();
    }

    /**
     * Create an instance of {@link TestJdbcConnectionPoolResponse }
     * 
     */
    public TestJdbcConnectionPoolResponse createTestJdbcConnectionPoolResponse() {
        // New empty TestJdbcConnectionPoolResponse; createTestJdbcConnectionPoolResponse(value)
        // names it.
        return new TestJdbcConnectionPoolResponse();
    }

    /**
     * Create an instance of {@link GetSessionId }
     * 
     */
    public GetSessionId createGetSessionId() {
        // New empty GetSessionId payload; createGetSessionId(value) wraps it for sending.
        return new GetSessionId();
    }

    /**
     * Create an instance of {@link SaveFieldType }
     * 
     */
    public SaveFieldType createSaveFieldType() {
        // New empty SaveFieldType payload; wrap with createSaveFieldType(value) as saveFieldType.
        return new SaveFieldType();
    }

    /**
     * Create an instance of {@link DeleteJobsResponse }
     * 
     */
    public DeleteJobsResponse createDeleteJobsResponse() {
        // New empty DeleteJobsResponse, distinct from DeleteJobResponse; wrapped by
        // createDeleteJobsResponse(value).
        return new DeleteJobsResponse();
    }

    /**
     * Create an instance of {@link GetTablesResponse }
     * 
     */
    public GetTablesResponse createGetTablesResponse() {
        // New empty GetTablesResponse; createGetTablesResponse(value) supplies the element name.
        return new GetTablesResponse();
    }

    /**
     * Create an instance of {@link UpdateJobInfosForReleaseInstancesMapping }
     * 
     */
    public UpdateJobInfosForReleaseInstancesMapping createUpdateJobInfosForReleaseInstancesMapping() {
        // New empty UpdateJobInfosForReleaseInstancesMapping payload; wrap with the one-argument
        // overload of the same name.
        return new UpdateJobInfosForReleaseInstancesMapping();
    }

    /**
     * Create an instance of {@link LockBatch }
     * 
     */
    public LockBatch createLockBatch() {
        // New empty LockBatch payload; createLockBatch(value) wraps it as lockBatch.
        return new LockBatch();
    }

    /**
     * Create an instance of {@link PublishJob }
     * 
     */
    public PublishJob createPublishJob() {
        // New empty PublishJob payload; wrap with createPublishJob(value) to send it.
        return new PublishJob();
    }

    /**
     * Create an instance of {@link GetQueryColumnLabelsResponse }
     * 
     */
    public GetQueryColumnLabelsResponse createGetQueryColumnLabelsResponse() {
        // New empty GetQueryColumnLabelsResponse; createGetQueryColumnLabelsResponse(value) names
        // it.
        return new GetQueryColumnLabelsResponse();
    }

    /**
     * Create an instance of {@link EndUserMessageException }
     * 
     */
    public EndUserMessageException createEndUserMessageException() {
        // New empty EndUserMessageException fault bean; createEndUserMessageException(value) wraps
        // it under the capitalized fault name.
        return new EndUserMessageException();
    }

    /**
     * Create an instance of {@link GetAllowedStepsForProcessesResponse }
     * 
     */
    public GetAllowedStepsForProcessesResponse createGetAllowedStepsForProcessesResponse() {
        // New empty GetAllowedStepsForProcessesResponse; wrap with
        // createGetAllowedStepsForProcessesResponse(value).
        return new GetAllowedStepsForProcessesResponse();
    }

    /**
     * Create an instance of {@link LoginWithCredentials }
     * 
     */
    public LoginWithCredentials createLoginWithCredentials() {
        // New empty LoginWithCredentials payload; createLoginWithCredentials(value) wraps it as
        // the loginWithCredentials request.
        return new LoginWithCredentials();
    }

    /**
     * Create an instance of {@link ServerValidateResponse }
     * 
     */
    public ServerValidateResponse createServerValidateResponse() {
        // New empty ServerValidateResponse; createServerValidateResponse(value) supplies its name.
        return new ServerValidateResponse();
    }

    /**
     * Create an instance of {@link DirExistsAndIsWritableResponse }
     * 
     */
    public DirExistsAndIsWritableResponse createDirExistsAndIsWritableResponse() {
        // New empty DirExistsAndIsWritableResponse; wrap with
        // createDirExistsAndIsWritableResponse(value).
        return new DirExistsAndIsWritableResponse();
    }

    /**
     * Create an instance of {@link GetEntityVersions }
     * 
     */
    public GetEntityVersions createGetEntityVersions() {
        // New empty GetEntityVersions payload; createGetEntityVersions(value) wraps it.
        return new GetEntityVersions();
    }

    /**
     * Create an instance of {@link SaveEntity }
     * 
     */
    public SaveEntity createSaveEntity() {
        // New empty SaveEntity payload, distinct from SaveEntities; wrap with
        // createSaveEntity(value).
        return new SaveEntity();
    }

    /**
     * Create an instance of {@link ImportCyvarenBatchesResponse }
     * 
     */
    public ImportCyvarenBatchesResponse createImportCyvarenBatchesResponse() {
        // New empty ImportCyvarenBatchesResponse; createImportCyvarenBatchesResponse(value) names
        // it.
        return new ImportCyvarenBatchesResponse();
    }

    /**
     * Create an instance of {@link CancelBatch }
     * 
     */
    public CancelBatch createCancelBatch() {
        // New empty CancelBatch payload; createCancelBatch(value) wraps it as cancelBatch.
        return new CancelBatch();
    }

    /**
     * Create an instance of {@link DeleteJobResponse }
     * 
     */
    public DeleteJobResponse createDeleteJobResponse() {
        // New empty DeleteJobResponse; wrap with createDeleteJobResponse(value).
        return new DeleteJobResponse();
    }

    /**
     * Create an instance of {@link GetCmisFolderTreeResponse }
     * 
     */
    public GetCmisFolderTreeResponse createGetCmisFolderTreeResponse() {
        // New empty GetCmisFolderTreeResponse; createGetCmisFolderTreeResponse(value) supplies its
        // name.
        return new GetCmisFolderTreeResponse();
    }

    /**
     * Create an instance of {@link GetServerConfigurationResponse }
     * 
     */
    public GetServerConfigurationResponse createGetServerConfigurationResponse() {
        // New empty GetServerConfigurationResponse; wrap with
        // createGetServerConfigurationResponse(value).
        return new GetServerConfigurationResponse();
    }

    /**
     * Create an instance of {@link LoginClientComponent }
     * 
     */
    public LoginClientComponent createLoginClientComponent() {
        // New empty LoginClientComponent payload; createLoginClientComponent(value) wraps it.
        return new LoginClientComponent();
    }

    /**
     * Create an instance of {@link DirExistsAndIsWritable }
     * 
     */
    public DirExistsAndIsWritable createDirExistsAndIsWritable() {
        // New empty DirExistsAndIsWritable payload; wrap with createDirExistsAndIsWritable(value).
        return new DirExistsAndIsWritable();
    }

    /**
     * Create an instance of {@link GetCmisRepositories }
     * 
     */
    public GetCmisRepositories createGetCmisRepositories() {
        // New empty GetCmisRepositories payload; createGetCmisRepositories(value) wraps it.
        return new GetCmisRepositories();
    }

    /**
     * Create an instance of {@link SplitBatch }
     * 
     */
    public SplitBatch createSplitBatch() {
        // New empty SplitBatch payload; wrap with createSplitBatch(value) as splitBatch.
        return new SplitBatch();
    }

    /**
     * Create an instance of {@link UploadBatch }
     * 
     */
    public UploadBatch createUploadBatch() {
        // New empty UploadBatch payload; createUploadBatch(value) wraps it as the uploadBatch
        // request.
        return new UploadBatch();
    }

    /**
     * Create an instance of {@link GetServerDateResponse }
     * 
     */
    public GetServerDateResponse createGetServerDateResponse() {
        // New empty GetServerDateResponse; createGetServerDateResponse(value) supplies its element
        // name.
        return new GetServerDateResponse();
    }

    /**
     * Create an instance of {@link UpdateReleaseInstancesResponse }
     * 
     */
    public UpdateReleaseInstancesResponse createUpdateReleaseInstancesResponse() {
        // New empty UpdateReleaseInstancesResponse; wrap with
        // createUpdateReleaseInstancesResponse(value).
        return new UpdateReleaseInstancesResponse();
    }

    /**
     * Create an instance of {@link LoadJobsResponse }
     * 
     */
    public LoadJobsResponse createLoadJobsResponse() {
        // New empty LoadJobsResponse; createLoadJobsResponse(value) names it.
        return new LoadJobsResponse();
    }

    /**
     * Create an instance of {@link NewBatchFromOld }
     * 
     */
    public NewBatchFromOld createNewBatchFromOld() {
        // New empty NewBatchFromOld payload; wrap with createNewBatchFromOld(value).
        return new NewBatchFromOld();
    }

    /**
     * Create an instance of {@link GetServerConfiguration }
     * 
     */
    public GetServerConfiguration createGetServerConfiguration() {
        // New empty GetServerConfiguration payload; createGetServerConfiguration(value) wraps it.
        return new GetServerConfiguration();
    }

    /**
     * Create an instance of {@link LoginWithSubject }
     * 
     */
    public LoginWithSubject createLoginWithSubject() {
        // New empty LoginWithSubject payload; wrap with createLoginWithSubject(value).
        return new LoginWithSubject();
    }

    /**
     * Create an instance of {@link DeleteScanProfileResponse }
     * 
     */
    public DeleteScanProfileResponse createDeleteScanProfileResponse() {
        // New empty DeleteScanProfileResponse; createDeleteScanProfileResponse(value) names it.
        return new DeleteScanProfileResponse();
    }

    /**
     * Create an instance of {@link CancelBatchResponse }
     * 
     */
    public CancelBatchResponse createCancelBatchResponse() {
        // New empty CancelBatchResponse; wrap with createCancelBatchResponse(value).
        return new CancelBatchResponse();
    }

    /**
     * Create an instance of {@link DeleteEntitiesResponse }
     * 
     */
    public DeleteEntitiesResponse createDeleteEntitiesResponse() {
        // New empty DeleteEntitiesResponse; createDeleteEntitiesResponse(value) supplies its name.
        return new DeleteEntitiesResponse();
    }

    /**
     * Create an instance of {@link AbortBatchResponse }
     * 
     */
    public AbortBatchResponse createAbortBatchResponse() {
        // New empty AbortBatchResponse, not the AbortBatchUploadResponse type; wrap with
        // createAbortBatchResponse(value).
        return new AbortBatchResponse();
    }

    /**
     * Create an instance of {@link GetScanProfiles }
     * 
     */
    public GetScanProfiles createGetScanProfiles() {
        // New empty GetScanProfiles payload; createGetScanProfiles(value) wraps it.
        return new GetScanProfiles();
    }

    /**
     * Create an instance of {@link SaveFieldTypeResponse }
     * 
     */
    public SaveFieldTypeResponse createSaveFieldTypeResponse() {
        // New empty SaveFieldTypeResponse; wrap with createSaveFieldTypeResponse(value).
        return new SaveFieldTypeResponse();
    }

    /**
     * Create an instance of {@link SetPageCountInfoResponse }
     * 
     */
    public SetPageCountInfoResponse createSetPageCountInfoResponse() {
        // New empty SetPageCountInfoResponse; createSetPageCountInfoResponse(value) names it.
        return new SetPageCountInfoResponse();
    }

    /**
     * Create an instance of {@link GetCmisRepositoryInfoResponse }
     * 
     */
    public GetCmisRepositoryInfoResponse createGetCmisRepositoryInfoResponse() {
        // New empty GetCmisRepositoryInfoResponse; wrap with
        // createGetCmisRepositoryInfoResponse(value).
        return new GetCmisRepositoryInfoResponse();
    }

    /**
     * Create an instance of {@link ExecuteQueriesResponse }
     * 
     */
    public ExecuteQueriesResponse createExecuteQueriesResponse() {
        // New empty ExecuteQueriesResponse; createExecuteQueriesResponse(value) supplies its name.
        return new ExecuteQueriesResponse();
    }

    /**
     * Create an instance of {@link LoadPublishedJobResponse }
     * 
     */
    public LoadPublishedJobResponse createLoadPublishedJobResponse() {
        // New empty LoadPublishedJobResponse; wrap with createLoadPublishedJobResponse(value).
        return new LoadPublishedJobResponse();
    }

    /**
     * Create an instance of {@link SaveEntities }
     * 
     */
    public SaveEntities createSaveEntities() {
        // New empty SaveEntities payload; createSaveEntities(value) wraps it as saveEntities.
        return new SaveEntities();
    }

    /**
     * Create an instance of {@link GetNodeImageHashes }
     * 
     */
    public GetNodeImageHashes createGetNodeImageHashes() {
        // New empty GetNodeImageHashes payload; wrap with createGetNodeImageHashes(value).
        return new GetNodeImageHashes();
    }

    /**
     * Create an instance of {@link DeallocateAllNamedLicenses }
     * 
     */
    public DeallocateAllNamedLicenses createDeallocateAllNamedLicenses() {
        // New empty DeallocateAllNamedLicenses payload; createDeallocateAllNamedLicenses(value)
        // wraps it.
        return new DeallocateAllNamedLicenses();
    }

    /**
     * Create an instance of {@link GetSamplePagesExistenceResponse }
     * 
     */
    public GetSamplePagesExistenceResponse createGetSamplePagesExistenceResponse() {
        // New empty GetSamplePagesExistenceResponse; wrap with
        // createGetSamplePagesExistenceResponse(value).
        return new GetSamplePagesExistenceResponse();
    }

    /**
     * Create an instance of {@link DeleteJob }
     * 
     */
    public DeleteJob createDeleteJob() {
        // New empty DeleteJob payload; createDeleteJob(value) wraps it as deleteJob.
        return new DeleteJob();
    }

    /**
     * Create an instance of {@link GetCmisDocumentTypesResponse }
     * 
     */
    public GetCmisDocumentTypesResponse createGetCmisDocumentTypesResponse() {
        // New empty GetCmisDocumentTypesResponse; wrap with
        // createGetCmisDocumentTypesResponse(value).
        return new GetCmisDocumentTypesResponse();
    }

    /**
     * Create an instance of {@link UserLoginException }
     * 
     */
    public UserLoginException createUserLoginException() {
        // New empty UserLoginException fault bean; createUserLoginException(value) wraps it under
        // the capitalized fault name.
        return new UserLoginException();
    }

    /**
     * Create an instance of {@link GetCmisFolderTypesResponse }
     * 
     */
    public GetCmisFolderTypesResponse createGetCmisFolderTypesResponse() {
        // New empty GetCmisFolderTypesResponse; wrap with createGetCmisFolderTypesResponse(value).
        return new GetCmisFolderTypesResponse();
    }

    /**
     * Create an instance of {@link PutToClientStore }
     * 
     */
    public PutToClientStore createPutToClientStore() {
        // New empty PutToClientStore payload; createPutToClientStore(value) wraps it.
        return new PutToClientStore();
    }

    /**
     * Create an instance of {@link ImportCyvarenBatches }
     * 
     */
    public ImportCyvarenBatches createImportCyvarenBatches() {
        // New empty ImportCyvarenBatches payload; wrap with createImportCyvarenBatches(value).
        return new ImportCyvarenBatches();
    }

    /**
     * Create an instance of {@link RequestEntityEdit }
     * 
     */
    public RequestEntityEdit createRequestEntityEdit() {
        // New empty RequestEntityEdit payload; createRequestEntityEdit(value) wraps it.
        return new RequestEntityEdit();
    }

    /**
     * Create an instance of {@link CreateDistributedTransactionId }
     * 
     */
    public CreateDistributedTransactionId createCreateDistributedTransactionId() {
        // New empty CreateDistributedTransactionId payload; the doubled create in the factory name
        // comes from the element name starting with create.
        return new CreateDistributedTransactionId();
    }

    /**
     * Create an instance of {@link GetGlobalVersion }
     * 
     */
    public GetGlobalVersion createGetGlobalVersion() {
        // New empty GetGlobalVersion payload; wrap with createGetGlobalVersion(value).
        return new GetGlobalVersion();
    }

    /**
     * Create an instance of {@link UpdateBatchDetailedInfo }
     * 
     */
    public UpdateBatchDetailedInfo createUpdateBatchDetailedInfo() {
        // New empty UpdateBatchDetailedInfo payload; createUpdateBatchDetailedInfo(value) wraps
        // it.
        return new UpdateBatchDetailedInfo();
    }

    /**
     * Create an instance of {@link GetAllocatedNamedLicenses }
     * 
     */
    public GetAllocatedNamedLicenses createGetAllocatedNamedLicenses() {
        // New empty GetAllocatedNamedLicenses payload; wrap with
        // createGetAllocatedNamedLicenses(value).
        return new GetAllocatedNamedLicenses();
    }

    /**
     * Create an instance of {@link GetJobInfosForReleaseInstancesMappingResponse }
     * 
     */
    public GetJobInfosForReleaseInstancesMappingResponse createGetJobInfosForReleaseInstancesMappingResponse() {
        // New empty GetJobInfosForReleaseInstancesMappingResponse; the matching one-argument
        // overload supplies its element name.
        return new GetJobInfosForReleaseInstancesMappingResponse();
    }

    /**
     * Create an instance of {@link SaveJob }
     * 
     */
    public SaveJob createSaveJob() {
        // New empty SaveJob payload; createSaveJob(value) wraps it as saveJob.
        return new SaveJob();
    }

    /**
     * Create an instance of {@link DeleteUploadedTemporaryFileResponse }
     * 
     */
    public DeleteUploadedTemporaryFileResponse createDeleteUploadedTemporaryFileResponse() {
        // New empty DeleteUploadedTemporaryFileResponse; wrap with
        // createDeleteUploadedTemporaryFileResponse(value).
        return new DeleteUploadedTemporaryFileResponse();
    }

    /**
     * Create an instance of {@link SaveNodeUploadInfosResponse }
     * 
     */
    public SaveNodeUploadInfosResponse createSaveNodeUploadInfosResponse() {
        // New empty SaveNodeUploadInfosResponse; createSaveNodeUploadInfosResponse(value) names
        // it.
        return new SaveNodeUploadInfosResponse();
    }

    /**
     * Create an instance of {@link DisconnectUsersResponse }
     * 
     */
    public DisconnectUsersResponse createDisconnectUsersResponse() {
        // New empty DisconnectUsersResponse; wrap with createDisconnectUsersResponse(value).
        return new DisconnectUsersResponse();
    }

    /**
     * Create an instance of {@link CreateClientComponentPasswordResponse }
     * 
     */
    public CreateClientComponentPasswordResponse createCreateClientComponentPasswordResponse() {
        // New empty CreateClientComponentPasswordResponse;
        // createCreateClientComponentPasswordResponse(value) supplies its name.
        return new CreateClientComponentPasswordResponse();
    }

    /**
     * Create an instance of {@link SaveJobResponse }
     * 
     */
    public SaveJobResponse createSaveJobResponse() {
        // New empty SaveJobResponse; wrap with createSaveJobResponse(value).
        return new SaveJobResponse();
    }

    /**
     * Create an instance of {@link ScanServerException }
     * 
     */
    public ScanServerException createScanServerException() {
        // New empty ScanServerException fault bean; createScanServerException(value) wraps it
        // under its capitalized name.
        return new ScanServerException();
    }

    /**
     * Create an instance of {@link GetSchemas }
     * 
     */
    public GetSchemas createGetSchemas() {
        // New empty GetSchemas payload; wrap with createGetSchemas(value).
        return new GetSchemas();
    }

    /**
     * Create an instance of {@link ExecuteSyncRpcResponse }
     * 
     */
    public ExecuteSyncRpcResponse createExecuteSyncRpcResponse() {
        // New empty ExecuteSyncRpcResponse; createExecuteSyncRpcResponse(value) names it.
        return new ExecuteSyncRpcResponse();
    }

    /**
     * Create an instance of {@link EndOfflineSessionResponse }
     * 
     */
    public EndOfflineSessionResponse createEndOfflineSessionResponse() {
        // New empty EndOfflineSessionResponse; wrap with createEndOfflineSessionResponse(value).
        return new EndOfflineSessionResponse();
    }

    /**
     * Create an instance of {@link ClientHeartBeat }
     * 
     */
    public ClientHeartBeat createClientHeartBeat() {
        // New empty ClientHeartBeat payload; createClientHeartBeat(value) wraps it as
        // clientHeartBeat.
        return new ClientHeartBeat();
    }

    /**
     * Create an instance of {@link GetNextBatchToIndex }
     * 
     */
    public GetNextBatchToIndex createGetNextBatchToIndex() {
        // New empty GetNextBatchToIndex payload; wrap with createGetNextBatchToIndex(value).
        return new GetNextBatchToIndex();
    }

    /**
     * Create an instance of {@link UnsetPrivateStatusOfBatchesResponse }
     * 
     */
    public UnsetPrivateStatusOfBatchesResponse createUnsetPrivateStatusOfBatchesResponse() {
        // New empty UnsetPrivateStatusOfBatchesResponse;
        // createUnsetPrivateStatusOfBatchesResponse(value) names it.
        return new UnsetPrivateStatusOfBatchesResponse();
    }

    /**
     * Create an instance of {@link GetJobInfosForReleaseInstancesMapping }
     * 
     */
    public GetJobInfosForReleaseInstancesMapping createGetJobInfosForReleaseInstancesMapping() {
        // New empty GetJobInfosForReleaseInstancesMapping payload; wrap with the one-argument
        // overload of the same name.
        return new GetJobInfosForReleaseInstancesMapping();
    }

    /**
     * Create an instance of {@link LockBatchResponse }
     * 
     */
    public LockBatchResponse createLockBatchResponse() {
        // New empty LockBatchResponse; createLockBatchResponse(value) supplies its name.
        return new LockBatchResponse();
    }

    /**
     * Create an instance of {@link GetFullyQualifiedTableName }
     * 
     */
    public GetFullyQualifiedTableName createGetFullyQualifiedTableName() {
        // New empty GetFullyQualifiedTableName payload; wrap with
        // createGetFullyQualifiedTableName(value).
        return new GetFullyQualifiedTableName();
    }

    /**
     * Create an instance of {@link GetBannedNamedLicensingNamesResponse }
     * 
     */
    public GetBannedNamedLicensingNamesResponse createGetBannedNamedLicensingNamesResponse() {
        // New empty GetBannedNamedLicensingNamesResponse;
        // createGetBannedNamedLicensingNamesResponse(value) names it.
        return new GetBannedNamedLicensingNamesResponse();
    }

    /**
     * Create an instance of {@link RemoveAllNamesFromBannedResponse }
     * 
     */
    public RemoveAllNamesFromBannedResponse createRemoveAllNamesFromBannedResponse() {
        // New empty RemoveAllNamesFromBannedResponse; wrap with
        // createRemoveAllNamesFromBannedResponse(value).
        return new RemoveAllNamesFromBannedResponse();
    }

    /**
     * Create an instance of {@link GetCyvarenBatchesResponse }
     * 
     */
    public GetCyvarenBatchesResponse createGetCyvarenBatchesResponse() {
        // New empty GetCyvarenBatchesResponse; createGetCyvarenBatchesResponse(value) supplies its
        // name.
        return new GetCyvarenBatchesResponse();
    }

    /**
     * Create an instance of {@link UploadSamplePageResponse }
     * 
     */
    public UploadSamplePageResponse createUploadSamplePageResponse() {
        // New empty UploadSamplePageResponse; wrap with createUploadSamplePageResponse(value).
        return new UploadSamplePageResponse();
    }

    /**
     * Create an instance of {@link RemoveNamesFromBanned }
     * 
     */
    public RemoveNamesFromBanned createRemoveNamesFromBanned() {
        // New empty RemoveNamesFromBanned payload; createRemoveNamesFromBanned(value) wraps it.
        return new RemoveNamesFromBanned();
    }

    /**
     * Create an instance of {@link GetAnnouncementsForDisplayResponse }
     * 
     */
    public GetAnnouncementsForDisplayResponse createGetAnnouncementsForDisplayResponse() {
        // New empty GetAnnouncementsForDisplayResponse; wrap with
        // createGetAnnouncementsForDisplayResponse(value).
        return new GetAnnouncementsForDisplayResponse();
    }

    /**
     * Create an instance of {@link GetCmisFullTypeDefinitionResponse }
     * 
     */
    public GetCmisFullTypeDefinitionResponse createGetCmisFullTypeDefinitionResponse() {
        // New empty GetCmisFullTypeDefinitionResponse;
        // createGetCmisFullTypeDefinitionResponse(value) names it.
        return new GetCmisFullTypeDefinitionResponse();
    }

    /**
     * Create an instance of {@link DeleteEntities }
     * 
     */
    public DeleteEntities createDeleteEntities() {
        // New empty DeleteEntities payload; wrap with createDeleteEntities(value).
        return new DeleteEntities();
    }

    /**
     * Create an instance of {@link GetBatchResponse }
     * 
     */
    public GetBatchResponse createGetBatchResponse() {
        // New empty GetBatchResponse; createGetBatchResponse(value) supplies its name.
        return new GetBatchResponse();
    }

    /**
     * Create an instance of {@link DisconnectUsers }
     * 
     */
    public DisconnectUsers createDisconnectUsers() {
        // New empty DisconnectUsers payload; wrap with createDisconnectUsers(value).
        return new DisconnectUsers();
    }

    /**
     * Create an instance of {@link SaveAnnouncement }
     * 
     */
    public SaveAnnouncement createSaveAnnouncement() {
        // New empty SaveAnnouncement payload; createSaveAnnouncement(value) wraps it.
        return new SaveAnnouncement();
    }

    /**
     * Create an instance of {@link OfflineSessionIsValidResponse }
     * 
     */
    public OfflineSessionIsValidResponse createOfflineSessionIsValidResponse() {
        // New empty OfflineSessionIsValidResponse; wrap with
        // createOfflineSessionIsValidResponse(value).
        return new OfflineSessionIsValidResponse();
    }

    /**
     * Create an instance of {@link GetFromClientStoreResponse }
     * 
     */
    public GetFromClientStoreResponse createGetFromClientStoreResponse() {
        // New empty GetFromClientStoreResponse; createGetFromClientStoreResponse(value) names it.
        return new GetFromClientStoreResponse();
    }

    /**
     * Create an instance of {@link GetTablesForSchema }
     * 
     */
    public GetTablesForSchema createGetTablesForSchema() {
        // New empty GetTablesForSchema payload; wrap with createGetTablesForSchema(value).
        return new GetTablesForSchema();
    }

    /**
     * Create an instance of {@link GenerateDbIdResponse }
     * 
     */
    public GenerateDbIdResponse createGenerateDbIdResponse() {
        // New empty GenerateDbIdResponse; createGenerateDbIdResponse(value) supplies its name.
        return new GenerateDbIdResponse();
    }

    /**
     * Create an instance of {@link GetAnnouncementsForDisplay }
     * 
     */
    public GetAnnouncementsForDisplay createGetAnnouncementsForDisplay() {
        // New empty GetAnnouncementsForDisplay payload; wrap with
        // createGetAnnouncementsForDisplay(value).
        return new GetAnnouncementsForDisplay();
    }

    /**
     * Create an instance of {@link GetServerDate }
     * 
     */
    public GetServerDate createGetServerDate() {
        // New empty GetServerDate payload; createGetServerDate(value) wraps it.
        return new GetServerDate();
    }

    /**
     * Create an instance of {@link LoadJob }
     * 
     */
    public LoadJob createLoadJob() {
        // New empty LoadJob payload; wrap with createLoadJob(value) as loadJob.
        return new LoadJob();
    }

    /**
     * Create an instance of {@link ImportJobsNamesFromUuidsResponse }
     * 
     */
    public ImportJobsNamesFromUuidsResponse createImportJobsNamesFromUuidsResponse() {
        // New empty ImportJobsNamesFromUuidsResponse; its wrapper writes
        // importJobs_NamesFromUuidsResponse, underscore included.
        return new ImportJobsNamesFromUuidsResponse();
    }

    /**
     * Create an instance of {@link LoadAllSetupData }
     * 
     */
    public LoadAllSetupData createLoadAllSetupData() {
        // New empty LoadAllSetupData payload; createLoadAllSetupData(value) wraps it.
        return new LoadAllSetupData();
    }

    /**
     * Create an instance of {@link ReLockBatch }
     * 
     */
    public ReLockBatch createReLockBatch() {
        // New empty ReLockBatch payload; wrap with createReLockBatch(value).
        return new ReLockBatch();
    }

    /**
     * Create an instance of {@link GetTablesForSchemaResponse }
     * 
     */
    public GetTablesForSchemaResponse createGetTablesForSchemaResponse() {
        // New empty GetTablesForSchemaResponse; createGetTablesForSchemaResponse(value) names it.
        return new GetTablesForSchemaResponse();
    }

    /**
     * Create an instance of {@link ResumeDataTransaction }
     * 
     */
    public ResumeDataTransaction createResumeDataTransaction() {
        // New empty ResumeDataTransaction payload; wrap with createResumeDataTransaction(value).
        return new ResumeDataTransaction();
    }

    /**
     * Create an instance of {@link CreateDummyException }
     * 
     */
    public CreateDummyException createCreateDummyException() {
        // New empty CreateDummyException request payload, not a DummyException fault; wrap with
        // createCreateDummyException(value).
        return new CreateDummyException();
    }

    /**
     * Create an instance of {@link DeleteBatchesResponse }
     * 
     */
    public DeleteBatchesResponse createDeleteBatchesResponse() {
        // New empty DeleteBatchesResponse; createDeleteBatchesResponse(value) supplies its name.
        return new DeleteBatchesResponse();
    }

    /**
     * Create an instance of {@link StartUsingFeatureResponse }
     * 
     */
    public StartUsingFeatureResponse createStartUsingFeatureResponse() {
        // New empty StartUsingFeatureResponse; wrap with createStartUsingFeatureResponse(value).
        return new StartUsingFeatureResponse();
    }

    /**
     * Create an instance of {@link GetAuthDataResponse }
     * 
     */
    public GetAuthDataResponse createGetAuthDataResponse() {
        // New empty GetAuthDataResponse; createGetAuthDataResponse(value) names it.
        return new GetAuthDataResponse();
    }

    /**
     * Create an instance of {@link ResumeDataTransactionResponse }
     * 
     */
    public ResumeDataTransactionResponse createResumeDataTransactionResponse() {
        // New empty ResumeDataTransactionResponse; wrap with
        // createResumeDataTransactionResponse(value).
        return new ResumeDataTransactionResponse();
    }

    /**
     * Create an instance of {@link GetTableDefFromQualifiedTableName }
     * 
     */
    public GetTableDefFromQualifiedTableName createGetTableDefFromQualifiedTableName() {
        // New empty GetTableDefFromQualifiedTableName payload;
        // createGetTableDefFromQualifiedTableName(value) wraps it.
        return new GetTableDefFromQualifiedTableName();
    }

    /**
     * Create an instance of {@link PerformOCR }
     * 
     */
    public PerformOCR createPerformOCR() {
        // New empty PerformOCR payload; its arg3 child can be built separately with
        // createPerformOCRArg3, and the whole object wrapped with createPerformOCR(value).
        return new PerformOCR();
    }

    /**
     * Create an instance of {@link SaveNodeUploadInfos }
     * 
     */
    public SaveNodeUploadInfos createSaveNodeUploadInfos() {
        // New empty SaveNodeUploadInfos payload; wrap with createSaveNodeUploadInfos(value).
        return new SaveNodeUploadInfos();
    }

    /**
     * Create an instance of {@link DeleteUploadedTemporaryFile }
     * 
     */
    public DeleteUploadedTemporaryFile createDeleteUploadedTemporaryFile() {
        // New empty DeleteUploadedTemporaryFile payload; createDeleteUploadedTemporaryFile(value)
        // wraps it.
        return new DeleteUploadedTemporaryFile();
    }

    /**
     * Create an instance of {@link LocateZoneInImageResponse }
     * 
     */
    public LocateZoneInImageResponse createLocateZoneInImageResponse() {
        // New empty LocateZoneInImageResponse; wrap with createLocateZoneInImageResponse(value).
        return new LocateZoneInImageResponse();
    }

    /**
     * Create an instance of {@link GetAllUserSessionInfos }
     * 
     */
    public GetAllUserSessionInfos createGetAllUserSessionInfos() {
        // New empty GetAllUserSessionInfos payload; createGetAllUserSessionInfos(value) wraps it.
        return new GetAllUserSessionInfos();
    }

    /**
     * Create an instance of {@link LoadAllSetupDataResponse }
     * 
     */
    public LoadAllSetupDataResponse createLoadAllSetupDataResponse() {
        // New empty LoadAllSetupDataResponse; wrap with createLoadAllSetupDataResponse(value).
        return new LoadAllSetupDataResponse();
    }

    /**
     * Create an instance of {@link UnlockBatchesResponse }
     * 
     */
    public UnlockBatchesResponse createUnlockBatchesResponse() {
        // New empty UnlockBatchesResponse; createUnlockBatchesResponse(value) names it.
        return new UnlockBatchesResponse();
    }

    /**
     * Create an instance of {@link ResumeOfflineSessionResponse }
     * 
     */
    public ResumeOfflineSessionResponse createResumeOfflineSessionResponse() {
        // New empty ResumeOfflineSessionResponse; wrap with
        // createResumeOfflineSessionResponse(value).
        return new ResumeOfflineSessionResponse();
    }

    /**
     * Create an instance of {@link SplitBatchResponse }
     * 
     */
    public SplitBatchResponse createSplitBatchResponse() {
        // New empty SplitBatchResponse; createSplitBatchResponse(value) supplies its name.
        return new SplitBatchResponse();
    }

    /**
     * Create an instance of {@link GetGroupsResponse }
     * 
     */
    public GetGroupsResponse createGetGroupsResponse() {
        // New empty GetGroupsResponse; wrap with createGetGroupsResponse(value).
        return new GetGroupsResponse();
    }

    /**
     * Create an instance of {@link GetTrxImageHashesResponse }
     * 
     */
    public GetTrxImageHashesResponse createGetTrxImageHashesResponse() {
        // New empty GetTrxImageHashesResponse; createGetTrxImageHashesResponse(value) names it.
        return new GetTrxImageHashesResponse();
    }

    /**
     * Create an instance of {@link GetBannedNamedLicensingNames }
     * 
     */
    public GetBannedNamedLicensingNames createGetBannedNamedLicensingNames() {
        // New empty GetBannedNamedLicensingNames payload; wrap with
        // createGetBannedNamedLicensingNames(value).
        return new GetBannedNamedLicensingNames();
    }

    /**
     * Create an instance of {@link DeallocateAllNamedLicensesResponse }
     * 
     */
    public DeallocateAllNamedLicensesResponse createDeallocateAllNamedLicensesResponse() {
        // New empty DeallocateAllNamedLicensesResponse;
        // createDeallocateAllNamedLicensesResponse(value) supplies its name.
        return new DeallocateAllNamedLicensesResponse();
    }

    /**
     * Create an instance of {@link EndEntityEditResponse }
     * 
     */
    public EndEntityEditResponse createEndEntityEditResponse() {
        // New empty EndEntityEditResponse; wrap with createEndEntityEditResponse(value).
        return new EndEntityEditResponse();
    }

    /**
     * Create an instance of {@link CreateClientComponentPassword }
     * 
     */
    public CreateClientComponentPassword createCreateClientComponentPassword() {
        // New empty CreateClientComponentPassword payload;
        // createCreateClientComponentPassword(value) wraps it.
        return new CreateClientComponentPassword();
    }

    /**
     * Create an instance of {@link GetAllowedStepsForProcesses }
     * 
     */
    public GetAllowedStepsForProcesses createGetAllowedStepsForProcesses() {
        // New empty GetAllowedStepsForProcesses payload; wrap with
        // createGetAllowedStepsForProcesses(value).
        return new GetAllowedStepsForProcesses();
    }

    /**
     * Create an instance of {@link CreateDummyExceptionResponse }
     * 
     */
    public CreateDummyExceptionResponse createCreateDummyExceptionResponse() {
        // New empty CreateDummyExceptionResponse; createCreateDummyExceptionResponse(value) names
        // it.
        return new CreateDummyExceptionResponse();
    }

    /**
     * Create an instance of {@link NewBatch }
     * 
     */
    public NewBatch createNewBatch() {
        // New empty NewBatch payload; wrap with createNewBatch(value) as newBatch.
        return new NewBatch();
    }

    /**
     * Create an instance of {@link GetEntityVersionsResponse }
     * 
     */
    public GetEntityVersionsResponse createGetEntityVersionsResponse() {
        // New empty GetEntityVersionsResponse; createGetEntityVersionsResponse(value) supplies its
        // name.
        return new GetEntityVersionsResponse();
    }

    /**
     * Create an instance of {@link Logout }
     * 
     */
    public Logout createLogout() {
        // New empty Logout payload; wrap with createLogout(value).
        return new Logout();
    }

    /**
     * Create an instance of {@link GetColumnsResponse }
     * 
     */
    public GetColumnsResponse createGetColumnsResponse() {
        // New empty GetColumnsResponse; createGetColumnsResponse(value) names it.
        return new GetColumnsResponse();
    }

    /**
     * Create an instance of {@link GetLicenseResponse }
     * 
     */
    public GetLicenseResponse createGetLicenseResponse() {
        // New empty GetLicenseResponse; wrap with createGetLicenseResponse(value).
        return new GetLicenseResponse();
    }

    /**
     * Create an instance of {@link DisconnectSessionsResponse }
     * 
     */
    public DisconnectSessionsResponse createDisconnectSessionsResponse() {
        // New empty DisconnectSessionsResponse; createDisconnectSessionsResponse(value) supplies
        // its name.
        return new DisconnectSessionsResponse();
    }

    /**
     * Create an instance of {@link DeleteEntity }
     * 
     */
    public DeleteEntity createDeleteEntity() {
        // New empty DeleteEntity payload; wrap with createDeleteEntity(value).
        return new DeleteEntity();
    }

    /**
     * Create an instance of {@link RpcException }
     * 
     */
    public RpcException createRpcException() {
        // New empty RpcException fault bean; createRpcException(value) wraps it under the
        // capitalized fault name.
        return new RpcException();
    }

    /**
     * Create an instance of {@link CreateDistributedTransactionIdResponse }
     * 
     */
    public CreateDistributedTransactionIdResponse createCreateDistributedTransactionIdResponse() {
        // New empty CreateDistributedTransactionIdResponse; wrap with
        // createCreateDistributedTransactionIdResponse(value).
        return new CreateDistributedTransactionIdResponse();
    }

    /**
     * Create an instance of {@link ReLockBatchResponse }
     * 
     */
    public ReLockBatchResponse createReLockBatchResponse() {
        // New empty ReLockBatchResponse; createReLockBatchResponse(value) names it.
        return new ReLockBatchResponse();
    }

    /**
     * Create an instance of {@link LoadEntitiesResponse }
     * 
     */
    public LoadEntitiesResponse createLoadEntitiesResponse() {
        // New empty LoadEntitiesResponse; wrap with createLoadEntitiesResponse(value).
        return new LoadEntitiesResponse();
    }

    /**
     * Create an instance of {@link RenameJobResponse }
     * 
     */
    public RenameJobResponse createRenameJobResponse() {
        // New empty RenameJobResponse; createRenameJobResponse(value) supplies its name.
        return new RenameJobResponse();
    }

    /**
     * Create an instance of {@link AbortBatch }
     * 
     */
    public AbortBatch createAbortBatch() {
        // New empty AbortBatch payload; wrap with createAbortBatch(value).
        return new AbortBatch();
    }

    /**
     * Create an instance of {@link LoginWithSubjectResponse }
     * 
     */
    public LoginWithSubjectResponse createLoginWithSubjectResponse() {
        // New empty LoginWithSubjectResponse; createLoginWithSubjectResponse(value) names it.
        return new LoginWithSubjectResponse();
    }

    /**
     * Create an instance of {@link LoginClientComponentResponse }
     * 
     */
    public LoginClientComponentResponse createLoginClientComponentResponse() {
        // New empty LoginClientComponentResponse; wrap with
        // createLoginClientComponentResponse(value).
        return new LoginClientComponentResponse();
    }

    /**
     * Create an instance of {@link GetCmisRepositoryInfo }
     * 
     */
    public GetCmisRepositoryInfo createGetCmisRepositoryInfo() {
        // New empty GetCmisRepositoryInfo payload; createGetCmisRepositoryInfo(value) wraps it.
        return new GetCmisRepositoryInfo();
    }

    /**
     * Create an instance of {@link GetTableDefFromQualifiedTableNameResponse }
     * 
     */
    public GetTableDefFromQualifiedTableNameResponse createGetTableDefFromQualifiedTableNameResponse() {
        // New empty GetTableDefFromQualifiedTableNameResponse; the matching one-argument overload
        // supplies its name.
        return new GetTableDefFromQualifiedTableNameResponse();
    }

    /**
     * Create an instance of {@link GetVolumeBucketInfos }
     * 
     */
    public GetVolumeBucketInfos createGetVolumeBucketInfos() {
        // New empty GetVolumeBucketInfos payload; wrap with createGetVolumeBucketInfos(value).
        return new GetVolumeBucketInfos();
    }

    /**
     * Create an instance of {@link GetPageCountInfo }
     * 
     */
    public GetPageCountInfo createGetPageCountInfo() {
        // New empty GetPageCountInfo payload; createGetPageCountInfo(value) wraps it.
        return new GetPageCountInfo();
    }

    /**
     * Create an instance of {@link GenerateDbId }
     * 
     */
    public GenerateDbId createGenerateDbId() {
        // New empty GenerateDbId payload; wrap with createGenerateDbId(value).
        return new GenerateDbId();
    }

    /**
     * Create an instance of {@link RecognizeBarcodes }
     * 
     */
    public RecognizeBarcodes createRecognizeBarcodes() {
        // New empty RecognizeBarcodes payload; createRecognizeBarcodes(value) wraps it.
        return new RecognizeBarcodes();
    }

    /**
     * Create an instance of {@link GetVolumeBucketInfosResponse }
     * 
     */
    public GetVolumeBucketInfosResponse createGetVolumeBucketInfosResponse() {
        // New empty GetVolumeBucketInfosResponse; wrap with
        // createGetVolumeBucketInfosResponse(value).
        return new GetVolumeBucketInfosResponse();
    }

    /**
     * Create an instance of {@link GetSamplePagesHash }
     * 
     */
    public GetSamplePagesHash createGetSamplePagesHash() {
        // New empty GetSamplePagesHash payload; createGetSamplePagesHash(value) wraps it.
        return new GetSamplePagesHash();
    }

    /**
     * Create an instance of {@link ExecuteSyncRpc }
     * 
     */
    public ExecuteSyncRpc createExecuteSyncRpc() {
        // New empty ExecuteSyncRpc payload; wrap with createExecuteSyncRpc(value).
        return new ExecuteSyncRpc();
    }

    /**
     * Create an instance of {@link GetAllUserSessionInfosResponse }
     * 
     */
    public GetAllUserSessionInfosResponse createGetAllUserSessionInfosResponse() {
        // New empty GetAllUserSessionInfosResponse; createGetAllUserSessionInfosResponse(value)
        // names it.
        return new GetAllUserSessionInfosResponse();
    }

    /**
     * Create an instance of {@link UnsetPrivateStatusOfBatches }
     * 
     */
    public UnsetPrivateStatusOfBatches createUnsetPrivateStatusOfBatches() {
        // New empty UnsetPrivateStatusOfBatches payload; wrap with
        // createUnsetPrivateStatusOfBatches(value).
        return new UnsetPrivateStatusOfBatches();
    }

    /**
     * Create an instance of {@link GetQueryColumnLabels }
     * 
     */
    public GetQueryColumnLabels createGetQueryColumnLabels() {
        // New empty GetQueryColumnLabels payload; createGetQueryColumnLabels(value) wraps it.
        return new GetQueryColumnLabels();
    }

    /**
     * Create an instance of {@link UpdateBatchesResponse }
     * 
     */
    public UpdateBatchesResponse createUpdateBatchesResponse() {
        // New empty UpdateBatchesResponse; wrap with createUpdateBatchesResponse(value).
        return new UpdateBatchesResponse();
    }

    /**
     * Create an instance of {@link UpdateBatchDetailedInfoResponse }
     * 
     */
    public UpdateBatchDetailedInfoResponse createUpdateBatchDetailedInfoResponse() {
        // New empty UpdateBatchDetailedInfoResponse; createUpdateBatchDetailedInfoResponse(value)
        // names it.
        return new UpdateBatchDetailedInfoResponse();
    }

    /**
     * Create an instance of {@link NewBatchFromOldResponse }
     * 
     */
    public NewBatchFromOldResponse createNewBatchFromOldResponse() {
        // New empty NewBatchFromOldResponse; wrap with createNewBatchFromOldResponse(value).
        return new NewBatchFromOldResponse();
    }

    /**
     * Create an instance of {@link ResumeOfflineSession }
     * 
     */
    public ResumeOfflineSession createResumeOfflineSession() {
        // New empty ResumeOfflineSession payload; createResumeOfflineSession(value) wraps it.
        return new ResumeOfflineSession();
    }

    /**
     * Create an instance of {@link ImportJobs }
     * 
     */
    public ImportJobs createImportJobs() {
        // New empty ImportJobs payload, not the ImportJobsNamesFromUuids type; wrap with
        // createImportJobs(value).
        return new ImportJobs();
    }

    /**
     * Create an instance of {@link CheckNodeSavedVersion }
     * 
     */
    public CheckNodeSavedVersion createCheckNodeSavedVersion() {
        // New empty CheckNodeSavedVersion payload; createCheckNodeSavedVersion(value) wraps it.
        return new CheckNodeSavedVersion();
    }

    /**
     * Create an instance of {@link GetLoggedUserResponse }
     * 
     */
    public GetLoggedUserResponse createGetLoggedUserResponse() {
        // New empty GetLoggedUserResponse; wrap with createGetLoggedUserResponse(value).
        return new GetLoggedUserResponse();
    }

    /**
     * Create an instance of {@link PutToClientStoreResponse }
     * 
     */
    public PutToClientStoreResponse createPutToClientStoreResponse() {
        // New empty PutToClientStoreResponse; createPutToClientStoreResponse(value) names it.
        return new PutToClientStoreResponse();
    }

    /**
     * Create an instance of {@link DeleteBatches }
     * 
     */
    public DeleteBatches createDeleteBatches() {
        // New empty DeleteBatches payload; wrap with createDeleteBatches(value).
        return new DeleteBatches();
    }

    /**
     * Create an instance of {@link GetJobsResponse }
     * 
     */
    public GetJobsResponse createGetJobsResponse() {
        // New empty GetJobsResponse; createGetJobsResponse(value) supplies its name.
        return new GetJobsResponse();
    }

    /**
     * Create a new UploadSamplePage object.
     * 
     */
    public UploadSamplePage createUploadSamplePage() {
        // New empty UploadSamplePage payload; wrap with createUploadSamplePage(value).
        return new UploadSamplePage();
    }

    /**
     * Create a new SaveAnnouncementResponse object.
     * 
     */
    public SaveAnnouncementResponse createSaveAnnouncementResponse() {
        // New empty SaveAnnouncementResponse; createSaveAnnouncementResponse(value) names it.
        return new SaveAnnouncementResponse();
    }

    /**
     * Create a new GetLoggedUser object.
     * 
     */
    public GetLoggedUser createGetLoggedUser() {
        // New empty GetLoggedUser payload; wrap with createGetLoggedUser(value).
        return new GetLoggedUser();
    }

    /**
     * Create a new GetProcessesForBatchManager object.
     * 
     */
    public GetProcessesForBatchManager createGetProcessesForBatchManager() {
        // New empty GetProcessesForBatchManager payload; createGetProcessesForBatchManager(value)
        // wraps it.
        return new GetProcessesForBatchManager();
    }

    /**
     * Create a new SaveServerConfigurationResponse object.
     * 
     */
    public SaveServerConfigurationResponse createSaveServerConfigurationResponse() {
        // New empty SaveServerConfigurationResponse; wrap with
        // createSaveServerConfigurationResponse(value).
        return new SaveServerConfigurationResponse();
    }

    /**
     * Create a new DisconnectSessions object.
     * 
     */
    public DisconnectSessions createDisconnectSessions() {
        // New empty DisconnectSessions payload; createDisconnectSessions(value) wraps it.
        return new DisconnectSessions();
    }

    /**
     * Create a new UserSessionException object.
     * 
     */
    public UserSessionException createUserSessionException() {
        // New empty UserSessionException fault bean; wrap with createUserSessionException(value).
        return new UserSessionException();
    }

    /**
     * Create a new GetJobs object.
     * 
     */
    public GetJobs createGetJobs() {
        // New empty GetJobs payload; createGetJobs(value) wraps it.
        return new GetJobs();
    }

    /**
     * Create a new SaveEntitiesResponse object.
     * 
     */
    public SaveEntitiesResponse createSaveEntitiesResponse() {
        // New empty SaveEntitiesResponse; wrap with createSaveEntitiesResponse(value).
        return new SaveEntitiesResponse();
    }

    /**
     * Create a new UpdateBatches object.
     * 
     */
    public UpdateBatches createUpdateBatches() {
        // New empty UpdateBatches payload; createUpdateBatches(value) wraps it.
        return new UpdateBatches();
    }

    /**
     * Create a new GetAnnouncementsForEdit object.
     * 
     */
    public GetAnnouncementsForEdit createGetAnnouncementsForEdit() {
        // New empty GetAnnouncementsForEdit payload; wrap with
        // createGetAnnouncementsForEdit(value).
        return new GetAnnouncementsForEdit();
    }

    /**
     * Create a new GetInstallationUniqueId object.
     * 
     */
    public GetInstallationUniqueId createGetInstallationUniqueId() {
        // New empty GetInstallationUniqueId payload; createGetInstallationUniqueId(value) wraps
        // it.
        return new GetInstallationUniqueId();
    }

    /**
     * Create a new GetSamplePageResponse object.
     * 
     */
    public GetSamplePageResponse createGetSamplePageResponse() {
        // New empty GetSamplePageResponse; wrap with createGetSamplePageResponse(value).
        return new GetSamplePageResponse();
    }

    /**
     * Create a new AnnouncementResponseResponse object.
     * 
     */
    public AnnouncementResponseResponse createAnnouncementResponseResponse() {
        // New empty AnnouncementResponseResponse, the reply to the announcementResponse request;
        // wrap with createAnnouncementResponseResponse(value).
        return new AnnouncementResponseResponse();
    }

    /**
     * Create a new GetClassificationProjectResponse object.
     * 
     */
    public GetClassificationProjectResponse createGetClassificationProjectResponse() {
        // New empty GetClassificationProjectResponse;
        // createGetClassificationProjectResponse(value) names it.
        return new GetClassificationProjectResponse();
    }

    /**
     * Create a new GetCmisFolderTree object.
     * 
     */
    public GetCmisFolderTree createGetCmisFolderTree() {
        // New empty GetCmisFolderTree payload; wrap with createGetCmisFolderTree(value).
        return new GetCmisFolderTree();
    }

    /**
     * Create a new GetCmisFolderTypes object.
     * 
     */
    public GetCmisFolderTypes createGetCmisFolderTypes() {
        // New empty GetCmisFolderTypes payload; createGetCmisFolderTypes(value) wraps it.
        return new GetCmisFolderTypes();
    }

    /**
     * Create a new ExtractZoneData object.
     * 
     */
    public ExtractZoneData createExtractZoneData() {
        // New empty ExtractZoneData payload; wrap with createExtractZoneData(value).
        return new ExtractZoneData();
    }

    /**
     * Create a new GetJobInfos object.
     * 
     */
    public GetJobInfos createGetJobInfos() {
        // New empty GetJobInfos payload; createGetJobInfos(value) wraps it.
        return new GetJobInfos();
    }

    /**
     * Create a new GetProcessInfo object.
     * 
     */
    public GetProcessInfo createGetProcessInfo() {
        // New empty GetProcessInfo payload; wrap with createGetProcessInfo(value).
        return new GetProcessInfo();
    }

    /**
     * Create a new UnpublishJob object.
     * 
     */
    public UnpublishJob createUnpublishJob() {
        // New empty UnpublishJob payload; createUnpublishJob(value) wraps it.
        return new UnpublishJob();
    }

    /**
     * Create a new SaveEntityResponse object.
     * 
     */
    public SaveEntityResponse createSaveEntityResponse() {
        // New empty SaveEntityResponse; wrap with createSaveEntityResponse(value).
        return new SaveEntityResponse();
    }

    /**
     * Create a new LocateZoneInImage object.
     * 
     */
    public LocateZoneInImage createLocateZoneInImage() {
        // New empty LocateZoneInImage payload; createLocateZoneInImage(value) wraps it.
        return new LocateZoneInImage();
    }

    /**
     * Create a new RenameJob object.
     * 
     */
    public RenameJob createRenameJob() {
        // New empty RenameJob payload; wrap with createRenameJob(value).
        return new RenameJob();
    }

    /**
     * Create a new GetProcedures object.
     * 
     */
    public GetProcedures createGetProcedures() {
        // New empty GetProcedures payload; createGetProcedures(value) wraps it.
        return new GetProcedures();
    }

    /**
     * Create a new ClientHeartBeatResponse object.
     * 
     */
    public ClientHeartBeatResponse createClientHeartBeatResponse() {
        // New empty ClientHeartBeatResponse; wrap with createClientHeartBeatResponse(value).
        return new ClientHeartBeatResponse();
    }

    /**
     * Create a new GetSessionIdResponse object.
     * 
     */
    public GetSessionIdResponse createGetSessionIdResponse() {
        // New empty GetSessionIdResponse; createGetSessionIdResponse(value) names it.
        return new GetSessionIdResponse();
    }

    /**
     * Create a new DeleteUknownBatchUUIDsResponse object.
     * 
     */
    public DeleteUknownBatchUUIDsResponse createDeleteUknownBatchUUIDsResponse() {
        // New empty DeleteUknownBatchUUIDsResponse; wrap with
        // createDeleteUknownBatchUUIDsResponse(value).
        return new DeleteUknownBatchUUIDsResponse();
    }

    /**
     * Create a new GetGlobalVersionResponse object.
     * 
     */
    public GetGlobalVersionResponse createGetGlobalVersionResponse() {
        // New empty GetGlobalVersionResponse; createGetGlobalVersionResponse(value) supplies its
        // name.
        return new GetGlobalVersionResponse();
    }

    /**
     * Create a new GetProcessesForActivity object.
     * 
     */
    public GetProcessesForActivity createGetProcessesForActivity() {
        // New empty GetProcessesForActivity payload; wrap with
        // createGetProcessesForActivity(value).
        return new GetProcessesForActivity();
    }

    /**
     * Create a new GetNodeImageHashesResponse object.
     * 
     */
    public GetNodeImageHashesResponse createGetNodeImageHashesResponse() {
        // New empty GetNodeImageHashesResponse; createGetNodeImageHashesResponse(value) names it.
        return new GetNodeImageHashesResponse();
    }

    /**
     * Create a new StartDataTransactionResponse object.
     * 
     */
    public StartDataTransactionResponse createStartDataTransactionResponse() {
        // New empty StartDataTransactionResponse; wrap with
        // createStartDataTransactionResponse(value).
        return new StartDataTransactionResponse();
    }

    /**
     * Create a new LoginWithEncryptedCredentials object.
     * 
     */
    public LoginWithEncryptedCredentials createLoginWithEncryptedCredentials() {
        // New empty LoginWithEncryptedCredentials payload;
        // createLoginWithEncryptedCredentials(value) wraps it.
        return new LoginWithEncryptedCredentials();
    }

    /**
     * Create a new DeleteJobs object.
     * 
     */
    public DeleteJobs createDeleteJobs() {
        // New empty DeleteJobs payload; wrap with createDeleteJobs(value).
        return new DeleteJobs();
    }

    /**
     * Create a new GetInstallationUniqueIdResponse object.
     * 
     */
    public GetInstallationUniqueIdResponse createGetInstallationUniqueIdResponse() {
        // New empty GetInstallationUniqueIdResponse; createGetInstallationUniqueIdResponse(value)
        // names it.
        return new GetInstallationUniqueIdResponse();
    }

    /**
     * Create a new GetSamplePage object.
     * 
     */
    public GetSamplePage createGetSamplePage() {
        // New empty GetSamplePage payload; wrap with createGetSamplePage(value).
        return new GetSamplePage();
    }

    /**
     * Create a new GetNextBatchToIndexResponse object.
     * 
     */
    public GetNextBatchToIndexResponse createGetNextBatchToIndexResponse() {
        // New empty GetNextBatchToIndexResponse; createGetNextBatchToIndexResponse(value) supplies
        // its name.
        return new GetNextBatchToIndexResponse();
    }

    /**
     * Create a new UpdateReleaseInstances object.
     * 
     */
    public UpdateReleaseInstances createUpdateReleaseInstances() {
        // New empty UpdateReleaseInstances payload; wrap with createUpdateReleaseInstances(value).
        return new UpdateReleaseInstances();
    }

    /**
     * Create a new ExecuteQueriesByNameResponse object.
     * 
     */
    public ExecuteQueriesByNameResponse createExecuteQueriesByNameResponse() {
        // New empty ExecuteQueriesByNameResponse; createExecuteQueriesByNameResponse(value) names
        // it.
        return new ExecuteQueriesByNameResponse();
    }

    /**
     * Create a new LoginWithCredentialsResponse object.
     * 
     */
    public LoginWithCredentialsResponse createLoginWithCredentialsResponse() {
        // New empty LoginWithCredentialsResponse; wrap with
        // createLoginWithCredentialsResponse(value).
        return new LoginWithCredentialsResponse();
    }

    /**
     * Create a new SaveServerConfiguration object.
     * 
     */
    public SaveServerConfiguration createSaveServerConfiguration() {
        // New empty SaveServerConfiguration payload; createSaveServerConfiguration(value) wraps
        // it.
        return new SaveServerConfiguration();
    }

    /**
     * Create a new GetSchemasResponse object.
     * 
     */
    public GetSchemasResponse createGetSchemasResponse() {
        // New empty GetSchemasResponse; wrap with createGetSchemasResponse(value).
        return new GetSchemasResponse();
    }

    /**
     * Create a new GetAnnouncementsForEditResponse object.
     * 
     */
    public GetAnnouncementsForEditResponse createGetAnnouncementsForEditResponse() {
        // New empty GetAnnouncementsForEditResponse; createGetAnnouncementsForEditResponse(value)
        // names it.
        return new GetAnnouncementsForEditResponse();
    }

    /**
     * Create a new GetCmisRepositoriesResponse object.
     * 
     */
    public GetCmisRepositoriesResponse createGetCmisRepositoriesResponse() {
        // New empty GetCmisRepositoriesResponse; wrap with
        // createGetCmisRepositoriesResponse(value).
        return new GetCmisRepositoriesResponse();
    }

    /**
     * Create a new OpenCmisConnection object.
     * 
     */
    public OpenCmisConnection createOpenCmisConnection() {
        // New empty OpenCmisConnection payload; createOpenCmisConnection(value) wraps it.
        return new OpenCmisConnection();
    }

    /**
     * Create a new SetPageCountInfo object.
     * 
     */
    public SetPageCountInfo createSetPageCountInfo() {
        // New empty SetPageCountInfo payload; wrap with createSetPageCountInfo(value).
        return new SetPageCountInfo();
    }

    /**
     * Create a new OfflineSessionIsValid object.
     * 
     */
    public OfflineSessionIsValid createOfflineSessionIsValid() {
        // New empty OfflineSessionIsValid payload; createOfflineSessionIsValid(value) wraps it.
        return new OfflineSessionIsValid();
    }

    /**
     * Create a new AbortBatchUpload object.
     * 
     */
    public AbortBatchUpload createAbortBatchUpload() {
        // New empty AbortBatchUpload payload; wrap with createAbortBatchUpload(value).
        return new AbortBatchUpload();
    }

    /**
     * Create a new RecognizeBarcodesResponse object.
     * 
     */
    public RecognizeBarcodesResponse createRecognizeBarcodesResponse() {
        // New empty RecognizeBarcodesResponse; createRecognizeBarcodesResponse(value) names it.
        return new RecognizeBarcodesResponse();
    }

    /**
     * Create a new GetCmisDocumentTypes object.
     * 
     */
    public GetCmisDocumentTypes createGetCmisDocumentTypes() {
        // New empty GetCmisDocumentTypes payload; wrap with createGetCmisDocumentTypes(value).
        return new GetCmisDocumentTypes();
    }

    /**
     * Create a new GetBatchDetailedInfoResponse object.
     * 
     */
    public GetBatchDetailedInfoResponse createGetBatchDetailedInfoResponse() {
        // New empty GetBatchDetailedInfoResponse; createGetBatchDetailedInfoResponse(value)
        // supplies its name.
        return new GetBatchDetailedInfoResponse();
    }

    /**
     * Create a new GetGroups object.
     * 
     */
    public GetGroups createGetGroups() {
        // New empty GetGroups payload; wrap with createGetGroups(value).
        return new GetGroups();
    }

    /**
     * Create a new LoadJobs object.
     * 
     */
    public LoadJobs createLoadJobs() {
        // New empty LoadJobs payload; createLoadJobs(value) wraps it.
        return new LoadJobs();
    }

    /**
     * Create a new GetTrxImageHashes object.
     * 
     */
    public GetTrxImageHashes createGetTrxImageHashes() {
        // New empty GetTrxImageHashes payload; wrap with createGetTrxImageHashes(value).
        return new GetTrxImageHashes();
    }

    /**
     * Create a new StartOfflineSessionResponse object.
     * 
     */
    public StartOfflineSessionResponse createStartOfflineSessionResponse() {
        // New empty StartOfflineSessionResponse; createStartOfflineSessionResponse(value) names
        // it.
        return new StartOfflineSessionResponse();
    }

    /**
     * Create a new GetScanProfilesResponse object.
     * 
     */
    public GetScanProfilesResponse createGetScanProfilesResponse() {
        // New empty GetScanProfilesResponse; wrap with createGetScanProfilesResponse(value).
        return new GetScanProfilesResponse();
    }

    /**
     * Create a new DeleteScanProfile object.
     * 
     */
    public DeleteScanProfile createDeleteScanProfile() {
        // New empty DeleteScanProfile payload; createDeleteScanProfile(value) wraps it.
        return new DeleteScanProfile();
    }

    /**
     * Create a new GetBatch object.
     * 
     */
    public GetBatch createGetBatch() {
        // New empty GetBatch payload; wrap with createGetBatch(value).
        return new GetBatch();
    }

    /**
     * Create a new ImportJobsNamesFromUuids object.
     * 
     */
    public ImportJobsNamesFromUuids createImportJobsNamesFromUuids() {
        // New empty ImportJobsNamesFromUuids payload; its wrapper writes the element as
        // importJobs_NamesFromUuids.
        return new ImportJobsNamesFromUuids();
    }

    /**
     * Create a new GetLicense object.
     * 
     */
    public GetLicense createGetLicense() {
        // New empty GetLicense payload; createGetLicense(value) wraps it.
        return new GetLicense();
    }

    /**
     * Create a new GetProceduresResponse object.
     * 
     */
    public GetProceduresResponse createGetProceduresResponse() {
        // New empty GetProceduresResponse; wrap with createGetProceduresResponse(value).
        return new GetProceduresResponse();
    }

    /**
     * Create a new BatchLockException object.
     * 
     */
    public BatchLockException createBatchLockException() {
        // New empty BatchLockException fault bean; createBatchLockException(value) wraps it under
        // the capitalized fault name.
        return new BatchLockException();
    }

    /**
     * Create a new GetPublishedJobInstancesResponse object.
     * 
     */
    public GetPublishedJobInstancesResponse createGetPublishedJobInstancesResponse() {
        // New empty GetPublishedJobInstancesResponse; wrap with
        // createGetPublishedJobInstancesResponse(value).
        return new GetPublishedJobInstancesResponse();
    }

    /**
     * Create a new GetPublishedJobInstances object.
     * 
     */
    public GetPublishedJobInstances createGetPublishedJobInstances() {
        // New empty GetPublishedJobInstances payload; createGetPublishedJobInstances(value) wraps
        // it.
        return new GetPublishedJobInstances();
    }

    /**
     * Create a new GetClassificationProjectTrainingData object.
     * 
     */
    public GetClassificationProjectTrainingData createGetClassificationProjectTrainingData() {
        // New empty GetClassificationProjectTrainingData payload; wrap with the one-argument
        // overload of the same name.
        return new GetClassificationProjectTrainingData();
    }

    /**
     * Create a new ChangePasswordResponse object.
     * 
     */
    public ChangePasswordResponse createChangePasswordResponse() {
        // New empty ChangePasswordResponse; createChangePasswordResponse(value) names it.
        return new ChangePasswordResponse();
    }

    /**
     * Create a new LogoutResponse object.
     * 
     */
    public LogoutResponse createLogoutResponse() {
        // New empty LogoutResponse; wrap with createLogoutResponse(value).
        return new LogoutResponse();
    }

    /**
     * Create a new GetClassificationProjectTrainingDataResponse object.
     * 
     */
    public GetClassificationProjectTrainingDataResponse createGetClassificationProjectTrainingDataResponse() {
        // New empty GetClassificationProjectTrainingDataResponse; the matching one-argument
        // overload supplies its name.
        return new GetClassificationProjectTrainingDataResponse();
    }

    /**
     * Create a new TestJdbcConnectionResponse object.
     * 
     */
    public TestJdbcConnectionResponse createTestJdbcConnectionResponse() {
        // New empty TestJdbcConnectionResponse; wrap with createTestJdbcConnectionResponse(value).
        return new TestJdbcConnectionResponse();
    }

    /**
     * Create a new UploadBatchResponse object.
     * 
     */
    public UploadBatchResponse createUploadBatchResponse() {
        // New empty UploadBatchResponse; createUploadBatchResponse(value) names it.
        return new UploadBatchResponse();
    }

    /**
     * Create a new GetProcessesForBatchManagerResponse object.
     * 
     */
    public GetProcessesForBatchManagerResponse createGetProcessesForBatchManagerResponse() {
        // New empty GetProcessesForBatchManagerResponse; wrap with
        // createGetProcessesForBatchManagerResponse(value).
        return new GetProcessesForBatchManagerResponse();
    }

    /**
     * Create a new DeleteOfflineSessions object.
     * 
     */
    public DeleteOfflineSessions createDeleteOfflineSessions() {
        // New empty DeleteOfflineSessions payload; createDeleteOfflineSessions(value) wraps it.
        return new DeleteOfflineSessions();
    }

    /**
     * Create a new ImportJobsResponse object.
     * 
     */
    public ImportJobsResponse createImportJobsResponse() {
        // New empty ImportJobsResponse; wrap with createImportJobsResponse(value).
        return new ImportJobsResponse();
    }

    /**
     * Create a new LoginWithEncryptedCredentialsResponse object.
     * 
     */
    public LoginWithEncryptedCredentialsResponse createLoginWithEncryptedCredentialsResponse() {
        // New empty LoginWithEncryptedCredentialsResponse;
        // createLoginWithEncryptedCredentialsResponse(value) names it.
        return new LoginWithEncryptedCredentialsResponse();
    }

    /**
     * Create a new DeleteBatch object.
     * 
     */
    public DeleteBatch createDeleteBatch() {
        // New empty DeleteBatch payload; wrap with createDeleteBatch(value).
        return new DeleteBatch();
    }

    /**
     * Create a new GetColumns object.
     * 
     */
    public GetColumns createGetColumns() {
        // New empty GetColumns payload; createGetColumns(value) wraps it.
        return new GetColumns();
    }

    /**
     * Create a new UpdateJobInfosForReleaseInstancesMappingResponse object.
     * 
     */
    public UpdateJobInfosForReleaseInstancesMappingResponse createUpdateJobInfosForReleaseInstancesMappingResponse() {
        // New empty UpdateJobInfosForReleaseInstancesMappingResponse; the matching one-argument
        // overload supplies its name.
        return new UpdateJobInfosForReleaseInstancesMappingResponse();
    }

    /**
     * Create a new GetProcessInfoResponse object.
     * 
     */
    public GetProcessInfoResponse createGetProcessInfoResponse() {
        // New empty GetProcessInfoResponse; wrap with createGetProcessInfoResponse(value).
        return new GetProcessInfoResponse();
    }

    /**
     * Create a new GetTables object.
     * 
     */
    public GetTables createGetTables() {
        // New empty GetTables payload; createGetTables(value) wraps it.
        return new GetTables();
    }

    /**
     * Create a new StopUsingFeature object.
     * 
     */
    public StopUsingFeature createStopUsingFeature() {
        // New empty StopUsingFeature payload; wrap with createStopUsingFeature(value).
        return new StopUsingFeature();
    }

    /**
     * Create a new GetSamplePagesHashResponse object.
     * 
     */
    public GetSamplePagesHashResponse createGetSamplePagesHashResponse() {
        // New empty GetSamplePagesHashResponse; createGetSamplePagesHashResponse(value) names it.
        return new GetSamplePagesHashResponse();
    }

    /**
     * Create a new EndOfflineSession object.
     * 
     */
    public EndOfflineSession createEndOfflineSession() {
        // New empty EndOfflineSession payload; wrap with createEndOfflineSession(value).
        return new EndOfflineSession();
    }

    /**
     * Create a new GetAuthData object.
     * 
     */
    public GetAuthData createGetAuthData() {
        // New empty GetAuthData payload; createGetAuthData(value) wraps it.
        return new GetAuthData();
    }

    /**
     * Create a new GetJobInfosResponse object.
     * 
     */
    public GetJobInfosResponse createGetJobInfosResponse() {
        // New empty GetJobInfosResponse; wrap with createGetJobInfosResponse(value).
        return new GetJobInfosResponse();
    }

    /**
     * Create a new GetRegisteredReleaseInstancesResponse object.
     * 
     */
    public GetRegisteredReleaseInstancesResponse createGetRegisteredReleaseInstancesResponse() {
        // New empty GetRegisteredReleaseInstancesResponse;
        // createGetRegisteredReleaseInstancesResponse(value) names it.
        return new GetRegisteredReleaseInstancesResponse();
    }

    /**
     * Create a new DummyException object.
     * 
     */
    public DummyException createDummyException() {
        // New empty DummyException fault bean, a different type from the CreateDummyException
        // request; wrap with createDummyException(value).
        return new DummyException();
    }

    /**
     * Create a new GetProcessesForActivityResponse object.
     * 
     */
    public GetProcessesForActivityResponse createGetProcessesForActivityResponse() {
        // New empty GetProcessesForActivityResponse; createGetProcessesForActivityResponse(value)
        // names it.
        return new GetProcessesForActivityResponse();
    }

    /**
     * Create a new ExtractZoneDataResponse object.
     * 
     */
    public ExtractZoneDataResponse createExtractZoneDataResponse() {
        // New empty ExtractZoneDataResponse; wrap with createExtractZoneDataResponse(value).
        return new ExtractZoneDataResponse();
    }

    /**
     * Create a new GetSamplePagesExistence object.
     * 
     */
    public GetSamplePagesExistence createGetSamplePagesExistence() {
        // New empty GetSamplePagesExistence payload; createGetSamplePagesExistence(value) wraps
        // it.
        return new GetSamplePagesExistence();
    }

    /**
     * Create a new RemoveAllNamesFromBanned object.
     * 
     */
    public RemoveAllNamesFromBanned createRemoveAllNamesFromBanned() {
        // New empty RemoveAllNamesFromBanned payload; wrap with
        // createRemoveAllNamesFromBanned(value).
        return new RemoveAllNamesFromBanned();
    }

    /**
     * Create a new StartDataTransaction object.
     * 
     */
    public StartDataTransaction createStartDataTransaction() {
        // New empty StartDataTransaction payload; createStartDataTransaction(value) wraps it.
        return new StartDataTransaction();
    }

    /**
     * Create a new GetProcedureArgumentsResponse object.
     * 
     */
    public GetProcedureArgumentsResponse createGetProcedureArgumentsResponse() {
        // New empty GetProcedureArgumentsResponse; wrap with
        // createGetProcedureArgumentsResponse(value).
        return new GetProcedureArgumentsResponse();
    }

    /**
     * Create a new GetCyvarenBatches object.
     * 
     */
    public GetCyvarenBatches createGetCyvarenBatches() {
        // New empty GetCyvarenBatches payload; createGetCyvarenBatches(value) wraps it.
        return new GetCyvarenBatches();
    }

    /**
     * Create a new RemoveNamesFromBannedResponse object.
     * 
     */
    public RemoveNamesFromBannedResponse createRemoveNamesFromBannedResponse() {
        // New empty RemoveNamesFromBannedResponse; wrap with
        // createRemoveNamesFromBannedResponse(value).
        return new RemoveNamesFromBannedResponse();
    }

    /**
     * Create a new Exception object.
     * 
     */
    public Exception createException() {
        // The simple name Exception resolves to a class named Exception in this package if one
        // exists, since same-package types take precedence over the implicit java.lang import, and
        // to java.lang.Exception otherwise; adding or removing such a class changes what this
        // method and createException(value) build.
        return new Exception();
    }

    /**
     * Create a new AnnouncementResponse object.
     * 
     */
    public AnnouncementResponse createAnnouncementResponse() {
        // New empty AnnouncementResponse, the request whose reply is AnnouncementResponseResponse;
        // wrap with createAnnouncementResponse(value).
        return new AnnouncementResponse();
    }

    /**
     * Create a new ChangePassword object.
     * 
     */
    public ChangePassword createChangePassword() {
        // New empty ChangePassword payload; createChangePassword(value) wraps it.
        return new ChangePassword();
    }

    /**
     * Create a new DeleteEntityResponse object.
     * 
     */
    public DeleteEntityResponse createDeleteEntityResponse() {
        // New empty DeleteEntityResponse; wrap with createDeleteEntityResponse(value).
        return new DeleteEntityResponse();
    }

    /**
     * Create a new GetCmisFullTypeDefinition object.
     * 
     */
    public GetCmisFullTypeDefinition createGetCmisFullTypeDefinition() {
        // New empty GetCmisFullTypeDefinition payload; createGetCmisFullTypeDefinition(value)
        // wraps it.
        return new GetCmisFullTypeDefinition();
    }

    /**
     * Create a new GetFullyQualifiedTableNameResponse object.
     * 
     */
    public GetFullyQualifiedTableNameResponse createGetFullyQualifiedTableNameResponse() {
        // New empty GetFullyQualifiedTableNameResponse; wrap with
        // createGetFullyQualifiedTableNameResponse(value).
        return new GetFullyQualifiedTableNameResponse();
    }

    /**
     * Create a new PerformOCRResponse object.
     * 
     */
    public PerformOCRResponse createPerformOCRResponse() {
        // New empty PerformOCRResponse; createPerformOCRResponse(value) names it.
        return new PerformOCRResponse();
    }

    /**
     * Create a new ExecuteQueriesByName object.
     * 
     */
    public ExecuteQueriesByName createExecuteQueriesByName() {
        // New empty ExecuteQueriesByName payload; wrap with createExecuteQueriesByName(value).
        return new ExecuteQueriesByName();
    }

    /**
     * Create a new GetAllocatedNamedLicensesResponse object.
     * 
     */
    public GetAllocatedNamedLicensesResponse createGetAllocatedNamedLicensesResponse() {
        // New empty GetAllocatedNamedLicensesResponse;
        // createGetAllocatedNamedLicensesResponse(value) names it.
        return new GetAllocatedNamedLicensesResponse();
    }

    /**
     * Create a new RequestEntityEditResponse object.
     * 
     */
    public RequestEntityEditResponse createRequestEntityEditResponse() {
        // New empty RequestEntityEditResponse; wrap with createRequestEntityEditResponse(value).
        return new RequestEntityEditResponse();
    }

    /**
     * Create a new GetFromClientStore object.
     * 
     */
    public GetFromClientStore createGetFromClientStore() {
        // New empty GetFromClientStore payload; createGetFromClientStore(value) wraps it.
        return new GetFromClientStore();
    }

    /**
     * Create a new DeleteUknownBatchUUIDs object.
     * 
     */
    public DeleteUknownBatchUUIDs createDeleteUknownBatchUUIDs() {
        // New empty DeleteUknownBatchUUIDs payload; wrap with createDeleteUknownBatchUUIDs(value).
        return new DeleteUknownBatchUUIDs();
    }

    /**
     * Create a new LoadEntities object.
     * 
     */
    public LoadEntities createLoadEntities() {
        // New empty LoadEntities payload; createLoadEntities(value) wraps it.
        return new LoadEntities();
    }

    /**
     * Create a new TrMessage object.
     * 
     */
    public TrMessage createTrMessage() {
        // No element declaration or QName in this registry uses TrMessage, so this is the only
        // factory here for it and there is no overload that wraps it.
        return new TrMessage();
    }

    /**
     * Create a new StringArray object.
     * 
     */
    public StringArray createStringArray() {
        // Like TrMessage, StringArray has no element declaration here, so this factory cannot give
        // it an element name.
        return new StringArray();
    }

    /**
     * Create a new Base64Binary object.
     * 
     */
    public Base64Binary createBase64Binary() {
        // Base64Binary likewise has no element declaration or QName in this class; only the bare
        // instance can be made here.
        return new Base64Binary();
    }

    /**
     * Create a new HexBinary object.
     * 
     */
    public HexBinary createHexBinary() {
        // HexBinary has no element declaration here either; the returned object carries no element
        // name of its own from this factory.
        return new HexBinary();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetClassificationProjectTrainingData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getClassificationProjectTrainingData")
    public JAXBElement<GetClassificationProjectTrainingData> createGetClassificationProjectTrainingData(GetClassificationProjectTrainingData value) {
        // Wraps value under getClassificationProjectTrainingData with
        // GetClassificationProjectTrainingData.class as declared type and a null scope, which
        // makes it a global element that JAXB can match as a document root.
        return new JAXBElement<GetClassificationProjectTrainingData>(_GetClassificationProjectTrainingData_QNAME, GetClassificationProjectTrainingData.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetJobInfosResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfosResponse")
    public JAXBElement<GetJobInfosResponse> createGetJobInfosResponse(GetJobInfosResponse value) {
        // Builds a new wrapper on each call; the value is held by reference, so edits made to it
        // after wrapping still appear when the element is marshalled.
        return new JAXBElement<GetJobInfosResponse>(_GetJobInfosResponse_QNAME, GetJobInfosResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetRegisteredReleaseInstancesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getRegisteredReleaseInstancesResponse")
    public JAXBElement<GetRegisteredReleaseInstancesResponse> createGetRegisteredReleaseInstancesResponse(GetRegisteredReleaseInstancesResponse value) {
        // A null value is accepted: the wrapper is still built and its isNil() then reports true.
        return new JAXBElement<GetRegisteredReleaseInstancesResponse>(_GetRegisteredReleaseInstancesResponse_QNAME, GetRegisteredReleaseInstancesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePagesHashResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesHashResponse")
    public JAXBElement<GetSamplePagesHashResponse> createGetSamplePagesHashResponse(GetSamplePagesHashResponse value) {
        // The declared type stays GetSamplePagesHashResponse.class even if value is a subclass, in
        // which case JAXB records the runtime type on output.
        return new JAXBElement<GetSamplePagesHashResponse>(_GetSamplePagesHashResponse_QNAME, GetSamplePagesHashResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndOfflineSession }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endOfflineSession")
    public JAXBElement<EndOfflineSession> createEndOfflineSession(EndOfflineSession value) {
        // Pairs _EndOfflineSession_QNAME with EndOfflineSession.class; the annotation above must
        // name the same element, since reading uses the annotation and writing uses this QName.
        return new JAXBElement<EndOfflineSession>(_EndOfflineSession_QNAME, EndOfflineSession.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAuthData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAuthData")
    public JAXBElement<GetAuthData> createGetAuthData(GetAuthData value) {
        // Global getAuthData element wrapping value; the request's reply goes through
        // createGetAuthDataResponse instead.
        return new JAXBElement<GetAuthData>(_GetAuthData_QNAME, GetAuthData.class, null, value);
    }

    /**
     * Declares deleteEntitiesResponse as a global element in the client API namespace bound to
     * DeleteEntitiesResponse, so a root element with that name unmarshals to a JAXBElement holding
     * that class.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteEntitiesResponse")
    public JAXBElement<DeleteEntitiesResponse> createDeleteEntitiesResponse(DeleteEntitiesResponse value) {
        // Wraps value with a null scope, matching the global declaration above.
        return new JAXBElement<DeleteEntitiesResponse>(_DeleteEntitiesResponse_QNAME, DeleteEntitiesResponse.class, null, value);
    }

    /**
     * Declares getServerConfiguration as a global element bound to GetServerConfiguration, the
     * request whose reply has its own declaration further down.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getServerConfiguration")
    public JAXBElement<GetServerConfiguration> createGetServerConfiguration(GetServerConfiguration value) {
        // New JAXBElement per call, holding value by reference under the getServerConfiguration
        // name.
        return new JAXBElement<GetServerConfiguration>(_GetServerConfiguration_QNAME, GetServerConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateJobInfosForReleaseInstancesMappingResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateJobInfosForReleaseInstancesMappingResponse")
    public JAXBElement<UpdateJobInfosForReleaseInstancesMappingResponse> createUpdateJobInfosForReleaseInstancesMappingResponse(UpdateJobInfosForReleaseInstancesMappingResponse value) {
        // Wraps value under the long updateJobInfosForReleaseInstancesMappingResponse name;
        // constant and annotation must spell it identically.
        return new JAXBElement<UpdateJobInfosForReleaseInstancesMappingResponse>(_UpdateJobInfosForReleaseInstancesMappingResponse_QNAME, UpdateJobInfosForReleaseInstancesMappingResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessInfoResponse")
    public JAXBElement<GetProcessInfoResponse> createGetProcessInfoResponse(GetProcessInfoResponse value) {
        // Global getProcessInfoResponse wrapper; a null value yields an element whose isNil() is
        // true.
        return new JAXBElement<GetProcessInfoResponse>(_GetProcessInfoResponse_QNAME, GetProcessInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTables }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTables")
    public JAXBElement<GetTables> createGetTables(GetTables value) {
        // Wraps a GetTables request; null scope means the element is recognized wherever it
        // appears, not just inside one class.
        return new JAXBElement<GetTables>(_GetTables_QNAME, GetTables.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StopUsingFeature }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "stopUsingFeature")
    public JAXBElement<StopUsingFeature> createStopUsingFeature(StopUsingFeature value) {
        // Wraps a StopUsingFeature request under its element name, holding value by reference.
        return new JAXBElement<StopUsingFeature>(_StopUsingFeature_QNAME, StopUsingFeature.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportJobsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobsResponse")
    public JAXBElement<ImportJobsResponse> createImportJobsResponse(ImportJobsResponse value) {
        // Wraps an ImportJobsResponse; its name differs from the importJobs_NamesFromUuidsResponse
        // element despite the shared prefix.
        return new JAXBElement<ImportJobsResponse>(_ImportJobsResponse_QNAME, ImportJobsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithEncryptedCredentialsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithEncryptedCredentialsResponse")
    public JAXBElement<LoginWithEncryptedCredentialsResponse> createLoginWithEncryptedCredentialsResponse(LoginWithEncryptedCredentialsResponse value) {
        // Wraps a LoginWithEncryptedCredentialsResponse with its declared type fixed to that
        // class.
        return new JAXBElement<LoginWithEncryptedCredentialsResponse>(_LoginWithEncryptedCredentialsResponse_QNAME, LoginWithEncryptedCredentialsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteBatch }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteBatch")
    public JAXBElement<DeleteBatch> createDeleteBatch(DeleteBatch value) {
        // Wraps a DeleteBatch request; the plural deleteBatches has its own factory and constant.
        return new JAXBElement<DeleteBatch>(_DeleteBatch_QNAME, DeleteBatch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetColumns }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getColumns")
    public JAXBElement<GetColumns> createGetColumns(GetColumns value) {
        // Wraps a GetColumns request as a global element; a fresh wrapper is returned each time.
        return new JAXBElement<GetColumns>(_GetColumns_QNAME, GetColumns.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteOfflineSessions }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteOfflineSessions")
    public JAXBElement<DeleteOfflineSessions> createDeleteOfflineSessions(DeleteOfflineSessions value) {
        // Wraps a DeleteOfflineSessions request; value is not copied, so later changes show in the
        // output.
        return new JAXBElement<DeleteOfflineSessions>(_DeleteOfflineSessions_QNAME, DeleteOfflineSessions.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetClassificationProjectTrainingDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getClassificationProjectTrainingDataResponse")
    public JAXBElement<GetClassificationProjectTrainingDataResponse> createGetClassificationProjectTrainingDataResponse(GetClassificationProjectTrainingDataResponse value) {
        // Wraps a GetClassificationProjectTrainingDataResponse under its matching global name.
        return new JAXBElement<GetClassificationProjectTrainingDataResponse>(_GetClassificationProjectTrainingDataResponse_QNAME, GetClassificationProjectTrainingDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TestJdbcConnectionResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "testJdbcConnectionResponse")
    public JAXBElement<TestJdbcConnectionResponse> createTestJdbcConnectionResponse(TestJdbcConnectionResponse value) {
        // Wraps a TestJdbcConnectionResponse, not the pool variant, which has its own factory.
        return new JAXBElement<TestJdbcConnectionResponse>(_TestJdbcConnectionResponse_QNAME, TestJdbcConnectionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UploadBatchResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "uploadBatchResponse")
    public JAXBElement<UploadBatchResponse> createUploadBatchResponse(UploadBatchResponse value) {
        // Wraps an UploadBatchResponse; passing null still yields a nil element rather than an
        // error.
        return new JAXBElement<UploadBatchResponse>(_UploadBatchResponse_QNAME, UploadBatchResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForBatchManagerResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessesForBatchManagerResponse")
    public JAXBElement<GetProcessesForBatchManagerResponse> createGetProcessesForBatchManagerResponse(GetProcessesForBatchManagerResponse value) {
        // Wraps a GetProcessesForBatchManagerResponse with a null scope.
        return new JAXBElement<GetProcessesForBatchManagerResponse>(_GetProcessesForBatchManagerResponse_QNAME, GetProcessesForBatchManagerResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ChangePasswordResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "changePasswordResponse")
    public JAXBElement<ChangePasswordResponse> createChangePasswordResponse(ChangePasswordResponse value) {
        // Wraps a ChangePasswordResponse under its global element name.
        return new JAXBElement<ChangePasswordResponse>(_ChangePasswordResponse_QNAME, ChangePasswordResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LogoutResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "logoutResponse")
    public JAXBElement<LogoutResponse> createLogoutResponse(LogoutResponse value) {
        // Wraps a LogoutResponse; declared type LogoutResponse.class stays fixed whatever subclass
        // value is.
        return new JAXBElement<LogoutResponse>(_LogoutResponse_QNAME, LogoutResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RequestEntityEditResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "requestEntityEditResponse")
    public JAXBElement<RequestEntityEditResponse> createRequestEntityEditResponse(RequestEntityEditResponse value) {
        // Wraps a RequestEntityEditResponse as a global element.
        return new JAXBElement<RequestEntityEditResponse>(_RequestEntityEditResponse_QNAME, RequestEntityEditResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFromClientStore }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getFromClientStore")
    public JAXBElement<GetFromClientStore> createGetFromClientStore(GetFromClientStore value) {
        // Wraps a GetFromClientStore request; the reply factory is
        // createGetFromClientStoreResponse.
        return new JAXBElement<GetFromClientStore>(_GetFromClientStore_QNAME, GetFromClientStore.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteUknownBatchUUIDs }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteUknownBatchUUIDs")
    public JAXBElement<DeleteUknownBatchUUIDs> createDeleteUknownBatchUUIDs(DeleteUknownBatchUUIDs value) {
        // Wraps a DeleteUknownBatchUUIDs request under exactly the name its annotation declares.
        return new JAXBElement<DeleteUknownBatchUUIDs>(_DeleteUknownBatchUUIDs_QNAME, DeleteUknownBatchUUIDs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoadEntities }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadEntities")
    public JAXBElement<LoadEntities> createLoadEntities(LoadEntities value) {
        // Wraps a LoadEntities request; each call returns its own wrapper.
        return new JAXBElement<LoadEntities>(_LoadEntities_QNAME, LoadEntities.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteEntityResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteEntityResponse")
    public JAXBElement<DeleteEntityResponse> createDeleteEntityResponse(DeleteEntityResponse value) {
        // Wraps a DeleteEntityResponse, distinct from the plural deleteEntitiesResponse.
        return new JAXBElement<DeleteEntityResponse>(_DeleteEntityResponse_QNAME, DeleteEntityResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFullTypeDefinition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFullTypeDefinition")
    public JAXBElement<GetCmisFullTypeDefinition> createGetCmisFullTypeDefinition(GetCmisFullTypeDefinition value) {
        // Wraps a GetCmisFullTypeDefinition request as a global element.
        return new JAXBElement<GetCmisFullTypeDefinition>(_GetCmisFullTypeDefinition_QNAME, GetCmisFullTypeDefinition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetFullyQualifiedTableNameResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getFullyQualifiedTableNameResponse")
    public JAXBElement<GetFullyQualifiedTableNameResponse> createGetFullyQualifiedTableNameResponse(GetFullyQualifiedTableNameResponse value) {
        // Wraps a GetFullyQualifiedTableNameResponse with a null scope.
        return new JAXBElement<GetFullyQualifiedTableNameResponse>(_GetFullyQualifiedTableNameResponse_QNAME, GetFullyQualifiedTableNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PerformOCRResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "performOCRResponse")
    public JAXBElement<PerformOCRResponse> createPerformOCRResponse(PerformOCRResponse value) {
        // Wraps a PerformOCRResponse; the arg3 scoping applies to the request class, not here.
        return new JAXBElement<PerformOCRResponse>(_PerformOCRResponse_QNAME, PerformOCRResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExecuteQueriesByName }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeQueriesByName")
    public JAXBElement<ExecuteQueriesByName> createExecuteQueriesByName(ExecuteQueriesByName value) {
        // Wraps an ExecuteQueriesByName request; executeQueries uses a separate factory.
        return new JAXBElement<ExecuteQueriesByName>(_ExecuteQueriesByName_QNAME, ExecuteQueriesByName.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAllocatedNamedLicensesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllocatedNamedLicensesResponse")
    public JAXBElement<GetAllocatedNamedLicensesResponse> createGetAllocatedNamedLicensesResponse(GetAllocatedNamedLicensesResponse value) {
        // Wraps a GetAllocatedNamedLicensesResponse under its global name.
        return new JAXBElement<GetAllocatedNamedLicensesResponse>(_GetAllocatedNamedLicensesResponse_QNAME, GetAllocatedNamedLicensesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RemoveNamesFromBannedResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "removeNamesFromBannedResponse")
    public JAXBElement<RemoveNamesFromBannedResponse> createRemoveNamesFromBannedResponse(RemoveNamesFromBannedResponse value) {
        // Wraps a RemoveNamesFromBannedResponse; a null value gives a nil element.
        return new JAXBElement<RemoveNamesFromBannedResponse>(_RemoveNamesFromBannedResponse_QNAME, RemoveNamesFromBannedResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Exception }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "Exception")
    public JAXBElement<Exception> createException(Exception value) {
        // Wraps value under the capitalized Exception fault name; Exception.class here follows the
        // same name resolution as the no-argument createException.
        return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "announcementResponse")
    public JAXBElement<AnnouncementResponse> createAnnouncementResponse(AnnouncementResponse value) {
        // Wraps an AnnouncementResponse request, whose own reply is wrapped by
        // createAnnouncementResponseResponse.
        return new JAXBElement<AnnouncementResponse>(_AnnouncementResponse_QNAME, AnnouncementResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ChangePassword }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "changePassword")
    public JAXBElement<ChangePassword> createChangePassword(ChangePassword value) {
        // Wraps a ChangePassword request as a global element.
        return new JAXBElement<ChangePassword>(_ChangePassword_QNAME, ChangePassword.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCyvarenBatches }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCyvarenBatches")
    public JAXBElement<GetCyvarenBatches> createGetCyvarenBatches(GetCyvarenBatches value) {
        // Wraps a GetCyvarenBatches request; importCyvarenBatches has its own factory.
        return new JAXBElement<GetCyvarenBatches>(_GetCyvarenBatches_QNAME, GetCyvarenBatches.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePagesExistence }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesExistence")
    public JAXBElement<GetSamplePagesExistence> createGetSamplePagesExistence(GetSamplePagesExistence value) {
        // Wraps a GetSamplePagesExistence request holding value by reference.
        return new JAXBElement<GetSamplePagesExistence>(_GetSamplePagesExistence_QNAME, GetSamplePagesExistence.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RemoveAllNamesFromBanned }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "removeAllNamesFromBanned")
    public JAXBElement<RemoveAllNamesFromBanned> createRemoveAllNamesFromBanned(RemoveAllNamesFromBanned value) {
        // Wraps a RemoveAllNamesFromBanned request under its global name.
        return new JAXBElement<RemoveAllNamesFromBanned>(_RemoveAllNamesFromBanned_QNAME, RemoveAllNamesFromBanned.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartDataTransaction }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "startDataTransaction")
    public JAXBElement<StartDataTransaction> createStartDataTransaction(StartDataTransaction value) {
        // Wraps a StartDataTransaction request; resumeDataTransaction is a separate element.
        return new JAXBElement<StartDataTransaction>(_StartDataTransaction_QNAME, StartDataTransaction.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcedureArgumentsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcedureArgumentsResponse")
    public JAXBElement<GetProcedureArgumentsResponse> createGetProcedureArgumentsResponse(GetProcedureArgumentsResponse value) {
        // Wraps a GetProcedureArgumentsResponse with a null scope.
        return new JAXBElement<GetProcedureArgumentsResponse>(_GetProcedureArgumentsResponse_QNAME, GetProcedureArgumentsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DummyException }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "DummyException")
    public JAXBElement<DummyException> createDummyException(DummyException value) {
        // Wraps a DummyException fault; this overload takes DummyException, unlike
        // createCreateDummyException, which takes the request type.
        return new JAXBElement<DummyException>(_DummyException_QNAME, DummyException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForActivityResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessesForActivityResponse")
    public JAXBElement<GetProcessesForActivityResponse> createGetProcessesForActivityResponse(GetProcessesForActivityResponse value) {
        // Wraps a GetProcessesForActivityResponse as a global element.
        return new JAXBElement<GetProcessesForActivityResponse>(_GetProcessesForActivityResponse_QNAME, GetProcessesForActivityResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExtractZoneDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "extractZoneDataResponse")
    public JAXBElement<ExtractZoneDataResponse> createExtractZoneDataResponse(ExtractZoneDataResponse value) {
        // Wraps an ExtractZoneDataResponse; each call yields a new wrapper.
        return new JAXBElement<ExtractZoneDataResponse>(_ExtractZoneDataResponse_QNAME, ExtractZoneDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AbortBatchUpload }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "abortBatchUpload")
    public JAXBElement<AbortBatchUpload> createAbortBatchUpload(AbortBatchUpload value) {
        // Wraps an AbortBatchUpload request, separate from abortBatch.
        return new JAXBElement<AbortBatchUpload>(_AbortBatchUpload_QNAME, AbortBatchUpload.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RecognizeBarcodesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "recognizeBarcodesResponse")
    public JAXBElement<RecognizeBarcodesResponse> createRecognizeBarcodesResponse(RecognizeBarcodesResponse value) {
        // Wraps a RecognizeBarcodesResponse under its global name.
        return new JAXBElement<RecognizeBarcodesResponse>(_RecognizeBarcodesResponse_QNAME, RecognizeBarcodesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisDocumentTypes }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisDocumentTypes")
    public JAXBElement<GetCmisDocumentTypes> createGetCmisDocumentTypes(GetCmisDocumentTypes value) {
        // Wraps a GetCmisDocumentTypes request with declared type fixed to that class.
        return new JAXBElement<GetCmisDocumentTypes>(_GetCmisDocumentTypes_QNAME, GetCmisDocumentTypes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetBatchDetailedInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBatchDetailedInfoResponse")
    public JAXBElement<GetBatchDetailedInfoResponse> createGetBatchDetailedInfoResponse(GetBatchDetailedInfoResponse value) {
        // Wraps a GetBatchDetailedInfoResponse with a null scope.
        return new JAXBElement<GetBatchDetailedInfoResponse>(_GetBatchDetailedInfoResponse_QNAME, GetBatchDetailedInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGroups }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGroups")
    public JAXBElement<GetGroups> createGetGroups(GetGroups value) {
        // Wraps a GetGroups request; a null value yields a nil element.
        return new JAXBElement<GetGroups>(_GetGroups_QNAME, GetGroups.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SetPageCountInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "setPageCountInfo")
    public JAXBElement<SetPageCountInfo> createSetPageCountInfo(SetPageCountInfo value) {
        // Wraps a SetPageCountInfo request as a global element.
        return new JAXBElement<SetPageCountInfo>(_SetPageCountInfo_QNAME, SetPageCountInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OfflineSessionIsValid }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "offlineSessionIsValid")
    public JAXBElement<OfflineSessionIsValid> createOfflineSessionIsValid(OfflineSessionIsValid value) {
        // Wraps an OfflineSessionIsValid request under its global name.
        return new JAXBElement<OfflineSessionIsValid>(_OfflineSessionIsValid_QNAME, OfflineSessionIsValid.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SaveServerConfiguration }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveServerConfiguration")
    public JAXBElement<SaveServerConfiguration> createSaveServerConfiguration(SaveServerConfiguration value) {
        // Wraps a SaveServerConfiguration request, holding value by reference.
        return new JAXBElement<SaveServerConfiguration>(_SaveServerConfiguration_QNAME, SaveServerConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSchemasResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSchemasResponse")
    public JAXBElement<GetSchemasResponse> createGetSchemasResponse(GetSchemasResponse value) {
        // Wraps a GetSchemasResponse with a null scope.
        return new JAXBElement<GetSchemasResponse>(_GetSchemasResponse_QNAME, GetSchemasResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAnnouncementsForEditResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAnnouncementsForEditResponse")
    public JAXBElement<GetAnnouncementsForEditResponse> createGetAnnouncementsForEditResponse(GetAnnouncementsForEditResponse value) {
        // Wraps a GetAnnouncementsForEditResponse, separate from the display variant.
        return new JAXBElement<GetAnnouncementsForEditResponse>(_GetAnnouncementsForEditResponse_QNAME, GetAnnouncementsForEditResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisRepositoriesResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositoriesResponse")
    public JAXBElement<GetCmisRepositoriesResponse> createGetCmisRepositoriesResponse(GetCmisRepositoriesResponse value) {
        // Wraps a GetCmisRepositoriesResponse as a global element.
        return new JAXBElement<GetCmisRepositoriesResponse>(_GetCmisRepositoriesResponse_QNAME, GetCmisRepositoriesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OpenCmisConnection }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "openCmisConnection")
    public JAXBElement<OpenCmisConnection> createOpenCmisConnection(OpenCmisConnection value) {
        // Wraps an OpenCmisConnection request under its global name.
        return new JAXBElement<OpenCmisConnection>(_OpenCmisConnection_QNAME, OpenCmisConnection.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExecuteQueriesByNameResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeQueriesByNameResponse")
    public JAXBElement<ExecuteQueriesByNameResponse> createExecuteQueriesByNameResponse(ExecuteQueriesByNameResponse value) {
        // Wraps an ExecuteQueriesByNameResponse; each call yields its own wrapper.
        return new JAXBElement<ExecuteQueriesByNameResponse>(_ExecuteQueriesByNameResponse_QNAME, ExecuteQueriesByNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithCredentialsResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithCredentialsResponse")
    public JAXBElement<LoginWithCredentialsResponse> createLoginWithCredentialsResponse(LoginWithCredentialsResponse value) {
        // Wraps a LoginWithCredentialsResponse with a null scope.
        return new JAXBElement<LoginWithCredentialsResponse>(_LoginWithCredentialsResponse_QNAME, LoginWithCredentialsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateReleaseInstances }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateReleaseInstances")
    public JAXBElement<UpdateReleaseInstances> createUpdateReleaseInstances(UpdateReleaseInstances value) {
        // Wraps an UpdateReleaseInstances request as a global element.
        return new JAXBElement<UpdateReleaseInstances>(_UpdateReleaseInstances_QNAME, UpdateReleaseInstances.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteJobs }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteJobs")
    public JAXBElement<DeleteJobs> createDeleteJobs(DeleteJobs value) {
        // Wraps a DeleteJobs request; deleteJob has its own factory.
        return new JAXBElement<DeleteJobs>(_DeleteJobs_QNAME, DeleteJobs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetInstallationUniqueIdResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getInstallationUniqueIdResponse")
    public JAXBElement<GetInstallationUniqueIdResponse> createGetInstallationUniqueIdResponse(GetInstallationUniqueIdResponse value) {
        // Wraps a GetInstallationUniqueIdResponse under its global name.
        return new JAXBElement<GetInstallationUniqueIdResponse>(_GetInstallationUniqueIdResponse_QNAME, GetInstallationUniqueIdResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePage }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePage")
    public JAXBElement<GetSamplePage> createGetSamplePage(GetSamplePage value) {
        // Wraps a GetSamplePage request; a null value gives a nil element.
        return new JAXBElement<GetSamplePage>(_GetSamplePage_QNAME, GetSamplePage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetNextBatchToIndexResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getNextBatchToIndexResponse")
    public JAXBElement<GetNextBatchToIndexResponse> createGetNextBatchToIndexResponse(GetNextBatchToIndexResponse value) {
        // Wraps a GetNextBatchToIndexResponse with a null scope.
        return new JAXBElement<GetNextBatchToIndexResponse>(_GetNextBatchToIndexResponse_QNAME, GetNextBatchToIndexResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StartDataTransactionResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "startDataTransactionResponse")
    public JAXBElement<StartDataTransactionResponse> createStartDataTransactionResponse(StartDataTransactionResponse value) {
        // Wraps a StartDataTransactionResponse as a global element.
        return new JAXBElement<StartDataTransactionResponse>(_StartDataTransactionResponse_QNAME, StartDataTransactionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithEncryptedCredentials }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithEncryptedCredentials")
    public JAXBElement<LoginWithEncryptedCredentials> createLoginWithEncryptedCredentials(LoginWithEncryptedCredentials value) {
        // Wraps a LoginWithEncryptedCredentials request, holding value by reference.
        return new JAXBElement<LoginWithEncryptedCredentials>(_LoginWithEncryptedCredentials_QNAME, LoginWithEncryptedCredentials.class, null, value);
    }
  
 
  /**
   * Declares the capitalized BatchLockException fault as a global element bound to
   * BatchLockException, so a root BatchLockException element unmarshals to a wrapper holding that
   * class.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "BatchLockException")
  public JAXBElement<BatchLockException> createBatchLockException(BatchLockException value) {
    // Wraps value with a null scope under _BatchLockException_QNAME.
    return new JAXBElement<BatchLockException>(_BatchLockException_QNAME, BatchLockException.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetPublishedJobInstancesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getPublishedJobInstancesResponse")
  public JAXBElement<GetPublishedJobInstancesResponse> createGetPublishedJobInstancesResponse(
      GetPublishedJobInstancesResponse value) {
    // Wraps a GetPublishedJobInstancesResponse as a global element.
    return new JAXBElement<GetPublishedJobInstancesResponse>(_GetPublishedJobInstancesResponse_QNAME,
        GetPublishedJobInstancesResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetPublishedJobInstances }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getPublishedJobInstances")
  public JAXBElement<GetPublishedJobInstances> createGetPublishedJobInstances(
      GetPublishedJobInstances value) {
    // Wraps a GetPublishedJobInstances request under its global name.
    return new JAXBElement<GetPublishedJobInstances>(_GetPublishedJobInstances_QNAME,
        GetPublishedJobInstances.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProceduresResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProceduresResponse")
  public JAXBElement<GetProceduresResponse> createGetProceduresResponse(GetProceduresResponse value) {
    // Wraps a GetProceduresResponse with a null scope.
    return new JAXBElement<GetProceduresResponse>(_GetProceduresResponse_QNAME,
        GetProceduresResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetBatch }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBatch")
  public JAXBElement<GetBatch> createGetBatch(GetBatch value) {
    // Wraps a GetBatch request; getBatchDetailedInfo has its own factory.
    return new JAXBElement<GetBatch>(_GetBatch_QNAME, GetBatch.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ImportJobsNamesFromUuids }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobs_NamesFromUuids")
  public JAXBElement<ImportJobsNamesFromUuids> createImportJobsNamesFromUuids(
      ImportJobsNamesFromUuids value) {
    // Writes the element as importJobs_NamesFromUuids, underscore included, even though the class
    // name omits it.
    return new JAXBElement<ImportJobsNamesFromUuids>(_ImportJobsNamesFromUuids_QNAME,
        ImportJobsNamesFromUuids.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetLicense }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLicense")
  public JAXBElement<GetLicense> createGetLicense(GetLicense value) {
    // Wraps a GetLicense request as a global element.
    return new JAXBElement<GetLicense>(_GetLicense_QNAME, GetLicense.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link DeleteScanProfile }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteScanProfile")
  public JAXBElement<DeleteScanProfile> createDeleteScanProfile(DeleteScanProfile value) {
    // Wraps a DeleteScanProfile request, holding value by reference.
    return new JAXBElement<DeleteScanProfile>(_DeleteScanProfile_QNAME, DeleteScanProfile.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link StartOfflineSessionResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "startOfflineSessionResponse")
  public JAXBElement<StartOfflineSessionResponse> createStartOfflineSessionResponse(
      StartOfflineSessionResponse value) {
    // Wraps a StartOfflineSessionResponse under its global name.
    return new JAXBElement<StartOfflineSessionResponse>(_StartOfflineSessionResponse_QNAME,
        StartOfflineSessionResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetScanProfilesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getScanProfilesResponse")
  public JAXBElement<GetScanProfilesResponse> createGetScanProfilesResponse(
      GetScanProfilesResponse value) {
    // Wraps a GetScanProfilesResponse with a null scope.
    return new JAXBElement<GetScanProfilesResponse>(_GetScanProfilesResponse_QNAME,
        GetScanProfilesResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetTrxImageHashes }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTrxImageHashes")
  public JAXBElement<GetTrxImageHashes> createGetTrxImageHashes(GetTrxImageHashes value) {
    // Wraps a GetTrxImageHashes request; getNodeImageHashes has its own factory.
    return new JAXBElement<GetTrxImageHashes>(_GetTrxImageHashes_QNAME, GetTrxImageHashes.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoadJobs }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadJobs")
  public JAXBElement<LoadJobs> createLoadJobs(LoadJobs value) {
    // Wraps a LoadJobs request; loadJob has its own factory.
    return new JAXBElement<LoadJobs>(_LoadJobs_QNAME, LoadJobs.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetClassificationProjectResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getClassificationProjectResponse")
  public JAXBElement<GetClassificationProjectResponse> createGetClassificationProjectResponse(
      GetClassificationProjectResponse value) {
    // Wraps a GetClassificationProjectResponse as a global element.
    return new JAXBElement<GetClassificationProjectResponse>(_GetClassificationProjectResponse_QNAME,
        GetClassificationProjectResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementResponseResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "announcementResponseResponse")
  public JAXBElement<AnnouncementResponseResponse> createAnnouncementResponseResponse(
      AnnouncementResponseResponse value) {
    // Wraps an AnnouncementResponseResponse, the reply to the announcementResponse request.
    return new JAXBElement<AnnouncementResponseResponse>(_AnnouncementResponseResponse_QNAME,
        AnnouncementResponseResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetInstallationUniqueId }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getInstallationUniqueId")
  public JAXBElement<GetInstallationUniqueId> createGetInstallationUniqueId(
      GetInstallationUniqueId value) {
    // Wraps a GetInstallationUniqueId request under its global name.
    return new JAXBElement<GetInstallationUniqueId>(_GetInstallationUniqueId_QNAME,
        GetInstallationUniqueId.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePageResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePageResponse")
  public JAXBElement<GetSamplePageResponse> createGetSamplePageResponse(GetSamplePageResponse value) {
    // Wraps a GetSamplePageResponse; a null value gives a nil element.
    return new JAXBElement<GetSamplePageResponse>(_GetSamplePageResponse_QNAME,
        GetSamplePageResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveEntitiesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntitiesResponse")
  public JAXBElement<SaveEntitiesResponse> createSaveEntitiesResponse(SaveEntitiesResponse value) {
    // Wraps a SaveEntitiesResponse with a null scope.
    return new JAXBElement<SaveEntitiesResponse>(_SaveEntitiesResponse_QNAME, SaveEntitiesResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UpdateBatches }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatches")
  public JAXBElement<UpdateBatches> createUpdateBatches(UpdateBatches value) {
    // Wraps an UpdateBatches request as a global element.
    return new JAXBElement<UpdateBatches>(_UpdateBatches_QNAME, UpdateBatches.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetAnnouncementsForEdit }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAnnouncementsForEdit")
  public JAXBElement<GetAnnouncementsForEdit> createGetAnnouncementsForEdit(
      GetAnnouncementsForEdit value) {
    // Wraps a GetAnnouncementsForEdit request under its global name.
    return new JAXBElement<GetAnnouncementsForEdit>(_GetAnnouncementsForEdit_QNAME,
        GetAnnouncementsForEdit.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UserSessionException }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "UserSessionException")
  public JAXBElement<UserSessionException> createUserSessionException(UserSessionException value) {
    // Wraps a UserSessionException fault under its capitalized name.
    return new JAXBElement<UserSessionException>(_UserSessionException_QNAME, UserSessionException.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetJobs }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobs")
  public JAXBElement<GetJobs> createGetJobs(GetJobs value) {
    // Wraps a GetJobs request; each call yields a new wrapper.
    return new JAXBElement<GetJobs>(_GetJobs_QNAME, GetJobs.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForBatchManager }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessesForBatchManager")
  public JAXBElement<GetProcessesForBatchManager> createGetProcessesForBatchManager(
      GetProcessesForBatchManager value) {
    // Wraps a GetProcessesForBatchManager request with a null scope.
    return new JAXBElement<GetProcessesForBatchManager>(_GetProcessesForBatchManager_QNAME,
        GetProcessesForBatchManager.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveServerConfigurationResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveServerConfigurationResponse")
  public JAXBElement<SaveServerConfigurationResponse> createSaveServerConfigurationResponse(
      SaveServerConfigurationResponse value) {
    // Wraps a SaveServerConfigurationResponse as a global element.
    return new JAXBElement<SaveServerConfigurationResponse>(_SaveServerConfigurationResponse_QNAME,
        SaveServerConfigurationResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link DisconnectSessions }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectSessions")
  public JAXBElement<DisconnectSessions> createDisconnectSessions(DisconnectSessions value) {
    // Wraps a DisconnectSessions request; disconnectUsers has its own factory.
    return new JAXBElement<DisconnectSessions>(_DisconnectSessions_QNAME, DisconnectSessions.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetLoggedUser }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLoggedUser")
  public JAXBElement<GetLoggedUser> createGetLoggedUser(GetLoggedUser value) {
    // Wraps a GetLoggedUser request under its global name.
    return new JAXBElement<GetLoggedUser>(_GetLoggedUser_QNAME, GetLoggedUser.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveAnnouncementResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveAnnouncementResponse")
  public JAXBElement<SaveAnnouncementResponse> createSaveAnnouncementResponse(
      SaveAnnouncementResponse value) {
    // Wraps a SaveAnnouncementResponse, holding value by reference.
    return new JAXBElement<SaveAnnouncementResponse>(_SaveAnnouncementResponse_QNAME,
        SaveAnnouncementResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetNodeImageHashesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getNodeImageHashesResponse")
  public JAXBElement<GetNodeImageHashesResponse> createGetNodeImageHashesResponse(
      GetNodeImageHashesResponse value) {
    // Wraps a GetNodeImageHashesResponse with a null scope.
    return new JAXBElement<GetNodeImageHashesResponse>(_GetNodeImageHashesResponse_QNAME,
        GetNodeImageHashesResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForActivity }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessesForActivity")
  public JAXBElement<GetProcessesForActivity> createGetProcessesForActivity(
      GetProcessesForActivity value) {
    // Wraps a GetProcessesForActivity request as a global element.
    return new JAXBElement<GetProcessesForActivity>(_GetProcessesForActivity_QNAME,
        GetProcessesForActivity.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ClientHeartBeatResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "clientHeartBeatResponse")
  public JAXBElement<ClientHeartBeatResponse> createClientHeartBeatResponse(
      ClientHeartBeatResponse value) {
    // Wraps a ClientHeartBeatResponse under its global name.
    return new JAXBElement<ClientHeartBeatResponse>(_ClientHeartBeatResponse_QNAME,
        ClientHeartBeatResponse.class, null, value);
  }

   
  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetSessionIdResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSessionIdResponse")
  public JAXBElement<GetSessionIdResponse> createGetSessionIdResponse(GetSessionIdResponse value) {
    // Wraps a GetSessionIdResponse; a null value gives a nil element.
    return new JAXBElement<GetSessionIdResponse>(_GetSessionIdResponse_QNAME, GetSessionIdResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link DeleteUknownBatchUUIDsResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteUknownBatchUUIDsResponse")
  public JAXBElement<DeleteUknownBatchUUIDsResponse> createDeleteUknownBatchUUIDsResponse(
      DeleteUknownBatchUUIDsResponse value) {
    // Wraps a DeleteUknownBatchUUIDsResponse under exactly the name its annotation declares.
    return new JAXBElement<DeleteUknownBatchUUIDsResponse>(_DeleteUknownBatchUUIDsResponse_QNAME,
        DeleteUknownBatchUUIDsResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetGlobalVersionResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGlobalVersionResponse")
  public JAXBElement<GetGlobalVersionResponse> createGetGlobalVersionResponse(
      GetGlobalVersionResponse value) {
    // Wraps a GetGlobalVersionResponse with a null scope.
    return new JAXBElement<GetGlobalVersionResponse>(_GetGlobalVersionResponse_QNAME,
        GetGlobalVersionResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RenameJob }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "renameJob")
  public JAXBElement<RenameJob> createRenameJob(RenameJob value) {
    // Wraps a RenameJob request as a global element.
    return new JAXBElement<RenameJob>(_RenameJob_QNAME, RenameJob.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcedures }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcedures")
  public JAXBElement<GetProcedures> createGetProcedures(GetProcedures value) {
    // Wraps a GetProcedures request under its global name.
    return new JAXBElement<GetProcedures>(_GetProcedures_QNAME, GetProcedures.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LocateZoneInImage }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "locateZoneInImage")
  public JAXBElement<LocateZoneInImage> createLocateZoneInImage(LocateZoneInImage value) {
    // Wraps a LocateZoneInImage request, holding value by reference.
    return new JAXBElement<LocateZoneInImage>(_LocateZoneInImage_QNAME, LocateZoneInImage.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessInfo }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessInfo")
  public JAXBElement<GetProcessInfo> createGetProcessInfo(GetProcessInfo value) {
    // Wraps a GetProcessInfo request with a null scope.
    return new JAXBElement<GetProcessInfo>(_GetProcessInfo_QNAME, GetProcessInfo.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UnpublishJob }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unpublishJob")
  public JAXBElement<UnpublishJob> createUnpublishJob(UnpublishJob value) {
    // Wraps an UnpublishJob request; publishJob has its own factory.
    return new JAXBElement<UnpublishJob>(_UnpublishJob_QNAME, UnpublishJob.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveEntityResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntityResponse")
  public JAXBElement<SaveEntityResponse> createSaveEntityResponse(SaveEntityResponse value) {
    // Wraps a SaveEntityResponse as a global element.
    return new JAXBElement<SaveEntityResponse>(_SaveEntityResponse_QNAME, SaveEntityResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFolderTree }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTree")
  public JAXBElement<GetCmisFolderTree> createGetCmisFolderTree(GetCmisFolderTree value) {
    // Wraps a GetCmisFolderTree request under its global name.
    return new JAXBElement<GetCmisFolderTree>(_GetCmisFolderTree_QNAME, GetCmisFolderTree.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFolderTypes }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTypes")
  public JAXBElement<GetCmisFolderTypes> createGetCmisFolderTypes(GetCmisFolderTypes value) {
    // Wraps a GetCmisFolderTypes request with a null scope.
    return new JAXBElement<GetCmisFolderTypes>(_GetCmisFolderTypes_QNAME, GetCmisFolderTypes.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ExtractZoneData }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "extractZoneData")
  public JAXBElement<ExtractZoneData> createExtractZoneData(ExtractZoneData value) {
    // Wraps an ExtractZoneData request as a global element.
    return new JAXBElement<ExtractZoneData>(_ExtractZoneData_QNAME, ExtractZoneData.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetJobInfos }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfos")
  public JAXBElement<GetJobInfos> createGetJobInfos(GetJobInfos value) {
    // Wraps a GetJobInfos request; the reply goes through createGetJobInfosResponse.
    return new JAXBElement<GetJobInfos>(_GetJobInfos_QNAME, GetJobInfos.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithSubjectResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithSubjectResponse")
  public JAXBElement<LoginWithSubjectResponse> createLoginWithSubjectResponse(
      LoginWithSubjectResponse value) {
    // Wraps a LoginWithSubjectResponse under its global name.
    return new JAXBElement<LoginWithSubjectResponse>(_LoginWithSubjectResponse_QNAME,
        LoginWithSubjectResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoginClientComponentResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginClientComponentResponse")
  public JAXBElement<LoginClientComponentResponse> createLoginClientComponentResponse(
      LoginClientComponentResponse value) {
    // Wraps a LoginClientComponentResponse, holding value by reference.
    return new JAXBElement<LoginClientComponentResponse>(_LoginClientComponentResponse_QNAME,
        LoginClientComponentResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisRepositoryInfo }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositoryInfo")
  public JAXBElement<GetCmisRepositoryInfo> createGetCmisRepositoryInfo(GetCmisRepositoryInfo value) {
    // Wraps a GetCmisRepositoryInfo request with a null scope.
    return new JAXBElement<GetCmisRepositoryInfo>(_GetCmisRepositoryInfo_QNAME,
        GetCmisRepositoryInfo.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ReLockBatchResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "reLockBatchResponse")
  public JAXBElement<ReLockBatchResponse> createReLockBatchResponse(ReLockBatchResponse value) {
    // Wraps a ReLockBatchResponse as a global element.
    return new JAXBElement<ReLockBatchResponse>(_ReLockBatchResponse_QNAME, ReLockBatchResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoadEntitiesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadEntitiesResponse")
  public JAXBElement<LoadEntitiesResponse> createLoadEntitiesResponse(LoadEntitiesResponse value) {
    // Wraps a LoadEntitiesResponse; a null value gives a nil element.
    return new JAXBElement<LoadEntitiesResponse>(_LoadEntitiesResponse_QNAME, LoadEntitiesResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RenameJobResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "renameJobResponse")
  public JAXBElement<RenameJobResponse> createRenameJobResponse(RenameJobResponse value) {
    // Wraps a RenameJobResponse under its global name.
    return new JAXBElement<RenameJobResponse>(_RenameJobResponse_QNAME, RenameJobResponse.class, null,
        value);
  }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AbortBatch }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "abortBatch")
    public JAXBElement<AbortBatch> createAbortBatch(AbortBatch value) {
        // Wraps an AbortBatch request; abortBatchUpload has its own factory.
        return new JAXBElement<AbortBatch>(_AbortBatch_QNAME, AbortBatch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DisconnectSessionsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectSessionsResponse")
    public JAXBElement<DisconnectSessionsResponse> createDisconnectSessionsResponse(DisconnectSessionsResponse value) {
        // Wraps a DisconnectSessionsResponse with a null scope.
        return new JAXBElement<DisconnectSessionsResponse>(_DisconnectSessionsResponse_QNAME, DisconnectSessionsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteEntity }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteEntity")
    public JAXBElement<DeleteEntity> createDeleteEntity(DeleteEntity value) {
        // Wraps a DeleteEntity request as a global element.
        return new JAXBElement<DeleteEntity>(_DeleteEntity_QNAME, DeleteEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RpcException }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "RpcException")
    public JAXBElement<RpcException> createRpcException(RpcException value) {
        // Wraps an RpcException fault under its capitalized name.
        return new JAXBElement<RpcException>(_RpcException_QNAME, RpcException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateDistributedTransactionIdResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createDistributedTransactionIdResponse")
    public JAXBElement<CreateDistributedTransactionIdResponse> createCreateDistributedTransactionIdResponse(CreateDistributedTransactionIdResponse value) {
        // Wraps a CreateDistributedTransactionIdResponse; the doubled create comes from the
        // element name.
        return new JAXBElement<CreateDistributedTransactionIdResponse>(_CreateDistributedTransactionIdResponse_QNAME, CreateDistributedTransactionIdResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Logout }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "logout")
    public JAXBElement<Logout> createLogout(Logout value) {
        // Wraps a Logout request under its global name.
        return new JAXBElement<Logout>(_Logout_QNAME, Logout.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetColumnsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getColumnsResponse")
    public JAXBElement<GetColumnsResponse> createGetColumnsResponse(GetColumnsResponse value) {
        // Wraps a GetColumnsResponse with a null scope.
        return new JAXBElement<GetColumnsResponse>(_GetColumnsResponse_QNAME, GetColumnsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetLicenseResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLicenseResponse")
    public JAXBElement<GetLicenseResponse> createGetLicenseResponse(GetLicenseResponse value) {
        // Wraps a GetLicenseResponse as a global element.
        return new JAXBElement<GetLicenseResponse>(_GetLicenseResponse_QNAME, GetLicenseResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateDummyExceptionResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createDummyExceptionResponse")
    public JAXBElement<CreateDummyExceptionResponse> createCreateDummyExceptionResponse(CreateDummyExceptionResponse value) {
        // Wraps a CreateDummyExceptionResponse, unrelated to the DummyException fault.
        return new JAXBElement<CreateDummyExceptionResponse>(_CreateDummyExceptionResponse_QNAME, CreateDummyExceptionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NewBatch }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "newBatch")
    public JAXBElement<NewBatch> createNewBatch(NewBatch value) {
        // Wraps a NewBatch request; newBatchFromOld has its own factory.
        return new JAXBElement<NewBatch>(_NewBatch_QNAME, NewBatch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetEntityVersionsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getEntityVersionsResponse")
    public JAXBElement<GetEntityVersionsResponse> createGetEntityVersionsResponse(GetEntityVersionsResponse value) {
        // Wraps a GetEntityVersionsResponse, holding value by reference.
        return new JAXBElement<GetEntityVersionsResponse>(_GetEntityVersionsResponse_QNAME, GetEntityVersionsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateClientComponentPassword }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createClientComponentPassword")
    public JAXBElement<CreateClientComponentPassword> createCreateClientComponentPassword(CreateClientComponentPassword value) {
        // Wraps a CreateClientComponentPassword request with a null scope.
        return new JAXBElement<CreateClientComponentPassword>(_CreateClientComponentPassword_QNAME, CreateClientComponentPassword.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAllowedStepsForProcesses }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllowedStepsForProcesses")
    public JAXBElement<GetAllowedStepsForProcesses> createGetAllowedStepsForProcesses(GetAllowedStepsForProcesses value) {
        // Wraps a GetAllowedStepsForProcesses request as a global element.
        return new JAXBElement<GetAllowedStepsForProcesses>(_GetAllowedStepsForProcesses_QNAME, GetAllowedStepsForProcesses.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetBannedNamedLicensingNames }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBannedNamedLicensingNames")
    public JAXBElement<GetBannedNamedLicensingNames> createGetBannedNamedLicensingNames(GetBannedNamedLicensingNames value) {
        // Wraps a GetBannedNamedLicensingNames request under its global name.
        return new JAXBElement<GetBannedNamedLicensingNames>(_GetBannedNamedLicensingNames_QNAME, GetBannedNamedLicensingNames.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeallocateAllNamedLicensesResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deallocateAllNamedLicensesResponse")
    public JAXBElement<DeallocateAllNamedLicensesResponse> createDeallocateAllNamedLicensesResponse(DeallocateAllNamedLicensesResponse value) {
        // Wraps a DeallocateAllNamedLicensesResponse; a null value gives a nil element.
        return new JAXBElement<DeallocateAllNamedLicensesResponse>(_DeallocateAllNamedLicensesResponse_QNAME, DeallocateAllNamedLicensesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndEntityEditResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endEntityEditResponse")
    public JAXBElement<EndEntityEditResponse> createEndEntityEditResponse(EndEntityEditResponse value) {
        // Wraps an EndEntityEditResponse with a null scope.
        return new JAXBElement<EndEntityEditResponse>(_EndEntityEditResponse_QNAME, EndEntityEditResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetGroupsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGroupsResponse")
    public JAXBElement<GetGroupsResponse> createGetGroupsResponse(GetGroupsResponse value) {
        // Wraps a GetGroupsResponse as a global element.
        return new JAXBElement<GetGroupsResponse>(_GetGroupsResponse_QNAME, GetGroupsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTrxImageHashesResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTrxImageHashesResponse")
    public JAXBElement<GetTrxImageHashesResponse> createGetTrxImageHashesResponse(GetTrxImageHashesResponse value) {
        // Wraps a GetTrxImageHashesResponse under its global name.
        return new JAXBElement<GetTrxImageHashesResponse>(_GetTrxImageHashesResponse_QNAME, GetTrxImageHashesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UploadSamplePage }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "uploadSamplePage")
    public JAXBElement<UploadSamplePage> createUploadSamplePage(UploadSamplePage value) {
        // Wraps an UploadSamplePage request, holding value by reference.
        return new JAXBElement<UploadSamplePage>(_UploadSamplePage_QNAME, UploadSamplePage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteBatches }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteBatches")
    public JAXBElement<DeleteBatches> createDeleteBatches(DeleteBatches value) {
        // Wraps a DeleteBatches request; deleteBatch has its own factory.
        return new JAXBElement<DeleteBatches>(_DeleteBatches_QNAME, DeleteBatches.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetJobsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobsResponse")
    public JAXBElement<GetJobsResponse> createGetJobsResponse(GetJobsResponse value) {
        // Wraps a GetJobsResponse with a null scope.
        return new JAXBElement<GetJobsResponse>(_GetJobsResponse_QNAME, GetJobsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CheckNodeSavedVersion }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "checkNodeSavedVersion")
    public JAXBElement<CheckNodeSavedVersion> createCheckNodeSavedVersion(CheckNodeSavedVersion value) {
        // Wraps a CheckNodeSavedVersion request as a global element.
        return new JAXBElement<CheckNodeSavedVersion>(_CheckNodeSavedVersion_QNAME, CheckNodeSavedVersion.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetLoggedUserResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLoggedUserResponse")
    public JAXBElement<GetLoggedUserResponse> createGetLoggedUserResponse(GetLoggedUserResponse value) {
        // Wraps a GetLoggedUserResponse under its global name.
        return new JAXBElement<GetLoggedUserResponse>(_GetLoggedUserResponse_QNAME, GetLoggedUserResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PutToClientStoreResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "putToClientStoreResponse")
    public JAXBElement<PutToClientStoreResponse> createPutToClientStoreResponse(PutToClientStoreResponse value) {
        // Wraps a PutToClientStoreResponse; each call yields a new wrapper.
        return new JAXBElement<PutToClientStoreResponse>(_PutToClientStoreResponse_QNAME, PutToClientStoreResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NewBatchFromOldResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "newBatchFromOldResponse")
    public JAXBElement<NewBatchFromOldResponse> createNewBatchFromOldResponse(NewBatchFromOldResponse value) {
        // Wraps a NewBatchFromOldResponse with a null scope.
        return new JAXBElement<NewBatchFromOldResponse>(_NewBatchFromOldResponse_QNAME, NewBatchFromOldResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ResumeOfflineSession }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "resumeOfflineSession")
    public JAXBElement<ResumeOfflineSession> createResumeOfflineSession(ResumeOfflineSession value) {
        // Wraps a ResumeOfflineSession request as a global element.
        return new JAXBElement<ResumeOfflineSession>(_ResumeOfflineSession_QNAME, ResumeOfflineSession.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImportJobs }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobs")
    public JAXBElement<ImportJobs> createImportJobs(ImportJobs value) {
        // Wraps an ImportJobs request; the NamesFromUuids variant has its own factory.
        return new JAXBElement<ImportJobs>(_ImportJobs_QNAME, ImportJobs.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExecuteSyncRpc }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeSyncRpc")
    public JAXBElement<ExecuteSyncRpc> createExecuteSyncRpc(ExecuteSyncRpc value) {
        // Wraps an ExecuteSyncRpc request under its global name.
        return new JAXBElement<ExecuteSyncRpc>(_ExecuteSyncRpc_QNAME, ExecuteSyncRpc.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetAllUserSessionInfosResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllUserSessionInfosResponse")
    public JAXBElement<GetAllUserSessionInfosResponse> createGetAllUserSessionInfosResponse(GetAllUserSessionInfosResponse value) {
        // Wraps a GetAllUserSessionInfosResponse, holding value by reference.
        return new JAXBElement<GetAllUserSessionInfosResponse>(_GetAllUserSessionInfosResponse_QNAME, GetAllUserSessionInfosResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UnsetPrivateStatusOfBatches }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unsetPrivateStatusOfBatches")
    public JAXBElement<UnsetPrivateStatusOfBatches> createUnsetPrivateStatusOfBatches(UnsetPrivateStatusOfBatches value) {
        // Wraps an UnsetPrivateStatusOfBatches request with a null scope.
        return new JAXBElement<UnsetPrivateStatusOfBatches>(_UnsetPrivateStatusOfBatches_QNAME, UnsetPrivateStatusOfBatches.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetQueryColumnLabels }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getQueryColumnLabels")
    public JAXBElement<GetQueryColumnLabels> createGetQueryColumnLabels(GetQueryColumnLabels value) {
        // Wraps a GetQueryColumnLabels request as a global element.
        return new JAXBElement<GetQueryColumnLabels>(_GetQueryColumnLabels_QNAME, GetQueryColumnLabels.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateBatchesResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatchesResponse")
    public JAXBElement<UpdateBatchesResponse> createUpdateBatchesResponse(UpdateBatchesResponse value) {
        // Wraps an UpdateBatchesResponse under its global name.
        return new JAXBElement<UpdateBatchesResponse>(_UpdateBatchesResponse_QNAME, UpdateBatchesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UpdateBatchDetailedInfoResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatchDetailedInfoResponse")
    public JAXBElement<UpdateBatchDetailedInfoResponse> createUpdateBatchDetailedInfoResponse(UpdateBatchDetailedInfoResponse value) {
        // Wraps an UpdateBatchDetailedInfoResponse; a null value gives a nil element.
        return new JAXBElement<UpdateBatchDetailedInfoResponse>(_UpdateBatchDetailedInfoResponse_QNAME, UpdateBatchDetailedInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GenerateDbId }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "generateDbId")
    public JAXBElement<GenerateDbId> createGenerateDbId(GenerateDbId value) {
        // Wraps a GenerateDbId request with a null scope.
        return new JAXBElement<GenerateDbId>(_GenerateDbId_QNAME, GenerateDbId.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RecognizeBarcodes }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "recognizeBarcodes")
    public JAXBElement<RecognizeBarcodes> createRecognizeBarcodes(RecognizeBarcodes value) {
        // Wraps a RecognizeBarcodes request as a global element.
        return new JAXBElement<RecognizeBarcodes>(_RecognizeBarcodes_QNAME, RecognizeBarcodes.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumeBucketInfosResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getVolumeBucketInfosResponse")
    public JAXBElement<GetVolumeBucketInfosResponse> createGetVolumeBucketInfosResponse(GetVolumeBucketInfosResponse value) {
        // Wraps a GetVolumeBucketInfosResponse under its global name.
        return new JAXBElement<GetVolumeBucketInfosResponse>(_GetVolumeBucketInfosResponse_QNAME, GetVolumeBucketInfosResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePagesHash }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesHash")
    public JAXBElement<GetSamplePagesHash> createGetSamplePagesHash(GetSamplePagesHash value) {
        // Wraps a GetSamplePagesHash request, holding value by reference.
        return new JAXBElement<GetSamplePagesHash>(_GetSamplePagesHash_QNAME, GetSamplePagesHash.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetPageCountInfo }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getPageCountInfo")
    public JAXBElement<GetPageCountInfo> createGetPageCountInfo(GetPageCountInfo value) {
        // Wraps a GetPageCountInfo request with a null scope.
        return new JAXBElement<GetPageCountInfo>(_GetPageCountInfo_QNAME, GetPageCountInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTableDefFromQualifiedTableNameResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTableDefFromQualifiedTableNameResponse")
    public JAXBElement<GetTableDefFromQualifiedTableNameResponse> createGetTableDefFromQualifiedTableNameResponse(GetTableDefFromQualifiedTableNameResponse value) {
        // Wraps a GetTableDefFromQualifiedTableNameResponse as a global element.
        return new JAXBElement<GetTableDefFromQualifiedTableNameResponse>(_GetTableDefFromQualifiedTableNameResponse_QNAME, GetTableDefFromQualifiedTableNameResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetVolumeBucketInfos }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getVolumeBucketInfos")
    public JAXBElement<GetVolumeBucketInfos> createGetVolumeBucketInfos(GetVolumeBucketInfos value) {
        // Wraps a GetVolumeBucketInfos request under its global name.
        return new JAXBElement<GetVolumeBucketInfos>(_GetVolumeBucketInfos_QNAME, GetVolumeBucketInfos.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DisconnectUsers }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectUsers")
    public JAXBElement<DisconnectUsers> createDisconnectUsers(DisconnectUsers value) {
        // Wraps a DisconnectUsers request; disconnectSessions has its own factory.
        return new JAXBElement<DisconnectUsers>(_DisconnectUsers_QNAME, DisconnectUsers.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SaveAnnouncement }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveAnnouncement")
    public JAXBElement<SaveAnnouncement> createSaveAnnouncement(SaveAnnouncement value) {
        // Wraps a SaveAnnouncement request with a null scope.
        return new JAXBElement<SaveAnnouncement>(_SaveAnnouncement_QNAME, SaveAnnouncement.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OfflineSessionIsValidResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "offlineSessionIsValidResponse")
    public JAXBElement<OfflineSessionIsValidResponse> createOfflineSessionIsValidResponse(OfflineSessionIsValidResponse value) {
        // Wraps an OfflineSessionIsValidResponse as a global element.
        return new JAXBElement<OfflineSessionIsValidResponse>(_OfflineSessionIsValidResponse_QNAME, OfflineSessionIsValidResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFullTypeDefinitionResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFullTypeDefinitionResponse")
    public JAXBElement<GetCmisFullTypeDefinitionResponse> createGetCmisFullTypeDefinitionResponse(GetCmisFullTypeDefinitionResponse value) {
        // Wraps a GetCmisFullTypeDefinitionResponse under its global name.
        return new JAXBElement<GetCmisFullTypeDefinitionResponse>(_GetCmisFullTypeDefinitionResponse_QNAME, GetCmisFullTypeDefinitionResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeleteEntities }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteEntities")
    public JAXBElement<DeleteEntities> createDeleteEntities(DeleteEntities value) {
        // Wraps a DeleteEntities request; a null value gives a nil element.
        return new JAXBElement<DeleteEntities>(_DeleteEntities_QNAME, DeleteEntities.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetBatchResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBatchResponse")
    public JAXBElement<GetBatchResponse> createGetBatchResponse(GetBatchResponse value) {
        // Wraps a GetBatchResponse, holding value by reference.
        return new JAXBElement<GetBatchResponse>(_GetBatchResponse_QNAME, GetBatchResponse.class, null, value);
    }

	/**
	 * Create a JAXB element wrapping a {@link GetAnnouncementsForDisplayResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAnnouncementsForDisplayResponse")
	public JAXBElement<GetAnnouncementsForDisplayResponse> createGetAnnouncementsForDisplayResponse(
			GetAnnouncementsForDisplayResponse value) {
		// Wraps a GetAnnouncementsForDisplayResponse under the name held in the fully qualified
		// QName constant, with a null scope.
		return new JAXBElement<GetAnnouncementsForDisplayResponse>(
				_GetAnnouncementsForDisplayResponse_QNAME,
				GetAnnouncementsForDisplayResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link RemoveNamesFromBanned }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "removeNamesFromBanned")
	public JAXBElement<RemoveNamesFromBanned> createRemoveNamesFromBanned(
			RemoveNamesFromBanned value) {
		// Wraps a RemoveNamesFromBanned request as a global element.
		return new JAXBElement<RemoveNamesFromBanned>(
				_RemoveNamesFromBanned_QNAME, RemoveNamesFromBanned.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link UploadSamplePageResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "uploadSamplePageResponse")
	public JAXBElement<UploadSamplePageResponse> createUploadSamplePageResponse(
			UploadSamplePageResponse value) {
		// Wraps an UploadSamplePageResponse under its global name.
		return new JAXBElement<UploadSamplePageResponse>(
				_UploadSamplePageResponse_QNAME,
				UploadSamplePageResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link RemoveAllNamesFromBannedResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "removeAllNamesFromBannedResponse")
	public JAXBElement<RemoveAllNamesFromBannedResponse> createRemoveAllNamesFromBannedResponse(
			RemoveAllNamesFromBannedResponse value) {
		// Wraps a RemoveAllNamesFromBannedResponse with a null scope.
		return new JAXBElement<RemoveAllNamesFromBannedResponse>(
				_RemoveAllNamesFromBannedResponse_QNAME,
				RemoveAllNamesFromBannedResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetCyvarenBatchesResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCyvarenBatchesResponse")
	public JAXBElement<GetCyvarenBatchesResponse> createGetCyvarenBatchesResponse(
			GetCyvarenBatchesResponse value) {
		// Wraps a GetCyvarenBatchesResponse as a global element.
		return new JAXBElement<GetCyvarenBatchesResponse>(
				_GetCyvarenBatchesResponse_QNAME, GetCyvarenBatchesResponse.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetFullyQualifiedTableName }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getFullyQualifiedTableName")
	public JAXBElement<GetFullyQualifiedTableName> createGetFullyQualifiedTableName(
			GetFullyQualifiedTableName value) {
		// Wraps a GetFullyQualifiedTableName request under its global name.
		return new JAXBElement<GetFullyQualifiedTableName>(
				_GetFullyQualifiedTableName_QNAME,
				GetFullyQualifiedTableName.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a
	 * {@link GetBannedNamedLicensingNamesResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBannedNamedLicensingNamesResponse")
	public JAXBElement<GetBannedNamedLicensingNamesResponse> createGetBannedNamedLicensingNamesResponse(
			GetBannedNamedLicensingNamesResponse value) {
		// Wraps a GetBannedNamedLicensingNamesResponse, holding value by reference.
		return new JAXBElement<GetBannedNamedLicensingNamesResponse>(
				_GetBannedNamedLicensingNamesResponse_QNAME,
				GetBannedNamedLicensingNamesResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetNextBatchToIndex }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getNextBatchToIndex")
	public JAXBElement<GetNextBatchToIndex> createGetNextBatchToIndex(
			GetNextBatchToIndex value) {
		// Wraps a GetNextBatchToIndex request with a null scope.
		return new JAXBElement<GetNextBatchToIndex>(
				_GetNextBatchToIndex_QNAME, GetNextBatchToIndex.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a
	 * {@link UnsetPrivateStatusOfBatchesResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unsetPrivateStatusOfBatchesResponse")
	public JAXBElement<UnsetPrivateStatusOfBatchesResponse> createUnsetPrivateStatusOfBatchesResponse(
			UnsetPrivateStatusOfBatchesResponse value) {
		// Wraps an UnsetPrivateStatusOfBatchesResponse as a global element.
		return new JAXBElement<UnsetPrivateStatusOfBatchesResponse>(
				_UnsetPrivateStatusOfBatchesResponse_QNAME,
				UnsetPrivateStatusOfBatchesResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a
	 * {@link GetJobInfosForReleaseInstancesMapping }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfosForReleaseInstancesMapping")
	public JAXBElement<GetJobInfosForReleaseInstancesMapping> createGetJobInfosForReleaseInstancesMapping(
			GetJobInfosForReleaseInstancesMapping value) {
		// Wraps a GetJobInfosForReleaseInstancesMapping request; the update form has its own
		// factory.
		return new JAXBElement<GetJobInfosForReleaseInstancesMapping>(
				_GetJobInfosForReleaseInstancesMapping_QNAME,
				GetJobInfosForReleaseInstancesMapping.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a
	 * {@link GetJobInfosForReleaseInstancesMappingResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfosForReleaseInstancesMappingResponse")
	public JAXBElement<GetJobInfosForReleaseInstancesMappingResponse> createGetJobInfosForReleaseInstancesMappingResponse(
			GetJobInfosForReleaseInstancesMappingResponse value) {
		// Wraps a GetJobInfosForReleaseInstancesMappingResponse under its global name.
		return new JAXBElement<GetJobInfosForReleaseInstancesMappingResponse>(
				_GetJobInfosForReleaseInstancesMappingResponse_QNAME,
				GetJobInfosForReleaseInstancesMappingResponse.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LockBatchResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "lockBatchResponse")
	public JAXBElement<LockBatchResponse> createLockBatchResponse(
			LockBatchResponse value) {
		// Wraps a LockBatchResponse; a null value gives a nil element.
		return new JAXBElement<LockBatchResponse>(_LockBatchResponse_QNAME,
				LockBatchResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link DeleteUploadedTemporaryFile }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteUploadedTemporaryFile")
	public JAXBElement<DeleteUploadedTemporaryFile> createDeleteUploadedTemporaryFile(
			DeleteUploadedTemporaryFile value) {
		// Wraps a DeleteUploadedTemporaryFile request with a null scope.
		return new JAXBElement<DeleteUploadedTemporaryFile>(
				_DeleteUploadedTemporaryFile_QNAME,
				DeleteUploadedTemporaryFile.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LocateZoneInImageResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "locateZoneInImageResponse")
	public JAXBElement<LocateZoneInImageResponse> createLocateZoneInImageResponse(
			LocateZoneInImageResponse value) {
		// Wraps a LocateZoneInImageResponse as a global element.
		return new JAXBElement<LocateZoneInImageResponse>(
				_LocateZoneInImageResponse_QNAME,
				LocateZoneInImageResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetAllUserSessionInfos }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllUserSessionInfos")
	public JAXBElement<GetAllUserSessionInfos> createGetAllUserSessionInfos(
			GetAllUserSessionInfos value) {
		// Wraps a GetAllUserSessionInfos request under its global name.
		return new JAXBElement<GetAllUserSessionInfos>(
				_GetAllUserSessionInfos_QNAME, GetAllUserSessionInfos.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LoadAllSetupDataResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadAllSetupDataResponse")
	public JAXBElement<LoadAllSetupDataResponse> createLoadAllSetupDataResponse(
			LoadAllSetupDataResponse value) {
		// Wraps a LoadAllSetupDataResponse, holding value by reference.
		return new JAXBElement<LoadAllSetupDataResponse>(
				_LoadAllSetupDataResponse_QNAME,
				LoadAllSetupDataResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link UnlockBatchesResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unlockBatchesResponse")
	public JAXBElement<UnlockBatchesResponse> createUnlockBatchesResponse(
			UnlockBatchesResponse value) {
		// Wraps an UnlockBatchesResponse with a null scope.
		return new JAXBElement<UnlockBatchesResponse>(
				_UnlockBatchesResponse_QNAME, UnlockBatchesResponse.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ResumeOfflineSessionResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "resumeOfflineSessionResponse")
	public JAXBElement<ResumeOfflineSessionResponse> createResumeOfflineSessionResponse(
			ResumeOfflineSessionResponse value) {
		// Wraps a ResumeOfflineSessionResponse as a global element.
		return new JAXBElement<ResumeOfflineSessionResponse>(
				_ResumeOfflineSessionResponse_QNAME,
				ResumeOfflineSessionResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link SplitBatchResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "splitBatchResponse")
	public JAXBElement<SplitBatchResponse> createSplitBatchResponse(
			SplitBatchResponse value) {
		// Wraps a SplitBatchResponse under its global name.
		return new JAXBElement<SplitBatchResponse>(_SplitBatchResponse_QNAME,
				SplitBatchResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a
	 * {@link GetTableDefFromQualifiedTableName }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTableDefFromQualifiedTableName")
	public JAXBElement<GetTableDefFromQualifiedTableName> createGetTableDefFromQualifiedTableName(
			GetTableDefFromQualifiedTableName value) {
		// Wraps a GetTableDefFromQualifiedTableName request with a null scope.
		return new JAXBElement<GetTableDefFromQualifiedTableName>(
				_GetTableDefFromQualifiedTableName_QNAME,
				GetTableDefFromQualifiedTableName.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link PerformOCR }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "performOCR")
	public JAXBElement<PerformOCR> createPerformOCR(PerformOCR value) {
		// Wraps the whole PerformOCR request as a global element; its arg3 child is a separate,
		// scoped declaration.
		return new JAXBElement<PerformOCR>(_PerformOCR_QNAME,
				PerformOCR.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link SaveNodeUploadInfos }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveNodeUploadInfos")
	public JAXBElement<SaveNodeUploadInfos> createSaveNodeUploadInfos(
			SaveNodeUploadInfos value) {
		// Wraps a SaveNodeUploadInfos request under its global name.
		return new JAXBElement<SaveNodeUploadInfos>(
				_SaveNodeUploadInfos_QNAME, SaveNodeUploadInfos.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetAuthDataResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAuthDataResponse")
	public JAXBElement<GetAuthDataResponse> createGetAuthDataResponse(
			GetAuthDataResponse value) {
		// Wraps a GetAuthDataResponse; a null value gives a nil element.
		return new JAXBElement<GetAuthDataResponse>(
				_GetAuthDataResponse_QNAME, GetAuthDataResponse.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ResumeDataTransactionResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "resumeDataTransactionResponse")
	public JAXBElement<ResumeDataTransactionResponse> createResumeDataTransactionResponse(
			ResumeDataTransactionResponse value) {
		// Wraps a ResumeDataTransactionResponse with a null scope.
		return new JAXBElement<ResumeDataTransactionResponse>(
				_ResumeDataTransactionResponse_QNAME,
				ResumeDataTransactionResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetTablesForSchemaResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTablesForSchemaResponse")
	public JAXBElement<GetTablesForSchemaResponse> createGetTablesForSchemaResponse(
			GetTablesForSchemaResponse value) {
		// Wraps a GetTablesForSchemaResponse as a global element.
		return new JAXBElement<GetTablesForSchemaResponse>(
				_GetTablesForSchemaResponse_QNAME,
				GetTablesForSchemaResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ResumeDataTransaction }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "resumeDataTransaction")
	public JAXBElement<ResumeDataTransaction> createResumeDataTransaction(
			ResumeDataTransaction value) {
		// Wraps a ResumeDataTransaction request under its global name.
		return new JAXBElement<ResumeDataTransaction>(
				_ResumeDataTransaction_QNAME, ResumeDataTransaction.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link CreateDummyException }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createDummyException")
	public JAXBElement<CreateDummyException> createCreateDummyException(
			CreateDummyException value) {
		// Wraps a CreateDummyException request, not a DummyException fault.
		return new JAXBElement<CreateDummyException>(
				_CreateDummyException_QNAME, CreateDummyException.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link DeleteBatchesResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteBatchesResponse")
	public JAXBElement<DeleteBatchesResponse> createDeleteBatchesResponse(
			DeleteBatchesResponse value) {
		// Wraps a DeleteBatchesResponse, holding value by reference.
		return new JAXBElement<DeleteBatchesResponse>(
				_DeleteBatchesResponse_QNAME, DeleteBatchesResponse.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link StartUsingFeatureResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "startUsingFeatureResponse")
	public JAXBElement<StartUsingFeatureResponse> createStartUsingFeatureResponse(
			StartUsingFeatureResponse value) {
		// Wraps a StartUsingFeatureResponse with a null scope.
		return new JAXBElement<StartUsingFeatureResponse>(
				_StartUsingFeatureResponse_QNAME,
				StartUsingFeatureResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LoadAllSetupData }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadAllSetupData")
	public JAXBElement<LoadAllSetupData> createLoadAllSetupData(
			LoadAllSetupData value) {
		// Wraps a LoadAllSetupData request as a global element.
		return new JAXBElement<LoadAllSetupData>(_LoadAllSetupData_QNAME,
				LoadAllSetupData.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ReLockBatch }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "reLockBatch")
	public JAXBElement<ReLockBatch> createReLockBatch(ReLockBatch value) {
		// Wraps a ReLockBatch request under its global name.
		return new JAXBElement<ReLockBatch>(_ReLockBatch_QNAME,
				ReLockBatch.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ImportJobsNamesFromUuidsResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobs_NamesFromUuidsResponse")
	public JAXBElement<ImportJobsNamesFromUuidsResponse> createImportJobsNamesFromUuidsResponse(
			ImportJobsNamesFromUuidsResponse value) {
		// Writes importJobs_NamesFromUuidsResponse, underscore included, for an
		// ImportJobsNamesFromUuidsResponse value.
		return new JAXBElement<ImportJobsNamesFromUuidsResponse>(
				_ImportJobsNamesFromUuidsResponse_QNAME,
				ImportJobsNamesFromUuidsResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetAnnouncementsForDisplay }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAnnouncementsForDisplay")
	public JAXBElement<GetAnnouncementsForDisplay> createGetAnnouncementsForDisplay(
			GetAnnouncementsForDisplay value) {
		// Wraps a GetAnnouncementsForDisplay request with a null scope.
		return new JAXBElement<GetAnnouncementsForDisplay>(
				_GetAnnouncementsForDisplay_QNAME,
				GetAnnouncementsForDisplay.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetServerDate }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getServerDate")
	public JAXBElement<GetServerDate> createGetServerDate(GetServerDate value) {
		// Wraps a GetServerDate request as a global element.
		return new JAXBElement<GetServerDate>(_GetServerDate_QNAME,
				GetServerDate.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LoadJob }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadJob")
	public JAXBElement<LoadJob> createLoadJob(LoadJob value) {
		// Wraps a LoadJob request; loadJobs has its own factory.
		return new JAXBElement<LoadJob>(_LoadJob_QNAME, LoadJob.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetFromClientStoreResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getFromClientStoreResponse")
	public JAXBElement<GetFromClientStoreResponse> createGetFromClientStoreResponse(
			GetFromClientStoreResponse value) {
		// Wraps a GetFromClientStoreResponse under its global name.
		return new JAXBElement<GetFromClientStoreResponse>(
				_GetFromClientStoreResponse_QNAME,
				GetFromClientStoreResponse.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetTablesForSchema }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTablesForSchema")
	public JAXBElement<GetTablesForSchema> createGetTablesForSchema(
			GetTablesForSchema value) {
		// Wraps a GetTablesForSchema request; a null value gives a nil element.
		return new JAXBElement<GetTablesForSchema>(_GetTablesForSchema_QNAME,
				GetTablesForSchema.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GenerateDbIdResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "generateDbIdResponse")
	public JAXBElement<GenerateDbIdResponse> createGenerateDbIdResponse(
			GenerateDbIdResponse value) {
		// Wraps a GenerateDbIdResponse with a null scope.
		return new JAXBElement<GenerateDbIdResponse>(
				_GenerateDbIdResponse_QNAME, GenerateDbIdResponse.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetAllocatedNamedLicenses }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllocatedNamedLicenses")
	public JAXBElement<GetAllocatedNamedLicenses> createGetAllocatedNamedLicenses(
			GetAllocatedNamedLicenses value) {
		// Wraps a GetAllocatedNamedLicenses request as a global element.
		return new JAXBElement<GetAllocatedNamedLicenses>(
				_GetAllocatedNamedLicenses_QNAME,
				GetAllocatedNamedLicenses.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link UpdateBatchDetailedInfo }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatchDetailedInfo")
	public JAXBElement<UpdateBatchDetailedInfo> createUpdateBatchDetailedInfo(
			UpdateBatchDetailedInfo value) {
		// Wraps an UpdateBatchDetailedInfo request, holding value by reference.
		return new JAXBElement<UpdateBatchDetailedInfo>(
				_UpdateBatchDetailedInfo_QNAME, UpdateBatchDetailedInfo.class,
				null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link CreateDistributedTransactionId }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createDistributedTransactionId")
	public JAXBElement<CreateDistributedTransactionId> createCreateDistributedTransactionId(
			CreateDistributedTransactionId value) {
		// Wraps a CreateDistributedTransactionId request under its global name.
		return new JAXBElement<CreateDistributedTransactionId>(
				_CreateDistributedTransactionId_QNAME,
				CreateDistributedTransactionId.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link GetGlobalVersion }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGlobalVersion")
	public JAXBElement<GetGlobalVersion> createGetGlobalVersion(
			GetGlobalVersion value) {
		// Wraps a GetGlobalVersion request with a null scope.
		return new JAXBElement<GetGlobalVersion>(_GetGlobalVersion_QNAME,
				GetGlobalVersion.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ImportCyvarenBatches }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importCyvarenBatches")
	public JAXBElement<ImportCyvarenBatches> createImportCyvarenBatches(
			ImportCyvarenBatches value) {
		// Wraps an ImportCyvarenBatches request as a global element.
		return new JAXBElement<ImportCyvarenBatches>(_ImportCyvarenBatches_QNAME,
				ImportCyvarenBatches.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link RequestEntityEdit }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "requestEntityEdit")
	public JAXBElement<RequestEntityEdit> createRequestEntityEdit(
			RequestEntityEdit value) {
		// Wraps a RequestEntityEdit request; endEntityEdit has its own factory.
		return new JAXBElement<RequestEntityEdit>(_RequestEntityEdit_QNAME,
				RequestEntityEdit.class, null, value);
	}

  /**
   * Create a {@link JAXBElement } wrapping a {@link DeleteJob }
   * 
   */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteJob")
  public JAXBElement<DeleteJob> createDeleteJob(DeleteJob value)
  {
    // Wraps a DeleteJob request under its global name; deleteJobs has its own factory.
    return new JAXBElement<DeleteJob>(_DeleteJob_QNAME, DeleteJob.class, null, value);
  }
  
	/**
	 * Declares getCmisDocumentTypesResponse as a global element bound to
	 * GetCmisDocumentTypesResponse, so reading that root element yields a wrapper holding that
	 * class.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisDocumentTypesResponse")
  public JAXBElement<GetCmisDocumentTypesResponse> createGetCmisDocumentTypesResponse(GetCmisDocumentTypesResponse value)
  {
    // Builds the wrapper with a null scope under _GetCmisDocumentTypesResponse_QNAME.
    return new JAXBElement<GetCmisDocumentTypesResponse>(_GetCmisDocumentTypesResponse_QNAME, GetCmisDocumentTypesResponse.class, null, value);
  }
  
	/**
	 * Declares the capitalized UserLoginException fault as a global element bound to
	 * UserLoginException.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "UserLoginException")
  public JAXBElement<UserLoginException> createUserLoginException(UserLoginException value)
  {
    // Wraps the fault bean by reference with a null scope.
    return new JAXBElement<UserLoginException>(_UserLoginException_QNAME, UserLoginException.class, null, value);
  }

	/**
	 * Declares getCmisFolderTypesResponse as a global element bound to GetCmisFolderTypesResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTypesResponse")
  public JAXBElement<GetCmisFolderTypesResponse> createGetCmisFolderTypesResponse(GetCmisFolderTypesResponse value)
  {
    // New wrapper per call; a null value gives a nil element.
    return new JAXBElement<GetCmisFolderTypesResponse>(_GetCmisFolderTypesResponse_QNAME, GetCmisFolderTypesResponse.class, null, value);
  }
  
	/**
	 * Declares putToClientStore as a global request element bound to PutToClientStore.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "putToClientStore")
  public JAXBElement<PutToClientStore> createPutToClientStore(PutToClientStore value)
  {
    // Wraps value under _PutToClientStore_QNAME with a null scope.
    return new JAXBElement<PutToClientStore>(_PutToClientStore_QNAME, PutToClientStore.class, null, value);
  }
  
	/**
	 * Declares getSamplePagesExistenceResponse as a global element bound to
	 * GetSamplePagesExistenceResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesExistenceResponse")
  public JAXBElement<GetSamplePagesExistenceResponse> createGetSamplePagesExistenceResponse(GetSamplePagesExistenceResponse value)
  {
    // Wraps value by reference, so later edits still show when marshalled.
    return new JAXBElement<GetSamplePagesExistenceResponse>(_GetSamplePagesExistenceResponse_QNAME, GetSamplePagesExistenceResponse.class, null, value);
  }
  
	/**
	 * Declares getNodeImageHashes as a global request element bound to GetNodeImageHashes.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getNodeImageHashes")
  public JAXBElement<GetNodeImageHashes> createGetNodeImageHashes(GetNodeImageHashes value)
  {
    // Wraps value with a null scope; getTrxImageHashes has its own factory.
    return new JAXBElement<GetNodeImageHashes>(_GetNodeImageHashes_QNAME, GetNodeImageHashes.class, null, value);
  }

	/**
	 * Declares deallocateAllNamedLicenses as a global request element, separate from
	 * deallocateNamedLicenses.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deallocateAllNamedLicenses")
  public JAXBElement<DeallocateAllNamedLicenses> createDeallocateAllNamedLicenses(DeallocateAllNamedLicenses value)
  {
    // Wraps a DeallocateAllNamedLicenses with declared type fixed to that class.
    return new JAXBElement<DeallocateAllNamedLicenses>(_DeallocateAllNamedLicenses_QNAME, DeallocateAllNamedLicenses.class, null, value);
  }

	/**
	 * Declares setPageCountInfoResponse as a global element bound to SetPageCountInfoResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "setPageCountInfoResponse")
  public JAXBElement<SetPageCountInfoResponse> createSetPageCountInfoResponse(SetPageCountInfoResponse value)
  {
    // Wraps value with a null scope; a null value gives a nil element.
    return new JAXBElement<SetPageCountInfoResponse>(_SetPageCountInfoResponse_QNAME, SetPageCountInfoResponse.class, null, value);
  }

	/**
	 * Declares getCmisRepositoryInfoResponse as a global element bound to
	 * GetCmisRepositoryInfoResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositoryInfoResponse")
  public JAXBElement<GetCmisRepositoryInfoResponse> createGetCmisRepositoryInfoResponse(GetCmisRepositoryInfoResponse value)
  {
    // New wrapper per call holding value by reference.
    return new JAXBElement<GetCmisRepositoryInfoResponse>(_GetCmisRepositoryInfoResponse_QNAME, GetCmisRepositoryInfoResponse.class, null, value);
  }

	/**
	 * Declares executeQueriesResponse as a global element, distinct from
	 * executeQueriesByNameResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeQueriesResponse")
  public JAXBElement<ExecuteQueriesResponse> createExecuteQueriesResponse(ExecuteQueriesResponse value)
  {
    // Wraps an ExecuteQueriesResponse with a null scope.
    return new JAXBElement<ExecuteQueriesResponse>(_ExecuteQueriesResponse_QNAME, ExecuteQueriesResponse.class, null, value);
  }

	/**
	 * Declares loadPublishedJobResponse as a global element bound to LoadPublishedJobResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadPublishedJobResponse")
  public JAXBElement<LoadPublishedJobResponse> createLoadPublishedJobResponse(LoadPublishedJobResponse value)
  {
    // Wraps value under _LoadPublishedJobResponse_QNAME.
    return new JAXBElement<LoadPublishedJobResponse>(_LoadPublishedJobResponse_QNAME, LoadPublishedJobResponse.class, null, value);
  }

  /**
   * Declares saveEntities as a global request element, separate from the single saveEntity
   * element.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntities")
  public JAXBElement<SaveEntities> createSaveEntities(SaveEntities value)
  {
    // Wraps a SaveEntities with a null scope, holding value by reference.
    return new JAXBElement<SaveEntities>(_SaveEntities_QNAME, SaveEntities.class, null, value);
  }

  /**
   * Declares clientHeartBeat as a global request element bound to ClientHeartBeat.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "clientHeartBeat")
  public JAXBElement<ClientHeartBeat> createClientHeartBeat(ClientHeartBeat value)
  {
    // New wrapper per call; a null value gives a nil element.
    return new JAXBElement<ClientHeartBeat>(_ClientHeartBeat_QNAME, ClientHeartBeat.class, null, value);
  }

  /**
   * Declares endOfflineSessionResponse as a global element bound to EndOfflineSessionResponse.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endOfflineSessionResponse")
  public JAXBElement<EndOfflineSessionResponse> createEndOfflineSessionResponse(EndOfflineSessionResponse value)
  {
    // Wraps value with a null scope under the matching constant.
    return new JAXBElement<EndOfflineSessionResponse>(_EndOfflineSessionResponse_QNAME, EndOfflineSessionResponse.class, null, value);
  }

  /**
   * Declares executeSyncRpcResponse as a global element bound to ExecuteSyncRpcResponse.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeSyncRpcResponse")
  public JAXBElement<ExecuteSyncRpcResponse> createExecuteSyncRpcResponse(ExecuteSyncRpcResponse value)
  {
    // Wraps value by reference; later edits still show on output.
    return new JAXBElement<ExecuteSyncRpcResponse>(_ExecuteSyncRpcResponse_QNAME, ExecuteSyncRpcResponse.class, null, value);
  }

  /**
   * Declares saveJobResponse as a global element bound to SaveJobResponse.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveJobResponse")
  public JAXBElement<SaveJobResponse> createSaveJobResponse(SaveJobResponse value)
  {
    // Wraps a SaveJobResponse with a null scope.
    return new JAXBElement<SaveJobResponse>(_SaveJobResponse_QNAME, SaveJobResponse.class, null, value);
  }

  /**
   * Declares the capitalized ScanServerException fault as a global element bound to
   * ScanServerException.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "ScanServerException")
  public JAXBElement<ScanServerException> createScanServerException(ScanServerException value)
  {
    // Wraps the fault bean with a null scope.
    return new JAXBElement<ScanServerException>(_ScanServerException_QNAME, ScanServerException.class, null, value);
  }

	/**
	 * Declares getSchemas as a global request element bound to GetSchemas.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSchemas")
  public JAXBElement<GetSchemas> createGetSchemas(GetSchemas value)
  {
    // New wrapper per call; a null value gives a nil element.
    return new JAXBElement<GetSchemas>(_GetSchemas_QNAME, GetSchemas.class, null, value);
  }

	/**
	 * Declares disconnectUsersResponse as a global element bound to DisconnectUsersResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectUsersResponse")
  public JAXBElement<DisconnectUsersResponse> createDisconnectUsersResponse(DisconnectUsersResponse value)
  {
    // Wraps value with a null scope under the matching constant.
    return new JAXBElement<DisconnectUsersResponse>(_DisconnectUsersResponse_QNAME, DisconnectUsersResponse.class, null, value);
  }
  
	/**
	 * Declares createClientComponentPasswordResponse as a global element; the leading create
	 * belongs to the element name.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createClientComponentPasswordResponse")
  public JAXBElement<CreateClientComponentPasswordResponse> createCreateClientComponentPasswordResponse(CreateClientComponentPasswordResponse value)
  {
    // Wraps value by reference with declared type CreateClientComponentPasswordResponse.class.
    return new JAXBElement<CreateClientComponentPasswordResponse>(_CreateClientComponentPasswordResponse_QNAME, CreateClientComponentPasswordResponse.class, null, value);
  }
  
	/**
	 * Declares saveNodeUploadInfosResponse as a global element bound to
	 * SaveNodeUploadInfosResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveNodeUploadInfosResponse")
  public JAXBElement<SaveNodeUploadInfosResponse> createSaveNodeUploadInfosResponse(SaveNodeUploadInfosResponse value)
  {
    // Wraps value with a null scope.
    return new JAXBElement<SaveNodeUploadInfosResponse>(_SaveNodeUploadInfosResponse_QNAME, SaveNodeUploadInfosResponse.class, null, value);
  }
  
	/**
	 * Declares saveJob as a global request element bound to SaveJob.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveJob")
  public JAXBElement<SaveJob> createSaveJob(SaveJob value)
  {
    // New wrapper per call holding value by reference.
    return new JAXBElement<SaveJob>(_SaveJob_QNAME, SaveJob.class, null, value);
  }
  
	/**
	 * Declares deleteUploadedTemporaryFileResponse as a global element bound to
	 * DeleteUploadedTemporaryFileResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteUploadedTemporaryFileResponse")
  public JAXBElement<DeleteUploadedTemporaryFileResponse> createDeleteUploadedTemporaryFileResponse(DeleteUploadedTemporaryFileResponse value)
  {
    // Wraps value with a null scope; a null value gives a nil element.
    return new JAXBElement<DeleteUploadedTemporaryFileResponse>(_DeleteUploadedTemporaryFileResponse_QNAME, DeleteUploadedTemporaryFileResponse.class, null, value);
  }

  /**
   * Declares splitBatch as a global request element bound to SplitBatch.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "splitBatch")
  public JAXBElement<SplitBatch> createSplitBatch(SplitBatch value)
  {
    // Wraps a SplitBatch under _SplitBatch_QNAME.
    return new JAXBElement<SplitBatch>(_SplitBatch_QNAME, SplitBatch.class, null, value);
  }
  
	/**
	 * Declares loginClientComponent as a global request element bound to LoginClientComponent.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginClientComponent")
  public JAXBElement<LoginClientComponent> createLoginClientComponent(LoginClientComponent value)
  {
    // Wraps value by reference with a null scope.
    return new JAXBElement<LoginClientComponent>(_LoginClientComponent_QNAME, LoginClientComponent.class, null, value);
  }

  /**
   * Declares dirExistsAndIsWritable as a global request element bound to DirExistsAndIsWritable.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "dirExistsAndIsWritable")
  public JAXBElement<DirExistsAndIsWritable> createDirExistsAndIsWritable(DirExistsAndIsWritable value)
  {
    // New wrapper per call under the matching constant.
    return new JAXBElement<DirExistsAndIsWritable>(_DirExistsAndIsWritable_QNAME, DirExistsAndIsWritable.class, null, value);
  }

  /**
   * Declares getCmisRepositories as a global request element bound to GetCmisRepositories.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositories")
  public JAXBElement<GetCmisRepositories> createGetCmisRepositories(GetCmisRepositories value)
  {
    // Wraps value with a null scope; a null value gives a nil element.
    return new JAXBElement<GetCmisRepositories>(_GetCmisRepositories_QNAME, GetCmisRepositories.class, null, value);
  }
  
	/**
	 * Declares deleteJobResponse as a global element, distinct from deleteJobsResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteJobResponse")
  public JAXBElement<DeleteJobResponse> createDeleteJobResponse(DeleteJobResponse value)
  {
    // Wraps a DeleteJobResponse with a null scope.
    return new JAXBElement<DeleteJobResponse>(_DeleteJobResponse_QNAME, DeleteJobResponse.class, null, value);
  }
  
	/**
	 * Declares getCmisFolderTreeResponse as a global element bound to GetCmisFolderTreeResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTreeResponse")
  public JAXBElement<GetCmisFolderTreeResponse> createGetCmisFolderTreeResponse(GetCmisFolderTreeResponse value)
  {
    // Wraps value by reference under the matching constant.
    return new JAXBElement<GetCmisFolderTreeResponse>(_GetCmisFolderTreeResponse_QNAME, GetCmisFolderTreeResponse.class, null, value);
  }
  
	/**
	 * Declares getServerConfigurationResponse as a global element bound to
	 * GetServerConfigurationResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getServerConfigurationResponse")
  public JAXBElement<GetServerConfigurationResponse> createGetServerConfigurationResponse(GetServerConfigurationResponse value)
  {
    // Wraps value with a null scope.
    return new JAXBElement<GetServerConfigurationResponse>(_GetServerConfigurationResponse_QNAME, GetServerConfigurationResponse.class, null, value);
  }

	/**
	 * Declares importCyvarenBatchesResponse as a global element bound to
	 * ImportCyvarenBatchesResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importCyvarenBatchesResponse")
  public JAXBElement<ImportCyvarenBatchesResponse> createImportCyvarenBatchesResponse(ImportCyvarenBatchesResponse value)
  {
    // New wrapper per call; a null value gives a nil element.
    return new JAXBElement<ImportCyvarenBatchesResponse>(_ImportCyvarenBatchesResponse_QNAME, ImportCyvarenBatchesResponse.class, null, value);
  }

	/**
	 * Declares cancelBatch as a global request element bound to CancelBatch.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "cancelBatch")
  public JAXBElement<CancelBatch> createCancelBatch(CancelBatch value)
  {
    // Wraps a CancelBatch with a null scope.
    return new JAXBElement<CancelBatch>(_CancelBatch_QNAME, CancelBatch.class, null, value);
  }

	/**
	 * Declares getEntityVersions as a global request element bound to GetEntityVersions.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getEntityVersions")
  public JAXBElement<GetEntityVersions> createGetEntityVersions(GetEntityVersions value)
  {
    // Wraps value by reference under the matching constant.
    return new JAXBElement<GetEntityVersions>(_GetEntityVersions_QNAME, GetEntityVersions.class, null, value);
  }

	/**
	 * Declares saveEntity as a global request element, separate from saveEntities.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntity")
  public JAXBElement<SaveEntity> createSaveEntity(SaveEntity value)
  {
    // Wraps a SaveEntity with a null scope.
    return new JAXBElement<SaveEntity>(_SaveEntity_QNAME, SaveEntity.class, null, value);
  }

	/**
	 * Declares loginWithCredentials as a global request element bound to LoginWithCredentials.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithCredentials")
  public JAXBElement<LoginWithCredentials> createLoginWithCredentials(LoginWithCredentials value)
  {
    // New wrapper per call holding value by reference.
    return new JAXBElement<LoginWithCredentials>(_LoginWithCredentials_QNAME, LoginWithCredentials.class, null, value);
  }

	/**
	 * Declares serverValidateResponse as a global element bound to ServerValidateResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "serverValidateResponse")
  public JAXBElement<ServerValidateResponse> createServerValidateResponse(ServerValidateResponse value)
  {
    // Wraps value with a null scope; a null value gives a nil element.
    return new JAXBElement<ServerValidateResponse>(_ServerValidateResponse_QNAME, ServerValidateResponse.class, null, value);
  }

	/**
	 * Declares dirExistsAndIsWritableResponse as a global element bound to
	 * DirExistsAndIsWritableResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "dirExistsAndIsWritableResponse")
  public JAXBElement<DirExistsAndIsWritableResponse> createDirExistsAndIsWritableResponse(DirExistsAndIsWritableResponse value)
  {
    // Wraps value under the matching constant with a null scope.
    return new JAXBElement<DirExistsAndIsWritableResponse>(_DirExistsAndIsWritableResponse_QNAME, DirExistsAndIsWritableResponse.class, null, value);
  }

  /**
   * Declares the capitalized EndUserMessageException fault as a global element bound to
   * EndUserMessageException.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "EndUserMessageException")
  public JAXBElement<EndUserMessageException> createEndUserMessageException(EndUserMessageException value)
  {
    // Wraps the fault bean by reference.
    return new JAXBElement<EndUserMessageException>(_EndUserMessageException_QNAME, EndUserMessageException.class, null, value);
  }

  /**
   * Declares getAllowedStepsForProcessesResponse as a global element bound to
   * GetAllowedStepsForProcessesResponse.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllowedStepsForProcessesResponse")
  public JAXBElement<GetAllowedStepsForProcessesResponse> createGetAllowedStepsForProcessesResponse(GetAllowedStepsForProcessesResponse value)
  {
    // Wraps value with a null scope.
    return new JAXBElement<GetAllowedStepsForProcessesResponse>(_GetAllowedStepsForProcessesResponse_QNAME, GetAllowedStepsForProcessesResponse.class, null, value);
  }

	/**
	 * Declares publishJob as a global request element, paired with unpublishJob only by name.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "publishJob")
  public JAXBElement<PublishJob> createPublishJob(PublishJob value)
  {
    // New wrapper per call; a null value gives a nil element.
    return new JAXBElement<PublishJob>(_PublishJob_QNAME, PublishJob.class, null, value);
  }

	/**
	 * Declares getQueryColumnLabelsResponse as a global element bound to
	 * GetQueryColumnLabelsResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getQueryColumnLabelsResponse")
  public JAXBElement<GetQueryColumnLabelsResponse> createGetQueryColumnLabelsResponse(GetQueryColumnLabelsResponse value)
  {
    // Wraps value by reference under the matching constant.
    return new JAXBElement<GetQueryColumnLabelsResponse>(_GetQueryColumnLabelsResponse_QNAME, GetQueryColumnLabelsResponse.class, null, value);
  }

	/**
	 * Declares abortBatchResponse as a global element, separate from abortBatchUploadResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "abortBatchResponse")
  public JAXBElement<AbortBatchResponse> createAbortBatchResponse(AbortBatchResponse value)
  {
    // Wraps an AbortBatchResponse with a null scope.
    return new JAXBElement<AbortBatchResponse>(_AbortBatchResponse_QNAME, AbortBatchResponse.class, null, value);
  }

	/**
	 * Declares getScanProfiles as a global request element bound to GetScanProfiles.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getScanProfiles")
  public JAXBElement<GetScanProfiles> createGetScanProfiles(GetScanProfiles value)
  {
    // Wraps value with a null scope.
    return new JAXBElement<GetScanProfiles>(_GetScanProfiles_QNAME, GetScanProfiles.class, null, value);
  }

	/**
	 * Declares saveFieldTypeResponse as a global element bound to SaveFieldTypeResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveFieldTypeResponse")
  public JAXBElement<SaveFieldTypeResponse> createSaveFieldTypeResponse(SaveFieldTypeResponse value)
  {
    // New wrapper per call holding value by reference.
    return new JAXBElement<SaveFieldTypeResponse>(_SaveFieldTypeResponse_QNAME, SaveFieldTypeResponse.class, null, value);
  }

	/**
	 * Declares cancelBatchResponse as a global element bound to CancelBatchResponse.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "cancelBatchResponse")
  public JAXBElement<CancelBatchResponse> createCancelBatchResponse(CancelBatchResponse value)
  {
    // Wraps value with a null scope; a null value gives a nil element.
    return new JAXBElement<CancelBatchResponse>(_CancelBatchResponse_QNAME, CancelBatchResponse.class, null, value);
  }

    /**
     * Declares loginWithSubject as a global request element bound to LoginWithSubject.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithSubject")
    public JAXBElement<LoginWithSubject> createLoginWithSubject(LoginWithSubject value) {
        // Wraps value under _LoginWithSubject_QNAME with a null scope.
        return new JAXBElement<LoginWithSubject>(_LoginWithSubject_QNAME, LoginWithSubject.class, null, value);
    }

    /**
     * Declares deleteScanProfileResponse as a global element bound to DeleteScanProfileResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteScanProfileResponse")
    public JAXBElement<DeleteScanProfileResponse> createDeleteScanProfileResponse(DeleteScanProfileResponse value) {
        // Wraps value by reference.
        return new JAXBElement<DeleteScanProfileResponse>(_DeleteScanProfileResponse_QNAME, DeleteScanProfileResponse.class, null, value);
    }

    /**
     * Declares loadJobsResponse as a global element, distinct from loadJobResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadJobsResponse")
    public JAXBElement<LoadJobsResponse> createLoadJobsResponse(LoadJobsResponse value) {
        // Wraps a LoadJobsResponse with a null scope.
        return new JAXBElement<LoadJobsResponse>(_LoadJobsResponse_QNAME, LoadJobsResponse.class, null, value);
    }

    /**
     * Declares newBatchFromOld as a global request element, separate from newBatch.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "newBatchFromOld")
    public JAXBElement<NewBatchFromOld> createNewBatchFromOld(NewBatchFromOld value) {
        // New wrapper per call; a null value gives a nil element.
        return new JAXBElement<NewBatchFromOld>(_NewBatchFromOld_QNAME, NewBatchFromOld.class, null, value);
    }

    /**
     * Declares updateReleaseInstancesResponse as a global element bound to
     * UpdateReleaseInstancesResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateReleaseInstancesResponse")
    public JAXBElement<UpdateReleaseInstancesResponse> createUpdateReleaseInstancesResponse(UpdateReleaseInstancesResponse value) {
        // Wraps value with a null scope under the matching constant.
        return new JAXBElement<UpdateReleaseInstancesResponse>(_UpdateReleaseInstancesResponse_QNAME, UpdateReleaseInstancesResponse.class, null, value);
    }

    /**
     * Declares uploadBatch as a global request element bound to UploadBatch.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "uploadBatch")
    public JAXBElement<UploadBatch> createUploadBatch(UploadBatch value) {
        // Wraps value by reference; later edits still show on output.
        return new JAXBElement<UploadBatch>(_UploadBatch_QNAME, UploadBatch.class, null, value);
    }

    /**
     * Declares getServerDateResponse as a global element bound to GetServerDateResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getServerDateResponse")
    public JAXBElement<GetServerDateResponse> createGetServerDateResponse(GetServerDateResponse value) {
        // Wraps value with a null scope.
        return new JAXBElement<GetServerDateResponse>(_GetServerDateResponse_QNAME, GetServerDateResponse.class, null, value);
    }

    /**
     * Declares publishJobResponse as a global element bound to PublishJobResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "publishJobResponse")
    public JAXBElement<PublishJobResponse> createPublishJobResponse(PublishJobResponse value) {
        // New wrapper per call under the matching constant.
        return new JAXBElement<PublishJobResponse>(_PublishJobResponse_QNAME, PublishJobResponse.class, null, value);
    }

    /**
     * Declares loadPublishedJob as a global request element bound to LoadPublishedJob.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadPublishedJob")
    public JAXBElement<LoadPublishedJob> createLoadPublishedJob(LoadPublishedJob value) {
        // Wraps value with a null scope; a null value gives a nil element.
        return new JAXBElement<LoadPublishedJob>(_LoadPublishedJob_QNAME, LoadPublishedJob.class, null, value);
    }

    /**
     * Declares deallocateNamedLicensesResponse as a global element, separate from the
     * deallocateAll reply.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deallocateNamedLicensesResponse")
    public JAXBElement<DeallocateNamedLicensesResponse> createDeallocateNamedLicensesResponse(DeallocateNamedLicensesResponse value) {
        // Wraps value by reference with a null scope.
        return new JAXBElement<DeallocateNamedLicensesResponse>(_DeallocateNamedLicensesResponse_QNAME, DeallocateNamedLicensesResponse.class, null, value);
    }

    /**
     * Declares stopUsingFeatureResponse as a global element bound to StopUsingFeatureResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "stopUsingFeatureResponse")
    public JAXBElement<StopUsingFeatureResponse> createStopUsingFeatureResponse(StopUsingFeatureResponse value) {
        // Wraps value under the matching constant.
        return new JAXBElement<StopUsingFeatureResponse>(_StopUsingFeatureResponse_QNAME, StopUsingFeatureResponse.class, null, value);
    }

    /**
     * Declares unlockBatches as a global request element bound to UnlockBatches.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unlockBatches")
    public JAXBElement<UnlockBatches> createUnlockBatches(UnlockBatches value) {
        // Wraps value with a null scope.
        return new JAXBElement<UnlockBatches>(_UnlockBatches_QNAME, UnlockBatches.class, null, value);
    }

    /**
     * Declares deleteOfflineSessionsResponse as a global element bound to
     * DeleteOfflineSessionsResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteOfflineSessionsResponse")
    public JAXBElement<DeleteOfflineSessionsResponse> createDeleteOfflineSessionsResponse(DeleteOfflineSessionsResponse value) {
        // New wrapper per call; a null value gives a nil element.
        return new JAXBElement<DeleteOfflineSessionsResponse>(_DeleteOfflineSessionsResponse_QNAME, DeleteOfflineSessionsResponse.class, null, value);
    }

    /**
     * Declares serverValidate as a global request element bound to ServerValidate.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "serverValidate")
    public JAXBElement<ServerValidate> createServerValidate(ServerValidate value) {
        // Wraps value by reference with a null scope.
        return new JAXBElement<ServerValidate>(_ServerValidate_QNAME, ServerValidate.class, null, value);
    }

    /**
     * Declares executeQueries as a global request element, separate from executeQueriesByName.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeQueries")
    public JAXBElement<ExecuteQueries> createExecuteQueries(ExecuteQueries value) {
        // Wraps an ExecuteQueries with a null scope.
        return new JAXBElement<ExecuteQueries>(_ExecuteQueries_QNAME, ExecuteQueries.class, null, value);
    }

    /**
     * Declares getGlobalClientConfiguration as a global request element bound to
     * GetGlobalClientConfiguration.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGlobalClientConfiguration")
    public JAXBElement<GetGlobalClientConfiguration> createGetGlobalClientConfiguration(GetGlobalClientConfiguration value) {
        // Wraps value under the matching constant.
        return new JAXBElement<GetGlobalClientConfiguration>(_GetGlobalClientConfiguration_QNAME, GetGlobalClientConfiguration.class, null, value);
    }

    /**
     * Declares getGlobalClientConfigurationResponse as a global element bound to its response
     * class.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getGlobalClientConfigurationResponse")
    public JAXBElement<GetGlobalClientConfigurationResponse> createGetGlobalClientConfigurationResponse(GetGlobalClientConfigurationResponse value) {
        // Wraps value with a null scope; a null value gives a nil element.
        return new JAXBElement<GetGlobalClientConfigurationResponse>(_GetGlobalClientConfigurationResponse_QNAME, GetGlobalClientConfigurationResponse.class, null, value);
    }

    /**
     * Declares deleteBatchResponse as a global element, distinct from deleteBatchesResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteBatchResponse")
    public JAXBElement<DeleteBatchResponse> createDeleteBatchResponse(DeleteBatchResponse value) {
        // Wraps a DeleteBatchResponse by reference.
        return new JAXBElement<DeleteBatchResponse>(_DeleteBatchResponse_QNAME, DeleteBatchResponse.class, null, value);
    }

    /**
     * Declares testJdbcConnection as a global request element, separate from
     * testJdbcConnectionPool.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "testJdbcConnection")
    public JAXBElement<TestJdbcConnection> createTestJdbcConnection(TestJdbcConnection value) {
        // Wraps a TestJdbcConnection with a null scope.
        return new JAXBElement<TestJdbcConnection>(_TestJdbcConnection_QNAME, TestJdbcConnection.class, null, value);
    }

    /**
     * Declares getRegisteredReleaseInstances as a global request element bound to
     * GetRegisteredReleaseInstances.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getRegisteredReleaseInstances")
    public JAXBElement<GetRegisteredReleaseInstances> createGetRegisteredReleaseInstances(GetRegisteredReleaseInstances value) {
        // New wrapper per call under the matching constant.
        return new JAXBElement<GetRegisteredReleaseInstances>(_GetRegisteredReleaseInstances_QNAME, GetRegisteredReleaseInstances.class, null, value);
    }

    /**
     * Declares newBatchResponse as a global element bound to NewBatchResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "newBatchResponse")
    public JAXBElement<NewBatchResponse> createNewBatchResponse(NewBatchResponse value) {
        // Wraps value with a null scope.
        return new JAXBElement<NewBatchResponse>(_NewBatchResponse_QNAME, NewBatchResponse.class, null, value);
    }

    /**
     * Declares endEntityEdit as a global request element bound to EndEntityEdit.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endEntityEdit")
    public JAXBElement<EndEntityEdit> createEndEntityEdit(EndEntityEdit value) {
        // Wraps value by reference; a null value gives a nil element.
        return new JAXBElement<EndEntityEdit>(_EndEntityEdit_QNAME, EndEntityEdit.class, null, value);
    }

    /**
     * Declares getProcedureArguments as a global request element bound to GetProcedureArguments.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcedureArguments")
    public JAXBElement<GetProcedureArguments> createGetProcedureArguments(GetProcedureArguments value) {
        // Wraps value with a null scope.
        return new JAXBElement<GetProcedureArguments>(_GetProcedureArguments_QNAME, GetProcedureArguments.class, null, value);
    }

    /**
     * Declares startOfflineSession as a global request element bound to StartOfflineSession.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "startOfflineSession")
    public JAXBElement<StartOfflineSession> createStartOfflineSession(StartOfflineSession value) {
        // Wraps value under the matching constant.
        return new JAXBElement<StartOfflineSession>(_StartOfflineSession_QNAME, StartOfflineSession.class, null, value);
    }

    /**
     * Declares abortBatchUploadResponse as a global element bound to AbortBatchUploadResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "abortBatchUploadResponse")
    public JAXBElement<AbortBatchUploadResponse> createAbortBatchUploadResponse(AbortBatchUploadResponse value) {
        // New wrapper per call holding value by reference.
        return new JAXBElement<AbortBatchUploadResponse>(_AbortBatchUploadResponse_QNAME, AbortBatchUploadResponse.class, null, value);
    }

    /**
     * Declares getSessionId as a global request element bound to GetSessionId.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSessionId")
    public JAXBElement<GetSessionId> createGetSessionId(GetSessionId value) {
        // Wraps value with a null scope; a null value gives a nil element.
        return new JAXBElement<GetSessionId>(_GetSessionId_QNAME, GetSessionId.class, null, value);
    }

    /**
     * Declares saveFieldType as a global request element bound to SaveFieldType.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveFieldType")
    public JAXBElement<SaveFieldType> createSaveFieldType(SaveFieldType value) {
        // Wraps value with a null scope.
        return new JAXBElement<SaveFieldType>(_SaveFieldType_QNAME, SaveFieldType.class, null, value);
    }

    /**
     * Declares deleteJobsResponse as a global element, distinct from deleteJobResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteJobsResponse")
    public JAXBElement<DeleteJobsResponse> createDeleteJobsResponse(DeleteJobsResponse value) {
        // Wraps a DeleteJobsResponse by reference.
        return new JAXBElement<DeleteJobsResponse>(_DeleteJobsResponse_QNAME, DeleteJobsResponse.class, null, value);
    }

    /**
     * Declares getTablesResponse as a global element bound to GetTablesResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTablesResponse")
    public JAXBElement<GetTablesResponse> createGetTablesResponse(GetTablesResponse value) {
        // Wraps value with a null scope under the matching constant.
        return new JAXBElement<GetTablesResponse>(_GetTablesResponse_QNAME, GetTablesResponse.class, null, value);
    }

    /**
     * Declares updateJobInfosForReleaseInstancesMapping as a global request element bound to the
     * class of the same name.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateJobInfosForReleaseInstancesMapping")
    public JAXBElement<UpdateJobInfosForReleaseInstancesMapping> createUpdateJobInfosForReleaseInstancesMapping(UpdateJobInfosForReleaseInstancesMapping value) {
        // Wraps value with a null scope; the get form of this mapping has its own factory.
        return new JAXBElement<UpdateJobInfosForReleaseInstancesMapping>(_UpdateJobInfosForReleaseInstancesMapping_QNAME, UpdateJobInfosForReleaseInstancesMapping.class, null, value);
    }

    /**
     * Declares lockBatch as a global request element, separate from reLockBatch.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "lockBatch")
    public JAXBElement<LockBatch> createLockBatch(LockBatch value) {
        // Wraps a LockBatch by reference.
        return new JAXBElement<LockBatch>(_LockBatch_QNAME, LockBatch.class, null, value);
    }

    /**
     * Declares testJdbcConnectionPoolResponse as a global element bound to
     * TestJdbcConnectionPoolResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "testJdbcConnectionPoolResponse")
    public JAXBElement<TestJdbcConnectionPoolResponse> createTestJdbcConnectionPoolResponse(TestJdbcConnectionPoolResponse value) {
        // Wraps value with a null scope; a null value gives a nil element.
        return new JAXBElement<TestJdbcConnectionPoolResponse>(_TestJdbcConnectionPoolResponse_QNAME, TestJdbcConnectionPoolResponse.class, null, value);
    }

    /**
     * Declares getClassificationProject as a global request element bound to
     * GetClassificationProject.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getClassificationProject")
    public JAXBElement<GetClassificationProject> createGetClassificationProject(GetClassificationProject value) {
        // New wrapper per call under the matching constant.
        return new JAXBElement<GetClassificationProject>(_GetClassificationProject_QNAME, GetClassificationProject.class, null, value);
    }

    /**
     * Declares openCmisConnectionResponse as a global element bound to OpenCmisConnectionResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "openCmisConnectionResponse")
    public JAXBElement<OpenCmisConnectionResponse> createOpenCmisConnectionResponse(OpenCmisConnectionResponse value) {
        // Wraps value with a null scope.
        return new JAXBElement<OpenCmisConnectionResponse>(_OpenCmisConnectionResponse_QNAME, OpenCmisConnectionResponse.class, null, value);
    }

    /**
     * Declares startUsingFeature as a global request element bound to StartUsingFeature.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "startUsingFeature")
    public JAXBElement<StartUsingFeature> createStartUsingFeature(StartUsingFeature value) {
        // Wraps value by reference.
        return new JAXBElement<StartUsingFeature>(_StartUsingFeature_QNAME, StartUsingFeature.class, null, value);
    }

    /**
     * Declares testJdbcConnectionPool as a global request element bound to TestJdbcConnectionPool.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "testJdbcConnectionPool")
    public JAXBElement<TestJdbcConnectionPool> createTestJdbcConnectionPool(TestJdbcConnectionPool value) {
        // Wraps value with a null scope; a null value gives a nil element.
        return new JAXBElement<TestJdbcConnectionPool>(_TestJdbcConnectionPool_QNAME, TestJdbcConnectionPool.class, null, value);
    }

    /**
     * Declares the capitalized OfflineSessionException fault as a global element bound to
     * OfflineSessionException.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "OfflineSessionException")
    public JAXBElement<OfflineSessionException> createOfflineSessionException(OfflineSessionException value) {
        // Wraps the fault bean with a null scope.
        return new JAXBElement<OfflineSessionException>(_OfflineSessionException_QNAME, OfflineSessionException.class, null, value);
    }

    /**
     * Declares unpublishJobResponse as a global element bound to UnpublishJobResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unpublishJobResponse")
    public JAXBElement<UnpublishJobResponse> createUnpublishJobResponse(UnpublishJobResponse value) {
        // Wraps value under the matching constant.
        return new JAXBElement<UnpublishJobResponse>(_UnpublishJobResponse_QNAME, UnpublishJobResponse.class, null, value);
    }

    /**
     * Declares checkNodeSavedVersionResponse as a global element bound to
     * CheckNodeSavedVersionResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "checkNodeSavedVersionResponse")
    public JAXBElement<CheckNodeSavedVersionResponse> createCheckNodeSavedVersionResponse(CheckNodeSavedVersionResponse value) {
        // Wraps value by reference with a null scope.
        return new JAXBElement<CheckNodeSavedVersionResponse>(_CheckNodeSavedVersionResponse_QNAME, CheckNodeSavedVersionResponse.class, null, value);
    }

    /**
     * Declares getBatchDetailedInfo as a global request element, separate from getBatch.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBatchDetailedInfo")
    public JAXBElement<GetBatchDetailedInfo> createGetBatchDetailedInfo(GetBatchDetailedInfo value) {
        // Wraps a GetBatchDetailedInfo with a null scope.
        return new JAXBElement<GetBatchDetailedInfo>(_GetBatchDetailedInfo_QNAME, GetBatchDetailedInfo.class, null, value);
    }

    /**
     * Declares loadJobResponse as a global element, distinct from loadJobsResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadJobResponse")
    public JAXBElement<LoadJobResponse> createLoadJobResponse(LoadJobResponse value) {
        // New wrapper per call; a null value gives a nil element.
        return new JAXBElement<LoadJobResponse>(_LoadJobResponse_QNAME, LoadJobResponse.class, null, value);
    }

    /**
     * Declares deallocateNamedLicenses as a global request element, separate from
     * deallocateAllNamedLicenses.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deallocateNamedLicenses")
    public JAXBElement<DeallocateNamedLicenses> createDeallocateNamedLicenses(DeallocateNamedLicenses value) {
        // Wraps value with a null scope.
        return new JAXBElement<DeallocateNamedLicenses>(_DeallocateNamedLicenses_QNAME, DeallocateNamedLicenses.class, null, value);
    }

    /**
     * Declares getPageCountInfoResponse as a global element bound to GetPageCountInfoResponse.
     */
    @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getPageCountInfoResponse")
    public JAXBElement<GetPageCountInfoResponse> createGetPageCountInfoResponse(GetPageCountInfoResponse value) {
        // Wraps value by reference under the matching constant.
        return new JAXBElement<GetPageCountInfoResponse>(_GetPageCountInfoResponse_QNAME, GetPageCountInfoResponse.class, null, value);
    }

    /**
     * Declares arg3 as a local element that is recognized only inside a PerformOCR, because of the
     * scope attribute; unlike every other declaration here it sits outside the client API
     * namespace, and its namespace and name must match _PerformOCRArg3_QNAME.
     */
    @XmlElementDecl(namespace = "", name = "arg3", scope = PerformOCR.class)
    public JAXBElement<byte[]> createPerformOCRArg3(byte[] value) {
        // Passes PerformOCR.class as the scope, unlike every other factory here, which passes
        // null; the byte array is held as given, and under JAXB's default mapping for byte[] it is
        // written as base64 text.
        return new JAXBElement<byte[]>(_PerformOCRArg3_QNAME, byte[].class, PerformOCR.class, value);
    }

}
