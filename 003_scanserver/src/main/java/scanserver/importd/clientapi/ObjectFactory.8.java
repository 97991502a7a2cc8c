package scanserver.importd.clientapi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * scanserver.importd.clientapi package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static javax.xml.namespace.QName _GetAnnouncementsForDisplayResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getAnnouncementsForDisplayResponse");

	/**
	 * The namespace is compared as an exact string and is never fetched, so changing any
	 * character, including the scheme or a trailing slash, yields a different element. QName is
	 * immutable, so one static instance serves every element created through this factory.
	 */
	private final static javax.xml.namespace.QName _RemoveNamesFromBanned_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"removeNamesFromBanned");

	private final static javax.xml.namespace.QName _UploadSamplePageResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"uploadSamplePageResponse");

	private final static javax.xml.namespace.QName _RemoveAllNamesFromBannedResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"removeAllNamesFromBannedResponse");

	private final static javax.xml.namespace.QName _GetCyvarenBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getCyvarenBatchesResponse");

	private final static javax.xml.namespace.QName _GetFullyQualifiedTableName_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getFullyQualifiedTableName");

	private final static javax.xml.namespace.QName _GetBannedNamedLicensingNamesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getBannedNamedLicensingNamesResponse");

	private final static javax.xml.namespace.QName _GetNextBatchToIndex_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getNextBatchToIndex");

	private final static javax.xml.namespace.QName _UnsetPrivateStatusOfBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"unsetPrivateStatusOfBatchesResponse");

	private final static javax.xml.namespace.QName _GetJobInfosForReleaseInstancesMapping_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getJobInfosForReleaseInstancesMapping");

	private final static javax.xml.namespace.QName _LockBatchResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "lockBatchResponse");

	private final static javax.xml.namespace.QName _DeleteUploadedTemporaryFile_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"deleteUploadedTemporaryFile");

	private final static javax.xml.namespace.QName _LocateZoneInImageResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"locateZoneInImageResponse");

	private final static javax.xml.namespace.QName _GetAllUserSessionInfos_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getAllUserSessionInfos");

	private final static javax.xml.namespace.QName _LoadAllSetupDataResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"loadAllSetupDataResponse");

	private final static javax.xml.namespace.QName _UnlockBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"unlockBatchesResponse");

	private final static javax.xml.namespace.QName _ResumeOfflineSessionResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"resumeOfflineSessionResponse");

	private final static javax.xml.namespace.QName _SplitBatchResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"splitBatchResponse");

	private final static javax.xml.namespace.QName _GetTableDefFromQualifiedTableName_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getTableDefFromQualifiedTableName");

	private final static javax.xml.namespace.QName _PerformOCR_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "performOCR");

	private final static javax.xml.namespace.QName _SaveNodeUploadInfos_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"saveNodeUploadInfos");

	private final static javax.xml.namespace.QName _GetAuthDataResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "getAuthDataResponse");

	private final static javax.xml.namespace.QName _ResumeDataTransactionResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"resumeDataTransactionResponse");

	private final static javax.xml.namespace.QName _GetTablesForSchemaResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"getTablesForSchemaResponse");

	private final static javax.xml.namespace.QName _ResumeDataTransaction_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"resumeDataTransaction");

	/**
	 * The local name is createDummyException, so its factory method reads
	 * createCreateDummyException. Every method is "create" followed by the class name, whatever
	 * the element name already begins with.
	 */
	private final static javax.xml.namespace.QName _CreateDummyException_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"createDummyException");

	private final static javax.xml.namespace.QName _DeleteBatchesResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"deleteBatchesResponse");

	private final static javax.xml.namespace.QName _StartUsingFeatureResponse_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi",
			"startUsingFeatureResponse");

	private final static javax.xml.namespace.QName _LoadAllSetupData_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "loadAllSetupData");

	private final static javax.xml.namespace.QName _ReLockBatch_QNAME = new javax.xml.namespace.QName(
			"http://miriria.com/scanserver/clientapi", "reLockBatch");

	/**
	 * Create a JAXB element wrapping a {@link GetAnnouncementsForDisplayResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getAnnouncementsForDisplayResponse")
	public JAXBElement<GetAnnouncementsForDisplayResponse> createGetAnnouncementsForDisplayResponse(
			GetAnnouncementsForDisplayResponse value) {
		// The null scope argument makes this a global element, which matches an @XmlElementDecl
		// that sets no scope. A null value is accepted, and the resulting element then reports
		// isNil() as true.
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
		// The declared type passed here must be the same class as the type parameter, because JAXB
		// marshals the value's content against it. A value of a subclass is still accepted, and it
		// is written with an xsi:type attribute naming the subclass.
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
		// The element holds the given object itself rather than a copy. Changes made to value
		// after this call show up when the element is marshalled.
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
		return new JAXBElement<GetJobInfosForReleaseInstancesMapping>(
				_GetJobInfosForReleaseInstancesMapping_QNAME,
				GetJobInfosForReleaseInstancesMapping.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LockBatchResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "lockBatchResponse")
	public JAXBElement<LockBatchResponse> createLockBatchResponse(
			LockBatchResponse value) {
		// This is the reply side of a batch lock call. Its QName constant and its annotation must
		// name lockBatchResponse identically, so a response read from the wire maps back to
		// LockBatchResponse.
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
		// Request and response wrappers, such as loadAllSetupData and loadAllSetupDataResponse,
		// are separate global elements with their own classes. Each side of a call needs its own
		// method here. A top-level element with no annotated method in this class cannot be
		// unmarshalled as a root by a context built from this package.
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
		// Local names are case sensitive, so performOCR must keep the capital OCR exactly as in
		// the annotation. The name performOcr would be a different element and would not be
		// matched.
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
		return new JAXBElement<LoadAllSetupData>(_LoadAllSetupData_QNAME,
				LoadAllSetupData.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link ReLockBatch }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "reLockBatch")
	public JAXBElement<ReLockBatch> createReLockBatch(ReLockBatch value) {
		// ReLockBatch maps to reLockBatch because only the first letter is lowered in the element
		// name. The capital L belongs to the XML name and must stay.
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
		// The XML element name keeps the underscore in importJobs_NamesFromUuidsResponse while the
		// Java class and this method drop it. The wire name comes only from the @XmlElementDecl
		// name and the QName constant. Those two strings must stay identical to each other; they
		// are not derived from the class name.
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
		// The order of constants and methods carries no meaning. JAXB finds factory methods
		// through @XmlElementDecl by reflection, so methods can be reordered or renamed without
		// changing the XML, as long as each annotation and its QName still agree. Callers that use
		// a method by name are still affected by a rename.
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
		return new JAXBElement<GetServerDate>(_GetServerDate_QNAME,
				GetServerDate.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a {@link LoadJob }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "loadJob")
	public JAXBElement<LoadJob> createLoadJob(LoadJob value) {
		// The factory keeps no state, and every method returns a new JAXBElement. One
		// ObjectFactory instance can therefore be reused for any number of elements, and setting
		// the value of one returned element does not touch another.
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
		return new JAXBElement<GetAllocatedNamedLicenses>(
				_GetAllocatedNamedLicenses_QNAME,
				GetAllocatedNamedLicenses.class, null, value);
	}

	/**
	 * Create a JAXB element wrapping a
	 * {@link GetJobInfosForReleaseInstancesMappingResponse }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "getJobInfosForReleaseInstancesMappingResponse")
	public JAXBElement<GetJobInfosForReleaseInstancesMappingResponse> createGetJobInfosForReleaseInstancesMappingResponse(
			GetJobInfosForReleaseInstancesMappingResponse value) {
		return new JAXBElement<GetJobInfosForReleaseInstancesMappingResponse>(
				_GetJobInfosForReleaseInstancesMappingResponse_QNAME,
				GetJobInfosForReleaseInstancesMappingResponse.class, null,
				value);
	}

	/**
	 * Create a JAXB element wrapping a {@link UpdateBatchDetailedInfo }
	 * 
	 */
	@XmlElementDecl(namespace = "http://miriria.com/scanserver/clientapi", name = "updateBatchDetailedInfo")
	public JAXBElement<UpdateBatchDetailedInfo> createUpdateBatchDetailedInfo(
			UpdateBatchDetailedInfo value) {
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
		return new JAXBElement<RequestEntityEdit>(_RequestEntityEdit_QNAME,
				RequestEntityEdit.class, null, value);
	}

}
