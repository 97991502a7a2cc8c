package scanserver.managers;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;
import com.miriria.scanserver.clientapi.StringArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.OptimisticLockException;
import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import persistence.HbUtil;

import scanclient.comm.BatchUploadException;
import scanclient.comm.ConfigConst;
import scanclient.comm.NodeUploadInfo;
import scanclient.model.Batch;
import scanclient.model.BlobRes;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.model.workflow.ProcessImpl;
import daltetec.util.Errors;
import daltetec.util.SafeMethods;
import daltetec.util.Throwing;

import scanserver.AppScope;
import scanserver.delegates.BatchDelegate;
import scanserver.functions.HelperScanner;
import scanserver.functions.MarkerFileCreator;
import scanserver.graphics.BatchUploadImagePrepare;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.op.CloseOpenFilesOperation;
import scanserver.itw.model.WBlob;
import scanserver.itw.model.WRendBlob;

/**
 * Background thread that uploads the queued batches to the web service.
 */

public class BatchUploadThread2 extends Thread {

    static final Logger log = LogManager.getLogger(BatchUploadThread2.class);

    // wait between polls when nothing is queued, 10 seconds
    private static final int IDLE_WAIT_MILLIS = 10000;
    // how long to wait before trying to reprocess a batch after a failure
    private static long retryDelayMillis = 5 * 1000;
    private static int threadCount = 0;
    
    private Object lock = null;

 
    // set this to 'false' to allow the thread to exit cleanly.
    private boolean running = true;

    // encoded string table
    private static final String[] strings;

    static {
        String[] decoded = new String[87];
        int count = 0;
        int[] mask = {42, 22, 35, 9, 10, 94, 40};
        // two packed blocks; the first entry's length is given, every later entry is preceded by its length
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 5;
        int pos = -1;
        int key = 88;
        boolean lastBlock = false;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + entryLength), key, mask);
            pos += entryLength;
            if (pos < packedLength) {
                entryLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            entryLength = 46;
            pos = -1;
            key = 127;
        }
        strings = decoded;
    }

    private static String decode(String encoded, int key, int[] mask) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

    /**
     * Creates and starts the upload thread. Between polls with nothing to do the thread
     * waits on the given lock object.
     * 
     * @param uploadLock
     */
    public BatchUploadThread2(Object uploadLock) {
    		this.lock = uploadLock;
    		
        setDaemon(true);
        
        setName(strings[27] + threadCount++);
        setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            private final String message = decode("", 121, new int[]{36, 16, 70, 20, 108, 82, 95});

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                log.error(message, e);
            }
        });
        start();
    }

    public void requestStop() {
        synchronized (this) {
            this.running = false;
        }
    }

    @Override
    public void run() {
    		log.debug(strings[23]);

    		for (;;) {
    			try {
    				NodeUploadInfo segmentUpload = null; 
    				boolean thisRunning = false;
    				synchronized (this) {
    					thisRunning = running;
    				}
    				
    				if (!thisRunning) {
    					break;
    				}

    				String nodeUuid = ManagerRegistry.getNodeStateManager().getSessionId();
    				
    				if (nodeUuid == null) {
    					log.warn(strings[76]);
    				} else {
    					segmentUpload = claimNextUpload();
    				}
    					
    				if (segmentUpload == null) {
    					synchronized (lock) { 
    						try {
    							// nothing to do yet, sleep a bit
    							lock.wait(IDLE_WAIT_MILLIS);
    						} catch (InterruptedException ignore) {
    						}
    					}
    					continue;
    				}

    				processUpload(segmentUpload, nodeUuid);

    				// give other threads a chance to run
    				Thread.yield();
    			} catch (Throwable t) {
    				log.error(strings[53], t);
    			}
    		}
    		// if we are stopping, then log a message.
    		log.debug(strings[42]);
    }

    private NodeUploadInfo claimNextUpload() {
        NodeUploadInfo segmentUpload = null;
        Session sess = HbUtil.getNewSession();
        try {
            sess.beginTransaction();

            // Query persistent store for batches that need uploading.
            Date boundary = new Date(System.currentTimeMillis() - retryDelayMillis);

            List<NodeUploadInfo> waitingSegments;
            waitingSegments = sess.createQuery(strings[37])
                    .setTimestamp(strings[60], boundary)
                    .list();

            log.trace(strings[46], waitingSegments.size());
            for (int i = 0; i < waitingSegments.size(); i++) {
                segmentUpload = waitingSegments.get(i);
                log.debug(strings[57],
                        i + 1, waitingSegments.size(), 
                        segmentUpload.getUuid(), 
                        segmentUpload.getVersion(),
                        segmentUpload.getUploadPriority(), 
                        segmentUpload.getAttempts(), 
                        segmentUpload.getLastAttempt(), 
                        segmentUpload.getNodePriority(), 
                        segmentUpload.getSubmittedOn(), 
                        segmentUpload.getSubmittedByUserUuid(),
                        segmentUpload.getSubmittedByUserSessionId() == null ? null : "***");

                File batchFolder = new File(ImageCacheManager.getInstance().getPreviewsDir(), segmentUpload.getUuid());
                File batchFile = new File(batchFolder, strings[12]);

                // make sure the batch can be locked
                if (segmentUpload.lockFile(batchFolder)) {

                    // Reject batches whose folder is missing, is already marked as done,
                    // or lacks its batch file.
                    try {
                        if (!batchFolder.exists()) {
                            throw new RuntimeException(String.format(strings[38], 
                                batchFolder.getAbsolutePath()));
                        }

                        if (MarkerFileCreator.isMarkedDirectory(batchFolder)) {
                            throw new RuntimeException(String.format(strings[55], 
                                batchFolder.getAbsolutePath()));
                        }

                        if (!batchFile.exists()) {
                            throw new RuntimeException(String.format(strings[22], 
                            		strings[36], 
                            		batchFolder.getAbsolutePath()));
                        }
                    } catch (RuntimeException e) {
                    	// if any checks failed, mark the upload as a bad one and forget it. 
                        log.debug(strings[33], e.getMessage());
                        // Record failure in database
                        segmentUpload.setAttempts(segmentUpload.getAttempts() + 1);
                        segmentUpload.setLastAttempt(new Date());
                        segmentUpload.setPermanentFailure(true);
                        segmentUpload.setLastError(e);

                        try {
                            sess.getTransaction().commit();
                            ManagerRegistry.getNodeStateManager().notifyChanged();
                        } catch (Exception ignore) {
                            Errors.suppress().wrap((Throwing.Runnable) () -> sess.getTransaction().rollback()).run();
                        }

                        segmentUpload.unlockFile();

                        return null;
                    }

                    segmentUpload.setActive(true);

                    segmentUpload.setAttempts(segmentUpload.getAttempts() + 1);
                    segmentUpload.setLastAttempt(new Date());
                    sess.getTransaction().commit();

                    ManagerRegistry.getNodeStateManager().notifyChanged();

                    return segmentUpload;
                }
            }

            // Found no segments to upload. 
            sess.getTransaction().rollback();
            return null;
        } catch (OptimisticLockException ole) {
        	
        	// The record was changed by someone else; skip it for now.
        	
            log.debug(strings[52] + ole.toString());
            Errors.suppress().wrap((Throwing.Runnable) () -> sess.getTransaction().rollback()).run();

            if (segmentUpload != null) {
                segmentUpload.unlockFile();
            }
        } catch (Exception e) {
            log.error(strings[66], e);
            Errors.suppress().wrap((Throwing.Runnable) () -> sess.getTransaction().rollback()).run();

            if (segmentUpload != null) {
                segmentUpload.unlockFile();
            }
        } finally {
            SafeMethods.close(sess);
        }

        return null;
    }

    /**
     * Processes the upload. On error, stores the exception in the NodeUploadInfo entry.
     * 
     * @param info the claimed upload entry
     * @param nodeUuid uuid used to obtain the client api
     */
    private void processUpload(NodeUploadInfo info, String nodeUuid) {
        if (info == null) {
            // No upload waiting.
            return;
        }

        try {
            File batchFolder = new File(ImageCacheManager.getInstance().getPreviewsDir(), info.getUuid());

            try {
                log.debug(strings[65], info.getUuid(), info.getVersion());

                // try to upload the batch, and update the upload status according to its response
                Batch theBatch;

                try {

                    // all the information should be in the batch folder
                    theBatch = Batch.loadFromLocalFolder(batchFolder.getAbsolutePath() + File.separator);

                    if (theBatch == null) {
                        throw new RuntimeException(strings[41] + batchFolder.getAbsolutePath());
                    }
                } catch (Exception e) {

                    // a batch that cannot be loaded is marked as permanently failed
                    info.setPermanentFailure(true);

                    // re throw it for logging purposes
                    throw e;
                }


                // read the WBlob objects of the batch
                Map<String, WBlob> blobs;

                try {
                    blobs = (Map<String, WBlob>) ObjUtils.objFromXml(new File(batchFolder, strings[5]));
                    log.debug(strings[32], blobs.size());

                } catch (Exception e) {
                    throw (e instanceof RuntimeException) ? (RuntimeException) e
                            : new RuntimeException(strings[49], e);
                }


                // upload the batch and its contents, everything inside the try block
                // can throw an exception, so catch Throwable
                try {
                    
                    
                    // actual upload of the batch to the web service.
                    uploadBatch(nodeUuid, theBatch, blobs, info);

                    // report successful upload
                    log.debug(String.format(strings[61], theBatch.getName(), theBatch.getId(), theBatch.getUuid()));

                } catch (BatchUploadException past) {

                    // keep the process carried by the exception
                    ProcessImpl segProc = past.getProcess();

                    log.debug (String.format(strings[9],
                    		segProc != null ? segProc.getId() : -1, 
                            segProc != null ? segProc.getVersion() : -1));

                    // save the process into the batch instance
                    theBatch.setProcess(segProc);

                    // and store it in the local batch file
                    theBatch.saveToLocalFile();

                    // pass the exception on
                    throw past;
                }

                // report success.
                info.setLastError((Throwable) null);
                info.setUploaded(true);
                info.setActive(false);

                // mark the batch folder as done
                new MarkerFileCreator().apply(batchFolder);

            } catch (Throwable t) {

                log.error(strings[56], t);

                info.setLastError(t);
                info.setUploaded(false);
                info.setActive(false);

                // Batches that cannot be retried are marked as permanently failed.
                if (t instanceof BatchUploadException) {

                    Throwable errorObj = t.getCause();
                    boolean canRetry;

                    canRetry = ((BatchUploadException) t).isCanRetry();

                    // A server fault decides itself whether a retry is possible.
                    if (errorObj instanceof ScanServerException_Exception) {
                        canRetry = ((ScanServerException_Exception) errorObj).getFaultInfo().isCanRetry();
                    }

                    if (!canRetry) {
                        log.error(strings[17], t.getMessage());
                        info.setPermanentFailure(true);
                    }
                }
            }

            // record the outcome
            Session sess = HbUtil.getNewSession();

            try {
                sess.beginTransaction();

                if (info.isUploaded()) {
                    // Upload was completed successfully, delete its upload row.
                    log.debug(strings[16], info.getUuid());
                    int nRows = sess.createQuery(strings[85])
                        .setString(strings[0], info.getUuid())
                        .executeUpdate();

                    if (nRows != 1) {
                        // exactly one row is expected
                        log.warn(strings[3], nRows);
                    }
                } else {
                    // Just save the updated failure count, message, and status.
                    sess.update(info);
                }

                sess.getTransaction().commit();

                // Notify that the upload table has changed.
                ManagerRegistry.getNodeStateManager().notifyChanged();

            } catch (Exception e) {
                log.error(strings[10], e);
                Errors.suppress().wrap((Throwing.Runnable) () -> sess.getTransaction().rollback()).run();
            } finally {
            		SafeMethods.close(sess);
            }

            if (info.isUploaded()) {
                try {
                    BatchDelegate.get().deleteBatchFromDisk(batchFolder);
                } catch (Exception e) {
                    // A failure to delete the folder is only logged.
                    log.warn(strings[2], e);
                }
            }
        } finally {
            info.unlockFile();
        }
    }

    /**
     * Uploads the batch, its changed page images and its job data to the server.
     * Failures are rethrown as BatchUploadException.
     * 
     * @param theBatch
     */
    private ProcessImpl uploadBatch(String nodeUuid,
    		Batch theBatch, Map<String, WBlob> blobsMap, NodeUploadInfo info) throws BatchUploadException {

        WNode node = theBatch.getWorkNode();
        String origNodeUuid = theBatch.getUuid();

        log.debug (String.format(strings[13],
        		node.getId(), node.getUuid(), 
        		theBatch.getId(), origNodeUuid, 
        		theBatch.getProcess() != null ? theBatch.getProcess().getId() : -1,
        		info.isSuspend()));

        // load the folder on the disk that contains all the batch and blob files
        File batchFolder = new File(theBatch.getBatchFolder());

        // get the end point to communicate with the web service
        ScanClientApi scanClientApi = AppScope.getScanClientApi(nodeUuid);

        if (!StringUtils.nullOrEmpty(info.getSubmittedByUserSessionId())) {
        		HelperScanner.setHeaderValues((BindingProvider) scanClientApi, 
        		    strings[72], 
        		    Arrays.asList(info.getSubmittedByUserSessionId()));
        }

        if (!StringUtils.nullOrEmpty(info.getSubmittedByUserUuid())) {
        		HelperScanner.setHeaderValues((BindingProvider) scanClientApi, 
        				strings[39], 
        				Arrays.asList(info.getSubmittedByUserUuid()));
        }
        
        ProcessImpl segProc = theBatch.getProcess();
        boolean suspending = false;
        String reason = null;

        try {
            // an existing batch: let the server check the node's saved version
            if (theBatch.getId() != 0) {
                log.debug(strings[28] + node.getSavedVersion());
                scanClientApi.checkNodeSavedVersion(node.getId(), node.getSavedVersion());
            }

            if (!ConfigConst.getBooleanProperty(strings[84])) {
                theBatch.clearAuditInfo();
                log.debug(strings[74]);
            }

            // create the batch on the server the first time we try to upload it
            if (theBatch.getId() == 0L) {
                try {
                    log.debug (String.format(strings[68], theBatch.getUuid()));
                    segProc = createBatch(scanClientApi, theBatch);

                    try {
                        theBatch.saveToLocalFile();
                    } catch (Exception e) {
                        log.error(strings[80] + theBatch.getId() + strings[11] + e);
                    }
                } catch (Throwable t) {
                    log.error(strings[69], t);
                    throw t;
                }
            }

            segProc = theBatch.getProcess();
            log.debug (String.format(strings[25],
            		theBatch.getJobId(), node.getUuid(),
            		segProc != null ? segProc.getId() : -1,
            		segProc != null ? segProc.getVersion() : -1));

            // start the data transaction on the server for this node
            segProc = (ProcessImpl) ObjUtils.objFromXml(
                    scanClientApi.startDataTransaction(theBatch.getJobId(), node.getUuid(), node.getSavedVersion(), 
            		(segProc != null) ? ObjUtils.objToXml(segProc) : null));

            log.debug (String.format(strings[44],
            		segProc != null ? segProc.getId() : -1,
            		segProc != null ? segProc.getUuid() : strings[70],
            		segProc != null ? segProc.getVersion() : -1,
            		segProc != null ? segProc.getTrxId() : -1));

            try {
                theBatch.setProcess(segProc);
                theBatch.saveToLocalFile();
            } catch (Exception e1) {
                log.error(strings[6] + e1);
            }

            // now update the tracking data, and set node version
            info.setBatchId(segProc.getBatchId());
            info.setNodeId(segProc.getNodeId());
            info.setProcessVersion(segProc.getVersion());

            Session sess = HbUtil.getNewSession();

            try {
                sess.beginTransaction();
                sess.update(info);
                sess.getTransaction().commit();

            } catch (Exception e) {
                log.error(strings[51], e);
                Errors.suppress().wrap((Throwing.Runnable) () -> sess.getTransaction().rollback()).run();
            } finally {
                SafeMethods.close(sess);
            }

            List<Page> pages = node.getPages();
            log.debug(strings[63]);

            // image hashes already known to the server
            List<StringArray> opList = new LinkedList<>();

            if (theBatch.getId() != 0) {
                List<StringArray> imgHashes = scanClientApi.getNodeImageHashes(node.getId());
                if (imgHashes != null) {
                    opList.addAll(imgHashes);
                }
            }

            List<StringArray> trxImgHashes = scanClientApi.getTrxImageHashes(segProc.getTrxId());
            if (trxImgHashes != null) {
                opList.addAll(trxImgHashes);
            }

            log.debug(strings[64] + ((opList == null) ? 0 : opList.size()) + strings[26]);

            Map<String, String> opMap = new HashMap<>((int) (opList.size() / 0.75f) + 1);

            for (StringArray sa : opList) {
                opMap.put(sa.getItem().get(0), sa.getItem().get(1));
            }

            for (Page page : pages) {
                BlobRes blobRes = page.getBlobRes();
                int resPgNum = blobRes.getResPgNum();

                log.debug (strings[59],
                		page.getUuid(), page.getImageHeight(), page.getImageWidth(),
                		blobRes.getResId(), resPgNum);

                if (blobsMap == null) {
                    throw new RuntimeException(strings[1]);
                }

                WBlob blob = blobsMap.get(blobRes.getResId());
                if (blob == null) {
                    log.debug (strings[24], page.getUuid());
                    continue;
                }

                blob.setContainingDir(batchFolder);

                log.debug (strings[81], page.getUuid(), blob.getUuid(),
                		blob.getCoreFileName(), 
                		(blob.getParent() != null) ? blob.getParent().getClass() : strings[19],
                		page.getFileName());

                // Call local code that will determine the rendition and create the document
                // to upload.
                
                BatchUploadImagePrepare.PrepareData prepData;

                try {
                		prepData = BatchUploadImagePrepare.preparePageImage((WRendBlob) blob, resPgNum, 
                			theBatch.getJob().getClrJpegQuality());
                } catch (Exception e) {
                	
                	throw new BatchUploadException(segProc, strings[86], e, false);
                }
                
                if (prepData == null) {
                    log.debug(strings[75], page.getFileName());
                    continue;
                }

                // now uploading the image page to the web service
                String imageName = page.getFileName();

                // a page without a file name gets the next one of the batch
                if (StringUtils.nullOrEmpty(imageName)) {
                		// Get the next ordinal number in the current batch.
                		imageName = theBatch.getNextPageFileName();
                	
                    if (page instanceof PageEDoc) { 
                        String extension = FileUtils.extractFileExtension(page.getSourceName());
                        if (!StringUtils.nullOrEmpty(extension)) {
                            imageName += "" + extension;					            
                        }
                    } else {
                        imageName += strings[48];
                    }
                    page.setFileName(imageName);
                }

                String opHash = opMap.get(imageName);
                boolean imageDiffers = true;
                String fileHash;

                try {
                    long timer = System.currentTimeMillis();

                    fileHash = FileUtils.calculateOrReadMd5FileHash(prepData.rendFile);
                    page.setMd5hash(fileHash);

                    log.debug(strings[18], prepData.rendFile.getName(),
                                    System.currentTimeMillis() - timer);

                    if (opHash != null && !opHash.isEmpty() && opHash.equals(fileHash)) {
                        // it is the same file
                        imageDiffers = false;

                    }

                    log.debug (strings[67], imageName, (imageDiffers ? "" : strings[40]));
                } catch (IOException e2) {
                    throw new RuntimeException(strings[8]);
                }

                // only upload the image page if it is different from the page on the
                // server with the same file name
                try {

                    if (imageDiffers) {

                        // this is an optional thumbnail
                        if (prepData.thumbFile != null) {
                            this.uploadFile(nodeUuid, 
                            		segProc, page.getThumbFileName(400),
                            		prepData.thumbFile, theBatch, null);
                        }

                        // this is the image page to upload
                        this.uploadFile(nodeUuid, 
                        		segProc, page.getFileName(),
                        		prepData.rendFile, theBatch, fileHash);
                    }
                } catch (IOException e) {
                    throw new RuntimeException(strings[29], e);
                }
            }

            theBatch.setProcess(null);

            // collect the job's entities so the server's state can be applied to them after the upload
            ObjectScanner objectScanner = new ObjectScanner(theBatch.getJob(), UniqueUuidEntities.picker());

            objectScanner.scan();

            if (log.isDebugEnabled()) {
                log.debug(String.format(strings[4], 
                	theBatch.getId(), theBatch.getUuid()));
            }

            String json = ObjUtils.batchToJsonMinimal(theBatch, true);

            ObjectScanner.replaceListsItemsWithObjectArrays(theBatch.getJob(), true);

            Object[] results = (Object[]) ObjUtils.objFromXml(
                scanClientApi.uploadBatch(json, segProc.getId(), segProc.getTrxId(), 
                		suspending, reason, info.isSuspend()));

            // the results hold the picked objects' state and the new process
            //noinspection unchecked
            objectScanner.setStateOnPickedObjects(UniqueUuidEntities.setter((Collection) results[0]));

            // we attach the new process, with the new ID
            segProc = (ProcessImpl) results[1];
        } catch (Throwable t) {
            log.error(strings[45], t);

            if (t instanceof BatchUploadException) {
                throw (BatchUploadException) t;
            }

            throw new BatchUploadException(segProc, strings[47] + t.getMessage(), t);
        } finally {

            GraphicsProcessor.executeBroadcastOperation(new CloseOpenFilesOperation(batchFolder));

            // No longer need client api.
            AppScope.cleanThreadLocalScanClientApiReference();
        }

        return segProc;
    }

    private ProcessImpl createBatch(ScanClientApi service, Batch batch) throws Exception {

        String batchJson = ObjUtils.batchToJsonMinimal(batch, true);

        ObjectScanner.replaceListsItemsWithObjectArrays(batch, true);

        Pair pair = (Pair) ObjUtils.objFromJson(service.newBatch(batchJson));

        Collection picked = (Collection) pair.getA();
        ProcessImpl segmentProcess = (ProcessImpl) pair.getB();

        // Now update the objects that were in the batch to have their newly
        // assigned IDs.
        ObjectScanner objectScanner = new ObjectScanner(batch, UniqueUuidEntities.picker(true));

        objectScanner.scan();

        objectScanner.setStateOnPickedObjects(UniqueUuidEntities.setter(picked));

        batch.setProcess(segmentProcess);

        log.debug (String.format(strings[20],
        		batch.getUuid(), batch.getId(), 
        		segmentProcess.getId(), segmentProcess.getNodeId()));

        return segmentProcess;
    }

    /**
     * Uploads one file of the batch to the core service and expects an HTTP 200 response.
     */
    private void uploadFile(String nodeUuid, ProcessImpl segProc, String imageName, File uploadFile,
                            Batch batch, String fileHash) throws IOException {

        if (!uploadFile.exists()) {
            throw new FileNotFoundException(strings[77] + uploadFile.getAbsolutePath());
        }

        // the file length decides between fixed length and chunked streaming
        int fileLen = (int) uploadFile.length();
        
        log.debug(strings[83] + uploadFile.getAbsolutePath());

        // parameters passed in the request url
        Map<String, Object> extraParams = new HashMap<>(3);
        extraParams.put(strings[79], segProc.getId());
        extraParams.put(strings[31], segProc.getTrxId());
        extraParams.put(strings[78], imageName);
        extraParams.put(strings[62], batch.getId());
        extraParams.put(strings[21], batch.getUuid());
        extraParams.put(strings[54], batch.getJobId());

        if (fileHash != null && !fileHash.isEmpty()) {
            extraParams.put(strings[43], fileHash);
        }

        HttpURLConnection conn = openUploadConnection(nodeUuid, strings[73], strings[71], fileLen, extraParams);

        conn.connect();

        FileInputStream fileIn = null;
        OutputStream uploadStream = null;

        try {
            fileIn = new FileInputStream(uploadFile);
            uploadStream = conn.getOutputStream();

            FileUtils.copyStream(fileIn, uploadStream);
        } finally {
            SafeMethods.close(fileIn);
            SafeMethods.close(uploadStream);
        }

        int resp = conn.getResponseCode();
        String msg = conn.getResponseMessage();

        log.debug(strings[50] + resp + " " + msg);

        if (resp != 200)
            throw new IOException(strings[35] + resp + " " + msg);
    }

    private HttpURLConnection openUploadConnection(String nodeUuid, String imageName, String contentType, int fileSize,
                                                   Map<String, Object> extraParams)
            throws IOException {

        StringBuilder url = new StringBuilder(
                AppScope.getCoreServiceUrl() + strings[14] + imageName);

        if (!extraParams.isEmpty()) {
            try {
                url.append("");
                // append the param values 
                for (Map.Entry<String, Object> param : extraParams.entrySet()) {
                    url.append(param.getKey()).append("")
                            .append(URLEncoder.encode(param.getValue().toString(), strings[58])).append("");
                }

                // erase the last character
                url.delete(url.length() - 1, url.length());
            } catch (UnsupportedEncodingException ignore) {
            }
        }

        URL obj = new URL(url.toString());

        // log the complete url
        log.debug(strings[34] + obj);
        HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

        conn.setRequestMethod(strings[30]);
        conn.setConnectTimeout(60000);

        conn.setDoOutput(true);

        conn.setRequestProperty(strings[15], strings[7] + nodeUuid);
        conn.setRequestProperty(strings[82], contentType);

        if (fileSize > 0) {
            conn.setFixedLengthStreamingMode(fileSize);
        } else {
            conn.setChunkedStreamingMode(8388608);
        }

        return conn;
    }

}
