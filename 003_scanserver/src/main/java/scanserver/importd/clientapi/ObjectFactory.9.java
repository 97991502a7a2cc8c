package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The JAXB context reads this registry to learn every global element of the service namespace.
 * Each method annotated with XmlElementDecl binds one element name to one class. An element with
 * no such binding cannot be read or written as a document root. The factory keeps no state, so one
 * instance can be shared and its methods called from any thread.
 */
@XmlRegistry
public class ObjectFactory
{
  
  /**
   * Each name pairs the service namespace with a local element name. Both parts must match,
   * character for character, the XmlElementDecl annotation of the method that uses the constant.
   * If they drift apart, marshalling writes one element name while unmarshalling looks for
   * another. QName is immutable, so one static instance serves every call.
   */
  private final static QName _DeleteJob_QNAME = new QName("http://miriria.com/scanserver/clientapi", "deleteJob");
  private final static QName _GetCmisDocumentTypesResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "getCmisDocumentTypesResponse");
  /**
   * Local names are case-sensitive. The exception elements begin with a capital letter, unlike the
   * operation elements, and must keep that spelling in both the constant and the annotation so
   * that the names match on the wire.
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
  private final static QName _ClientHeartBeat_QNAME = new QName("http://miriria.com/scanserver/clientapi", "clientHeartBeat");
  private final static QName _EndOfflineSessionResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "endOfflineSessionResponse");
  private final static QName _ExecuteSyncRpcResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "executeSyncRpcResponse");
  private final static QName _SaveJobResponse_QNAME = new QName("http://miriria.com/scanserver/clientapi", "saveJobResponse");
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
  private final static QName _CancelBatch_QNAME = new QName("http://miriria.com/scanserver/clientapi", "cancelBatch");

  /**
   * Create a {@link JAXBElement } wrapping a {@link DeleteJob }
   * 
   */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteJob")
  public JAXBElement<DeleteJob> createDeleteJob(DeleteJob value)
  {
    // The third argument is the declaration scope, and JAXBElement treats null as the global
    // scope, which is also the default scope of XmlElementDecl. These wrappers therefore describe
    // top-level elements. The class given as declared type is the type the marshaller writes; a
    // value of a subclass is written with an xsi:type attribute naming its own type. A null value
    // yields a wrapper whose isNil() is true, and it is marshalled as an empty element marked
    // xsi:nil.
    return new JAXBElement<DeleteJob>(_DeleteJob_QNAME, DeleteJob.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisDocumentTypesResponse")
  public JAXBElement<GetCmisDocumentTypesResponse> createGetCmisDocumentTypesResponse(GetCmisDocumentTypesResponse value)
  {
    // Request and response wrappers are separate elements. A name ending in "Response" has its own
    // constant and factory method, and renaming one side does not rename the other.
    return new JAXBElement<GetCmisDocumentTypesResponse>(_GetCmisDocumentTypesResponse_QNAME, GetCmisDocumentTypesResponse.class, null, value);
  }
  
	/**
	 * Exception elements are wrapped the same way as operation elements; only the capitalised
	 * local name sets them apart here.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "UserLoginException")
  public JAXBElement<UserLoginException> createUserLoginException(UserLoginException value)
  {
    return new JAXBElement<UserLoginException>(_UserLoginException_QNAME, UserLoginException.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTypesResponse")
  public JAXBElement<GetCmisFolderTypesResponse> createGetCmisFolderTypesResponse(GetCmisFolderTypesResponse value)
  {
    return new JAXBElement<GetCmisFolderTypesResponse>(_GetCmisFolderTypesResponse_QNAME, GetCmisFolderTypesResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "putToClientStore")
  public JAXBElement<PutToClientStore> createPutToClientStore(PutToClientStore value)
  {
    return new JAXBElement<PutToClientStore>(_PutToClientStore_QNAME, PutToClientStore.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePagesExistenceResponse")
  public JAXBElement<GetSamplePagesExistenceResponse> createGetSamplePagesExistenceResponse(GetSamplePagesExistenceResponse value)
  {
    return new JAXBElement<GetSamplePagesExistenceResponse>(_GetSamplePagesExistenceResponse_QNAME, GetSamplePagesExistenceResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getNodeImageHashes")
  public JAXBElement<GetNodeImageHashes> createGetNodeImageHashes(GetNodeImageHashes value)
  {
    return new JAXBElement<GetNodeImageHashes>(_GetNodeImageHashes_QNAME, GetNodeImageHashes.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deallocateAllNamedLicenses")
  public JAXBElement<DeallocateAllNamedLicenses> createDeallocateAllNamedLicenses(DeallocateAllNamedLicenses value)
  {
    return new JAXBElement<DeallocateAllNamedLicenses>(_DeallocateAllNamedLicenses_QNAME, DeallocateAllNamedLicenses.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "setPageCountInfoResponse")
  public JAXBElement<SetPageCountInfoResponse> createSetPageCountInfoResponse(SetPageCountInfoResponse value)
  {
    return new JAXBElement<SetPageCountInfoResponse>(_SetPageCountInfoResponse_QNAME, SetPageCountInfoResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositoryInfoResponse")
  public JAXBElement<GetCmisRepositoryInfoResponse> createGetCmisRepositoryInfoResponse(GetCmisRepositoryInfoResponse value)
  {
    return new JAXBElement<GetCmisRepositoryInfoResponse>(_GetCmisRepositoryInfoResponse_QNAME, GetCmisRepositoryInfoResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeQueriesResponse")
  public JAXBElement<ExecuteQueriesResponse> createExecuteQueriesResponse(ExecuteQueriesResponse value)
  {
    return new JAXBElement<ExecuteQueriesResponse>(_ExecuteQueriesResponse_QNAME, ExecuteQueriesResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadPublishedJobResponse")
  public JAXBElement<LoadPublishedJobResponse> createLoadPublishedJobResponse(LoadPublishedJobResponse value)
  {
    return new JAXBElement<LoadPublishedJobResponse>(_LoadPublishedJobResponse_QNAME, LoadPublishedJobResponse.class, null, value);
  }

  /**
   * saveEntities and the saveEntity element further down are distinct names bound to distinct
   * classes. A value of one must not be wrapped by the other's method, because the element name
   * written would then not match the content a reader expects for it.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntities")
  public JAXBElement<SaveEntities> createSaveEntities(SaveEntities value)
  {
    return new JAXBElement<SaveEntities>(_SaveEntities_QNAME, SaveEntities.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "clientHeartBeat")
  public JAXBElement<ClientHeartBeat> createClientHeartBeat(ClientHeartBeat value)
  {
    return new JAXBElement<ClientHeartBeat>(_ClientHeartBeat_QNAME, ClientHeartBeat.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "endOfflineSessionResponse")
  public JAXBElement<EndOfflineSessionResponse> createEndOfflineSessionResponse(EndOfflineSessionResponse value)
  {
    return new JAXBElement<EndOfflineSessionResponse>(_EndOfflineSessionResponse_QNAME, EndOfflineSessionResponse.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "executeSyncRpcResponse")
  public JAXBElement<ExecuteSyncRpcResponse> createExecuteSyncRpcResponse(ExecuteSyncRpcResponse value)
  {
    return new JAXBElement<ExecuteSyncRpcResponse>(_ExecuteSyncRpcResponse_QNAME, ExecuteSyncRpcResponse.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveJobResponse")
  public JAXBElement<SaveJobResponse> createSaveJobResponse(SaveJobResponse value)
  {
    return new JAXBElement<SaveJobResponse>(_SaveJobResponse_QNAME, SaveJobResponse.class, null, value);
  }

  /**
   * Same rule as for the other exception element: the leading capital is part of the name and must
   * match the annotation exactly.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "ScanServerException")
  public JAXBElement<ScanServerException> createScanServerException(ScanServerException value)
  {
    return new JAXBElement<ScanServerException>(_ScanServerException_QNAME, ScanServerException.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSchemas")
  public JAXBElement<GetSchemas> createGetSchemas(GetSchemas value)
  {
    return new JAXBElement<GetSchemas>(_GetSchemas_QNAME, GetSchemas.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectUsersResponse")
  public JAXBElement<DisconnectUsersResponse> createDisconnectUsersResponse(DisconnectUsersResponse value)
  {
    return new JAXBElement<DisconnectUsersResponse>(_DisconnectUsersResponse_QNAME, DisconnectUsersResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "createClientComponentPasswordResponse")
  public JAXBElement<CreateClientComponentPasswordResponse> createCreateClientComponentPasswordResponse(CreateClientComponentPasswordResponse value)
  {
    return new JAXBElement<CreateClientComponentPasswordResponse>(_CreateClientComponentPasswordResponse_QNAME, CreateClientComponentPasswordResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveNodeUploadInfosResponse")
  public JAXBElement<SaveNodeUploadInfosResponse> createSaveNodeUploadInfosResponse(SaveNodeUploadInfosResponse value)
  {
    return new JAXBElement<SaveNodeUploadInfosResponse>(_SaveNodeUploadInfosResponse_QNAME, SaveNodeUploadInfosResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveJob")
  public JAXBElement<SaveJob> createSaveJob(SaveJob value)
  {
    return new JAXBElement<SaveJob>(_SaveJob_QNAME, SaveJob.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteUploadedTemporaryFileResponse")
  public JAXBElement<DeleteUploadedTemporaryFileResponse> createDeleteUploadedTemporaryFileResponse(DeleteUploadedTemporaryFileResponse value)
  {
    return new JAXBElement<DeleteUploadedTemporaryFileResponse>(_DeleteUploadedTemporaryFileResponse_QNAME, DeleteUploadedTemporaryFileResponse.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "splitBatch")
  public JAXBElement<SplitBatch> createSplitBatch(SplitBatch value)
  {
    return new JAXBElement<SplitBatch>(_SplitBatch_QNAME, SplitBatch.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginClientComponent")
  public JAXBElement<LoginClientComponent> createLoginClientComponent(LoginClientComponent value)
  {
    return new JAXBElement<LoginClientComponent>(_LoginClientComponent_QNAME, LoginClientComponent.class, null, value);
  }

  /**
   * dirExistsAndIsWritable and dirExistsAndIsWritableResponse differ only by suffix. Each keeps
   * its own constant, and the two must not be swapped when a call is edited.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "dirExistsAndIsWritable")
  public JAXBElement<DirExistsAndIsWritable> createDirExistsAndIsWritable(DirExistsAndIsWritable value)
  {
    return new JAXBElement<DirExistsAndIsWritable>(_DirExistsAndIsWritable_QNAME, DirExistsAndIsWritable.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositories")
  public JAXBElement<GetCmisRepositories> createGetCmisRepositories(GetCmisRepositories value)
  {
    return new JAXBElement<GetCmisRepositories>(_GetCmisRepositories_QNAME, GetCmisRepositories.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteJobResponse")
  public JAXBElement<DeleteJobResponse> createDeleteJobResponse(DeleteJobResponse value)
  {
    return new JAXBElement<DeleteJobResponse>(_DeleteJobResponse_QNAME, DeleteJobResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTreeResponse")
  public JAXBElement<GetCmisFolderTreeResponse> createGetCmisFolderTreeResponse(GetCmisFolderTreeResponse value)
  {
    return new JAXBElement<GetCmisFolderTreeResponse>(_GetCmisFolderTreeResponse_QNAME, GetCmisFolderTreeResponse.class, null, value);
  }
  
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getServerConfigurationResponse")
  public JAXBElement<GetServerConfigurationResponse> createGetServerConfigurationResponse(GetServerConfigurationResponse value)
  {
    return new JAXBElement<GetServerConfigurationResponse>(_GetServerConfigurationResponse_QNAME, GetServerConfigurationResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importCyvarenBatchesResponse")
  public JAXBElement<ImportCyvarenBatchesResponse> createImportCyvarenBatchesResponse(ImportCyvarenBatchesResponse value)
  {
    return new JAXBElement<ImportCyvarenBatchesResponse>(_ImportCyvarenBatchesResponse_QNAME, ImportCyvarenBatchesResponse.class, null, value);
  }

	/**
	 * Declaration order has no effect, since the context finds elements by annotation rather than
	 * by position. A new element can go anywhere in the class, as long as its constant, annotation
	 * and declared type agree.
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "cancelBatch")
  public JAXBElement<CancelBatch> createCancelBatch(CancelBatch value)
  {
    return new JAXBElement<CancelBatch>(_CancelBatch_QNAME, CancelBatch.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getEntityVersions")
  public JAXBElement<GetEntityVersions> createGetEntityVersions(GetEntityVersions value)
  {
    return new JAXBElement<GetEntityVersions>(_GetEntityVersions_QNAME, GetEntityVersions.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntity")
  public JAXBElement<SaveEntity> createSaveEntity(SaveEntity value)
  {
    return new JAXBElement<SaveEntity>(_SaveEntity_QNAME, SaveEntity.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithCredentials")
  public JAXBElement<LoginWithCredentials> createLoginWithCredentials(LoginWithCredentials value)
  {
    return new JAXBElement<LoginWithCredentials>(_LoginWithCredentials_QNAME, LoginWithCredentials.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "serverValidateResponse")
  public JAXBElement<ServerValidateResponse> createServerValidateResponse(ServerValidateResponse value)
  {
    return new JAXBElement<ServerValidateResponse>(_ServerValidateResponse_QNAME, ServerValidateResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "dirExistsAndIsWritableResponse")
  public JAXBElement<DirExistsAndIsWritableResponse> createDirExistsAndIsWritableResponse(DirExistsAndIsWritableResponse value)
  {
    return new JAXBElement<DirExistsAndIsWritableResponse>(_DirExistsAndIsWritableResponse_QNAME, DirExistsAndIsWritableResponse.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "EndUserMessageException")
  public JAXBElement<EndUserMessageException> createEndUserMessageException(EndUserMessageException value)
  {
    return new JAXBElement<EndUserMessageException>(_EndUserMessageException_QNAME, EndUserMessageException.class, null, value);
  }

  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAllowedStepsForProcessesResponse")
  public JAXBElement<GetAllowedStepsForProcessesResponse> createGetAllowedStepsForProcessesResponse(GetAllowedStepsForProcessesResponse value)
  {
    return new JAXBElement<GetAllowedStepsForProcessesResponse>(_GetAllowedStepsForProcessesResponse_QNAME, GetAllowedStepsForProcessesResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "publishJob")
  public JAXBElement<PublishJob> createPublishJob(PublishJob value)
  {
    return new JAXBElement<PublishJob>(_PublishJob_QNAME, PublishJob.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getQueryColumnLabelsResponse")
  public JAXBElement<GetQueryColumnLabelsResponse> createGetQueryColumnLabelsResponse(GetQueryColumnLabelsResponse value)
  {
    return new JAXBElement<GetQueryColumnLabelsResponse>(_GetQueryColumnLabelsResponse_QNAME, GetQueryColumnLabelsResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "abortBatchResponse")
  public JAXBElement<AbortBatchResponse> createAbortBatchResponse(AbortBatchResponse value)
  {
    return new JAXBElement<AbortBatchResponse>(_AbortBatchResponse_QNAME, AbortBatchResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getScanProfiles")
  public JAXBElement<GetScanProfiles> createGetScanProfiles(GetScanProfiles value)
  {
    return new JAXBElement<GetScanProfiles>(_GetScanProfiles_QNAME, GetScanProfiles.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveFieldTypeResponse")
  public JAXBElement<SaveFieldTypeResponse> createSaveFieldTypeResponse(SaveFieldTypeResponse value)
  {
    return new JAXBElement<SaveFieldTypeResponse>(_SaveFieldTypeResponse_QNAME, SaveFieldTypeResponse.class, null, value);
  }

	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "cancelBatchResponse")
  public JAXBElement<CancelBatchResponse> createCancelBatchResponse(CancelBatchResponse value)
  {
    return new JAXBElement<CancelBatchResponse>(_CancelBatchResponse_QNAME, CancelBatchResponse.class, null, value);
  }
  
}
