package scanserver.importd.clientapi;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the qualified element names for the client API. Each name pairs a namespace URI with
 * a local part, and both are compared exactly and case-sensitively when an element is matched.
 * Changing either one changes which XML element the name refers to. The registry annotation tells
 * JAXB to treat this class as a source of element declarations for this package.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * Every constant in this class uses the same namespace string. A single mistyped character in
     * one copy puts that element in a different namespace, so it stops matching its counterpart,
     * and no other constant shows the mismatch.
     */
    private final static QName _RecognizeBarcodes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "recognizeBarcodes");
    
    /**
     * Operation names come in pairs: the request element carries the operation name, and the reply
     * element adds the suffix Response, as with getVolumeBucketInfos and this name. Renaming one
     * side of a pair without the other breaks the pairing.
     */
    private final static QName _GetVolumeBucketInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getVolumeBucketInfosResponse");
    
    private final static QName _GetSamplePagesHash_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesHash");
    
    private final static QName _GetPageCountInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getPageCountInfo");
    
    private final static QName _GetTableDefFromQualifiedTableNameResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTableDefFromQualifiedTableNameResponse");
    
    private final static QName _GetVolumeBucketInfos_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getVolumeBucketInfos");
    
    private final static QName _DisconnectUsers_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectUsers");
    
    private final static QName _SaveAnnouncement_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveAnnouncement");
    
    /**
     * The local part starts with a lowercase letter even though the field name starts with an
     * uppercase one. Field names are capitalised by convention, but the string is what has to
     * match, so it must keep its lowercase first letter.
     */
    private final static QName _OfflineSessionIsValidResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "offlineSessionIsValidResponse");
    
    private final static QName _GetCmisFullTypeDefinitionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFullTypeDefinitionResponse");
    
    private final static QName _DeleteEntities_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntities");
    
    private final static QName _GetBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBatchResponse");
    
    private final static QName _GetAnnouncementsForDisplayResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAnnouncementsForDisplayResponse");
    
    private final static QName _RemoveNamesFromBanned_QNAME = new QName("http://miriria.com/scanserver/clientapi", "removeNamesFromBanned");
    
    private final static QName _UploadSamplePageResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadSamplePageResponse");
    
    private final static QName _RemoveAllNamesFromBannedResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "removeAllNamesFromBannedResponse");
    
    private final static QName _GetCyvarenBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCyvarenBatchesResponse");
    
    private final static QName _GetFullyQualifiedTableName_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getFullyQualifiedTableName");
    
    private final static QName _GetBannedNamedLicensingNamesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getBannedNamedLicensingNamesResponse");
    
    private final static QName _GetNextBatchToIndex_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getNextBatchToIndex");
    
    private final static QName _UnsetPrivateStatusOfBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unsetPrivateStatusOfBatchesResponse");
    
    private final static QName _GetJobInfosForReleaseInstancesMapping_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobInfosForReleaseInstancesMapping");
    
    private final static QName _LockBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "lockBatchResponse");
    
    private final static QName _DeleteUploadedTemporaryFile_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteUploadedTemporaryFile");
    
    private final static QName _LocateZoneInImageResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "locateZoneInImageResponse");
    
    private final static QName _GetAllUserSessionInfos_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllUserSessionInfos");
    
    private final static QName _LoadAllSetupDataResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadAllSetupDataResponse");
    
    private final static QName _UnlockBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unlockBatchesResponse");
    
    private final static QName _ResumeOfflineSessionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "resumeOfflineSessionResponse");
    
    private final static QName _SplitBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "splitBatchResponse");
    
    private final static QName _GetTableDefFromQualifiedTableName_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTableDefFromQualifiedTableName");
    
    /**
     * The local part keeps the uppercase run OCR exactly as written. Normalising it to Ocr would
     * produce a different element name.
     */
    private final static QName _PerformOCR_QNAME = new QName("http://miriria.com/scanserver/clientapi", "performOCR");
    
    private final static QName _SaveNodeUploadInfos_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveNodeUploadInfos");
    
    private final static QName _GetAuthDataResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAuthDataResponse");
    
    private final static QName _ResumeDataTransactionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "resumeDataTransactionResponse");
    
    private final static QName _GetTablesForSchemaResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTablesForSchemaResponse");
    
    private final static QName _ResumeDataTransaction_QNAME = new QName("http://miriria.com/scanserver/clientapi", "resumeDataTransaction");
    
    /**
     * The local part createDummyException is an operation name like the others here. It is not one
     * of the capitalised names such as ScanServerException, so its casing must not be brought into
     * line with them.
     */
    private final static QName _CreateDummyException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDummyException");
    
    private final static QName _DeleteBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatchesResponse");
    
    private final static QName _StartUsingFeatureResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startUsingFeatureResponse");
    
    private final static QName _LoadAllSetupData_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadAllSetupData");
    
    private final static QName _ReLockBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "reLockBatch");
    
    /**
     * The local part here is importJobs_NamesFromUuidsResponse, with an underscore after
     * importJobs, while the field name has none. The string is what is matched. Rebuilding the
     * local part from the field name would drop the underscore and produce a name that no longer
     * matches.
     */
    private final static QName _ImportJobsNamesFromUuidsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importJobs_NamesFromUuidsResponse");
    
    private final static QName _GetAnnouncementsForDisplay_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAnnouncementsForDisplay");
    
    private final static QName _GetServerDate_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerDate");
    
    private final static QName _LoadJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadJob");
    
    private final static QName _GetFromClientStoreResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getFromClientStoreResponse");
    
    private final static QName _GetTablesForSchema_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTablesForSchema");
    
    private final static QName _GenerateDbIdResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "generateDbIdResponse");
    
    private final static QName _GetAllocatedNamedLicenses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllocatedNamedLicenses");
    
    private final static QName _GetJobInfosForReleaseInstancesMappingResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getJobInfosForReleaseInstancesMappingResponse");
    
    private final static QName _UpdateBatchDetailedInfo_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateBatchDetailedInfo");
    
    private final static QName _CreateDistributedTransactionId_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createDistributedTransactionId");
    
    private final static QName _GetGlobalVersion_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalVersion");
    
    private final static QName _ImportCyvarenBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importCyvarenBatches");
    
    private final static QName _RequestEntityEdit_QNAME = new QName("http://miriria.com/scanserver/clientapi", "requestEntityEdit");
    
    private final static QName _DeleteJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJob");
    
    private final static QName _GetCmisDocumentTypesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisDocumentTypesResponse");
    
    /**
     * This local part begins with an uppercase letter, unlike the operation names, and is not
     * paired with a Response name. The same pattern holds for ScanServerException,
     * EndUserMessageException and OfflineSessionException. Lowercasing the first letter to match
     * its neighbours gives a different element.
     */
    private final static QName _UserLoginException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "UserLoginException");
    
    private final static QName _GetCmisFolderTypesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFolderTypesResponse");
    
    private final static QName _PutToClientStore_QNAME = new QName("http://miriria.com/scanserver/clientapi", "putToClientStore");
    
    private final static QName _GetSamplePagesExistenceResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSamplePagesExistenceResponse");
    
    private final static QName _GetNodeImageHashes_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getNodeImageHashes");
    
    private final static QName _DeallocateAllNamedLicenses_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateAllNamedLicenses");
    
    private final static QName _SetPageCountInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "setPageCountInfoResponse");
    
    private final static QName _GetCmisRepositoryInfoResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisRepositoryInfoResponse");
    
    private final static QName _ExecuteQueriesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeQueriesResponse");
    
    private final static QName _LoadPublishedJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadPublishedJobResponse");
    
    private final static QName _SaveEntities_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveEntities");
    
    /**
     * The local part clientHeartBeat capitalises Beat. Writing it as clientHeartbeat would give a
     * different, non-matching name.
     */
    private final static QName _ClientHeartBeat_QNAME = new QName("http://miriria.com/scanserver/clientapi", "clientHeartBeat");
    
    private final static QName _EndOfflineSessionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endOfflineSessionResponse");
    
    private final static QName _ExecuteSyncRpcResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeSyncRpcResponse");
    
    private final static QName _SaveJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveJobResponse");
    
    /**
     * ScanServerException follows the uppercase, unpaired pattern described for
     * UserLoginException. Its casing must be kept exactly as written.
     */
    private final static QName _ScanServerException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "ScanServerException");
    
    private final static QName _GetSchemas_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSchemas");
    
    private final static QName _DisconnectUsersResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "disconnectUsersResponse");
    
    private final static QName _CreateClientComponentPasswordResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "createClientComponentPasswordResponse");
    
    private final static QName _SaveNodeUploadInfosResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveNodeUploadInfosResponse");
    
    private final static QName _SaveJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveJob");
    
    private final static QName _DeleteUploadedTemporaryFileResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteUploadedTemporaryFileResponse");
    
    private final static QName _SplitBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "splitBatch");
    
    private final static QName _LoginClientComponent_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginClientComponent");
    
    private final static QName _DirExistsAndIsWritable_QNAME = new QName("http://miriria.com/scanserver/clientapi", "dirExistsAndIsWritable");
    
    private final static QName _GetCmisRepositories_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisRepositories");
    
    private final static QName _DeleteJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJobResponse");
    
    private final static QName _GetCmisFolderTreeResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisFolderTreeResponse");
    
    private final static QName _GetServerConfigurationResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerConfigurationResponse");
    
    private final static QName _ImportCyvarenBatchesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "importCyvarenBatchesResponse");
    
    private final static QName _CancelBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "cancelBatch");
    
    private final static QName _GetEntityVersions_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getEntityVersions");
    
    private final static QName _SaveEntity_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveEntity");
    
    /**
     * loginWithCredentials and loginWithSubject are separate element names with separate pairs.
     * Merging or renaming one does not carry over to the other.
     */
    private final static QName _LoginWithCredentials_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithCredentials");
    
    private final static QName _ServerValidateResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "serverValidateResponse");
    
    private final static QName _DirExistsAndIsWritableResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "dirExistsAndIsWritableResponse");
    
    /**
     * EndUserMessageException follows the same uppercase, unpaired pattern as the other exception
     * names. Its local part must stay as written.
     */
    private final static QName _EndUserMessageException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "EndUserMessageException");
    
    private final static QName _GetAllowedStepsForProcessesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getAllowedStepsForProcessesResponse");
    
    private final static QName _PublishJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "publishJob");
    
    private final static QName _GetQueryColumnLabelsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getQueryColumnLabelsResponse");
    
    private final static QName _AbortBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatchResponse");
    
    private final static QName _GetScanProfiles_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getScanProfiles");
    
    private final static QName _SaveFieldTypeResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveFieldTypeResponse");
    
    private final static QName _CancelBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "cancelBatchResponse");
    
    private final static QName _DeleteEntitiesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteEntitiesResponse");
    
    private final static QName _GetServerConfiguration_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerConfiguration");
    
    private final static QName _LoginWithSubject_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loginWithSubject");
    
    private final static QName _DeleteScanProfileResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteScanProfileResponse");
    
    private final static QName _LoadJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadJobsResponse");
    
    private final static QName _NewBatchFromOld_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatchFromOld");
    
    private final static QName _UpdateReleaseInstancesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateReleaseInstancesResponse");
    
    private final static QName _UploadBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "uploadBatch");
    
    private final static QName _GetServerDateResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getServerDateResponse");
    
    private final static QName _PublishJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "publishJobResponse");
    
    private final static QName _LoadPublishedJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "loadPublishedJob");
    
    private final static QName _DeallocateNamedLicensesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deallocateNamedLicensesResponse");
    
    private final static QName _StopUsingFeatureResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "stopUsingFeatureResponse");
    
    private final static QName _UnlockBatches_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unlockBatches");
    
    private final static QName _DeleteOfflineSessionsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteOfflineSessionsResponse");
    
    private final static QName _ServerValidate_QNAME = new QName("http://miriria.com/scanserver/clientapi", "serverValidate");
    
    private final static QName _ExecuteQueries_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeQueries");
    
    private final static QName _GetGlobalClientConfiguration_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalClientConfiguration");
    
    private final static QName _DeleteBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteBatchResponse");
    
    private final static QName _TestJdbcConnection_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnection");
    
    private final static QName _GetRegisteredReleaseInstances_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getRegisteredReleaseInstances");
    
    private final static QName _NewBatchResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "newBatchResponse");
    
    private final static QName _EndEntityEdit_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endEntityEdit");
    
    private final static QName _GetGlobalClientConfigurationResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getGlobalClientConfigurationResponse");
    
    private final static QName _GetProcedureArguments_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getProcedureArguments");
    
    private final static QName _StartOfflineSession_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startOfflineSession");
    
    private final static QName _AbortBatchUploadResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "abortBatchUploadResponse");
    
    private final static QName _GetSessionId_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getSessionId");
    
    private final static QName _SaveFieldType_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveFieldType");
    
    private final static QName _DeleteJobsResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJobsResponse");
    
    private final static QName _GetTablesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getTablesResponse");
    
    private final static QName _UpdateJobInfosForReleaseInstancesMapping_QNAME = new QName("http://miriria.com/scanserver/clientapi", "updateJobInfosForReleaseInstancesMapping");
    
    private final static QName _LockBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "lockBatch");
    
    private final static QName _TestJdbcConnectionPoolResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnectionPoolResponse");
    
    private final static QName _GetClassificationProject_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getClassificationProject");
    
    private final static QName _OpenCmisConnectionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "openCmisConnectionResponse");
    
    private final static QName _StartUsingFeature_QNAME = new QName("http://miriria.com/scanserver/clientapi", "startUsingFeature");
    
    private final static QName _TestJdbcConnectionPool_QNAME = new QName("http://miriria.com/scanserver/clientapi", "testJdbcConnectionPool");
    
    /**
     * OfflineSessionException also follows the uppercase, unpaired pattern. It sits apart from the
     * offline session operations such as startOfflineSession and resumeOfflineSessionResponse,
     * which use lowercase first letters.
     */
    private final static QName _OfflineSessionException_QNAME = new QName("http://miriria.com/scanserver/clientapi", "OfflineSessionException");
    
    private final static QName _UnpublishJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "unpublishJobResponse");
    
    private final static QName _CheckNodeSavedVersionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "checkNodeSavedVersionResponse");

}
