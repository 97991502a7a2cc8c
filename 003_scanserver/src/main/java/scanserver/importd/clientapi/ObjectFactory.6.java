package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

  private final static QName _BatchLockException_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "BatchLockException");
  /**
   * Local parts are case-sensitive. Operation elements start lower case, while the two exception
   * elements keep an upper-case first letter. Both forms must stay exactly as the peer sends them.
   */
  private final static QName _GetPublishedJobInstancesResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getPublishedJobInstancesResponse");
  private final static QName _GetPublishedJobInstances_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getPublishedJobInstances");
  private final static QName _GetProceduresResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getProceduresResponse");
  private final static QName _GetBatch_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getBatch");
  /**
   * The element name keeps the underscore in importJobs_NamesFromUuids, while the Java type and
   * method drop it. Only this string and the annotation name decide what is read and written, not
   * the class name.
   */
  private final static QName _ImportJobsNamesFromUuids_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "importJobs_NamesFromUuids");
  private final static QName _GetLicense_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getLicense");
  private final static QName _DeleteScanProfile_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "deleteScanProfile");
  private final static QName _StartOfflineSessionResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "startOfflineSessionResponse");
  private final static QName _GetScanProfilesResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getScanProfilesResponse");
  private final static QName _GetTrxImageHashes_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getTrxImageHashes");
  private final static QName _LoadJobs_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "loadJobs");
  private final static QName _GetClassificationProjectResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getClassificationProjectResponse");
  private final static QName _AnnouncementResponseResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "announcementResponseResponse");
  private final static QName _GetInstallationUniqueId_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getInstallationUniqueId");
  private final static QName _GetSamplePageResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getSamplePageResponse");
  private final static QName _SaveEntitiesResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "saveEntitiesResponse");
  private final static QName _UpdateBatches_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "updateBatches");
  private final static QName _GetAnnouncementsForEdit_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getAnnouncementsForEdit");
  /**
   * UserSessionException is declared as an element like any request or response. Its name follows
   * the upper-case form of BatchLockException, not the lower-case operation form.
   */
  private final static QName _UserSessionException_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "UserSessionException");
  private final static QName _GetJobs_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getJobs");
  private final static QName _GetProcessesForBatchManager_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getProcessesForBatchManager");
  private final static QName _SaveServerConfigurationResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "saveServerConfigurationResponse");
  private final static QName _DisconnectSessions_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "disconnectSessions");
  private final static QName _GetLoggedUser_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getLoggedUser");
  private final static QName _SaveAnnouncementResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "saveAnnouncementResponse");
  private final static QName _GetNodeImageHashesResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getNodeImageHashesResponse");
  private final static QName _GetProcessesForActivity_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getProcessesForActivity");
  private final static QName _ClientHeartBeatResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "clientHeartBeatResponse");
  private final static QName _GetSessionIdResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getSessionIdResponse");
  /**
   * The local part is used exactly as spelled, matching the DeleteUknownBatchUUIDsResponse type.
   * Changing the spelling on only one side, in the constant or in the annotation, breaks the
   * mapping for this element.
   */
  private final static QName _DeleteUknownBatchUUIDsResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "deleteUknownBatchUUIDsResponse");
  private final static QName _GetGlobalVersionResponse_QNAME =
      new QName("http://miriria.com/scanserver/clientapi", "getGlobalVersionResponse");
  
 
  /**
   * Wrapping is needed to marshal the value as a root element. The element name comes from the
   * QName, not from the class, so the bare object does not say which element to write.
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "BatchLockException")
  public JAXBElement<BatchLockException> createBatchLockException(BatchLockException value) {
    // A null scope makes this a global declaration rather than one local to a containing class. A
    // null value is accepted and gives a JAXBElement whose isNil() is true.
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
    // The marshaller compares the declared type passed here against the runtime class of value. An
    // instance of a subclass is written with an xsi:type attribute naming the subclass.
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
    // A request and its response are separate elements with separate types. They must keep
    // distinct local parts so the context can tell them apart when reading.
    return new JAXBElement<GetPublishedJobInstances>(_GetPublishedJobInstances_QNAME,
        GetPublishedJobInstances.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProceduresResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProceduresResponse")
  public JAXBElement<GetProceduresResponse> createGetProceduresResponse(GetProceduresResponse value) {
    return new JAXBElement<GetProceduresResponse>(_GetProceduresResponse_QNAME,
        GetProceduresResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetBatch }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getBatch")
  public JAXBElement<GetBatch> createGetBatch(GetBatch value) {
    // Each call builds a new JAXBElement around the given value, and this method does not copy the
    // value. Changes made to the object before marshalling appear in the output.
    return new JAXBElement<GetBatch>(_GetBatch_QNAME, GetBatch.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ImportJobsNamesFromUuids }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "importJobs_NamesFromUuids")
  public JAXBElement<ImportJobsNamesFromUuids> createImportJobsNamesFromUuids(
      ImportJobsNamesFromUuids value) {
    return new JAXBElement<ImportJobsNamesFromUuids>(_ImportJobsNamesFromUuids_QNAME,
        ImportJobsNamesFromUuids.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetLicense }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLicense")
  public JAXBElement<GetLicense> createGetLicense(GetLicense value) {
    // Keep the class literal equal to the parameter type. The declared type comes from it, not
    // from value, so the element still has a type when value is null.
    return new JAXBElement<GetLicense>(_GetLicense_QNAME, GetLicense.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link DeleteScanProfile }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "deleteScanProfile")
  public JAXBElement<DeleteScanProfile> createDeleteScanProfile(DeleteScanProfile value) {
    // Element names are in a single namespace shared by every method here. Moving one element to
    // another namespace means changing both this constant and the annotation's namespace
    // attribute.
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
    return new JAXBElement<GetScanProfilesResponse>(_GetScanProfilesResponse_QNAME,
        GetScanProfilesResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetTrxImageHashes }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getTrxImageHashes")
  public JAXBElement<GetTrxImageHashes> createGetTrxImageHashes(GetTrxImageHashes value) {
    // This line follows the same four-argument form as every method here: name, declared type,
    // null scope, value. Deviating in scope for one element changes whether it is matched at the
    // top level.
    return new JAXBElement<GetTrxImageHashes>(_GetTrxImageHashes_QNAME, GetTrxImageHashes.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoadJobs }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadJobs")
  public JAXBElement<LoadJobs> createLoadJobs(LoadJobs value) {
    return new JAXBElement<LoadJobs>(_LoadJobs_QNAME, LoadJobs.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetClassificationProjectResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getClassificationProjectResponse")
  public JAXBElement<GetClassificationProjectResponse> createGetClassificationProjectResponse(
      GetClassificationProjectResponse value) {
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
    return new JAXBElement<GetInstallationUniqueId>(_GetInstallationUniqueId_QNAME,
        GetInstallationUniqueId.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetSamplePageResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSamplePageResponse")
  public JAXBElement<GetSamplePageResponse> createGetSamplePageResponse(GetSamplePageResponse value) {
    return new JAXBElement<GetSamplePageResponse>(_GetSamplePageResponse_QNAME,
        GetSamplePageResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveEntitiesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntitiesResponse")
  public JAXBElement<SaveEntitiesResponse> createSaveEntitiesResponse(SaveEntitiesResponse value) {
    return new JAXBElement<SaveEntitiesResponse>(_SaveEntitiesResponse_QNAME, SaveEntitiesResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UpdateBatches }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatches")
  public JAXBElement<UpdateBatches> createUpdateBatches(UpdateBatches value) {
    // Methods are looked up by annotation, not called by name from the context. Renaming a method
    // does not change the element it handles, but changing the annotation name does.
    return new JAXBElement<UpdateBatches>(_UpdateBatches_QNAME, UpdateBatches.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetAnnouncementsForEdit }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAnnouncementsForEdit")
  public JAXBElement<GetAnnouncementsForEdit> createGetAnnouncementsForEdit(
      GetAnnouncementsForEdit value) {
    return new JAXBElement<GetAnnouncementsForEdit>(_GetAnnouncementsForEdit_QNAME,
        GetAnnouncementsForEdit.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UserSessionException }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "UserSessionException")
  public JAXBElement<UserSessionException> createUserSessionException(UserSessionException value) {
    return new JAXBElement<UserSessionException>(_UserSessionException_QNAME, UserSessionException.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetJobs }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobs")
  public JAXBElement<GetJobs> createGetJobs(GetJobs value) {
    // The type argument, class literal and parameter must name the same class. A mismatch compiles
    // only with casts and leaves the declared type out of step with the element's actual content.
    return new JAXBElement<GetJobs>(_GetJobs_QNAME, GetJobs.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessesForBatchManager }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessesForBatchManager")
  public JAXBElement<GetProcessesForBatchManager> createGetProcessesForBatchManager(
      GetProcessesForBatchManager value) {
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
    return new JAXBElement<SaveServerConfigurationResponse>(_SaveServerConfigurationResponse_QNAME,
        SaveServerConfigurationResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link DisconnectSessions }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "disconnectSessions")
  public JAXBElement<DisconnectSessions> createDisconnectSessions(DisconnectSessions value) {
    // Only the registry ties this element name to DisconnectSessions. Removing the method leaves
    // the class usable but stops a root element with this name from being unmarshalled into it.
    return new JAXBElement<DisconnectSessions>(_DisconnectSessions_QNAME, DisconnectSessions.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetLoggedUser }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getLoggedUser")
  public JAXBElement<GetLoggedUser> createGetLoggedUser(GetLoggedUser value) {
    return new JAXBElement<GetLoggedUser>(_GetLoggedUser_QNAME, GetLoggedUser.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveAnnouncementResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveAnnouncementResponse")
  public JAXBElement<SaveAnnouncementResponse> createSaveAnnouncementResponse(
      SaveAnnouncementResponse value) {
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
    return new JAXBElement<ClientHeartBeatResponse>(_ClientHeartBeatResponse_QNAME,
        ClientHeartBeatResponse.class, null, value);
  }

   
  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetSessionIdResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getSessionIdResponse")
  public JAXBElement<GetSessionIdResponse> createGetSessionIdResponse(GetSessionIdResponse value) {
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
    return new JAXBElement<GetGlobalVersionResponse>(_GetGlobalVersionResponse_QNAME,
        GetGlobalVersionResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RenameJob }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "renameJob")
  public JAXBElement<RenameJob> createRenameJob(RenameJob value) {
    // createRenameJob and createRenameJobResponse form one request and response pair. Both names
    // must match what the peer uses for that operation.
    return new JAXBElement<RenameJob>(_RenameJob_QNAME, RenameJob.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcedures }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcedures")
  public JAXBElement<GetProcedures> createGetProcedures(GetProcedures value) {
    return new JAXBElement<GetProcedures>(_GetProcedures_QNAME, GetProcedures.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LocateZoneInImage }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "locateZoneInImage")
  public JAXBElement<LocateZoneInImage> createLocateZoneInImage(LocateZoneInImage value) {
    // As with every method here, the QName constant and the annotation must carry the same local
    // part, "locateZoneInImage". The constant is what marshalling writes.
    return new JAXBElement<LocateZoneInImage>(_LocateZoneInImage_QNAME, LocateZoneInImage.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetProcessInfo }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getProcessInfo")
  public JAXBElement<GetProcessInfo> createGetProcessInfo(GetProcessInfo value) {
    return new JAXBElement<GetProcessInfo>(_GetProcessInfo_QNAME, GetProcessInfo.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UnpublishJob }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "unpublishJob")
  public JAXBElement<UnpublishJob> createUnpublishJob(UnpublishJob value) {
    return new JAXBElement<UnpublishJob>(_UnpublishJob_QNAME, UnpublishJob.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SaveEntityResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "saveEntityResponse")
  public JAXBElement<SaveEntityResponse> createSaveEntityResponse(SaveEntityResponse value) {
    // saveEntityResponse and saveEntitiesResponse are distinct elements differing by one word.
    // Each must stay bound to its own type, or one response is read as the other.
    return new JAXBElement<SaveEntityResponse>(_SaveEntityResponse_QNAME, SaveEntityResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFolderTree }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTree")
  public JAXBElement<GetCmisFolderTree> createGetCmisFolderTree(GetCmisFolderTree value) {
    // The getCmisFolderTree and getCmisFolderTypes elements differ only in their last word. A
    // copied constant with the wrong local part would silently route one element to the other's
    // type.
    return new JAXBElement<GetCmisFolderTree>(_GetCmisFolderTree_QNAME, GetCmisFolderTree.class, null,
        value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisFolderTypes }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisFolderTypes")
  public JAXBElement<GetCmisFolderTypes> createGetCmisFolderTypes(GetCmisFolderTypes value) {
    return new JAXBElement<GetCmisFolderTypes>(_GetCmisFolderTypes_QNAME, GetCmisFolderTypes.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ExtractZoneData }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "extractZoneData")
  public JAXBElement<ExtractZoneData> createExtractZoneData(ExtractZoneData value) {
    return new JAXBElement<ExtractZoneData>(_ExtractZoneData_QNAME, ExtractZoneData.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetJobInfos }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfos")
  public JAXBElement<GetJobInfos> createGetJobInfos(GetJobInfos value) {
    return new JAXBElement<GetJobInfos>(_GetJobInfos_QNAME, GetJobInfos.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoginWithSubjectResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loginWithSubjectResponse")
  public JAXBElement<LoginWithSubjectResponse> createLoginWithSubjectResponse(
      LoginWithSubjectResponse value) {
    // loginWithSubjectResponse and loginClientComponentResponse are separate elements with
    // separate types. Their QNames must not be swapped, because each response is read into the
    // class named here.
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
    return new JAXBElement<LoginClientComponentResponse>(_LoginClientComponentResponse_QNAME,
        LoginClientComponentResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetCmisRepositoryInfo }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getCmisRepositoryInfo")
  public JAXBElement<GetCmisRepositoryInfo> createGetCmisRepositoryInfo(GetCmisRepositoryInfo value) {
    return new JAXBElement<GetCmisRepositoryInfo>(_GetCmisRepositoryInfo_QNAME,
        GetCmisRepositoryInfo.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ReLockBatchResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "reLockBatchResponse")
  public JAXBElement<ReLockBatchResponse> createReLockBatchResponse(ReLockBatchResponse value) {
    // The element is named reLockBatchResponse, with an upper-case L after "re". Case is
    // significant, so a change in this letter on one side only breaks the mapping.
    return new JAXBElement<ReLockBatchResponse>(_ReLockBatchResponse_QNAME, ReLockBatchResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LoadEntitiesResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadEntitiesResponse")
  public JAXBElement<LoadEntitiesResponse> createLoadEntitiesResponse(LoadEntitiesResponse value) {
    return new JAXBElement<LoadEntitiesResponse>(_LoadEntitiesResponse_QNAME, LoadEntitiesResponse.class,
        null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RenameJobResponse }{@code >}}
   * 
   */
  @XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "renameJobResponse")
  public JAXBElement<RenameJobResponse> createRenameJobResponse(RenameJobResponse value) {
    // Returns a fresh wrapper on each call. Callers that marshal the same value twice get two
    // independent JAXBElement instances sharing one value object.
    return new JAXBElement<RenameJobResponse>(_RenameJobResponse_QNAME, RenameJobResponse.class, null,
        value);
  }

}
