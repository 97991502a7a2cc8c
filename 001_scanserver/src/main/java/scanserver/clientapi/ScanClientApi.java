/*
 * Publishes the scan server's client operations as a SOAP endpoint with MTOM binary transfer. Most
 * operations write a debug line holding a label and the caller's remote address, then pass their
 * arguments unchanged to one of three manager objects. Those managers are looked up through JNDI
 * in initConfiguration, which the post-construct callback calls unless a JNDI flag says to skip
 * it. The first instance built is kept in a static field guarded by the class monitor, so
 * getInstance can wait for it. The request, response and session accessors read the per-call
 * message context from wsContext, and every log text and lookup key is an index into a string
 * table that the static initializer builds.
 */
package scanserver.clientapi;

import com.miriria.rpc.server.RpcException;
import com.sun.xml.ws.developer.StreamingAttachment;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.MTOM;

import org.apache.log4j.Logger;

import scanclient.model.ExtractionData;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.OCRProfile;
import scanclient.util.ObjUtils;

import daltetec.licensing.License;
import daltetec.licensing.volumelic.BucketInfo;
import daltetec.licensing.volumelic.VolumeLicense;
import daltetec.model.release.IServerValidator;

import scanserver.AdminServiceImpl;
import scanserver.BatchLockException;
import scanserver.ClientSessionService;
import scanserver.DummyException;
import scanserver.OfflineSessionException;
import scanserver.RpcManager;
import scanserver.UserLoginException;
import scanserver.UserSessionException;
import scanserver.licensing.Licensing;
import scanserver.licensing.TokenService;
import scanserver.licensing.volumelic.Bucket;
import scanserver.model.EndUserMessageException;
import scanserver.model.ScanServerException;

/**
 * MTOM(threshold = 10000) sends binary DataHandler content above 10000 bytes as an MTOM attachment
 * rather than inline base64. StreamingAttachment asks the JAX-WS runtime to parse incoming
 * attachments eagerly and to keep those up to 500000 bytes in memory, storing larger ones in
 * files. Methods marked WebMethod(exclude = true) stay public for Java callers but are not part of
 * the service contract.
 */
@javax.jws.WebService(targetNamespace = "http://miriria.com/scanserver/clientapi")
@MTOM(threshold = 10000)
@StreamingAttachment(parseEagerly = true, memoryThreshold = 500000)
public class ScanClientApi implements WebService {
  /**
   * Final, but assigned only near the end of the static initializer, after the string table is
   * complete, so no log call can happen before the table exists.
   */
  private static final Logger logger;

  /**
   * Holds the first ScanClientApi constructed. It is read and written only while holding the
   * ScanClientApi.class monitor, and the static initializer sets it to null explicitly.
   */
  private static ScanClientApi instance;

  /**
   * The container may construct more than one instance. Only the first becomes the shared
   * instance, and later ones never replace it. notifyAll runs under the same monitor, so every
   * thread blocked in getInstance(true) wakes and re-checks the field.
   */
  public ScanClientApi() {
    synchronized (ScanClientApi.class) {
      if (instance == null) {
        instance = this;
        ScanClientApi.class.notifyAll();
      }
    }
  }

  /**
   * With waitIfNotCreated false this returns the current value at once, which may be null. With
   * true it waits on the class monitor until a constructor publishes an instance. The while loop
   * re-checks after every wake-up, including spurious ones. An InterruptedException is caught and
   * the loop keeps waiting, so interruption does not end the wait.
   */
  public static ScanClientApi getInstance(boolean waitIfNotCreated) {
    synchronized (ScanClientApi.class) {
      // wait() releases the monitor, which is what lets the constructor enter its synchronized
      // block and publish the instance.
      while (instance == null && waitIfNotCreated) {
        try {
          ScanClientApi.class.wait();
        } catch (InterruptedException e) {
          // nichts
        }
      }

      return instance;
    }
  }

  /**
   * Batch, job, entity, database, licence-entry and image operations all go through this manager.
   * It stays null until initConfiguration succeeds.
   */
  private AdminServiceImpl batchManager;
  /**
   * Login, session, offline-session, configuration, announcement and feature operations go through
   * this manager. It is assigned together with the other two.
   */
  private ClientSessionService userManager;
  /**
   * Only executeSyncRpc and deleteUploadedTemporaryFile use this manager.
   */
  private RpcManager rpcManager;

  /**
   * Runs once after injection. InitialContext.doLookup throws NamingException when the name is not
   * bound, and that exception ends up as a RuntimeException that fails the endpoint's creation.
   * When the looked-up Boolean is true, the method only logs and leaves the three manager fields
   * null until initConfiguration is called some other way. A false or null value runs
   * initConfiguration here.
   */
  @WebMethod(exclude = true)
  @PostConstruct
  public void initPostConstruct() {
    try {
      Boolean forcedInjection = InitialContext.doLookup(strings[17]);
      // A null check comes before unboxing, because a bound null value would otherwise throw
      // NullPointerException during the auto-unboxing.
      if( forcedInjection!=null && forcedInjection ) {
        logger.debug(strings[93]);
      }
      else {
        initConfiguration();
      }

    } catch (NamingException e) {
      logger.error( String.format (
          strings[85], strings[155]), e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Looks up a naming Context, then fetches each manager from it and calls initWebService(this) on
   * it right away. The three fields are assigned only after all lookups and init calls have
   * returned. If any step throws, none of the fields change, although managers already initialised
   * keep their reference to this endpoint. Any failure is logged and rethrown unchecked.
   */
  @WebMethod(exclude = true)
  public void initConfiguration() {
    logger.debug(strings[142]);

    try {
      Context initialContext = InitialContext.doLookup(strings[48]);

      AdminServiceImpl beforeBatchManager = (AdminServiceImpl) initialContext.lookup(strings[106]);
      beforeBatchManager.initWebService(this);

      ClientSessionService beforeUserManager = (ClientSessionService) initialContext.lookup(strings[47]);
      beforeUserManager.initWebService(this);

      RpcManager beforeRpcManager = (RpcManager) initialContext.lookup(strings[8]);
      beforeRpcManager.initWebService(this);

      // Assigning all three fields together means shutdown and the delegating methods never see a
      // mix of old and new managers from one successful run.
      batchManager = beforeBatchManager;
      userManager = beforeUserManager;
      rpcManager = beforeRpcManager;

      logger.info(strings[49]);
    } catch (Exception e) {
      logger.error(strings[73], e);

      // A RuntimeException is rethrown as is, so its type is kept. Checked exceptions such as
      // NamingException or ClassCastException-free lookup failures are wrapped.
      throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
    }

  }

  /**
   * Shuts down the managers in a fixed order: batch, then user, then RPC. Each is skipped while
   * still null, for example when initialisation was skipped or failed. If one shutdown throws, the
   * managers after it are not shut down.
   */
  @WebMethod(exclude = true)
  public void shutdown() {
    if (batchManager != null) {
      batchManager.shutdown();
    }
    if (userManager != null) {
      userManager.shutdown();
    }
    if (rpcManager != null) {
      rpcManager.shutdown();
    }

  }

  /**
   * Injected by the container. Its message context is resolved per call, so the request, response
   * and session accessors only give meaningful results while a web service invocation is in
   * progress on the current thread.
   */
  @Resource
  private WebServiceContext wsContext;

  @Override
  @WebMethod(exclude = true)
  public HttpServletRequest getRequest() {
    return (HttpServletRequest) wsContext.getMessageContext().get(strings[41]);
  }

  @Override
  @WebMethod(exclude = true)
  public HttpServletResponse getResponse() {
    return (HttpServletResponse)
        wsContext.getMessageContext().get(strings[122]);
  }

  @Override
  @WebMethod(exclude = true)
  public HttpSession getSession() {
    HttpServletRequest request = (HttpServletRequest)
        wsContext.getMessageContext().get(strings[41]);
    return request.getSession(false);
  }

  @Override
  @WebMethod(exclude = true)
  public HttpSession createSession() {
    if (getSession() != null) {
      throw new RuntimeException(strings[88]);
    }

    HttpServletRequest request = (HttpServletRequest)
        wsContext.getMessageContext().get(strings[41]);
    return request.getSession(true);
  }

  @Override
  @WebMethod(exclude = true)
  public String getInternalSessionId() {
    HttpSession session = getSession();
    if (session == null) {
      return null;
    }
    return (String) session.getAttribute(strings[147]);
  }

  @Override
  @WebMethod(exclude = true)
  public void deleteSessionCookie() {
    Cookie[] cookies = getRequest().getCookies();
    if (cookies == null || cookies.length <= 0) {
      return;
    }

    ServletContext context = (ServletContext)
        wsContext.getMessageContext().get(strings[19]);
    String sessioncookiename = context.getSessionCookieConfig().getName();
    if (sessioncookiename == null || sessioncookiename.isEmpty()) {
      sessioncookiename = strings[84];
    }

    for (Cookie c : cookies) {
      if (c.getName().equalsIgnoreCase(sessioncookiename)) {
        logger.debug(String.format(strings[64], c.getName(), c.getValue()));
        // A max age of 0 tells the client to delete the cookie. Clearing the value as well means
        // the old session id is no longer carried even before deletion.
        c.setValue("");
        c.setMaxAge(0);
        // A client replaces a cookie only when both name and path match, so the path is set to the
        // application's context path before the cookie is added to the response.
        c.setPath(context.getContextPath());
        getResponse().addCookie(c);
        break;
      }
    }
  }

  /**
   * Runs a validator class chosen by name. Class.forName with initialize false loads the class
   * through this class's loader without running its static initializers. Only types assignable to
   * IServerValidator are accepted, and they are created through their public no-argument
   * constructor. The XML argument is turned into an object, validated, and the result is
   * serialised back to XML. Every exception, including the type check's own RuntimeException, is
   * wrapped once more in a RuntimeException.
   */
  public String serverValidate(String className, String xml) {
    try {
      Class<?> validatorClass = Class.forName(className, false, ScanClientApi.class.getClassLoader());
      if (!IServerValidator.class.isAssignableFrom(validatorClass)) {
        throw new RuntimeException(strings[67] + className + strings[129]);
      }
      IServerValidator iserverval = (IServerValidator) validatorClass.newInstance();
      Object o = ObjUtils.objFromXml(xml);

      return ObjUtils.objToXml ( iserverval.validate(o) );
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the server's current time in milliseconds since the epoch, for example so a client can
   * compare it with its own clock.
   */
  public long getServerDate() {
    return (new Date()).getTime();
  }

  /**
   * Always throws DummyException and never returns normally.
   */
  public void createDummyException() throws DummyException {
    throw new DummyException();
  }

  /**
   * This is the pattern most operations below share. The isDebugEnabled guard means getRequest and
   * String.format run only when debug output is on, and strings[40] is formatted with a per-method
   * label and the remote address. The manager's return value, or its ScanServerException, goes
   * back to the caller unchanged. The list is passed to unlockBatches as received.
   */
  public Long[] unlockBatches(List<String> uuidsToUnlock) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[126], getRequest().getRemoteAddr()));
    }
    return batchManager.unlockBatches(uuidsToUnlock);
  }

  /**
   * Passes all five arguments to batchManager.updateBatches in the same order and returns its
   * array.
   */
  public Long[] updateBatches(List<String> uuidsToUnlock, String text, String patch, int num,
                              String noteColumn) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[2], getRequest().getRemoteAddr()));
    }
    return batchManager.updateBatches(uuidsToUnlock, text, patch, num, noteColumn);
  }

  /**
   * Passes the ids array unchanged to batchManager.batchUpdateByIds.
   */
  public Long[] unsetPrivateStatusOfBatches(long[] ids) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[43], getRequest().getRemoteAddr()));
    }
    return batchManager.batchUpdateByIds(ids);
  }

  /**
   * Passes the UUID list to batchManager.unlockBatchesAndNotify and returns its Long array.
   */
  public Long[] deleteBatches(List<String> uuidsToUnlock) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[152], getRequest().getRemoteAddr()));
    }
    return batchManager.unlockBatchesAndNotify(uuidsToUnlock);
  }

  /**
   * Returns nothing to the client. Any outcome is visible only through an exception thrown by
   * batchManager.releaseProcesses.
   */
  public void deleteUknownBatchUUIDs(List<String> uuidsToUnlock) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[3], getRequest().getRemoteAddr()));
    }
    batchManager.releaseProcesses(uuidsToUnlock);
  }

  /**
   * Returns whatever Long batchManager.prepareKey gives for the UUID; this layer does not check
   * for null.
   */
  public Long deleteBatch(String uuid) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[25], getRequest().getRemoteAddr()));
    }
    return batchManager.prepareKey(uuid);
  }

  /**
   * Passes the six arguments in declaration order to batchManager.saveBatchProcess and returns its
   * String.
   */
  public String uploadBatch(String batchUuid, long workflowRowId, long pageCount,
                            boolean sampleMode, String batchName, boolean lockInstead)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[81], getRequest().getRemoteAddr()));
    }
    return batchManager.saveBatchProcess(batchUuid, workflowRowId, pageCount, sampleMode, batchName, lockInstead);
  }

  /**
   * Returns nothing. The result shows only as an exception from batchManager.verifyPageCount,
   * which receives nodeId and version.
   */
  public void checkNodeSavedVersion(long nodeId, int version) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[60], getRequest().getRemoteAddr()));
    }
    batchManager.verifyPageCount(nodeId, version);
  }

  /**
   * Declared to throw Exception, so any checked exception from batchManager.splitProcess reaches
   * the SOAP layer unwrapped. All twelve arguments are passed in order.
   */
  public String splitBatch(long length, String fileSelection, long[] eventIds,
                           String offset, String splitCriteria, String filePrefix,
                           String someSettings, boolean wantGroupOne, boolean wantGroupTwo,
                           boolean wantNumberBatches, boolean refreshSavedBatch, String refreshMessage)
      throws Exception {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[9], getRequest().getRemoteAddr()));
    }
    return batchManager.splitProcess(length, fileSelection, eventIds, offset, splitCriteria,
        filePrefix, someSettings, wantGroupOne, wantGroupTwo, wantNumberBatches, refreshSavedBatch, refreshMessage);
  }

  /**
   * Returns the list of String arrays from batchManager.listPages for the node id, as received.
   */
  public List<String[]> getNodeImageHashes(long nodeId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[148], getRequest().getRemoteAddr()));
    }
    return batchManager.listPages(nodeId);
  }

  /**
   * Same shape as getNodeImageHashes, but keyed by transaction id and backed by
   * batchManager.listTrxFiles.
   */
  public List<String[]> getTrxImageHashes(long trxId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[72], getRequest().getRemoteAddr()));
    }
    return batchManager.listTrxFiles(trxId);
  }

  /**
   * Returns the String from batchManager.getBatchDetails for the given batch id.
   */
  public String getBatchDetailedInfo(long batchId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[11], getRequest().getRemoteAddr()));
    }
    return batchManager.getBatchDetails(batchId);
  }

  /**
   * Passes the UUID and four strings to batchManager.updateBatch and returns its boolean.
   */
  public boolean updateBatchDetailedInfo(String batchUuid, String detail,
                                         String xmlData, String doubleData, String customData) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[159], getRequest().getRemoteAddr()));
    }
    return batchManager.updateBatch(batchUuid, detail, xmlData, doubleData, customData);
  }

  /**
   * Declared as octet-stream binary, so under the MTOM setting a large export travels as an
   * attachment rather than inline base64.
   */
  @XmlMimeType("application/octet-stream")
  public DataHandler getProcessesForActivity(String activityPrefix,
                                             String filter) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[42], getRequest().getRemoteAddr()));
    }
    return batchManager.exportBatches(activityPrefix, filter);
  }

  /**
   * Returns the String from batchManager.getBatchXml for the workflow row id.
   */
  public String getProcessInfo(long workflowRowId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[92], getRequest().getRemoteAddr()));
    }
    return batchManager.getBatchXml(workflowRowId);
  }

  @XmlMimeType("application/octet-stream")
  public DataHandler getProcessesForBatchManager() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[91], getRequest().getRemoteAddr()));
    }
    return batchManager.exportAllBatches();
  }

  /**
   * Returns batchManager.findFirstBatch for the identifier. Any null result goes to the client
   * unchanged.
   */
  public String getNextBatchToIndex(String identifier) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[149], getRequest().getRemoteAddr()));
    }
    return batchManager.findFirstBatch(identifier);
  }

  /**
   * Passes the workflow id, event name, sign value and payload to batchManager.startProcess.
   */
  public String startDataTransaction(long workflowId, String eventName, int dataSign,
                                     String payload) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[120], getRequest().getRemoteAddr()));
    }
    return batchManager.startProcess(workflowId, eventName, dataSign, payload);
  }

  /**
   * Returns batchManager.getProcess for the transaction id.
   */
  public String resumeDataTransaction(long trxId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[139], getRequest().getRemoteAddr()));
    }
    return batchManager.getProcess(trxId);
  }

  /**
   * Returns the String from batchManager.startBatchProcess for the workflow id.
   */
  public String lockBatch(long workflowId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[12], getRequest().getRemoteAddr()));
    }
    return batchManager.startBatchProcess(workflowId);
  }

  /**
   * Also declares BatchLockException, so a lock conflict from batchManager.resumeProcess reaches
   * the client as its own fault type.
   */
  public String reLockBatch(String batchUuid, int workflowId)
      throws ScanServerException, BatchLockException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[65], getRequest().getRemoteAddr()));
    }
    return batchManager.resumeProcess(batchUuid, workflowId);
  }

  /**
   * Passes both strings to batchManager.hitProcessError and returns nothing.
   */
  public void abortBatch(String filename, String nodeUuid) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[50], getRequest().getRemoteAddr()));
    }
    batchManager.hitProcessError(filename, nodeUuid);
  }

  /**
   * Returns the String from batchManager.cancelProcess for the backup UUID.
   */
  public String abortBatchUpload(String backupBatchUuid) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[54], getRequest().getRemoteAddr()));
    }
    return batchManager.cancelProcess(backupBatchUuid);
  }

  /**
   * Returns batchManager.getBatchJob for the workflow id.
   */
  public String getBatch(long workflowId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[18], getRequest().getRemoteAddr()));
    }
    return batchManager.getBatchJob(workflowId);
  }

  @XmlMimeType("application/octet-stream")
  public DataHandler getSamplePage(String idString) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[144], getRequest().getRemoteAddr()));
    }
    return batchManager.exportLob(idString);
  }

  /**
   * Passes the hash list to batchManager.lookupValues and returns its list as is.
   */
  public List<String> getSamplePagesHash(List<String> probeauftrag_hashes) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[78], getRequest().getRemoteAddr()));
    }
    return batchManager.lookupValues(probeauftrag_hashes);
  }

  /**
   * Returns batchManager.checkExists for the hashes.
   */
  public List<Boolean> getSamplePagesExistence(List<String> hashes) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[15], getRequest().getRemoteAddr()));
    }
    return batchManager.checkExists(hashes);
  }

  /**
   * The upload parameter is marked as octet-stream so it can arrive as an MTOM attachment. The
   * runtime's StreamingAttachment settings decide whether it is held in memory or in a file before
   * batchManager.importData reads it.
   */
  public void uploadSamplePage(long lobId, String hash,
                               String id, @XmlMimeType("application/octet-stream") DataHandler upload)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[46], getRequest().getRemoteAddr()));
    }
    batchManager.importData(lobId, hash, id, upload);
  }

  /**
   * Turns the id list into a Long array for batchManager.getConfigData, so that method never
   * receives null. A null list becomes an empty array, and a list of 3 and 7 becomes Long[]{3, 7}
   * in the same order.
   */
  public String loadEntities(String domainClassName, List<Long> idList) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[69], getRequest().getRemoteAddr()));
    }
    if (idList != null) {
      Long[] params2x = idList.toArray(new Long[idList.size()]);
      return batchManager.getConfigData(domainClassName, params2x);
    }
    return batchManager.getConfigData(domainClassName, new Long[0]);
  }

  @XmlMimeType("application/octet-stream")
  public DataHandler loadAllSetupData() throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[138], getRequest().getRemoteAddr()));
    }
    return batchManager.isJsonSerialization();
  }

  /**
   * Passes the import string to batchManager.importObject. EndUserMessageException is declared
   * next to ScanServerException, so both fault types can reach the client.
   */
  public String saveEntity(String importString)
      throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[136], getRequest().getRemoteAddr()));
    }
    return batchManager.importObject(importString);
  }

  /**
   * Measures wall-clock time around batchManager.mergeObjects. For example, a start of 1000 ms and
   * an end of 1250 ms logs a difference of 250 between the two string-table fragments. If
   * mergeObjects throws, no timing line is written.
   */
  public String saveEntities(String importString)
      throws EndUserMessageException, ScanServerException {
    long start = System.currentTimeMillis();
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[36], getRequest().getRemoteAddr()));
    }
    String resultXml = batchManager.mergeObjects(importString);
    long diff = System.currentTimeMillis() - start;
    if (logger.isDebugEnabled()) {
      logger.debug(strings[57] + diff + strings[35]);
    }
    return resultXml;
  }

  /**
   * Returns the String from batchManager.deleteFromXml.
   */
  public String deleteEntity(String exportString)
      throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[62], getRequest().getRemoteAddr()));
    }
    return batchManager.deleteFromXml(exportString);
  }

  /**
   * Same shape as deleteEntity, but batchManager.deleteFromXmlList receives the string.
   */
  public String deleteEntities(String exportString)
      throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[111], getRequest().getRemoteAddr()));
    }
    return batchManager.deleteFromXmlList(exportString);
  }

  /**
   * Declares no checked exceptions, so only unchecked failures from
   * batchManager.importTransferPack can leave this method. The upload is an octet-stream
   * attachment.
   */
  public String importJobs(String username, String clientDetails,
                           String clientVersion, @XmlMimeType("application/octet-stream") DataHandler upload) {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[161],getRequest().getRemoteAddr()));
    }
    return batchManager.importTransferPack(username, clientDetails, clientVersion, upload);
  }

  /**
   * Returns the array from batchManager.resolveNames for the given UUIDs, with no checked
   * exceptions declared.
   */
  public String[] importJobs_NamesFromUuids(String[] uuids) {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[38], getRequest().getRemoteAddr()));
    }
    return batchManager.resolveNames(uuids);
  }

  /**
   * Unlike the methods around it, the debug line uses strings[59] with the remote address as its
   * only argument, not the shared strings[40] pattern.
   */
  public String saveJob(String importString) throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[59], getRequest().getRemoteAddr()));
    }
    return batchManager.saveJob(importString);
  }

  /**
   * The elapsed-time debug call is not wrapped in isDebugEnabled. The message string is always
   * built, and log4j discards it when debug is off.
   */
  public String loadJob(long id) throws ScanServerException {
    long start = System.currentTimeMillis();
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[96], getRequest().getRemoteAddr()));
    }
    String jobxml = batchManager.getJob(id);
    long diff = System.currentTimeMillis() - start;
    logger.debug(strings[157] + diff + strings[35]);
    return jobxml;
  }

  /**
   * Passes the id list unchanged to batchManager.getJobsByIds and logs elapsed milliseconds the
   * same way loadJob does.
   */
  public String loadJobs(List<Long> ids) throws ScanServerException {
    long start = System.currentTimeMillis();
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[98], getRequest().getRemoteAddr()));
    }
    String jobsxml = batchManager.getJobsByIds(ids);
    long diff = System.currentTimeMillis() - start;
    logger.debug(strings[76] + diff + strings[35]);
    return jobsxml;
  }

  /**
   * Passes both the numeric id and the job name to batchManager.getJobByIdOrName; this layer does
   * no choosing between them.
   */
  public String loadPublishedJob(long pubjobrnd, String jobName) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[51],getRequest().getRemoteAddr()));
    }
    return batchManager.getJobByIdOrName(pubjobrnd, jobName);
  }

  /**
   * The int flag is passed as received to batchManager.deleteJob.
   */
  public void deleteJob(long id, int deleteDataAlso) throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[24], getRequest().getRemoteAddr()));
    }
    batchManager.deleteJob(id, deleteDataAlso);
  }

  /**
   * Passes the XML id list to batchManager.deleteJobs and returns nothing.
   */
  public void deleteJobs(String idsXml) throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[14], getRequest().getRemoteAddr()));
    }
    batchManager.deleteJobs(idsXml);
  }

  /**
   * Passes id, flag and new name in order to batchManager.renameJob.
   */
  public String renameJob(long id, int alsoRenamePub, String newName)
      throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[113], getRequest().getRemoteAddr()));
    }
    return batchManager.renameJob(id, alsoRenamePub, newName);
  }

  /**
   * Returns the String from batchManager.publishJob and logs the elapsed time, always building the
   * message as loadJob does.
   */
  public String publishJob(long jobId, int overwriteExisting)
      throws EndUserMessageException, ScanServerException {
    long start = System.currentTimeMillis();
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[156], getRequest().getRemoteAddr()));
    }
    String pubid = batchManager.publishJob(jobId, overwriteExisting);
    long diff = System.currentTimeMillis() - start;
    logger.debug(strings[6] + diff + strings[35]);
    return pubid;
  }

  /**
   * Passes job id and flag to batchManager.unpublishJob. Its throws clause lists the same two
   * exception types as the others, in a different order.
   */
  public void unpublishJob(long jobId, int deleteData)
      throws ScanServerException, EndUserMessageException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[30], getRequest().getRemoteAddr()));
    }
    batchManager.unpublishJob(jobId, deleteData);
  }

  @XmlMimeType("application/octet-stream")
  public DataHandler getJobs(int idsAuch) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[77], getRequest().getRemoteAddr()));
    }
    return batchManager.exportJobs(idsAuch);
  }

  /**
   * Times batchManager.getJobMapXml, logs the elapsed milliseconds, and returns its String.
   */
  public String getPublishedJobInstances(long jobId) throws ScanServerException {
    long start = System.currentTimeMillis();
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[28], getRequest().getRemoteAddr()));
    }
    String jobInstancesXml = batchManager.getJobMapXml(jobId);
    long diff = System.currentTimeMillis() - start;
    logger.debug(strings[117] + diff + strings[35]);
    return jobInstancesXml;
  }

  /**
   * Returns the String from batchManager.isSimpleJsonSerialization.
   */
  public String getRegisteredReleaseInstances() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[39], getRequest().getRemoteAddr()));
    }
    return batchManager.isSimpleJsonSerialization();
  }

  /**
   * Passes the JSON text to batchManager.updateJobs and returns nothing.
   */
  public void updateReleaseInstances(String dataAsJson) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[27], getRequest().getRemoteAddr()));
    }
    batchManager.updateJobs(dataAsJson);
  }

  /**
   * Passes the boolean to batchManager.listJobs and returns its String.
   */
  public String getJobInfosForReleaseInstancesMapping(boolean t) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[68], getRequest().getRemoteAddr()));
    }
    return batchManager.listJobs(t);
  }

  /**
   * Passes the list string to batchManager.removeJobs.
   */
  public void updateJobInfosForReleaseInstancesMapping(String oberJobUuidListe)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[61], getRequest().getRemoteAddr()));
    }
    batchManager.removeJobs(oberJobUuidListe);
  }

  /**
   * Returns batchManager.getDataByType for the int argument.
   */
  public String getJobInfos(int idsAuch) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[53], getRequest().getRemoteAddr()));
    }
    return batchManager.getDataByType(idsAuch);
  }

  /**
   * Passes source id, query type, query text and parameter string in order to
   * batchManager.runQueryForJob and returns its String array.
   */
  public String[] executeQueries(long sourceId, String queryType,
                                 String queryText, String params) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[75], getRequest().getRemoteAddr()));
    }
    return batchManager.runQueryForJob(sourceId, queryType, queryText, params);
  }

  /**
   * Same as executeQueries, but the data source and query are named, and
   * batchManager.runQueryForDataSource receives them.
   */
  public String[] executeQueriesByName(String dataSource, String dbLink, String queryName,
                                       String bindVariables) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[158], getRequest().getRemoteAddr()));
    }
    return batchManager.runQueryForDataSource(dataSource, dbLink, queryName, bindVariables);
  }

  /**
   * Returns batchManager.getQueryColumnLabels for the source id and query type.
   */
  public String[] getQueryColumnLabels(long sourceId, String queryType) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[105], getRequest().getRemoteAddr()));
    }
    return batchManager.getQueryColumnLabels(sourceId, queryType);
  }

  /**
   * Passes connection string and credentials to batchManager.testJdbcConnection. A failed test
   * shows only as a thrown exception, since nothing is returned.
   */
  public void testJdbcConnection(String connectionString, String user, String pass)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[26], getRequest().getRemoteAddr()));
    }
    batchManager.testJdbcConnection(connectionString, user, pass);
  }

  /**
   * Writes the same debug label, strings[26], as testJdbcConnection, but checks through
   * batchManager.checkConnection using a job id.
   */
  public void testJdbcConnectionPool(long jobId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[26], getRequest().getRemoteAddr()));
    }
    batchManager.checkConnection(jobId);
  }

  /**
   * Passes the four arguments in order to batchManager.getColumnsXml.
   */
  public String getColumns(long dbId, String dbLink, String dbName,
                           String tblName) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[109], getRequest().getRemoteAddr()));
    }
    return batchManager.getColumnsXml(dbId, dbLink, dbName, tblName);
  }

  /**
   * Passes the four arguments in order to batchManager.getProcedureArgumentsXml.
   */
  public String getProcedureArguments(long dbId, String dbUsername,
                                      String dbName, String functionName) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[130], getRequest().getRemoteAddr()));
    }
    return batchManager.getProcedureArgumentsXml(dbId, dbUsername, dbName, functionName);
  }

  /**
   * Returns batchManager.getTablesSerialized for the id.
   */
  public String getTables(long id) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[163], getRequest().getRemoteAddr()));
    }
    return batchManager.getTablesSerialized(id);
  }

  /**
   * Returns batchManager.getProceduresSerialized for the id.
   */
  public String getProcedures(long id) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[97], getRequest().getRemoteAddr()));
    }
    return batchManager.getProceduresSerialized(id);
  }

  /**
   * Returns the String array from batchManager.getTableNames for pool, catalog and schema.
   */
  public String[] getTablesForSchema(long poolId, String catalogName, String schemaName)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[123], getRequest().getRemoteAddr()));
    }
    return batchManager.getTableNames(poolId, catalogName, schemaName);
  }

  /**
   * Returns batchManager.getSchemasXml for the pool id.
   */
  public String getSchemas(long dbPoolId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[86], getRequest().getRemoteAddr()));
    }
    return batchManager.getSchemasXml(dbPoolId);
  }

  /**
   * Passes the four arguments to batchManager.getFullyQualifiedTableName and returns its String.
   */
  public String getFullyQualifiedTableName(long dbId, String dbLink,
                                           String catalogName, String schemaName) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[82], getRequest().getRemoteAddr()));
    }
    return batchManager.getFullyQualifiedTableName(dbId, dbLink, catalogName, schemaName);
  }

  /**
   * Returns batchManager.getTableDefinitionXml for the database id and qualified name.
   */
  public String getTableDefFromQualifiedTableName(long dbId, String fqTableName)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[150], getRequest().getRemoteAddr()));
    }
    return batchManager.getTableDefinitionXml(dbId, fqTableName);
  }

  /**
   * The only user-manager call here with no debug logging and no checked exceptions. It returns
   * userManager.isJsonSerialization directly.
   */
  public String getLoggedUser() {
    return userManager.isJsonSerialization();
  }

  /**
   * Returns the String from batchManager.getJobList.
   */
  public String getGroups() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[94],getRequest().getRemoteAddr()));
    }
    return batchManager.getJobList();
  }

  @XmlMimeType("application/octet-stream")
  public DataHandler getAuthData() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[21], getRequest().getRemoteAddr()));
    }
    return batchManager.exportConfiguration();
  }

  /**
   * Returns batchManager.getActiveSessions.
   */
  public String getAllUserSessionInfos() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[115], getRequest().getRemoteAddr()));
    }
    return batchManager.getActiveSessions();
  }

  /**
   * Returns batchManager.getLicenseEntries.
   */
  public String getAllocatedNamedLicenses() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[37], getRequest().getRemoteAddr()));
    }
    return batchManager.getLicenseEntries();
  }

  /**
   * Passes the name array and boolean unchanged to batchManager.removeLicenseEntries.
   */
  public String deallocateNamedLicenses(String[] namen, boolean negated) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[99], getRequest().getRemoteAddr()));
    }

    return batchManager.removeLicenseEntries(namen, negated);
  }

  /**
   * Passes the boolean to batchManager.removeAllLicenseEntries.
   */
  public void deallocateAllNamedLicenses(boolean neg) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[146], getRequest().getRemoteAddr()));
    }
    batchManager.removeAllLicenseEntries(neg);
  }

  /**
   * Returns batchManager.getBannedLicenseEntries.
   */
  public String getBannedNamedLicensingNames() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[1], getRequest().getRemoteAddr()));
    }
    return batchManager.getBannedLicenseEntries();
  }

  /**
   * Passes the name array to batchManager.removeBannedLicenseEntries and returns its String.
   */
  public String removeNamesFromBanned(String[] blackNames) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[102], getRequest().getRemoteAddr()));
    }
    return batchManager.removeBannedLicenseEntries(blackNames);
  }

  /**
   * Calls batchManager.removeAllBannedLicenseEntries with no arguments.
   */
  public void removeAllNamesFromBanned() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[145], getRequest().getRemoteAddr()));
    }
    batchManager.removeAllBannedLicenseEntries();
  }

  /**
   * Declares no checked exceptions and returns the long from batchManager.generateDbId.
   */
  public long generateDbId(String identifier) {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[100], getRequest().getRemoteAddr()));
    }
    return batchManager.generateDbId(identifier);
  }

  /**
   * Returns the long from batchManager.nextJobId.
   */
  public long createDistributedTransactionId() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[23], getRequest().getRemoteAddr()));
    }
    return batchManager.nextJobId();
  }

  /**
   * Returns batchManager.isWritableDirectory for the given path.
   */
  public boolean dirExistsAndIsWritable(String filePath) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[83], getRequest().getRemoteAddr()));
    }
    return batchManager.isWritableDirectory(filePath);
  }

  /**
   * Passes path, mode and rule name to batchManager.getCyvarenBatchClasses.
   */
  public String getCyvarenBatches(String filePath, String modus,
                                String ruleName)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[119], getRequest().getRemoteAddr()));
    }
    return batchManager.getCyvarenBatchClasses(filePath, modus, ruleName);
  }

  /**
   * Passes the five arguments in order to batchManager.loadFullCyvarenBatchClasses.
   */
  public String importCyvarenBatches(String filearchiv,
                                   String batch, String jobname, String modus, String ruleName)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[153], getRequest().getRemoteAddr()));
    }
    return batchManager.loadFullCyvarenBatchClasses(filearchiv, batch,
        jobname, modus, ruleName);
  }

  /**
   * Stores the key and value through batchManager.setServerProperty.
   */
  public void putToClientStore(String key, String value) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[56], getRequest().getRemoteAddr()));
    }
    batchManager.setServerProperty(key, value);
  }

  /**
   * Reads back through batchManager.getServerProperty. A key never stored gives whatever that
   * method returns.
   */
  public String getFromClientStore(String key) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[134], getRequest().getRemoteAddr()));
    }
    return batchManager.getServerProperty(key);
  }

  /**
   * Builds its debug line by concatenation rather than the shared format, so the profile type
   * itself appears in the log between two string-table fragments.
   */
  public String getScanProfiles(String profileTyp) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(strings[44] + profileTyp + strings[110] + getRequest().getRemoteAddr());
    }
    return batchManager.listObjectsAsXml(profileTyp);
  }

  /**
   * Its debug line has only a fixed fragment and the remote address; the id is not logged.
   */
  public void deleteScanProfile(String id) throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(strings[66] + getRequest().getRemoteAddr());
    }
    batchManager.deleteScanProfile(id);
  }

  /**
   * The WebParam names fix the SOAP element names of the first three parameters, while the rest
   * keep their default names. This method and loginWithEncryptedCredentials call the same
   * userManager.loginWithPassword and differ only in the third argument: true here, false there.
   */
  public String loginWithCredentials(@WebParam(name = "username") String username,
                                     @WebParam(name = "password") String password,
                                     @WebParam(name = "loginHash") String loginHash,
                                     String clientVersion, String clientDetails, String language,
                                     boolean allowMultiSession)
      throws UserLoginException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[87], getRequest().getRemoteAddr()));
    }

    String sessionId =  userManager.loginWithPassword(username, password, true, loginHash,
        clientVersion, clientDetails, language, allowMultiSession);

    return sessionId;
  }

  /**
   * Same call as loginWithCredentials, but passes false as the third argument to
   * userManager.loginWithPassword.
   */
  public String loginWithEncryptedCredentials(@WebParam(name = "username") String username,
                                              @WebParam(name = "password") String password,
                                              @WebParam(name = "loginHash") String loginHash,
                                              String clientVersion, String clientDetails, String language,
                                              boolean allowMultiSession)
      throws UserLoginException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[143], getRequest().getRemoteAddr()));
    }

    return userManager.loginWithPassword(username, password, false, loginHash,
        clientVersion, clientDetails, language, allowMultiSession);
  }

  /**
   * Passes subject, hash, version, client id, language and the multi-session flag to
   * userManager.loginWithSubject.
   */
  public String loginWithSubject(@WebParam(name = "subject") String subject,
                                 @WebParam(name = "loginHash") String loginHash,
                                 String clientVersion, String clientId, String language,
                                 boolean allowMultiSession)
      throws UserLoginException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[70], getRequest().getRemoteAddr()));
    }

    return userManager.loginWithSubject(subject, loginHash, clientVersion, clientId, language,
        allowMultiSession);
  }

  /**
   * Passes username and password to userManager.loginWithComponent and returns its String.
   */
  public String loginClientComponent(String username, String password)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[133], getRequest().getRemoteAddr()));
    }

    return userManager.loginWithComponent(username, password);
  }

  /**
   * Returns userManager.getSessionId.
   */
  public String getSessionId() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[33], getRequest().getRemoteAddr()));
    }
    return userManager.getSessionId();
  }

  /**
   * Returns the String from userManager.isSimpleJsonSerialization. OfflineSessionException is
   * declared in addition to ScanServerException.
   */
  public String startOfflineSession() throws OfflineSessionException,
      ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[131], getRequest().getRemoteAddr()));
    }
    String offlineSessionId =  userManager.isSimpleJsonSerialization();
    return offlineSessionId;
  }

  /**
   * Writes the same debug label, strings[131], as startOfflineSession, and returns the boolean
   * from userManager.prepareKey.
   */
  public boolean resumeOfflineSession(String id) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[131], getRequest().getRemoteAddr()));
    }

    return userManager.prepareKey(id);
  }

  /**
   * Returns userManager.isOfflineSessionValid for the id.
   */
  public boolean offlineSessionIsValid(String id) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[10], getRequest().getRemoteAddr()));
    }
    return userManager.isOfflineSessionValid(id);
  }

  /**
   * Passes the id to userManager.deleteOfflineSession.
   */
  public void endOfflineSession(String id) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[101], getRequest().getRemoteAddr()));
    }
    userManager.deleteOfflineSession(id);
  }

  /**
   * Passes the user names to userManager.removeOfflineSessions and returns its String.
   */
  public String deleteOfflineSessions(String userNames) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[135], getRequest().getRemoteAddr()));
    }
    return userManager.removeOfflineSessions(userNames);
  }

  /**
   * Calls userManager.logout without arguments. Which session ends depends on that method's use of
   * the current call.
   */
  public void logout() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[63], getRequest().getRemoteAddr()));
    }
    userManager.logout();
  }

  /**
   * Passes both strings to userManager.forceLogoutUser.
   */
  public void disconnectUsers(String usernames, String mail) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[7], getRequest().getRemoteAddr()));
    }
    userManager.forceLogoutUser(usernames, mail);
  }

  /**
   * Passes both strings to userManager.forceLogoutSessions.
   */
  public void disconnectSessions(String uid, String mail) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[128], getRequest().getRemoteAddr()));
    }
    userManager.forceLogoutSessions(uid, mail);
  }

  /**
   * Logs at trace rather than debug, so frequent heartbeats produce no output at the usual debug
   * level. It returns userManager.heartbeat.
   */
  public String clientHeartBeat() throws UserSessionException,
      ScanServerException {
    if (logger.isTraceEnabled()) {
      logger.trace(String.format(strings[40], strings[55], getRequest().getRemoteAddr()));
    }
    return userManager.heartbeat();
  }

  /**
   * Returns the String from userManager.getLicense.
   */
  public String getLicense() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[52], getRequest().getRemoteAddr()));
    }
    return userManager.getLicense();
  }

  /**
   * Builds one BucketInfo for each volume licence, in the order getVolumeLicenses returns them,
   * copying four fields from the TokenService bucket view for that licence's UUID. The
   * TokenService is fetched only when the array is not null. A null array gives an empty list,
   * which is still serialised to XML, and two volume licences give a two-entry list.
   */
  public String getVolumeBucketInfos() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[116], getRequest().getRemoteAddr()));
    }
    License license = Licensing.getLicense();
    VolumeLicense[] volumeLics = license.getVolumeLicenses();
    List<BucketInfo> result = new ArrayList<BucketInfo>();
    if (volumeLics!=null) {
      TokenService tokenService = TokenService.get(license);
      for (VolumeLicense curr : volumeLics) {
        Bucket bucketView = tokenService.getBucketView(curr.getUuid());

        BucketInfo bi = new BucketInfo();
        bi.volumeLicUuid = bucketView.getVolumeLicenseUuid();
        bi.renewalDate = bucketView.getRenewalDate();
        bi.status = bucketView.getStatus();
        bi.consumedTokens = bucketView.getConsumedTokens();
        result.add(bi);
      }
    }
    return ObjUtils.objToXml(result);
  }

  /**
   * Returns the boolean from userManager.acquireFeature for the feature name.
   */
  public boolean startUsingFeature(String featurename) throws UserSessionException,
      ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[79], getRequest().getRemoteAddr()));
    }
    return userManager.acquireFeature(featurename);
  }

  /**
   * Passes the feature name to userManager.releaseFeature.
   */
  public void stopUsingFeature(String featurename) throws UserSessionException,
      ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[107], getRequest().getRemoteAddr()));
    }
    userManager.releaseFeature(featurename);
  }

  /**
   * Passes the data string to userManager.saveConfigurationProperties.
   */
  public void saveServerConfiguration(String data) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[127], getRequest().getRemoteAddr()));
    }
    userManager.saveConfigurationProperties(data);
  }

  /**
   * Returns userManager.getConfigurationProperties.
   */
  public String getServerConfiguration() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[118], getRequest().getRemoteAddr()));
    }
    return userManager.getConfigurationProperties();
  }

  /**
   * Returns userManager.getServerProperties.
   */
  public String getGlobalClientConfiguration() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[34], getRequest().getRemoteAddr()));
    }
    return userManager.getServerProperties();
  }

  /**
   * Declares no checked exceptions and returns userManager.lookupJndiString.
   */
  public String getGlobalVersion() {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[13], getRequest().getRemoteAddr()));
    }
    return userManager.lookupJndiString();
  }

  /**
   * Returns userManager.getAnnouncementsForEdit.
   */
  public String getAnnouncementsForEdit() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[154], getRequest().getRemoteAddr()));
    }
    return userManager.getAnnouncementsForEdit();
  }

  /**
   * Passes the XML to userManager.saveAnnouncement and returns its String.
   */
  public String saveAnnouncement(String announcementsXml) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[71], getRequest().getRemoteAddr()));
    }
    return userManager.saveAnnouncement(announcementsXml);
  }

  /**
   * Returns userManager.getAnnouncementsForDisplay.
   */
  public String getAnnouncementsForDisplay() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[45], getRequest().getRemoteAddr()));
    }
    return userManager.getAnnouncementsForDisplay();
  }

  /**
   * Passes the data to userManager.submitAnnouncementResponses.
   */
  public void announcementResponse(String data) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[31], getRequest().getRemoteAddr()));
    }
    userManager.submitAnnouncementResponses(data);
  }

  /**
   * Returns userManager.getTimedValue for the argument.
   */
  public String getInstallationUniqueId(String getUuid) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[160], getRequest().getRemoteAddr()));
    }
    return userManager.getTimedValue(getUuid);
  }

  /**
   * Passes the username and password to userManager.createComponentUser.
   */
  public void createClientComponentPassword(String username, String password) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[58], getRequest().getRemoteAddr()));
    }
    userManager.createComponentUser(username, password);
  }

  /**
   * One of the two methods that use rpcManager, so an uninitialised rpcManager affects only these.
   * RpcException is declared next to ScanServerException.
   */
  public String executeSyncRpc(String requestClassName, String featureCategory,
                               String featureName) throws
      ScanServerException, RpcException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[90], getRequest().getRemoteAddr()));
    }
    return rpcManager.executeSync(requestClassName, featureCategory, featureName);
  }

  /**
   * Passes the file name to rpcManager.deleteTemporaryFile.
   */
  public void deleteUploadedTemporaryFile(String tempFileName )
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[104], getRequest().getRemoteAddr()));
    }
    rpcManager.deleteTemporaryFile(tempFileName);
  }


  /**
   * Its debug format takes only the remote address, so neither the user id nor any password
   * reaches the log.
   */
  public void changePassword(long userId, String password, String newPassword)
      throws ScanServerException, EndUserMessageException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[132],
          getRequest().getRemoteAddr()));
    }
    userManager.changePassword(userId, password, newPassword);
  }

  /**
   * Passes the data and field type to batchManager.saveFieldType.
   */
  public String saveFieldType(String aData, int fieldType)
      throws EndUserMessageException, ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[95],
          getRequest().getRemoteAddr()));
    }
    return batchManager.saveFieldType(aData, fieldType);
  }

  /**
   * Returns userManager.requestEntityEdit for the uid.
   */
  public String requestEntityEdit(String uid) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[29],
          getRequest().getRemoteAddr()));
    }
    return userManager.requestEntityEdit(uid);
  }

  /**
   * Passes the uid to userManager.releaseEntityEdit.
   */
  public void endEntityEdit(String uid) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[32],
          getRequest().getRemoteAddr()));
    }
    userManager.releaseEntityEdit(uid);
  }

  /**
   * Returns the boolean from batchManager.unlockWorkflowProcess for workflow and state ids.
   */
  public boolean cancelBatch(long workflowId, int stateId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[114], getRequest().getRemoteAddr()));
    }
    return batchManager.unlockWorkflowProcess(workflowId, stateId);
  }

  /**
   * Returns batchManager.openBatch for the process class string.
   */
  public String newBatch(String processClass) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[151], getRequest().getRemoteAddr()));
    }
    return batchManager.openBatch(processClass);
  }

  /**
   * Passes the address parameter array to batchManager.testCmisConnection; nothing is returned.
   */
  public void openCmisConnection(String[] adressParameters) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[141], getRequest().getRemoteAddr()));
    }
    batchManager.testCmisConnection(adressParameters);
  }

  /**
   * Returns batchManager.getCmisRepositories for the address parameters.
   */
  public String getCmisRepositories(String[] adressParameters) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[108], getRequest().getRemoteAddr()));
    }
    return batchManager.getCmisRepositories(adressParameters);
  }

  /**
   * Returns batchManager.getCmisRepositoryInfo for the address parameters and repository id.
   */
  public String getCmisRepositoryInfo(String[] adressParameters,
                                      String repositoryId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[137], getRequest().getRemoteAddr()));
    }
    return batchManager.getCmisRepositoryInfo(adressParameters, repositoryId);
  }

  /**
   * Declared as octet-stream, so the folder tree from batchManager.getCmisFolderTree can travel as
   * a binary attachment.
   */
  @XmlMimeType("application/octet-stream")
  public DataHandler getCmisFolderTree(String[] adressParameters,
                                       String repositoryId, String selectedFolderId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[125],
          getRequest().getRemoteAddr()));
    }
    return batchManager.getCmisFolderTree(adressParameters, repositoryId,
        selectedFolderId);
  }

  /**
   * Returns batchManager.getCmisFolderTypes for the given repository.
   */
  public String getCmisFolderTypes(String[] adressParameters, String repositoryId)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[0], getRequest().getRemoteAddr()));
    }
    return batchManager.getCmisFolderTypes(adressParameters, repositoryId);
  }

  /**
   * Passes address parameters, repository id and type id to batchManager.getCmisTypeDefinition.
   */
  public String getCmisFullTypeDefinition(String[] adressParameters,
                                          String repositoryId, String typeId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[124], getRequest().getRemoteAddr()));
    }
    return batchManager.getCmisTypeDefinition(adressParameters, repositoryId,
        typeId);
  }

  /**
   * Returns batchManager.getCmisDocumentTypes for the given repository.
   */
  public String getCmisDocumentTypes(String[] adressParameters,
                                     String repositoryId) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], strings[162],
          getRequest().getRemoteAddr()));
    }
    return batchManager.getCmisDocumentTypes(adressParameters, repositoryId);
  }

  /**
   * Passes all five arguments in order to batchManager.copyJobBatches. The debug line uses its own
   * format with only the remote address.
   */
  public String newBatchFromOld(String processClass, long fromJobId, String quellPfad,
                                boolean keepVunu, boolean aendern)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[140],
          getRequest().getRemoteAddr()));
    }
    return batchManager.copyJobBatches(processClass, fromJobId, quellPfad, keepVunu,
        aendern);
  }

  /**
   * Returns batchManager.describePageCounter.
   */
  public String getPageCountInfo() throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40],
          strings[16], getRequest().getRemoteAddr()));
    }
    return batchManager.describePageCounter();
  }

  /**
   * Passes the int to batchManager.updateTotalPageCount.
   */
  public void setPageCountInfo(int pageCount) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40],
          strings[89], getRequest().getRemoteAddr()));
    }
    batchManager.updateTotalPageCount(pageCount);
  }

  /**
   * Returns batchManager.findCompatibleStepNames for the identifier.
   */
  public String getAllowedStepsForProcesses(String prozessIdentifier) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[112], getRequest().getRemoteAddr()));
    }
    return batchManager.findCompatibleStepNames(prozessIdentifier);
  }

  /**
   * Passes the entity name and id list unchanged to batchManager.getPersistentDomainData.
   */
  public String getEntityVersions(String domainEntityName, List<Long> ids)
      throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[20],
          getRequest().getRemoteAddr()));
    }
    return batchManager.getPersistentDomainData(domainEntityName, ids);
  }

  /**
   * Passes both ids and the flag to batchManager.saveNodeUploads.
   */
  public void saveNodeUploadInfos(String wasB4Id, String wasAfterId, boolean flag) throws ScanServerException {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[5],
          getRequest().getRemoteAddr()));
    }
    batchManager.saveNodeUploads(wasB4Id, wasAfterId, flag);
  }

  /**
   * Does what the inline logging blocks above do. getRequest runs only when debug is on, so the
   * method is also safe to call when debug is off.
   */
  private void debugLogMethodCall(String name) {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format(strings[40], name, getRequest().getRemoteAddr()));
    }
  }

  /** Erwartet ein xstream serialisiertes java.awt.geom.Rectangle2D */
  public String recognizeBarcodes(@XmlMimeType("application/octet-stream") DataHandler image,
                                  String xmlBounds,
                                  String profileXml)
      throws ScanServerException {
    // Both XML inputs are read with the shared XStream instance and cast, so input that encodes
    // another type fails with ClassCastException before the manager is called. The list the
    // manager returns is raw and serialised as is, again with XStream, not with ObjUtils.objToXml.
    debugLogMethodCall(strings[22]);
    Rectangle2D geomRecht = (Rectangle2D) ObjUtils.getXStream().fromXML(xmlBounds);
    BarcodeRecognitionProfile bcProfil = (BarcodeRecognitionProfile) ObjUtils.getXStream().fromXML(profileXml);

    List barcodes = batchManager.recognizeBarcodes(image, geomRecht, bcProfil);
    return ObjUtils.getXStream().toXML(barcodes);
  }

  /**
   * Uses ObjUtils.objFromXml and objToXml rather than the XStream instance directly. The zone list
   * is cast without checking its element types.
   */
  public String extractZoneData(@XmlMimeType("application/octet-stream") DataHandler image,
                                String zonesXml,
                                boolean flag)
      throws ScanServerException {
    debugLogMethodCall(strings[121]);
    List zones = (List) ObjUtils.objFromXml(zonesXml);
    return ObjUtils.objToXml(batchManager.extractZoneData(
        image, zones, flag));
  }

  /** Erwartet ein xstream serialisiertes java.awt.geom.Rectangle2D */
  public String performOCR(@XmlMimeType("application/octet-stream") DataHandler image,
                           String boundingBox,
                           String profileXml,
                           byte[] data)
      throws ScanServerException {
    // Like recognizeBarcodes, both XML arguments are read with XStream and cast. The byte array
    // goes to batchManager.performOcr unchanged, and its ExtractionData result is turned back into
    // XML with XStream.
    debugLogMethodCall(strings[103]);
    Rectangle2D geomRecht = (Rectangle2D) ObjUtils.getXStream().fromXML(boundingBox);
    OCRProfile ocrProfil = (OCRProfile) ObjUtils.getXStream().fromXML(profileXml);
    ExtractionData extractionData = batchManager.performOcr(image,
        geomRecht, ocrProfil, data);
    return ObjUtils.getXStream().toXML(extractionData);
  }

  /**
   * Passes the specification string and image attachment to batchManager.locateFeatureZone and
   * returns its String unchanged.
   */
  public String locateZoneInImage(String vorlage_spec,
                                  @XmlMimeType("application/octet-stream") DataHandler original_bilddaten)
      throws ScanServerException {
    debugLogMethodCall(strings[80]);
    return batchManager.locateFeatureZone(vorlage_spec, original_bilddaten);
  }

  /**
   * Logs through its own format string and returns batchManager.exportJob for the project id.
   */
  public String getClassificationProject(long projectid) throws ScanServerException {
    if(logger.isDebugEnabled()) {
      logger.debug( String.format(strings[74], getRequest().getRemoteAddr()) );
    }
    return batchManager.exportJob(projectid);
  }

  /**
   * Returns batchManager.exportBatch for the project id, with a separate debug format.
   */
  public String getClassificationProjectTrainingData(long projectid)  throws ScanServerException {
    if(logger.isDebugEnabled()) {
      logger.debug( String.format(strings[4], getRequest().getRemoteAddr()) );
    }
    return batchManager.exportBatch(projectid);
  }

  /**
   * Indexed by position throughout the class, so the order in which the static initializer fills
   * it must match every strings[n] use.
   */
  private static final String[] strings;

  // Decodes the packed string table used for log messages and lookup keys.
  static {
    // Fixed at 164 slots, one per table entry. count is the next free slot and only grows.
    String[] decoded = new String[164];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // A chunk length is read from a char value. The first chunk's length is given here, and every
    // later chunk's length is the char that directly follows the previous chunk.
    char chunkLength = '\u0012';
    int offset = -1;
    // The packed source is read in two passes. The first pass uses key 132 and phase -1, which
    // runs the default branch; the second uses key 88 and phase 0. Each decoded chunk fills the
    // next slot in order. Index example: offset starts at -1 and the increment makes it 0, so an
    // 18-char first chunk covers offsets 0 to 17. offset += 18 then points at the length char at
    // 18, and the next increment skips it so the next chunk starts at 19.
    outer:
    while (true) {
      int key = 132;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int phase = -1;
      while (true) {
        String value = decode(key, toDecodeChars(chunk));
        switch (phase) {
          case 0:
            decoded[count++] = value;
            // When more input remains, the char at the new offset becomes the next chunk length.
            // The break goes to the code after the switch, which skips that char and stays in the
            // second pass.
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            // Assigned only after the second pass is finished, so the table is complete before
            // logger and instance are set.
            strings = decoded;
            logger = Logger.getLogger(ScanClientApi.class);
            instance = null;
            break outer;
          default:
            decoded[count++] = value;
            // In the first pass, continue outer restarts the loop with key 132 and phase -1; the
            // increment at the top skips the length char.
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              continue outer;
            }
            // The first pass is done: the reader switches to the second source, with a starting
            // length of 20 and offset -1, and the code after the switch starts phase 0 with key
            // 88.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0014';
            offset = -1;
            break;
        }
        key = 88;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        phase = 0;
      }
    }
  }

  /**
   * Copies the chunk into a char array for decode to change in place. Only a chunk of length 1
   * gets an extra XOR of its single char with 0xa2; longer chunks are left as they are.
   */
  private static char[] toDecodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xa2;
    }
    return chars;
  }

  /**
   * XORs each char with the key combined with a mask that repeats every seven positions, so
   * positions 0, 7 and 14 share the first mask. The same key and chunk therefore always give the
   * same string. intern() returns the canonical instance, so equal table entries share one String.
   */
  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 41;
          break;
        case 1:
          mask = 178;
          break;
        case 2:
          mask = 157;
          break;
        case 3:
          mask = 55;
          break;
        case 4:
          mask = 181;
          break;
        case 5:
          mask = 151;
          break;
        default:
          mask = 162;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
