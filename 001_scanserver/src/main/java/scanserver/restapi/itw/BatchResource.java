/*
 * REST handlers for batch work, which read path, query or body values through ItwRestCallContext
 * and pass the result back with setReturnObject or, for process listings, as a gzip data handler.
 * Some handlers act on session-side batch directories through BatchDelegate, while the "srv/"
 * handlers forward to the scan client API held by the context. Checked exceptions are turned into
 * ScanServerException; the client API's fault wrappers are opened so their message and retry flag
 * survive. Delete, cancel and abort run inside Locks.doAtomicallyExc, keyed by the batch uuid, so
 * calls on the same batch that use that key run one at a time.
 */
package scanserver.restapi.itw;

import com.miriria.scanserver.clientapi.BatchLockException_Exception;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;
import com.owlike.genson.GenericType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.Job;
import scanclient.util.ObjUtils;

import daltetec.filter.BatchInfoFilter;

import scanserver.ItwRestCallContext;
import scanserver.delegates.BatchDelegate;
import scanserver.delegates.BatchDelegateCS;
import scanserver.model.ScanServerException;
import scanserver.util.Locks;

/**
 * Resource for batches in ITW.
 *
 */
public class BatchResource extends WebClientResource {

    private static Logger logger = LogManager.getLogger(BatchResource.class);
    /**
     * Genson needs a GenericType subclass to keep the list's element type at runtime despite
     * erasure; this anonymous subclass holds List<String>, and one static instance serves every
     * request.
     */
    private static GenericType<List<String>> ListString_GENSON_TYPE = new GenericType<List<String>>() {
    };
    /**
     * Same idea for a list of Long; naming ArrayList asks Genson for that concrete type, and the
     * result is used as a plain List<Long> in srvUnsetPrivateStatusBatches.
     */
    private static GenericType<ArrayList<Long>> ListLong_GENSON_TYPE = new GenericType<ArrayList<Long>>() {
    };
    /**
     * Assigned once, in the static initializer below, and used only as the debug message pattern
     * in lockBatch.
     */
    private static final String lockBatchLogMessage;

    static {
        // decode the obfuscated log message: XOR with a position-dependent key
        char[] chars = "".toCharArray();
        // Walks the characters in place and rewrites each one, so the array is changed directly
        // before it becomes a String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on i % 7, so it repeats every seven characters: position 7
            // reuses position 0's key of 21, and position 8 reuses 60.
            switch (i % 7) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 62;
                    break;
                case 4:
                    key = 84;
                    break;
                case 5:
                    key = 46;
                    break;
                default:
                    key = 80;
                    break;
            }
            // The mask is 83 XOR key; for example at i = 9, i % 7 = 2 gives key 7, so the mask is
            // 83 ^ 7 = 84 and that character is XORed with 84.
            chars[i] = (char) (chars[i] ^ (83 ^ key));
        }
        // intern() returns the pooled String instance with the same content, which is the one
        // stored in the constant.
        lockBatchLogMessage = new String(chars).intern();
    }

    @Path("batch/{uuid}/available")
    @javax.ws.rs.GET
    public void isBatchDirAvailable(ItwRestCallContext context) throws ScanServerException {
        // The batch uuid comes from the {uuid} path segment and must be given.
        String uuid = WebApi.Params.uuid.readNotNull(context);

        // The answer is true only when the delegate's Optional holds an active batch directory for
        // this uuid in the caller's session; otherwise false is returned.
        boolean ok = BatchDelegate.get().getActiveBatchDir(context.getSession(), uuid).isPresent();
        context.setReturnObject(ok);
    }


    @Path("batch/{uuid}")
    @javax.ws.rs.POST
    public void createNewActiveBatch(ItwRestCallContext context) throws ScanServerException {
        String uuid = WebApi.Params.uuid.readNotNull(context);

        // The new active batch is placed under the session directory; no return object is set, so
        // the response carries no value.
        BatchDelegate.get().createNewActiveBatch(uuid, context.getSessDir());
    }

    @Path("srv/batch/{uuid}")
    @javax.ws.rs.POST
    public void sendNewBatchToCore(ItwRestCallContext context) throws ScanServerException {
        // Any non-ScanServerException thrown while reading the payload or calling newBatch is
        // wrapped, while a ScanServerException is rethrown as it is, so it is not wrapped twice.
        try {
            String batchInfoJson = context.readPayloadAsString();
            context.setReturnObject(context.getScanClientApi().newBatch(batchInfoJson));
        } catch (Exception e) {
            // The same rethrow-or-wrap pattern appears in several handlers below, giving callers
            // one exception type.
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }

    @Path("batch/{uuid}")
    @javax.ws.rs.DELETE
    public void deleteBatch(ItwRestCallContext context) throws ScanServerException {
        // The delegate takes the whole context and reads whatever parameters and session data it
        // needs itself.
        BatchDelegate.get().deleteBatchFromSession(context);
    }

    @Path("batch/state/{batchUuid}")
    @javax.ws.rs.GET
    public void getNodeState(ItwRestCallContext context) throws ScanServerException {
        // Three values pick the node: batchUuid from the path, plus uuid and a numeric id.
        String batchUuid = WebApi.Params.batchUuid.readNotNull(context);
        String uuid = WebApi.Params.uuid.readNotNull(context);
        long id = WebApi.Params.id.readLongNotNull(context);

        // Only the enum constant's name is returned, so the client receives a plain string.
        context.setReturnObject(BatchDelegate.get().getNodeState(context.getSession(), batchUuid, uuid, id).name());
    }

    @Path("srv/batch/{uuid}")
    @javax.ws.rs.DELETE
    public void srvDeleteBatch(ItwRestCallContext context) throws ScanServerException {
        // The {uuid} path value names the batch and makes up the lock key.
        String batchUuid = WebApi.Params.uuid.readNotNull(context);
        // The payload is read and deleteBatch is called while the lock is held, so cancelBatch or
        // abortBatch on the same uuid cannot interleave, since they build their key the same way.
        Locks.doAtomicallyExc(new Locks.LockKeyBuilder().combineBatchUuid(batchUuid).buildKey(),
                _locked -> {
                    try {
                        String batchInfoJson = context.readPayloadAsString();
                        context.setReturnObject(context.getScanClientApi().deleteBatch(batchInfoJson));
                    } catch (ScanServerException_Exception e) {
                        // The client API's fault is unpacked so the caller gets its message and
                        // its canRetry flag instead of the wrapper exception.
                        throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
                    } catch (Throwable e) {
                        // Anything else, Errors included, is wrapped so the lambda only ever
                        // throws ScanServerException.
                        throw new ScanServerException(e);
                    }
                });
    }

    @Path("srv/deletebatches")
    @javax.ws.rs.POST
    public void srvDeleteBatches(ItwRestCallContext context) throws ScanServerException {
        // try-with-resources closes the request stream when the call ends; the body is expected as
        // a JSON array of batch uuid strings.
        try (InputStream is = context.getRequest().getInputStream()) {
            final List<String> uuids = context.getGenson().deserialize(is, ListString_GENSON_TYPE);
            context.setReturnObject(context.getScanClientApi().deleteBatches(uuids));
        } catch (Throwable e) {
            // Failures in parsing or in the client call are wrapped alike, so the caller cannot
            // tell them apart by type.
            throw new ScanServerException(e);
        }
    }

    @Path("srv/unlockbatches")
    @javax.ws.rs.POST
    public void srvUnlockBatches(ItwRestCallContext context) throws ScanServerException {
        try (InputStream is = context.getRequest().getInputStream()) {
            // Same body format as srvDeleteBatches, but the uuids are sent to unlockBatches.
            final List<String> uuids = context.getGenson().deserialize(is, ListString_GENSON_TYPE);
            context.setReturnObject(context.getScanClientApi().unlockBatches(uuids));
        } catch (Throwable e) {
            throw new ScanServerException(e);
        }
    }

    @Path("srv/unsetprivatestatusbatches")
    @javax.ws.rs.POST
    public void srvUnsetPrivateStatusBatches(ItwRestCallContext context) throws ScanServerException {
        try (InputStream is = context.getRequest().getInputStream()) {
            // Here the body holds numeric batch ids rather than uuid strings.
            final List<Long> IDs = context.getGenson().deserialize(is, ListLong_GENSON_TYPE);
            context.setReturnObject(context.getScanClientApi().unsetPrivateStatusOfBatches(IDs));
        } catch (Throwable e) {
            throw new ScanServerException(e);
        }
    }

    @Path("srv/cancelBatch/{uuid}")
    @javax.ws.rs.POST
    public void cancelBatch(ItwRestCallContext context) throws ScanServerException {
        // The path uuid only builds the lock key; the cancel itself is done by process id and
        // version.
        String batchUuid = WebApi.Params.uuid.readNotNull(context);
        Locks.doAtomicallyExc(new Locks.LockKeyBuilder().combineBatchUuid(batchUuid).buildKey(),
                _locked -> {
                    try {
                        // Both values are read inside the lock, so a missing or bad parameter is
                        // turned into ScanServerException by the catches below.
                        long processId = WebApi.Params.processId.readLongNotNull(context);
                        int processVersion = WebApi.Params.processVersion.readIntNotNull(context);

                        context.setReturnObject(context.getScanClientApi().cancelBatch(processId, processVersion));
                    } catch (ScanServerException_Exception e) {
                        throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
                    } catch (Throwable e) {
                        throw new ScanServerException(e);
                    }
                });
    }

    @Path("srv/abortbatch/{uuid}")
    @javax.ws.rs.POST
    public void abortBatch(ItwRestCallContext context) throws ScanServerException {
        String batchUuid = WebApi.Params.uuid.readNotNull(context);
        Locks.doAtomicallyExc(new Locks.LockKeyBuilder().combineBatchUuid(batchUuid).buildKey(),
                _locked -> {
                    try {
                        // Both reason and proc are required; the abort gives nothing back, so no
                        // return object is set.
                        String reason = WebApi.Params.reason.readNotNull(context);
                        String proc = WebApi.Params.proc.readNotNull(context);

                        context.getScanClientApi().abortBatch(proc, reason);
                    } catch (ScanServerException_Exception e) {
                        throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
                    } catch (Throwable e) {
                        throw new ScanServerException(e);
                    }
                });
    }

    @Path("srv/lockbatch/{batchId}")
    @javax.ws.rs.GET
    public void lockBatch(ItwRestCallContext context) throws ScanServerException {
        // Unlike cancel and abort, this lock request does not take a Locks key first; it goes
        // straight to the client API.
        long batchId = WebApi.Params.batchId.readLongNotNull(context);
        // Log4j treats the constant as a message pattern and fills in batchId as its argument.
        logger.debug(lockBatchLogMessage, batchId);
        try {
            context.setReturnObject(context.getScanClientApi().lockBatch(batchId));
        } catch (ScanServerException_Exception e) {
            throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
        }
    }

    @Path("srv/relockbatch")
    @javax.ws.rs.POST
    public void relockBatch(ItwRestCallContext context) throws ScanServerException {
        // Relocking goes by the proc string and a version number, and both must be given.
        int version = WebApi.Params.version.readIntNotNull(context);
        String proc = WebApi.Params.proc.readNotNull(context);

        try {
            // The two fault types below are mapped the same way, each keeping its message and
            // retry flag.
            context.setReturnObject(context.getScanClientApi().reLockBatch(proc, version));
        } catch (BatchLockException_Exception e) {
            throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
        } catch (ScanServerException_Exception e) {
            throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
        }
    }


    @Path("srv/batch")
    @javax.ws.rs.POST
    public void uploadBatch(ItwRestCallContext context) throws ScanServerException {
        // The suspend flag must be given as a boolean and is passed unchanged to the upload.
        boolean suspend = WebApi.Params.suspend.readBoolNotNull(context);
        try (InputStream is = context.getRequest().getInputStream()){
            // The body is parsed as a JSON Job, and only its batch is uploaded.
            final Job job = (Job) ObjUtils.objFromJson(is);
            // The user id and core session id come from the session; uploadBatch exists only on
            // BatchDelegateCS, so this handler needs the current delegate to be that subtype.
            final String userId = context.getSession().getUcid();
            final String sessionId = context.getSession().getCoreUserSessionId();
            ((BatchDelegateCS) BatchDelegate.get()).uploadBatch(job.getBatch(), suspend, context.getSessDir(), userId, sessionId);
        } catch (IOException e) {
            throw new ScanServerException(e);
        }
    }


    @Path("srv/batch/open/{batchId}")
    @javax.ws.rs.GET
    public void openBatch(ItwRestCallContext context) throws ScanServerException {
        long batchId = WebApi.Params.batchId.readLongNotNull(context);

        try {
            context.setReturnObject(context.getScanClientApi().getBatch(batchId));
        } catch (ScanServerException_Exception e) {
            throw new ScanServerException(e.getFaultInfo().getMessage(), e.getFaultInfo().isCanRetry());
        }
    }


    @Path("srv/getnextbatchtoindex")
    @javax.ws.rs.POST
    public void getNextBatchToIndex(ItwRestCallContext context) throws ScanServerException {
        // The payload is read before the try, so a failure there is not wrapped; an empty body
        // means no filter.
        String batchInfoFilterJson = context.readPayloadAsString();

        try {
            String filterXml = null;
            // A non-empty body is parsed into a BatchInfoFilter and re-serialized as XML, the form
            // the client API takes; an empty body leaves filterXml null.
            if (!batchInfoFilterJson.isEmpty()) {
                BatchInfoFilter filter = (BatchInfoFilter) ObjUtils.objFromJson(batchInfoFilterJson);
                filterXml = ObjUtils.objToXml(filter);
            }

            context.setReturnObject(context.getScanClientApi().getNextBatchToIndex(filterXml));
        } catch (Exception e) {
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }


    @Path("srv/procs")
    @javax.ws.rs.GET
    public void getProcessesForActivity(ItwRestCallContext context) throws ScanServerException {
        try {
            String activity = WebApi.Params.activity.readNotNull(context);

            // Null as the second argument means no job-id filter; compare srvProcsFiltered, which
            // passes the request body there.
            context.setGZipDataHandlerAsReturnObject(context.getScanClientApi().getProcessesForActivity(activity, null));
        } catch (Exception e) {
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }


    @Path("srv/procsfiltered")
    @javax.ws.rs.POST
    public void getProcessesForActivityFiltered(ItwRestCallContext context) throws ScanServerException {
        try {
            String activity = WebApi.Params.activity.readNotNull(context);
            // The body is forwarded unchanged as the job-id filter string.
            String jobIdsStringifiedXmlString = context.readPayloadAsString();

            context.setGZipDataHandlerAsReturnObject(context.getScanClientApi().getProcessesForActivity(activity, jobIdsStringifiedXmlString));
        } catch (Exception e) {
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }

    @Path("srv/procsforbatchmanager")
    @javax.ws.rs.GET
    public void getProcessesForBatchManager(ItwRestCallContext context) throws ScanServerException {
        try {
            // No parameters are read; the full batch-manager listing is returned gzip-wrapped.
            context.setGZipDataHandlerAsReturnObject(context.getScanClientApi().getProcessesForBatchManager());
        } catch (Exception e) {
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }

    @Path("srv/procdetailedinfo")
    @javax.ws.rs.GET
    public void getBatchDetailedInfo(ItwRestCallContext context) throws ScanServerException {
        long batchId = WebApi.Params.batchId.readLongNotNull(context);

        try {
            // A single batch's detailed info is fetched by its numeric id.
            context.setReturnObject(context.getScanClientApi().getBatchDetailedInfo(batchId));
        } catch (Exception e) {
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }


    @Path("srv/updateprocdetailedinfo")
    @javax.ws.rs.POST
    public void updateBatchDetailedInfo(ItwRestCallContext context) throws ScanServerException {
        // The body is bound into the holder class before the try, and its fields are then passed
        // to the client API.
        UpdateProcDetails updateProcDetails = context.readObjectInRequest(UpdateProcDetails.class);

        try {
            // The arguments go in the order batchInfo, newName, newDescription, newNotes,
            // newStatus, which is not the order the holder declares its fields.
            context.setReturnObject(context.getScanClientApi().updateBatchDetailedInfo(updateProcDetails.batchInfo,
                    updateProcDetails.newName, updateProcDetails.newDescription, updateProcDetails.newNotes,
                    updateProcDetails.newStatus));
        } catch (Exception e) {
            throw e instanceof ScanServerException ?
                    (ScanServerException) e :
                    new ScanServerException(e);
        }
    }

    @Path("srv/newprocfromold")
    @javax.ws.rs.POST
    public void newProcFromOld(ItwRestCallContext context) throws ScanServerException {
        // The batchInfos string, target job, step name and two flags describe how the new batch is
        // made from the old one.
        NewProcFromOldDetails newProcFromOldDetails = context.readObjectInRequest(NewProcFromOldDetails.class);

        try {
            context.setReturnObject(context.getScanClientApi().newBatchFromOld(newProcFromOldDetails.batchInfos, newProcFromOldDetails.jobId,
                    newProcFromOldDetails.stepName, newProcFromOldDetails.keepOriginalCreator, newProcFromOldDetails.doDelete));
        } catch (Throwable e) {
            throw new ScanServerException(e);
        }
    }


    @Path("srv/updateprocs")
    @javax.ws.rs.POST
    public void updateProcesses(ItwRestCallContext context) throws ScanServerException {
        UpdateProcs update = context.readObjectInRequest(UpdateProcs.class);

        try {
            // Arrays.asList gives a fixed-size List view of the holder's array rather than a copy.
            context.setReturnObject(context.getScanClientApi().updateBatches(Arrays.asList(update.batchInfos),
                    update.stepName, update.stepStateStr, update.priority, update.description));
        } catch (Throwable e) {
            throw new ScanServerException(e);
        }
    }

    @javax.ws.rs.POST
    @Path("srv/getallowedstepsforprocs")
    public void srvgetAllowedStepsForProcesses(ItwRestCallContext context) throws ScanServerException {
        // The JSON body with the batch keys is forwarded as it is; any failure is wrapped.
        String batchKeysetJSON = context.readPayloadAsString();
        try {
            context.setReturnObject(context.getScanClientApi().getAllowedStepsForProcesses(batchKeysetJSON));
        } catch (Throwable e) {
            throw new ScanServerException(e);
        }
    }

    /**
     * Request body shape for updateProcesses; the fields are filled when the context reads the
     * request, and priority stays 0 if the value is not set.
     */
    private static class UpdateProcs {
        private String[] batchInfos;
        private String stepName;
        private String stepStateStr;
        private int priority;
        private String description;

        public UpdateProcs() {}
    }

    /**
     * Request body for newProcFromOld; jobId is a Long and so may be null, while the two flags
     * default to false when not set.
     */
    private static class NewProcFromOldDetails {
        private String batchInfos;
        private Long jobId;
        private String stepName;
        private boolean keepOriginalCreator;
        private boolean doDelete;

        public NewProcFromOldDetails() {}
    }

    /**
     * Request body for updateBatchDetailedInfo; each field is a string that is passed on to the
     * client API as it is.
     */
    private static class UpdateProcDetails {
        private String newName;
        private String newDescription;
        private String newNotes;
        private String newStatus;
        private String batchInfo;

        public UpdateProcDetails() {}
    }
}
