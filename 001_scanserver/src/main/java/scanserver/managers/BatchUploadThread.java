/*
 * Runs a daemon worker that repeatedly claims a pending batch upload from the database, sends the
 * batch and its page images to a remote scan service, and records the outcome. Each pass of run
 * checks the running flag, asks claimNextUpload for an item, and passes it to processUpload; when
 * nothing is claimed it waits on the shared lock object. claimNextUpload marks the item active and
 * takes its folder lock in a committed transaction. processUpload loads the batch files and calls
 * uploadBatchPages for the remote steps: create batch, start data transaction, upload changed page
 * files over HTTP, finish batch. It then stores the result, deletes the folder on success and
 * always releases the folder lock.
 */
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
import scanserver.functions.DirectoryMarker;
import scanserver.functions.RequestHeaders;
import scanserver.graphics.BatchUploadImagePrepare;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.op.CloseOpenFilesOperation;
import scanserver.itw.model.WBlob;
import scanserver.itw.model.WRendBlob;

/**
 * The constructor starts the thread itself, so callers must not call start again; a second start
 * throws IllegalThreadStateException.
 */
public class BatchUploadThread extends Thread {
	private final static Logger LOG = LogManager.getLogger(BatchUploadThread.class);

	/**
	 * Upper bound for one idle wait in run; a notify on the shared lock object ends the wait
	 * sooner.
	 */
	private final static int IDLE_WAIT_MILLIS = 10000;
	/**
	 * Subtracted from the current time to form the timestamp parameter of the pending-upload
	 * query; at a clock of 100000 ms the parameter is 95000 ms.
	 */
	private static long minAgeMillis = 5000;
	/**
	 * Static counter appended to each thread's name, so the first thread gets suffix 0, the next
	 * 1, and so on.
	 */
	private static int threadCounter = 0;

	/**
	 * Monitor shared with the code that creates this thread; run waits on it when there is no
	 * work.
	 */
	private Object lock = null;
	/**
	 * Read and written only inside synchronized(this), so a change from requestShutdown is seen by
	 * the worker loop.
	 */
	private boolean running = true;

	// string table, decoded at class initialization
	private final static String[] STRINGS;

	static {
		// Holds 87 entries, filled in two passes over two encoded parts with different keys.
		String[] strings = new String[87];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '&';
		int key = 81;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			// Steps past the length character read at the end of the previous chunk, or from -1 to
			// 0 at the start of a part.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 91;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 53;
					break;
				}
				// Each character is XORed with the part key combined with a mask that repeats
				// every seven positions.
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				// each following chunk is prefixed with its length
				chunkLength = data.charAt(pos);
				continue;
			}
			// Reached when the current part is used up; after the second part the table is
			// complete.
			if (lastPart)
				break;
			// second part of the table uses another key
			data = "";
			dataLength = data.length();
			chunkLength = ',';
			key = 115;
			lastPart = true;
			pos = -1;
		}
		// Assigned once, after both parts are decoded, so every method sees the filled table.
		STRINGS = strings;
	}

	private final static String UNCAUGHT_MESSAGE;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 6;
				break;
			case 2:
				mask = 30;
				break;
			case 3:
				mask = 23;
				break;
			case 4:
				mask = 86;
				break;
			case 5:
				mask = 37;
				break;
			default:
				mask = 8;
				break;
			}
			// Decoded with the same seven-position mask cycle as the table, but with a fixed key
			// and no chunks.
			chars[i] = (char)(chars[i] ^ (105 ^ mask));
		}
		UNCAUGHT_MESSAGE = new String(chars).intern();
	}

	public BatchUploadThread(Object lock) {
		this.lock = lock;

		// A daemon thread does not keep the JVM alive once the other threads have ended.
		setDaemon(true);

		setName(STRINGS[34] + (threadCounter++));

		// configure uncaught exception handler
		setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LOG.error(UNCAUGHT_MESSAGE, e);
			}
		});

		// automatically start
		start();
	}

	/**
	 * Only clears the flag; the loop sees it at the top of its next pass, so shutdown can wait for
	 * a running upload or up to IDLE_WAIT_MILLIS of idling.
	 */
	public void requestShutdown() {
		synchronized (this) {
			running = false;
		}
	}

	@Override
	public void run() {
		LOG.debug(STRINGS[32]);

		while (true) {
			try {
				// always check running state first
				synchronized (this) {
					if (!running)
						break;
				}

				NodeUploadInfo nextUpload = null;

				// The same value is later passed through processUpload to uploadBatchPages as the
				// service URL for the client API; when it is null no claim is tried and the thread
				// just idles.
				String nextUUuid = ScanManager.queue().getSessionId();
				if (nextUUuid == null) {
					LOG.warn(STRINGS[48]);
				} else {
					// load NodeUploadInfo object from db
					nextUpload = claimNextUpload();
				}

				if (nextUpload == null) {
					synchronized (lock) {
						try {
							// wait releases the lock monitor while waiting; an interrupt is
							// swallowed, so the loop goes on and rechecks the running flag.
							lock.wait(IDLE_WAIT_MILLIS);
						} catch (InterruptedException e) {
						}
					}
				} else {
					processUpload(nextUpload, nextUUuid);

					// After a finished upload the loop continues without waiting, so queued work
					// is drained back to back.
					Thread.yield();
				}
			} catch (Throwable e) {
				// Catching Throwable here keeps the worker alive after any failure in one pass;
				// the next pass starts normally.
				LOG.error(STRINGS[50], e);
			}
		}

		LOG.debug(STRINGS[49]);
	}

	private NodeUploadInfo claimNextUpload() {
		// begin transaction to read and lock the item
		NodeUploadInfo nextUpload = null;

		// A fresh session per call, always closed in the finally block whatever path is taken.
		Session session = HbUtil.getNewSession();

		try {
			session.beginTransaction();

			// get next upload
			Date notBefore = new Date(System.currentTimeMillis() - minAgeMillis);
			// The timestamp parameter is the current time minus minAgeMillis; the result list is
			// used unchecked as NodeUploadInfo entries.
			List<NodeUploadInfo> notActiveUploads = session.createQuery(STRINGS[61]).setTimestamp(STRINGS[29], notBefore).list();

			LOG.trace(STRINGS[69], notActiveUploads.size());

			// Candidates are tried in query order; the first whose folder can be locked and
			// checked is either claimed or marked failed, and the method returns right away.
			for (int i = 0; i < notActiveUploads.size(); i++) {
				nextUpload = notActiveUploads.get(i);

				LOG.debug(STRINGS[1],
						i + 1, notActiveUploads.size(), nextUpload.getUuid(), nextUpload.getVersion(), nextUpload.getUploadPriority(), nextUpload.getAttempts(), nextUpload.getLastAttempt(), nextUpload.getNodePriority(), nextUpload
								.getSubmittedOn(), nextUpload.getSubmittedByUserUuid(), nextUpload.getSubmittedByUserSessionId());

				File uploadFolder = new File(AppFolders.getInstance().getUploadFolder(), nextUpload.getUuid());
				File batchFile = new File(uploadFolder, STRINGS[25]);

				// lock folder
				if (!nextUpload.lockFile(uploadFolder))
					continue;

				// check folder and batch object file
				// if anything is wrong consider this upload as permanent failure
				try {
					// A missing folder, a folder with a directory marker or a folder without the
					// batch file is a permanent failure, not a retry.
					if (!uploadFolder.exists()) {
						throw new RuntimeException(String.format(STRINGS[43], uploadFolder.getAbsolutePath()));
					}

					if (DirectoryMarker.hasMarkerFile(uploadFolder)) {
						throw new RuntimeException(String.format(STRINGS[20], uploadFolder.getAbsolutePath()));
					}

					if (!batchFile.exists()) {
						throw new RuntimeException(String.format(STRINGS[24], STRINGS[70], uploadFolder.getAbsolutePath()));
					}
				} catch (RuntimeException e) {
					LOG.debug(STRINGS[74], e.getMessage());

					// mark upload as permanent failure and leave for now
					nextUpload.setAttempts(nextUpload.getAttempts() + 1);
					nextUpload.setLastAttempt(new Date());
					nextUpload.setPermanentFailure(true);
					nextUpload.setLastError(e);

					try {
						session.getTransaction().commit();
						ScanManager.queue().notifyChanged();
					} catch (Exception e1) {
						// If the commit fails, the rollback is attempted with its own errors
						// suppressed, and the folder is still unlocked below.
						Errors.suppress().wrap((Throwing.Runnable)() -> session.getTransaction().rollback()).run();
					}

					nextUpload.unlockFile();

					return null;
				}

				// claim the upload
				nextUpload.setActive(true);
				nextUpload.setAttempts(nextUpload.getAttempts() + 1);
				nextUpload.setLastAttempt(new Date());
				session.getTransaction().commit();
				ScanManager.queue().notifyChanged();
				return nextUpload;
			}

			// no upload found
			session.getTransaction().rollback();
			return null;
		} catch (OptimisticLockException e) {
			// object is locked or has changed in db by another thread
			LOG.debug(STRINGS[21] + e.toString());
			Errors.suppress().wrap((Throwing.Runnable)() -> session.getTransaction().rollback()).run();
			if (nextUpload != null)
				nextUpload.unlockFile();
			return null;
		} catch (Exception e) {
			LOG.error(STRINGS[54], e);
			Errors.suppress().wrap((Throwing.Runnable)() -> session.getTransaction().rollback()).run();
			if (nextUpload != null)
				nextUpload.unlockFile();
			return null;
		} finally {
			SafeMethods.close(session);
		}
	}

	private void processUpload(NodeUploadInfo nextUpload, String nextUploadUuid) {
		// Guard for a null item; in that case the finally block that unlocks the folder is never
		// reached.
		if (nextUpload == null)
			return;

		try {
			// upload folder
			File uploadFolder = new File(AppFolders.getInstance().getUploadFolder(), nextUpload.getUuid());

			// ------------------
			// process item upload
			// ------------------

			Throwable criticalError = null;

			Batch batch = null;
			Map<String, WBlob> resourceBlobsByHash = null;

			try {
				LOG.debug(STRINGS[2],
						nextUpload.getUuid(), nextUpload.getVersion());

				// load Batch object
				try {
					// The folder path is passed with a trailing separator; a load that fails or
					// returns null marks the item as permanently failed before rethrowing.
					batch = Batch.loadFromLocalFolder(uploadFolder.getAbsolutePath() + File.separator);
					if (batch == null)
						throw new RuntimeException(STRINGS[23] + uploadFolder.getAbsolutePath());
				} catch (Exception e) {
					// set permanent failure since object doesn't exist or we can't load it
					nextUpload.setPermanentFailure(true);
					throw e;
				}

				// load image hashes
				try {
					// Unchecked cast of the stored resource map, keyed by resource id; a failure
					// here is wrapped but does not set permanent failure.
					resourceBlobsByHash = (Map<String, WBlob>)ObjUtils.objFromXml(new File(uploadFolder, STRINGS[15]));
					LOG.debug(STRINGS[42], resourceBlobsByHash.size());
				} catch (Exception e) {
					throw (e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(
							STRINGS[6], e));
				}

				// upload pages and batch
				try {
					// The first argument is the queue session id, used by uploadBatchPages as the
					// service URL.
					uploadBatchPages(nextUploadUuid, batch, resourceBlobsByHash, nextUpload);

					LOG.debug(String.format(STRINGS[81], batch.getName(), batch.getId(), batch.getUuid()));
				} catch (BatchUploadException e) {
					ProcessImpl proc = e.getProcess();
					LOG.debug(String.format(STRINGS[57], proc != null ? proc.getId()
							: -1, proc != null ? proc.getVersion() : -1));

					// store process data for future
					batch.setProcess(proc);
					batch.saveToLocalFile();

					throw e;
				}
				// Success path: clears the last error, marks the item uploaded and no longer
				// active, then applies the directory marker to the folder.
				nextUpload.setLastError((Throwable)null);
				nextUpload.setUploaded(true);
				nextUpload.setActive(false);
				// Minimal cleanup immediately after upload.
				DirectoryMarker bfo = new DirectoryMarker();
				bfo.apply(uploadFolder);
			} catch (Throwable e) {
				criticalError = e;
				LOG.error(STRINGS[58], e);
				// mark as not uploaded, permanent failure if it cannot be retried
				nextUpload.setLastError(e);
				nextUpload.setUploaded(false);
				nextUpload.setActive(false);

				// The retry flag comes from the BatchUploadException, but a
				// ScanServerException_Exception cause overrides it with the server's fault info;
				// for example, an exception marked retryable whose server fault says no retry
				// makes the item a permanent failure.
				if (criticalError instanceof BatchUploadException) {
					Throwable rootCause = criticalError.getCause();
					boolean canRetry = ((BatchUploadException)criticalError).isCanRetry();
					if (rootCause instanceof ScanServerException_Exception) {
						ScanServerException_Exception sse_ex = ((ScanServerException_Exception)rootCause);
						canRetry = sse_ex.getFaultInfo().isCanRetry();
					}
					if (!canRetry) {
						// set permanent failure
						LOG.error(STRINGS[39], criticalError.getMessage());
						nextUpload.setPermanentFailure(true);
					}
				}
			}

			// ------------------
			// store upload state
			// ------------------

			Session session = HbUtil.getNewSession();

			try {
				session.beginTransaction();

				// An uploaded item is updated through a query keyed by its uuid; more or fewer
				// than one affected row is only logged.
				if (nextUpload.isUploaded()) {
					LOG.debug(STRINGS[85], nextUpload.getUuid());
					int upd = session.createQuery(STRINGS[67]).setString(STRINGS[10], nextUpload.getUuid()).executeUpdate();
					if (upd != 1) {
						LOG.warn(STRINGS[14], upd);
					}
				} else {
					// A failed item is written back whole, with its error, attempt count and
					// flags, so the next claim sees them.
					session.update(nextUpload);
				}

				session.getTransaction().commit();

				ScanManager.queue().notifyChanged();
			} catch (Exception e) {
				LOG.error(STRINGS[36], e);
				Errors.suppress().wrap((Throwing.Runnable)() -> session.getTransaction().rollback()).run();
			} finally {
				SafeMethods.close(session);
			}

			// clean up files on disk (only when uploaded)
			if (nextUpload.isUploaded()) {
				try {
					BatchDelegate.get().deleteBatchFromDisk(uploadFolder);
				} catch (Exception e) {
					LOG.warn(STRINGS[46], e);
				}
			}
		} finally {
			// Runs on every path after the null guard, so the folder lock taken in claimNextUpload
			// is always given back.
			nextUpload.unlockFile();
		}
	}

	private ProcessImpl uploadBatchPages(String serviceUrl, Batch batch, Map<String, WBlob> resources, NodeUploadInfo nui) throws BatchUploadException {

		WNode node = batch.getWorkNode();
		String batchUuid = batch.getUuid();

		LOG.debug(String.format(STRINGS[56], node.getId(), node.getUuid(), batch.getId(), batchUuid, batch.getProcess() != null ? batch.getProcess().getId()
				: -1, nui.isSuspend()));

		File uploadFolder = new File(batch.getBatchFolder());

		// The finally block at the end calls cleanThreadLocalScanClientApiReference after every
		// attempt, whatever the outcome.
		ScanClientApi api = AppScope.getScanClientApi(serviceUrl);
		// set session user info
		// NodeUploadInfo holds data about user who submitted batch for upload
		if (!StringUtils.nullOrEmpty(nui.getSubmittedByUserSessionId()))
			RequestHeaders.setHeader(((BindingProvider)api), STRINGS[72], Arrays.asList((nui.getSubmittedByUserSessionId())));
		if (!StringUtils.nullOrEmpty(nui.getSubmittedByUserUuid()))
			RequestHeaders.setHeader(((BindingProvider)api), STRINGS[55], Arrays.asList((nui.getSubmittedByUserUuid())));

		ProcessImpl processImpl = batch.getProcess();
		boolean preserveIdsInObj = false;
		String lockId = null;

		try {
			// check if node exists at remote service
			if (batch.getId() != 0) {
				LOG.debug(STRINGS[13] + node.getSavedVersion());
				api.checkNodeSavedVersion(node.getId(), node.getSavedVersion());
			}

			// avoid sending audit data to server
			if (!ConfigConst.getBooleanProperty(STRINGS[76])) {
				batch.clearAuditInfo();
				LOG.debug(STRINGS[12]);
			}

			// step 1. - create batch
			if (batch.getId() == 0) {
				try {
					LOG.debug(String.format(STRINGS[19], batch.getUuid()));
					processImpl = createRemoteBatch(api, batch);
					try {
						batch.saveToLocalFile();
					} catch (Exception e) {
						LOG
								.error(new StringBuilder().append(STRINGS[18]).append(batch.getId()).append(STRINGS[30]).append(e)
										.toString());
					}
				} catch (Throwable e) {
					LOG.error(STRINGS[7], e);
					throw e;
				}
			}

			// step 2. - start transaction for resource upload

			ProcessImpl proc = batch.getProcess();
			LOG.debug(String.format(STRINGS[86],
					batch.getJobId(), node.getUuid(), proc != null ? proc.getId()
							: -1, proc != null ? proc.getVersion() : -1));
			// Sends the job id, node uuid, saved version and the previous process as XML (or null
			// when there is none); the reply is XML parsed into the process used for every later
			// step.
			processImpl = (ProcessImpl)ObjUtils.objFromXml(api.startDataTransaction(batch.getJobId(), node.getUuid(), node
					.getSavedVersion(), proc != null ? ObjUtils.objToXml(proc) : null));
			LOG.debug(String.format(STRINGS[28], processImpl != null ? processImpl.getId() : -1, processImpl != null ? processImpl
					.getUuid() : STRINGS[59], processImpl != null ? processImpl.getVersion() : -1, processImpl != null
					? processImpl.getTrxId() : -1));

			// write process impl to local batch object for later return to service
			try {
				batch.setProcess(processImpl);
				batch.saveToLocalFile();
			} catch (Exception e) {
				// this is not critical error but we should know about it
				LOG.error(STRINGS[62] + e);
			}

			// The batch id, node id and process version from the service are committed to the
			// upload record in a separate session; a failure there is logged and does not stop the
			// upload.
			nui.setBatchId(processImpl.getBatchId());
			nui.setNodeId(processImpl.getNodeId());
			nui.setProcessVersion(processImpl.getVersion());

			// store update to db
			Session session = HbUtil.getNewSession();
			try {
				session.beginTransaction();
				session.update(nui);
				session.getTransaction().commit();
			} catch (Exception e) {
				LOG.error(STRINGS[0], e);
				Errors.suppress().wrap((Throwing.Runnable)() -> session.getTransaction().rollback()).run();
			} finally {
				SafeMethods.close(session);
			}

			// step 3. - create image entries

			// retrieve persisted pages
			List<Page> persistedPages = node.getPages();

			LOG.debug(STRINGS[66]);

			// check which resources are already available as parts of nodes or batches on server
			List<StringArray> nodeImages = new LinkedList<StringArray>();
			
			// Hashes stored for the existing node are fetched only for a batch already created
			// remotely; hashes already in this transaction are always fetched.
			if (batch.getId() != 0) {
			    List<StringArray> list = api.getNodeImageHashes(node.getId());
			    
			    if (list != null)
			        nodeImages.addAll(list);
			}
			
			List<StringArray> batchTrxImages = api.getTrxImageHashes(processImpl.getTrxId());

			if (batchTrxImages != null)
			    nodeImages.addAll(batchTrxImages);

			LOG.debug(STRINGS[75] + (nodeImages != null ? nodeImages.size() : 0) + STRINGS[31]);
			
			// build dictionary of available hash key => exist page hash
			Map<String, String> existingPageHashes = new HashMap<String, String>((int)(nodeImages.size() / 0.75f) + 1);
			for (StringArray stringArray : nodeImages)
				existingPageHashes.put(stringArray.getItem().get(0), stringArray.getItem().get(1));

			for (Page persistedPage : persistedPages) {
				BlobRes pageResource = persistedPage.getBlobRes();
				int resourcePageNumber = pageResource.getResPgNum();
				LOG.debug(STRINGS[16], persistedPage.getUuid(), persistedPage.getImageHeight(), persistedPage
						.getImageWidth(), pageResource.getResId(), resourcePageNumber);

				// A missing resource map fails the whole upload; the exception is wrapped as a
				// BatchUploadException by the outer catch.
				if (resources == null)
					throw new RuntimeException(STRINGS[4]);

				WBlob imageBlob = resources.get(pageResource.getResId());

				// Pages whose resource id has no entry in the map are skipped and not uploaded.
				if (imageBlob == null) {
					LOG.debug(STRINGS[80], persistedPage.getUuid());
					continue;
				}

				imageBlob.setContainingDir(uploadFolder);

				LOG.debug(STRINGS[38], persistedPage.getUuid(), imageBlob
						.getUuid(), imageBlob.getCoreFileName(), imageBlob.getParent() != null ? imageBlob.getParent().getClass()
						: STRINGS[84], persistedPage.getFileName());

				BatchUploadImagePrepare.PrepareData pd = null;
				WRendBlob rendBlob = (WRendBlob)imageBlob;
				try {
					pd = BatchUploadImagePrepare.preparePageImage(rendBlob, resourcePageNumber, batch.getJob().getClrJpegQuality());
				} catch (Exception e) {
					// treat as permanent failure
					throw new BatchUploadException(processImpl, STRINGS[45], e, false);
				}

				// A null preparation result means there is nothing to send for this page, so it is
				// skipped.
				if (pd == null) {
					LOG.debug(STRINGS[9], persistedPage.getFileName());
					continue;
				}

				// upload file
				String fileName = persistedPage.getFileName();

				// A page without a file name gets the batch's next page name, plus the source
				// extension for PageEDoc pages or a fixed suffix for others; the name is stored on
				// the page so the finished batch carries it.
				if (StringUtils.nullOrEmpty(fileName)) {
					// generate filename
					fileName = batch.getNextPageFileName();
					if (persistedPage instanceof PageEDoc) {
						String pageFileExt = FileUtils.extractFileExtension(persistedPage.getSourceName());
						if (!StringUtils.nullOrEmpty(pageFileExt))
							fileName = fileName + pageFileExt;
					} else {
						fileName = fileName + STRINGS[5];
					}

					// store filename to page
					persistedPage.setFileName(fileName);
				}

				// check if we already uploaded resource for page
				String existingPageHash = existingPageHashes.get(fileName);
				// Upload is skipped only when the service already has a non-empty hash equal to
				// the local MD5. If both are H, nothing is sent; if the service has G and local is
				// H, the file is sent again.
				boolean forceFileUpload = true;
				String blobHash;
				try {
					long ts = System.currentTimeMillis();
					// get hash from file properties if exists
					blobHash = FileUtils.calculateOrReadMd5FileHash(pd.rendFile);
					persistedPage.setMd5hash(blobHash);
					LOG.debug(STRINGS[53], pd.rendFile.getName(), System.currentTimeMillis() - ts);
					if (existingPageHash != null && !existingPageHash.isEmpty()) {
						forceFileUpload = !existingPageHash.equals(blobHash);
					}
					LOG.debug(STRINGS[11], fileName, forceFileUpload ? ""
							: STRINGS[22]);
				} catch (IOException e) {
					throw new RuntimeException(STRINGS[63]);
				}
				try {
					// write resource file
					if (forceFileUpload) {
						// The 400-size thumbnail is sent first and without a hash; the rendered
						// file follows with its hash.
						if (pd.thumbFile != null) {
							// first upload thumb file
							uploadFile(serviceUrl, processImpl, persistedPage.getThumbFileName(400), pd.thumbFile, batch, null);
						}

						uploadFile(serviceUrl, processImpl, persistedPage.getFileName(), pd.rendFile, batch, blobHash);
					}
				} catch (IOException e) {
					throw new RuntimeException(STRINGS[82], e);
				}
			}

			// step 4. - finish batch
			batch.setProcess(null);

			// The scanner collects objects before the lists are replaced, so the entities returned
			// by uploadBatch can be applied back to those same objects.
			ObjectScanner objectScanner = new ObjectScanner(batch.getJob(), UniqueUuidEntities.picker());
			objectScanner.scan();
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format(STRINGS[51], batch.getId(), batch.getUuid()));
			}
			
			String objXml = ObjUtils.batchToJsonMinimal(batch, true);
			
			ObjectScanner.replaceListsItemsWithObjectArrays(batch.getJob(), true);

			// uploadBatch response contains the unique uuid entities and the process
			Object[] finishVec = (Object[])ObjUtils.objFromXml(api.uploadBatch(objXml, processImpl.getId(), processImpl
					.getTrxId(), preserveIdsInObj, lockId, nui.isSuspend()));
			objectScanner.setStateOnPickedObjects(UniqueUuidEntities.setter((Collection)finishVec[0]));
			processImpl = (ProcessImpl)finishVec[1];

		} catch (Throwable e) {
			LOG.error(STRINGS[26], e);
			// Any other error is wrapped with the current process, so processUpload can save it
			// for a retry.
			throw e instanceof BatchUploadException ? (BatchUploadException)e : new BatchUploadException(processImpl, STRINGS[78] + e.getMessage(), e);
		} finally {
			// close files still open in the upload folder
			GraphicsProcessor.executeBroadcastOperation(new CloseOpenFilesOperation(uploadFolder));
			AppScope.cleanThreadLocalScanClientApiReference();
		}

		return processImpl;
	}

	/**
	 * Creates the batch at the remote service and stores the returned process in the batch.
	 * 
	 * @param api
	 * @param batch
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ProcessImpl createRemoteBatch(ScanClientApi api, Batch batch) throws Exception {
		// Serialization happens before the lists are replaced, the same order as the finish step
		// in uploadBatchPages.
		String objString = ObjUtils.batchToJsonMinimal(batch, true);

		ObjectScanner.replaceListsItemsWithObjectArrays(batch, true);

		// newBatch response object contains Pair(unique uuid entities, process)
		Pair retPair = (Pair)ObjUtils.objFromJson(api.newBatch(objString));
		Collection uniqueUuidEntities = (Collection)retPair.getA();
		ProcessImpl procImpl = (ProcessImpl)retPair.getB();
		
		ObjectScanner objectScanner = new ObjectScanner(batch, UniqueUuidEntities.picker(true));
		objectScanner.scan();
		objectScanner.setStateOnPickedObjects(UniqueUuidEntities.setter(uniqueUuidEntities));
		
		batch.setProcess(procImpl);

		LOG.debug(String.format(STRINGS[33], batch.getUuid(), batch
				.getId(), procImpl.getId(), procImpl.getNodeId()));

		return procImpl;
	}

	/**
	 * Uploads a file of the batch to the core service. The blobHash is sent only when it is not empty.
	 * 
	 * @param serviceUrl
	 * @param trxId
	 * @param remoteFileName
	 * @param fileToUpload
	 * @param batch
	 * @param blobHash
	 * @throws IOException
	 */
	private void uploadFile(String serviceUrl, ProcessImpl trxId, String remoteFileName, File fileToUpload, Batch batch, String blobHash)
			throws IOException {
		// A missing file raises FileNotFoundException, which uploadBatchPages wraps into a
		// RuntimeException.
		if (!fileToUpload.exists())
			throw new FileNotFoundException(STRINGS[71] + fileToUpload.getAbsolutePath());

		// The length is later cast to int: 0 bytes, or a size past Integer.MAX_VALUE such as
		// 3221225472 (cast to -1073741824), gives a non-positive value and so chunked streaming.
		long fileSize = fileToUpload.length();

		LOG.debug(new StringBuilder().append(STRINGS[8]).append(fileToUpload.getAbsolutePath()).toString());

		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put(STRINGS[37], trxId.getId());
		params.put(STRINGS[40], trxId.getTrxId());
		params.put(STRINGS[83], remoteFileName);
		params.put(STRINGS[68], batch.getId());
		params.put(STRINGS[60], batch.getUuid());
		params.put(STRINGS[41], batch.getJobId());
		
		// The hash parameter is added only when it is non-empty, so the thumbnail call sends none.
		if (blobHash != null && !blobHash.isEmpty())
		    params.put(STRINGS[3], blobHash);

		HttpURLConnection con = openUploadConnection(serviceUrl, STRINGS[64], STRINGS[47], (int)fileSize, params);

		con.connect();

		FileInputStream in = null;
		OutputStream out = null;
		int responseCode = -1;
		String responseMsg = null;
		try {
			in = new FileInputStream(fileToUpload);
			out = con.getOutputStream();

			// The output stream is closed before the response is read; reading the response code
			// completes the request.
			FileUtils.copyStream(in, out);
		} finally {
			SafeMethods.close(in);
			SafeMethods.close(out);
		}

		responseCode = con.getResponseCode();
		responseMsg = con.getResponseMessage();

		LOG.debug(new StringBuilder().append(STRINGS[52]).append(responseCode).append(" ").append(responseMsg)
				.toString());
		// Any status other than 200 raises an IOException carrying the code and message.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException(STRINGS[65] + responseCode + " " + responseMsg);
		}
	}

	private HttpURLConnection openUploadConnection(String serviceUrl, String apiMethod, String apiMethodName, int contentLength, Map<String, Object> urlParameters)
			throws IOException {
		// The target comes from the core service URL and the method path; the serviceUrl argument
		// is used only in a request header below.
		StringBuilder parameters = new StringBuilder(AppScope.getCoreServiceUrl() + STRINGS[44] + apiMethod);

		if (!urlParameters.isEmpty()) {
			try {
				parameters.append("");

				// Each parameter value is URL-encoded with the charset from the table before it is
				// appended.
				for (Map.Entry<String, Object> entry : urlParameters.entrySet()) {
					parameters.append(entry.getKey()).append("")
							.append(URLEncoder.encode(entry.getValue().toString(), STRINGS[73]))
							.append("");
				}

				parameters.delete(parameters.length() - 1, parameters.length());
			} catch (UnsupportedEncodingException e) {
			}
		}

		URL url = new URL(parameters.toString());
		LOG.debug(new StringBuilder().append(STRINGS[27]).append(url).toString());
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setRequestMethod(STRINGS[79]);
		// A 60-second connect timeout.
		con.setConnectTimeout(60000);
		con.setDoOutput(true);
		con.setRequestProperty(STRINGS[77], STRINGS[17] + serviceUrl);
		con.setRequestProperty(STRINGS[35], apiMethodName);
		// A positive length enables fixed-length streaming; otherwise the body is sent in 8 MiB
		// chunks.
		if (contentLength > 0)
			con.setFixedLengthStreamingMode(contentLength);
		else
			// size unknown, stream in chunks
			con.setChunkedStreamingMode(8 * 1024 * 1024); // 8Mb chunk size

		return con;
	}
}
