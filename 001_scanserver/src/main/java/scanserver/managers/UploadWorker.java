/*
 * Runs a background thread that repeatedly claims a pending batch upload record from the database,
 * sends that batch's data and page images to the core service, and records the outcome. The run
 * loop calls claimNextUpload, which marks one record active under a per-folder file lock and
 * commits. It then calls processUpload, which loads the batch and its blob map from the upload
 * folder, calls uploadBatch, deletes or updates the record and releases the lock. uploadBatch
 * creates the batch on the server when it has no id, opens a data transaction, uploads only images
 * whose hash differs from the server's, and finally submits the batch JSON. Log messages, query
 * text, parameter names and HTTP settings come from the STRINGS table, filled once in the static
 * initializer.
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
import scanserver.functions.SoapHeaders;
import scanserver.graphics.BatchUploadImagePrepare;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.op.CloseOpenFilesOperation;
import scanserver.itw.model.WBlob;
import scanserver.itw.model.WRendBlob;

/**
 * A daemon thread that starts itself in its constructor; several workers can share one lock
 * object, and the folder file lock decides which worker takes a given batch.
 */
public class UploadWorker extends Thread {

	private static final Logger log = LogManager.getLogger(UploadWorker.class);

	// masks used to decode the encoded string tables
	private static final int[] STRING_MASK = {39, 49, 41, 91, 120, 37, 47};
	/**
	 * Used only for the uncaught-exception handler's message, while STRING_MASK serves the STRINGS
	 * table.
	 */
	private static final int[] HANDLER_MASK = {93, 118, 26, 106, 72, 99, 52};

	/**
	 * Read by fixed index throughout the class; the indices are positions within the decoded
	 * tables, so reordering the tables shifts every message and parameter.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[87];
		// The first table is written from index 0, and its returned count becomes the start index
		// of the second table, so both fit one array of 87 slots.
		int count = decodeTable("", 'T', 105, strings, 0);
		decodeTable("", '\u001a', 19, strings, count);
		STRINGS = strings;
	}

	/**
	 * Shared monitor: an idle worker waits on it for up to IDLE_WAIT_MS, so another thread calling
	 * notify on the same object wakes the worker early to look for new uploads.
	 */
	private Object lock = null;

	/**
	 * Guarded by this object's monitor in both shutdown and run.
	 */
	private boolean running = true;
	private static final int IDLE_WAIT_MS = 10000;
	/**
	 * Subtracted from the current time to form the timestamp bound into the claim query; at a
	 * clock of 100000 ms the bound is 95000 ms.
	 */
	private static long UPLOAD_DELAY_MS = 5000;

	/**
	 * Static counter appended to each worker's thread name, so the first worker gets suffix 0, the
	 * next 1, and so on.
	 */
	private static int threadCount = 0;


	public UploadWorker(final Object lock) {
		this.lock = lock;
		// Daemon status lets the JVM exit without waiting for this loop; start is called last, so
		// run never executes before the name and handler are set.
		setDaemon(true);
		setName(STRINGS[67] + (threadCount++));
		setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			private final String message = decode("", 92, HANDLER_MASK);


			@Override
			public void uncaughtException(final Thread t, final Throwable ex) {
				log.error(this.message, ex);
			}
		});
		start();
	}


	/**
	 * Decodes a table of length-prefixed encoded strings into the given array.
	 *
	 * @return the number of strings stored in the array so far
	 */
	private static int decodeTable(String data, int firstLength, int key, String[] out, int count) {
		// Reads length-prefixed segments: the first segment's length is firstLength, and each
		// later segment is preceded by one char whose numeric value is that segment's length; each
		// segment is decoded into out[count] until the data is used up.
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode(data.substring(pos, pos + length), key, STRING_MASK);
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}


	private static String decode(String text, int key, int[] mask) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with key XOR mask[i % mask.length], so the mask repeats: with the
			// 7-entry masks here, position 8 uses mask[1].
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}


	/**
	 * Only clears the flag; the loop sees it at the start of its next pass, so a worker that is
	 * waiting or processing stops only after that finishes, up to IDLE_WAIT_MS when idle.
	 */
	public void shutdown() {
		synchronized (this) {
			running = false;
		}
	}


	public void run() {
		// Loops until shutdown clears running; each pass either claims and processes one upload or
		// waits on the shared lock.
		log.debug(STRINGS[81]);

		while (true) {
			try {

				synchronized (this) {
					if (!running) {
						break;
					}
				}

				NodeUploadInfo upload = null;
				// No upload is claimed while NodeStateManager has no session id, since
				// processUpload needs that id for the SOAP client and the HTTP upload requests.
				String userSessionId = NodeStateManager.getInstance().getSessionId();
				if (userSessionId != null) {
					upload = claimNextUpload();
				} else {
					log.warn(STRINGS[16]);
				}
				// Null covers both a missing session and no claimable record; either way the
				// worker waits instead of spinning.
				if (upload == null) {
					// wait for a timeout or signal from another thread
					synchronized (lock) {
						try {
							lock.wait(IDLE_WAIT_MS);
						} catch (InterruptedException ex) {
							// nothing to do
						}
					}
				} else {
					// Yielding after each upload gives other workers a chance to run before this
					// one claims again.
					processUpload(upload, userSessionId);
					// relinquish control to other threads
					Thread.yield();
				}
			} catch (Throwable th) {
				// Catching Throwable keeps the worker alive after any failure; the loop continues
				// with the next claim attempt.
				log.error(STRINGS[6], th);
			}
	    }

		log.debug(STRINGS[54]);
	}


	private NodeUploadInfo claimNextUpload() {
		NodeUploadInfo upload = null;

		// Works in one transaction: the first candidate whose folder lock can be taken is
		// validated and marked, and the commit writes those changes because entities loaded by a
		// Hibernate session are flushed on commit without an explicit save. Closing the session in
		// finally detaches the returned record, so processUpload reattaches it with update.
		Session session = HbUtil.getNewSession();
		try {
			session.beginTransaction();

			Date maxLastAttempt = new Date(System.currentTimeMillis() - UPLOAD_DELAY_MS);
			@SuppressWarnings("unchecked")
			List<NodeUploadInfo> uploads = session.createQuery(STRINGS[72])
					.setTimestamp(STRINGS[79], maxLastAttempt)
					.list();

			log.trace(STRINGS[80], uploads.size());
			for (int i = 0; i < uploads.size(); i++) {
				upload = uploads.get(i);
				// the session id is a credential, only its presence is logged
				String maskedSessionId = upload.getSubmittedByUserSessionId() != null ? "***" : null;
				log.debug(STRINGS[40], i+1, uploads.size(), upload.getUuid(), upload.getVersion(), upload.getUploadPriority(), upload.getAttempts(), upload.getLastAttempt(), upload.getNodePriority(), upload.getSubmittedOn(), upload.getSubmittedByUserUuid(), maskedSessionId);
				// The folder is named after the record's uuid under the upload folder;
				// processUpload derives the same path.
				File batchFolder = new File(AppFolders.getInstance().getUploadFolder(), upload.getUuid());
				File batchJsonFile = new File(batchFolder, STRINGS[55]);
				// On success the lock stays held past the return; processUpload releases it in its
				// finally block.
				if (!upload.lockFile(batchFolder)) {
					// this batch is processed by another upload worker, skip
					continue;
				}
				try {
					// A folder that is missing, already carries the marker applied by
					// processUpload after success, or lacks its JSON file cannot be uploaded, so
					// the record is marked as a permanent failure instead of being retried.
					if (!batchFolder.exists()) {
						throw new RuntimeException(String.format(STRINGS[20], batchFolder.getAbsolutePath()));
					}
					if (DirectoryMarker.hasMarkerFile(batchFolder)) {
						throw new RuntimeException(String.format(STRINGS[50], batchFolder.getAbsolutePath()));
					}
					if (!batchJsonFile.exists()) {
						throw new RuntimeException(String.format(STRINGS[77], STRINGS[28], batchFolder.getAbsolutePath()));
					}
				} catch (RuntimeException ex) {
					log.debug(STRINGS[61], ex.getMessage());
					upload.setAttempts(upload.getAttempts() + 1);
					upload.setLastAttempt(new Date());
					upload.setPermanentFailure(true);
					upload.setLastError(ex);
					// save upload info in database
					try {
						session.getTransaction().commit();
						NodeStateManager.getInstance().notifyChanged();
					} catch (Exception ex2) {
						// ignore
						Errors.suppress().wrap((Throwing.Runnable) () -> {session.getTransaction().rollback();}).run();
					}
					upload.unlockFile();
					// Returns after the first invalid candidate instead of trying the remaining
					// ones; run then waits before claiming again.
					return null;
				}
				// The commit below writes the active flag together with the incremented attempt
				// count and the new attempt time.
				upload.setActive(true);
				upload.setAttempts(upload.getAttempts() + 1);
				upload.setLastAttempt(new Date());

				session.getTransaction().commit();

				// notify the state manager that a change occurred
				NodeStateManager.getInstance().notifyChanged();
				return upload;
			}
			// Reached when the list is empty or every candidate's folder lock is held elsewhere;
			// nothing was changed, so the transaction is rolled back.
			session.getTransaction().rollback();
			return null;
		} catch (OptimisticLockException ex) {
			// A record changed concurrently, as detected by the version check; the claim is
			// abandoned and the folder lock released so a later pass can try again.
			log.debug(STRINGS[58] + ex.toString());
			Errors.suppress().wrap((Throwing.Runnable) () -> {session.getTransaction().rollback();}).run();
			if (upload != null) {
				upload.unlockFile();
			}
			return null;
		} catch (Exception ex) {
			// Any other failure is logged and ends in the null return after the finally block.
			log.error(STRINGS[8], ex);
			Errors.suppress().wrap((Throwing.Runnable) () -> {session.getTransaction().rollback();}).run();
			if (upload != null) {
				upload.unlockFile();
			}
		} finally {
			SafeMethods.close(session);
		}

		return null;
	}


	private void processUpload(NodeUploadInfo upload, String userSessionId) {
		if (upload == null) {
			return;
		}
		try {
			File batchFolder = new File(AppFolders.getInstance().getUploadFolder(), upload.getUuid());
			// Success marks the record uploaded and applies the marker. A failure to load the
			// batch, or an upload error that cannot be retried, sets permanent failure. Other
			// errors leave the record retryable with lastError set.
			try {
				log.debug(STRINGS[39], upload.getUuid(), upload.getVersion());
				Batch batch = null;
				try {
					// Only a failure to load the batch itself is permanent here; the blob map and
					// upload steps below fall through to the outer handler, which decides retry
					// from the exception.
					batch = Batch.loadFromLocalFolder(batchFolder.getAbsolutePath() + File.separator);
					if (batch == null) {
						throw new RuntimeException(STRINGS[75] + batchFolder.getAbsolutePath());
					}
				} catch (Exception ex) {
					upload.setPermanentFailure(true);
					throw ex;
				}

				Map<String, WBlob> batchBlobMap = null;
				try {
					// The map is keyed by resource id; uploadBatch looks up each page's blob by
					// its BlobRes id.
					batchBlobMap = (Map<String, WBlob>) ObjUtils.objFromXml(new File(batchFolder, STRINGS[31]));
					log.debug(STRINGS[43], batchBlobMap.size());
				} catch (Exception ex) {
					throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(STRINGS[70], ex);
				}

				try {
					uploadBatch(userSessionId, batch, batchBlobMap, upload);
					log.debug(String.format(STRINGS[10], batch.getName(), batch.getId(), batch.getUuid()));
				} catch (BatchUploadException ex) {
					// uploadBatch turns every failure into a BatchUploadException carrying the
					// latest process; storing it in the batch file lets the next attempt pass it
					// to startDataTransaction.
					ProcessImpl process = ex.getProcess();
					log.debug(String.format(STRINGS[32], (process != null ? process.getId() : -1L), (process != null ? process.getVersion() : -1)));
					// keep the process returned from the core service
					batch.setProcess(process);
					batch.saveToLocalFile();
					throw ex;
				}

				upload.setLastError((Throwable) null);
				upload.setUploaded(true);
				upload.setActive(false);

				// The marker makes claimNextUpload reject this folder, guarding against a second
				// upload if deleting the record or the folder below fails.
				DirectoryMarker marker = new DirectoryMarker();
				marker.apply(batchFolder);
			} catch (Throwable th) {
				log.error(STRINGS[4], th);
				upload.setLastError(th);
				upload.setUploaded(false);
				upload.setActive(false);

				if (th instanceof BatchUploadException) {
					Throwable th2 = th.getCause();
					// canRetry starts from the exception's own flag, but a server fault in the
					// cause overrides it with the fault info's flag; only a false result marks the
					// record as permanent.
					boolean canRetry = ((BatchUploadException) th).isCanRetry();
					if (th2 instanceof ScanServerException_Exception) {
						canRetry = ((ScanServerException_Exception) th2).getFaultInfo().isCanRetry();
					}
					if (!canRetry) {
						log.error(STRINGS[48], th.getMessage());
						upload.setPermanentFailure(true);
					}
				}
			}

			// update upload info in the database
			Session session = HbUtil.getNewSession();
			// A fresh session is needed because the record was detached when claimNextUpload
			// closed its own; on success the record is deleted by uuid, otherwise update
			// reattaches and saves it with the active and lastError changes.
			try {
				session.beginTransaction();
				if (upload.isUploaded()) {
					// if the upload was successful, delete its record
					log.debug(STRINGS[24], upload.getUuid());
					int deleted = session.createQuery(STRINGS[21]).setString(STRINGS[22], upload.getUuid()).executeUpdate();
					// More or fewer than one deleted row is only logged, because the upload itself
					// already succeeded.
					if (deleted != 1) {
						log.warn(STRINGS[71], deleted);
					}
				} else {
					session.update(upload);
				}
				session.getTransaction().commit();

				// notify the state manager that a change occurred
				NodeStateManager.getInstance().notifyChanged();
			} catch (Exception ex2) {
				log.error(STRINGS[51], ex2);
				Errors.suppress().wrap((Throwing.Runnable) () -> {session.getTransaction().rollback();}).run();
			} finally {
				SafeMethods.close(session);
			}

			// remove the batch folder from disk, if it was uploaded successfully
			if (upload.isUploaded()) {
				try {
					// Runs whether or not the database commit worked, and a failure here is only
					// logged because the marker already blocks reuse of the folder.
					BatchDelegate.get().deleteBatchFromDisk(batchFolder);
				} catch (Exception ex3) {
					// just log the message, the batch folder did not get deleted for some reason
					log.warn(STRINGS[53], ex3);
				}
			}
		} finally {
			// Releases the folder lock taken in claimNextUpload on every path out of the try,
			// including thrown exceptions.
			upload.unlockFile();
		}
	}


	private ProcessImpl uploadBatch(final String userSessionId, final Batch batch, final Map<String, WBlob> batchBlobMap, NodeUploadInfo upload) throws BatchUploadException {
		ProcessImpl process = null;

		WNode node = batch.getWorkNode();
		String batchUuid = batch.getUuid();
		log.debug(String.format(STRINGS[0],
				node.getId(), node.getUuid(), batch.getId(), batchUuid, (batch.getProcess() != null ? batch.getProcess().getId() : -1L), upload.isSuspend()));

		File batchFolder = new File(batch.getBatchFolder());

		// The finally block of this method calls AppScope to clean the thread-local reference to
		// this client.
		ScanClientApi scanClientApi = AppScope.getScanClientApi(userSessionId);

		if (!StringUtils.nullOrEmpty(upload.getSubmittedByUserSessionId())) {
			// The submitter's session id and uuid stored on the record are sent as SOAP headers,
			// each only when it is non-empty.
			SoapHeaders.setHeaderList((BindingProvider) scanClientApi, STRINGS[52], Arrays.asList(upload.getSubmittedByUserSessionId()));
		}
		if (!StringUtils.nullOrEmpty(upload.getSubmittedByUserUuid())) {
			SoapHeaders.setHeaderList((BindingProvider) scanClientApi, STRINGS[49], Arrays.asList(upload.getSubmittedByUserUuid()));
		}

		process = batch.getProcess();
		try {
			// for an existing batch, check the node's saved version on the server
			if (batch.getId() != 0) {
				log.debug(STRINGS[60] + node.getSavedVersion());
				scanClientApi.checkNodeSavedVersion(node.getId(), node.getSavedVersion());
			}

			boolean keepAuditTrail = ConfigConst.getBooleanProperty(STRINGS[36]);
			if (!keepAuditTrail) {
				batch.clearAuditInfo();
				log.debug(STRINGS[29]);
			}

			// if batch does not exist on the server
			if (batch.getId() == 0) {
				try {
					log.debug(String.format(STRINGS[68], batch.getUuid()));
					process = createBatch(scanClientApi, batch);
					// save batch to local file, so we save batch id
					try {
						batch.saveToLocalFile();
					} catch (Exception ex1) {
						log.error(STRINGS[13] + batch.getId() + STRINGS[25] + ex1);
						// ignore
					}
				} catch (Throwable th) {
					log.error(STRINGS[65], th);
					throw th;
				}
			}

			// Sends the current process as XML, or null when the batch has none, and replaces it
			// with the process returned for the new transaction; its transaction id is used for
			// the hash lookup and by both upload calls.
			ProcessImpl process2 = batch.getProcess();
			log.debug(String.format(STRINGS[11], batch.getJobId(), node.getUuid(), (process2 != null ? process2.getId() : -1L), (process2 != null ? process2.getVersion() : -1)));

			String processJson = process2 == null ? null : ObjUtils.objToXml(process2);
			process = (ProcessImpl) ObjUtils.objFromXml(scanClientApi.startDataTransaction(batch.getJobId(), node.getUuid(), node.getSavedVersion(), processJson));
			log.debug(String.format(STRINGS[7], (process != null ? process.getId() : -1L), (process != null ? process.getUuid() : STRINGS[84]), (process != null ? process.getVersion() : -1), (process != null ? process.getTrxId() : -1L)));

			// save process to local file
			try {
				batch.setProcess(process);
				batch.saveToLocalFile();
			} catch (Exception ex2) {
				log.error(STRINGS[34] + ex2);
				// ignore
			}

			// copy update info
			upload.setBatchId(process.getBatchId());
			// Persisting batch id, node id and process version now keeps them on the record even
			// if the page uploads below fail; a failed save is only logged.
			upload.setNodeId(process.getNodeId());
			upload.setProcessVersion(process.getVersion());
			// update upload info in the database
			Session session = HbUtil.getNewSession();
			try {
				session.beginTransaction();
				session.update(upload);
				session.getTransaction().commit();
			} catch (Exception ex2) {
				log.error(STRINGS[17], ex2);
				Errors.suppress().wrap((Throwing.Runnable) () -> {session.getTransaction().rollback();}).run();
			} finally {
				SafeMethods.close(session);
			}

			@SuppressWarnings("unchecked")
			List<Page> pages = (List<Page>) (List<?>) node.getPages();

			// get existing image hashes before updating images
			log.debug(STRINGS[63]);
			List<StringArray> imageHashes = new LinkedList<StringArray>();
			// Node hashes are read only for an existing batch, then the transaction's hashes are
			// appended; later puts overwrite earlier ones, so a transaction entry wins over a node
			// entry with the same file name.
			if (batch.getId() != 0) {
				List<StringArray> hashes = scanClientApi.getNodeImageHashes(node.getId());
				if (hashes != null) imageHashes.addAll(hashes);
			}
			List<StringArray> hashes = scanClientApi.getTrxImageHashes(process.getTrxId());
			if (hashes != null) imageHashes.addAll(hashes);
			log.debug(STRINGS[35] + ((imageHashes == null) ? 0 : imageHashes.size()) + STRINGS[85]);

			// create a map for quick access
			Map<String, String> imageMap = new HashMap<>((int) (imageHashes.size() / 0.75f + 1));	// initial capacity: current num items * (1/0.75)
			for (StringArray entry : imageHashes) {
				// Item 0 of each pair is the file name used as key and item 1 its hash, matching
				// how the page loop looks up fileName and compares against the computed MD5.
				imageMap.put(entry.getItem().get(0), entry.getItem().get(1));
			}

			for (Page page : pages) {

				BlobRes res = page.getBlobRes();
				int imgPgNum = res.getResPgNum();
				log.debug(STRINGS[15], page.getUuid(), page.getImageHeight(), page.getImageWidth(), res.getResId(), imgPgNum);
				// A null blob map fails the whole upload on the first page, while a missing entry
				// for one page only skips that page.
				if (batchBlobMap == null) {
					throw new RuntimeException(STRINGS[64]);
				}
				WBlob blob = batchBlobMap.get(res.getResId());
				if (blob == null) {
					log.debug(STRINGS[27], page.getUuid());
					continue;
				}
				blob.setContainingDir(batchFolder);

				log.debug(STRINGS[23],
						page.getUuid(), blob.getUuid(), blob.getCoreFileName(), (blob.getParent() != null ? blob.getParent().getClass() : STRINGS[86]), page.getFileName());

				WRendBlob rendBlob = (WRendBlob) blob;

				BatchUploadImagePrepare.PrepareData prep = null;
				try {
					// A preparation error aborts the upload with a BatchUploadException carrying
					// the current process; a null result means there is no image to send, and the
					// page is skipped.
					prep = BatchUploadImagePrepare.preparePageImage(rendBlob, imgPgNum, batch.getJob().getClrJpegQuality());
				} catch (Exception ex) {
					throw new BatchUploadException(process, STRINGS[69], ex, false);
				}
				if (prep == null) {
					log.debug(STRINGS[1], page.getFileName());
					continue;
				}

				String fileName = page.getFileName();
				// A page without a file name gets the batch's next name. Electronic-document pages
				// keep the source file's extension when it has one, other pages get the fixed
				// extension from the table, and the name is stored on the page.
				if (StringUtils.nullOrEmpty(fileName)) {
					// assign new fileName
					fileName = batch.getNextPageFileName();
					if ((Object) page instanceof PageEDoc) {
						// extract file extension from source name, if it exists
						String fileExt = FileUtils.extractFileExtension(page.getSourceName());
						if (!StringUtils.nullOrEmpty(fileExt)) {
							fileName += fileExt;
						}
					} else {
						fileName += STRINGS[59];
					}
					page.setFileName(fileName);
				}

				// get md5 hash of the image on the server
				String existingHash = imageMap.get(fileName);
				boolean needsUpload = false;
				String md5hash;
				// calculate md5 hash of the rendered image
				try {
					long start = System.currentTimeMillis();
					md5hash = FileUtils.calculateOrReadMd5FileHash(prep.rendFile);
					page.setMd5hash(md5hash);
					log.debug(STRINGS[44], prep.rendFile.getName(), (System.currentTimeMillis() - start));

					// check if hashes match
					needsUpload = (existingHash == null || existingHash.isEmpty() || !existingHash.equals(md5hash));
					log.debug(STRINGS[5], fileName, (needsUpload ? "" : STRINGS[82]));
				} catch (IOException ex) {
					// An unreadable hash aborts the upload; the handler at the end of this method
					// wraps it into a BatchUploadException.
					throw new RuntimeException(STRINGS[42]);
				}

				if (!needsUpload) {
					// hash matches, do not upload the file
					continue;
				}

				try {
					// The thumbnail, when present, goes first and without a hash parameter; the
					// rendered image follows with its MD5.
					if (prep.thumbFile != null) {
						uploadFile(userSessionId, process, page.getThumbFileName(400), prep.thumbFile, batch, null);
					}
					uploadFile(userSessionId, process, page.getFileName(), prep.rendFile, batch, md5hash);
				} catch (IOException ex) {
					throw new RuntimeException(STRINGS[2], ex);
				}
			}

			// The process is cleared before serializing; the server receives it separately as
			// process id and transaction id.
			batch.setProcess(null);

			// Order matters: the scanner picks the job's unique-uuid entities before the JSON is
			// built and the lists are replaced, so the collection returned by the server can be
			// applied to those same objects after the call.
			ObjectScanner objScanner = new ObjectScanner(batch.getJob(), UniqueUuidEntities.picker());
			objScanner.scan();
			if (log.isDebugEnabled()) {
				log.debug(String.format(STRINGS[47], batch.getId(), batch.getUuid()));
			}

			// serialize object into JSON
			String batchJson = ObjUtils.batchToJsonMinimal(batch, true);
			objScanner.replaceListsItemsWithObjectArrays(batch.getJob(), true);

			// The reply is an array whose first element is the collection for the setter and whose
			// second is the resulting process, which becomes the return value.
			Object[] objProcess = (Object[]) ObjUtils.objFromXml(scanClientApi.uploadBatch(batchJson, process.getId(), process.getTrxId(), false, null, upload.isSuspend()));
			objScanner.setStateOnPickedObjects(UniqueUuidEntities.setter((Collection) objProcess[0]));
			process = (ProcessImpl) objProcess[1];
		} catch (Throwable th) {
			log.error(STRINGS[9], th);
			// Failures always leave as a BatchUploadException; any other throwable is wrapped
			// together with the process current at that point, so processUpload can save it.
			throw (th instanceof BatchUploadException) ? (BatchUploadException) th : new BatchUploadException(process, STRINGS[14] + th.getMessage(), th);
		} finally {
			// release open file handles of the batch folder
			GraphicsProcessor.executeBroadcastOperation(new CloseOpenFilesOperation(batchFolder));
			AppScope.cleanThreadLocalScanClientApiReference();
		}

		return process;
	}


	/**
	 * creates the batch on the server
	 *
	 * @return the process returned by the server
	 * @throws Exception
	 */
	private ProcessImpl createBatch(final ScanClientApi scanClientApi, final Batch batch) throws Exception {
		// The JSON is built before list items are replaced with object arrays. The server's reply
		// is a pair: the first element is the collection applied to the uuid-picked objects of the
		// batch, the second is the new process.
		String batchJson = ObjUtils.batchToJsonMinimal(batch, true);

		ObjectScanner.replaceListsItemsWithObjectArrays(batch, true);

		Pair objProcess = (Pair) ObjUtils.objFromJson(scanClientApi.newBatch(batchJson));
		Collection pickedUuids = (Collection) objProcess.getA();
		ProcessImpl process = (ProcessImpl) objProcess.getB();

		// Scanning after the call finds the batch objects so the returned state is copied onto
		// them; uploadBatch then saves the batch file with that state.
		ObjectScanner objScanner = new ObjectScanner(batch, UniqueUuidEntities.picker(true));
		objScanner.scan();
		objScanner.setStateOnPickedObjects(UniqueUuidEntities.setter(pickedUuids));

		// attach the returned process to the batch
		batch.setProcess(process);
		log.debug(String.format(STRINGS[19], batch.getUuid(), batch.getId(), process.getId(), process.getNodeId()));

		return process;
	}


	/**
	 * uploads a file to the core service
	 * @throws IOException
	 */
	private void uploadFile(String userSessionId, ProcessImpl process, String dstFileName, File src, Batch batch, String md5hash) throws IOException {
		// Checking first gives a clear FileNotFoundException before any connection is opened.
		if (!src.exists()) {
			throw new FileNotFoundException(STRINGS[83] + src.getAbsolutePath());
		}

		// The length is cast to int for the connection: a 3221225472-byte file becomes
		// -1073741824, so openUploadConnection falls back to chunked streaming, as it does for an
		// empty file.
		long fileSize = src.length();
		log.debug(STRINGS[45] + src.getAbsolutePath());

		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put(STRINGS[12], process.getId());
		params.put(STRINGS[26], process.getTrxId());
		params.put(STRINGS[73], dstFileName);
		params.put(STRINGS[62], batch.getId());
		params.put(STRINGS[46], batch.getUuid());
		params.put(STRINGS[38], batch.getJobId());
		// Only the rendered image carries a hash; thumbnails are sent with md5hash null, so the
		// parameter is left out.
		if (md5hash != null && !md5hash.isEmpty()) {
			params.put(STRINGS[76], md5hash);
		}

		HttpURLConnection conn = openUploadConnection(userSessionId, STRINGS[41], STRINGS[37], (int) fileSize, params);
		conn.connect();

		FileInputStream fis = null;
		OutputStream out = null;
		try {
			fis = new FileInputStream(src);
			out = conn.getOutputStream();
			FileUtils.copyStream(fis, out);
		} finally {
			// Both streams are closed before the response code is read, which completes the
			// request body.
			SafeMethods.close(fis);
			SafeMethods.close(out);
		}
		int code = conn.getResponseCode();
		String response = conn.getResponseMessage();
		log.debug(STRINGS[3] + code + " " + response);

		// Any status other than 200 becomes an IOException, which uploadBatch turns into a failed
		// upload.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException(STRINGS[66] + code + " " + response);
		}
	}


	private HttpURLConnection openUploadConnection(String userSessionId, String path, String contentType, int contentSize, Map<String, Object> urlParams) throws IOException {
		// Builds the URL from the core service base URL, a fixed segment and the given path, then
		// appends each parameter with its value URL-encoded; toString is called on each value, so
		// values must be non-null.
		StringBuilder urlStr = new StringBuilder(AppScope.getCoreServiceUrl() + STRINGS[78] + path);
		if (!urlParams.isEmpty()) {
			try {
				urlStr.append("");
				for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
					urlStr.append(entry.getKey()).append("").append(URLEncoder.encode(entry.getValue().toString(), STRINGS[74])).append("");
				}
				urlStr.delete(urlStr.length() - 1, urlStr.length());
			} catch (UnsupportedEncodingException ex) {
				// ignore
			}
		}
		URL url = new URL(urlStr.toString());

		log.debug(STRINGS[30] + url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(STRINGS[33]);
		// Sets a 60-second connect timeout; no read timeout is set here, so waiting for the
		// response is not bounded by this method.
		conn.setConnectTimeout(60000);
		conn.setDoOutput(true);
		// The session id passed in from run follows a fixed prefix in this request property, so
		// each upload request carries that user session.
		conn.setRequestProperty(STRINGS[56], STRINGS[57] + userSessionId);
		conn.setRequestProperty(STRINGS[18], contentType);
		// Fixed-length mode sends the exact byte count; otherwise the body is streamed in chunks
		// of 8 * 1024 * 1024 = 8388608 bytes.
		if (contentSize > 0) {
			conn.setFixedLengthStreamingMode(contentSize);
		} else {
			conn.setChunkedStreamingMode(8 * 1024 * 1024);
		}
		return conn;
	}

}
