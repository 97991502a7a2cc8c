/*
 * Imports files and folders found in a watched directory as batches through an import engine. poll
 * loads ignore info and asks findBatchDirs for Directory descriptors, each naming a real folder
 * plus the files or document sub-folders chosen for one batch. For each descriptor it opens a
 * batch transaction, builds the batch and runs the optional job script hooks. It then uploads
 * pages according to the document creation method, saves or rolls back, and post-processes the
 * consumed items. start must run before poll, because it copies the creation methods and batch
 * size limit into fields that poll and findBatchDirs read.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.ImportException;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.ScriptResult;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.BarcodeReaderConfiguration;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.PatchCodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.CollectionUtils;
import scanclient.util.Holder;
import scanclient.util.StringUtils;

import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.ProcessImpl;
import daltetec.scripting.JobScriptResult;
import daltetec.scripting.ScriptExecutor;

import scanserver.importd.sources.FileSystemDocumentSourceConfiguration.BatchCreationMethod;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration.DocumentCreationMethod;

/**
 * Document source of type filesystem.
 *
 * The source uses a watch directory to regularly pick up files or directories to import as batches.
 *
 * Batches can be created in one of the following ways:
 * <ul>
 *   <li>OneForEverySubDirectory - for every found sub-directory create a batch and upload the contents of that sub-directory.</li>
 *   <li>OneWithAllContents - if any files or sub-directories are found, upload all of their contents into one batch, split by the configured maximum of files or documents per batch.</li>
 * </ul>
 *
 * Documents can be created in one of the following ways:
 * <ul>
 *   <li>OneForEveryFile - one document for every file found</li>
 *   <li>OneForEverySubDirectory - one document for every sub-directory found</li>
 *   <li>OneWithAllContents - uploads all input into one document</li>
 *   <li>UseJobSeparationDefinition - separates the pages into documents using the separation definition of the job</li>
 * </ul>
 *
 */
public class FileSystemDocumentSource
		extends BaseFileSystemDocumentSource<FileSystemDocumentSourceConfiguration> {
	private static final Logger LOG = Logger.getLogger(FileSystemDocumentSource.class);

	private BatchCreationMethod batchCreationMethod;
	private DocumentCreationMethod documentCreationMethod;
	private long jobInstanceId;
	/**
	 * Upper bound on files, or on document sub-directories, per batch; zero or a negative value
	 * turns splitting off in findBatchDirs.
	 */
	private int maxFilesOrDocsPerBatch;

	public FileSystemDocumentSource(ImportEngine engine) {
		super(engine);
	}

	/**
	 * Calls the base start first, then caches configuration values in fields; poll and
	 * findBatchDirs read only these cached copies.
	 */
	@Override
	public void start() throws DocumentSourceException {
		LOG.info("Starting...");
		super.start();
		FileSystemDocumentSourceConfiguration config = getConfiguration();
		batchCreationMethod = config.getBatchCreationMethod();
		LOG.info("Batch creation method: " + batchCreationMethod);
		documentCreationMethod = config.getDocumentCreationMethod();
		LOG.info("Document creation method: " + documentCreationMethod);
		jobInstanceId = config.getJobInstanceId();
		LOG.info("Job template ID: " + jobInstanceId);
		maxFilesOrDocsPerBatch = config.getMaxFilesOrDocsPerBatch();
		LOG.info("Max files/documents per batch: " + maxFilesOrDocsPerBatch);
		LOG.info("Started");
	}

	@Override
	public void stop() {
	}

	/**
	 * Each batch directory gets its own transaction, so a failure rolls back only that batch. Only
	 * a DocumentSourceException ends the loop early; other exceptions are logged, rolled back and
	 * the next batch directory is tried.
	 */
	@Override
	public void poll() throws DocumentSourceException {
		// Must precede findBatchDirs, whose directory filter consults ignoreItems at the
		// watch-directory level.
		loadIgnoreInfo();
		List<Directory> batchDirs = findBatchDirs();
		if (batchDirs.isEmpty()) {
			LOG.trace("Nothing to import");
			return;
		}
		// The job and scan profile are fetched only when there is something to import, and are
		// shared by every batch of this poll.
		Job job = getJob();
		LOG.info(String.format("Using Job %s (ID = %d)", job.getName(), job.getId()));
		// In one-batch mode a failing file or document directory is handed to handleFailure and
		// dropped from its list while the rest of the batch continues; otherwise the failure
		// propagates and fails the whole batch directory.
		boolean oneBatch = batchCreationMethod == BatchCreationMethod.OneWithAllContents;
		// A blank or whitespace-only script counts as no script, so every job script hook below is
		// skipped.
		String jobScript = (job.getScript() != null && !job.getScript().trim().isEmpty()) ? job.getScript() : null;
		ScanProfile scanProfile = getScanProfile(job);
		try {
			for (Directory batchDir : batchDirs) {
				// Start time for the total duration logged in the finally block.
				long trxStart = System.currentTimeMillis();
				ProcessImpl proc = null;
				try {
					// proc stays null if this call throws, which the catch block checks before
					// rolling back.
					proc = getEngine().startBatchTransaction(job.getId());
					if (LOG.isDebugEnabled())
						LOG.debug(String.format("Started TRX %d in process %d", proc.getTrxId(), proc.getId()));
					Batch batch = newBatch(job);
					Map<String, String> batchProperties = new HashMap<>();
					// These properties record which source, directory and mask produced the batch.
					batchProperties.put("sys.importd.source.name", getConfiguration().getName());
					batchProperties.put("sys.importd.source.type", "filesystem");
					batchProperties.put("sys.importd.filesystem.dir", getConfiguration().getWatchDirectory());
					batchProperties.put("sys.importd.filesystem.pattern", getConfiguration().getFileMask());
					batch.addProperties(batchProperties);
					WNode docParent = batch;
					// Except in separation mode, children created by newBatch are discarded and
					// documents are built here explicitly; separation mode keeps the structure and
					// lets the job's addPage place the pages.
					if (documentCreationMethod != DocumentCreationMethod.UseJobSeparationDefinition) {
						batch.removeAllChildren();
						// With folder level enabled, every document of this batch goes under one
						// single Folder.
						if (job.isUseFolderLevel()) {
							Folder folder = new Folder();
							docParent = folder;
							batch.add(folder);
						}
					}
					// Read/write context on the batch that every job script hook below receives.
					TCContext tcctx = new TCContext.TCRWContext(batch, RuntimeEnv.importd);
					// Disposed in the inner finally, so the executor is released even when
					// uploading or saving throws.
					ScriptExecutor scriptExec = createJobScriptExecutor(jobScript);
					try {
						// batchCreated is called before preScan, so preScan sees any changes
						// batchCreated made to the batch.
						if (jobScript != null)
							callJobScriptBatchCreated(scriptExec, tcctx, batch);
						// A set avoids adding the same recognition profile twice when the job
						// profile, scan-time profiles and separation profiles overlap.
						Set<RecognitionProfile> barcodeProfiles = new HashSet<>();
						if (job.getRecognitionProfile() != null)
							barcodeProfiles.add(job.getRecognitionProfile());
						List<BarcodeReaderConfiguration> barcodeConfigs = new ArrayList<>();
						if (jobScript != null) {
							JobScriptResult.PreScanResult jsPreScan =
								callJobScriptPreScan(scriptExec, tcctx, batch);
							boolean doAbort = jsPreScan.isAbortOp();
							if (doAbort) {
								// This exception is rethrown by the outer catch after rollback,
								// ending the whole poll; later batch directories wait for the next
								// poll.
								throw new DocumentSourceException("Job script preScan instructed abort");
							} else {
								// Barcode types requested for scan time are turned into
								// recognition profiles added to barcodeProfiles.
								addScanTimeBarcodeDetection(jsPreScan.getDetectBarcodeTypesWhileScanning(), barcodeProfiles);
								barcodeConfigs.addAll(jsPreScan.getBarcodeReaderSettings());
							}
						}
						if (!barcodeConfigs.isEmpty())
							batch.setBarcodeReaderSettings(barcodeConfigs);
						// Snapshot of the item count; entries removed after a failure or abort
						// make the later count differ, which selects per-item post-processing. For
						// example, 5 files with one failed and removed gives 4, not 5.
						int itemCount = batchDir.files.size() + batchDir.subDirs.size();
						try {
							if (documentCreationMethod == DocumentCreationMethod.UseJobSeparationDefinition) {
								// Separation profiles are added so uploadPages can produce split
								// flags from the recognized codes.
								barcodeProfiles.addAll(job.getAllSeparationProfiles());
								Iterator<File> docFiles = batchDir.files.iterator();
								while (docFiles.hasNext()) {
									File docFile = docFiles.next();
									boolean abort = false;
									try {
										List<ScriptResult.ScriptResultConsts> splitFlags = new ArrayList<ScriptResult.ScriptResultConsts>();
										// With a null document, uploadPages returns the pages and
										// fills splitFlags, which is read by page index below, so
										// it must hold one flag per returned page.
										List<Page> pages = uploadPages(tcctx, batch, null, null, proc, docFile, -1,
												"", splitFlags, null, barcodeProfiles, barcodeConfigs, scriptExec,
												false, scanProfile);
										for (int i = 0; i < pages.size(); i++) {
											Page page = pages.get(i);
											try {
												ScriptResult.ScriptResultConsts splitFlag = splitFlags.get(i);
												boolean forceSplitDoc = splitFlag == ScriptResult.ScriptResultConsts.SepNewDoc;
												boolean forceSplitFolder = splitFlag == ScriptResult.ScriptResultConsts.SepNewFolder;
												boolean noSeparation = splitFlag == ScriptResult.ScriptResultConsts.SepNone;
												if (LOG.isDebugEnabled())
													LOG.debug(String.format("Page %d/%d: splitFlag = %s, forceSplitDoc = %s, forceSplitFolder = %s, noSeparation = %s",
															(i + 1), pages.size(),
															splitFlag,
															forceSplitDoc, forceSplitFolder, noSeparation));
												// Separation is allowed unless the flag is SepNone;
												// SepNewDoc or SepNewFolder force a new document or
												// folder for this page.
												batch.getJob().addPage(page, !noSeparation, forceSplitDoc, forceSplitFolder, true);
												// Once pageScanned returns AbortOp, later pages of
												// the same file are still added but no longer passed
												// to pageScanned.
												if (!abort && (jobScript != null)) {
													LOG.debug("Calling Job script function pageScanned");
													ScriptResult.ScriptResultConsts jsAbort = callJobScriptPageScanned(scriptExec, tcctx, batch, (Document) page.getParent(), page);
													if (LOG.isDebugEnabled())
														LOG.debug(String.format("pageScanned: %s", ((jsAbort != null) ? jsAbort.name() : null)));
													abort = (jsAbort == ScriptResult.ScriptResultConsts.AbortOp);
												}
											} finally {
												// Runs in finally so the temporary copy of a
												// non-edoc page and its parent folder are removed
												// even when addPage or the script throws.
												if ((page != null) && !page.isEDoc()) {
													File pageFile = new File(page.getFullPath());
													if (LOG.isDebugEnabled())
														LOG.debug(String.format("Deleting temporary file %s and parent directory", pageFile.getAbsolutePath()));
													if (!pageFile.delete())
														LOG.warn("Failed to delete temporary file " + page.getFullPath());
													if (!pageFile.getParentFile().delete())
														LOG.warn("Failed to remove temporary folder " + pageFile.getParent());
												}
											}
										}
									} catch (DocumentSource.FileUploadException ex) {
										// Removing the file from the list keeps it out of
										// post-processing, so handleFailure alone decides where it
										// goes.
										if (oneBatch) {
											LOG.error("Failed to upload " + docFile.getAbsolutePath(), ex);
											handleFailure(docFile, true);
											docFiles.remove();
										} else {
											throw ex;
										}
									}
									// Dropping the remaining files keeps them out of this batch
									// and out of post-processing, so they stay in place for a
									// later poll.
									if (abort)
										while (docFiles.hasNext()) {
											docFiles.next();
											docFiles.remove();
										}
								}
							} else if (documentCreationMethod == DocumentCreationMethod.OneForEveryFile) {
								Iterator<File> docFiles = batchDir.files.iterator();
								while (docFiles.hasNext()) {
									File docFile = docFiles.next();
									// The Holder lets uploadPages report an abort back to this
									// loop.
									Holder<Boolean> abort = new Holder(false);
									try {
										Document doc = new Document();
										docParent.add(doc);
										// Each file gets its own Document under docParent before
										// its pages are uploaded into it.
										uploadPages(tcctx, batch, doc, null, proc, docFile, -1, "", null, abort, barcodeProfiles, barcodeConfigs, scriptExec, true, scanProfile);
									} catch (DocumentSource.FileUploadException ex) {
										if (oneBatch) {
											LOG.error("Failed to upload " + docFile.getAbsolutePath(), ex);
											handleFailure(docFile, true);
											docFiles.remove();
										} else {
											throw ex;
										}
									}
									if (abort.get().equals(Boolean.TRUE))
										while (docFiles.hasNext()) {
											docFiles.next();
											docFiles.remove();
										}
								}
							} else if (documentCreationMethod == DocumentCreationMethod.OneWithAllContents) {
								// A single document shared by all files, created once before the
								// loop.
								Document doc = new Document();
								docParent.add(doc);
								Iterator<File> docFiles = batchDir.files.iterator();
								while (docFiles.hasNext()) {
									File docFile = docFiles.next();
									Holder<Boolean> abort = new Holder(false);
									try {
										uploadPages(tcctx, batch, doc, null, proc, docFile,
												-1, "", null, abort,
												barcodeProfiles, barcodeConfigs, scriptExec, true, scanProfile);
									} catch (DocumentSource.FileUploadException ex) {
										if (oneBatch) {
											LOG.error("Failed to upload " + docFile.getAbsolutePath(), ex);
											handleFailure(docFile, true);
											docFiles.remove();
										} else {
											throw ex;
										}
									}
									// Only files after the one that set abort are dropped; pages
									// already uploaded into the shared document stay.
									if (abort.get().equals(Boolean.TRUE))
										while (docFiles.hasNext()) {
											docFiles.next();
											docFiles.remove();
										}
								}
							} else if (documentCreationMethod == DocumentCreationMethod.OneForEverySubDirectory) {
								Iterator<Directory> docDirs = batchDir.subDirs.iterator();
								while (docDirs.hasNext()) {
									Directory docDir = docDirs.next();
									Holder<Boolean> abort = new Holder(false);
									try {
										Document doc = new Document();
										docParent.add(doc);
										// The sub-directory name plus a hyphen is passed to
										// uploadPages for every file of that document.
										String docPrefix = docDir.actualDir.getName() + "-";
										// The abort holder is shared by all files of this
										// document, but the loop does not check it, so every file
										// of the directory is uploaded and only later directories
										// are dropped.
										for (File file : docDir.files) {
											uploadPages(tcctx, batch, doc, null, proc, file,
													-1, docPrefix, null, abort,
													barcodeProfiles, barcodeConfigs, scriptExec, true, scanProfile);
										}
									} catch (DocumentSource.FileUploadException ex) {
										// In one-batch mode a failed file fails its whole document
										// directory, which is then removed from the list.
										if (oneBatch) {
											LOG.error("Failed to upload a file in " + docDir.actualDir.getAbsolutePath(), ex);
											handleFailure(docDir.actualDir, true);
											docDirs.remove();
										} else {
											throw ex;
										}
									}
									if (abort.get().equals(Boolean.TRUE))
										while (docDirs.hasNext()) {
											docDirs.next();
											docDirs.remove();
										}
								}
							} else {
								// Reached only for a DocumentCreationMethod value not handled
								// above.
								throw new DocumentSourceException("Unknown value for DocumentCreationMethod: " + documentCreationMethod);
							}
						} catch (DocumentSource.FileUploadException ex) {
							LOG.error("Failed to upload a file in " + batchDir.actualDir.getAbsolutePath(), ex);
							handleFailure(batchDir.actualDir, true);
							throw ex;
						}
						if (jobScript != null)
							callJobScriptPostScan(scriptExec, tcctx, batch);
						// A batch with no pages is rolled back instead of saved, for example when
						// every file failed in one-batch mode.
						if (batch.getPageCount() > 0) {
							if (jobScript != null)
								callJobScriptBatchWillClose(scriptExec, tcctx, batch);
							long batchId = getEngine().saveBatchAndCommitTransaction(batch, proc);
							LOG.info("Saved batch with ID " + batchId);
						} else {
							LOG.info("Nothing to import, rolling back transaction.");
							getEngine().rollbackBatchTransaction(proc);
						}
						// In one-batch mode the watch directory itself is never post-processed;
						// each remaining file or document directory is, and so they are in a batch
						// directory that an abort left items in. Items removed from the
						// lists after a failure or an abort are skipped here, so aborted items
						// stay in place for a later poll.
						if (oneBatch || (batchDir.files.size() + batchDir.subDirs.size() != itemCount)) {
							if (documentCreationMethod == DocumentCreationMethod.OneForEverySubDirectory) {
								for (Directory docDir : batchDir.subDirs)
									postProcess(docDir.actualDir, true, docDir.shouldPostProcessItemAction);
							} else {
								for (File docFile : batchDir.files)
									postProcess(docFile, true, batchDir.shouldPostProcessItemAction);
							}
						} else {
							// For chunked sub-directory batches, earlier chunks carry false here,
							// so the directory is post-processed only after its last chunk's
							// batch.
							if (batchDir.shouldPostProcessItemAction)
								postProcess(batchDir.actualDir, true, batchDir.shouldPostProcessItemAction);
						}
					} finally {
						// Null when no executor was created.
						if (scriptExec != null)
							scriptExec.dispose();
					}
				} catch (Exception ex) {
					// DocumentSourceException and FileUploadException are not logged again here;
					// every other exception is.
					if (!(ex instanceof DocumentSourceException) && !(ex instanceof DocumentSource.FileUploadException)) {
						LOG.error("Error while creating / saving batch", ex);
					}
					if (proc != null) {
						LOG.debug(String.format("Rolling back TRX %d in process %d", proc.getTrxId(), proc.getId()));
						try {
							getEngine().rollbackBatchTransaction(proc);
						} catch (ImportException ex1) {
							LOG.error("Failed to rollback transaction", ex1);
						}
					}
					// Only DocumentSourceException leaves the loop; anything else is swallowed
					// after rollback and the next batch directory is processed.
					if (ex instanceof DocumentSourceException)
						throw (DocumentSourceException) ex;
				} finally {
					// Debug-only timing; skipped when no transaction was started.
					if (LOG.isDebugEnabled() && proc != null) {
						long now = System.currentTimeMillis();
						LOG.debug(String.format("Done with TRX %d in process %d, total time %d ms", proc.getTrxId(), proc.getId(), now - trxStart));
					}
				}
			}
		} finally {
			// Runs after the batch loop even when it ends with an exception.
			cleanupIgnoreInfo();
		}
	}

	/**
	 * Returns one Directory per batch to create. An empty list means nothing is ready, and poll
	 * then returns early.
	 */
	List<Directory> findBatchDirs() {
		// A directory counts as ready only if modified before this limit, so items still being
		// written wait for a later poll.
		long lastModifiedLimit = System.currentTimeMillis() - lastModifiedBefore;
		if (batchCreationMethod == BatchCreationMethod.OneWithAllContents) {
			// In one-batch mode the watch directory itself is the batch, and findDocumentDirs is
			// told not to throw for items that are not ready.
			Directory dir = new Directory(watchDir);
			if (documentCreationMethod == DocumentCreationMethod.OneForEveryFile
					|| documentCreationMethod == DocumentCreationMethod.OneWithAllContents
					|| documentCreationMethod == DocumentCreationMethod.UseJobSeparationDefinition) {
				dir.files = findFiles(watchDir, lastModifiedLimit, false);
				// The test is strictly greater: with a limit of 100, 100 files stay one batch
				// while 101 are split. Each chunk becomes its own Directory and therefore its own
				// batch and transaction.
				if ((maxFilesOrDocsPerBatch > 0) && !dir.files.isEmpty() && (dir.files.size() > maxFilesOrDocsPerBatch)) {
					List<List<File>> chunks = CollectionUtils.splitListIntoChunks(dir.files, maxFilesOrDocsPerBatch);
					List<Directory> batchDirs = new ArrayList<>(chunks.size());
					for (List<File> chunk : chunks) {
						Directory split = new Directory(watchDir);
						split.files = chunk;
						batchDirs.add(split);
					}
					return batchDirs;
				}
			} else if (documentCreationMethod == DocumentCreationMethod.OneForEverySubDirectory) {
				dir.subDirs = findDocumentDirs(watchDir, lastModifiedLimit, false);
				if ((maxFilesOrDocsPerBatch > 0) && !dir.subDirs.isEmpty() && (dir.subDirs.size() > maxFilesOrDocsPerBatch)) {
					List<List<Directory>> chunks = CollectionUtils.splitListIntoChunks(dir.subDirs, maxFilesOrDocsPerBatch);
					List<Directory> batchDirs = new ArrayList<>(chunks.size());
					for (List<Directory> chunk : chunks) {
						Directory split = new Directory(watchDir);
						split.subDirs = chunk;
						batchDirs.add(split);
					}
					return batchDirs;
				}
			}
			List<Directory> batchDirs = new ArrayList<>(1);
			// A batch is created only if files or document directories were found.
			if ((!dir.files.isEmpty()) || (!dir.subDirs.isEmpty()))
				batchDirs.add(dir);
			return batchDirs;
		} else if (batchCreationMethod == BatchCreationMethod.OneForEverySubDirectory) {
			// Each ready sub-directory of the watch directory becomes one or more batches.
			File[] dirs = findSubDirs(lastModifiedLimit);
			List<Directory> batchDirs = new ArrayList<>();
			for (File dir : dirs) {
				try {
					Directory docDir = new Directory(dir);
					if (documentCreationMethod == DocumentCreationMethod.OneForEveryFile
							|| documentCreationMethod == DocumentCreationMethod.OneWithAllContents
							|| documentCreationMethod == DocumentCreationMethod.UseJobSeparationDefinition) {
						// Passing true makes a not-ready item throw FileNotReadyException, which
						// skips the whole sub-directory for this poll.
						docDir.files = findFiles(dir, lastModifiedLimit, true);
						if (!docDir.files.isEmpty()) {
							if ((maxFilesOrDocsPerBatch > 0) && (docDir.files.size() > maxFilesOrDocsPerBatch)) {
								List<List<File>> chunks = CollectionUtils.splitListIntoChunks(docDir.files, maxFilesOrDocsPerBatch);
								int chunkIndex = 0;
								for (List<File> chunk : chunks) {
									chunkIndex++;
									Directory split = new Directory(dir);
									split.files = chunk;
									// Only the last chunk keeps post-processing enabled, so the
									// directory is post-processed once. For example, with 3 chunks
									// the first two get false and the third keeps true.
									if (chunkIndex != chunks.size())
										split.shouldPostProcessItemAction = false;
									batchDirs.add(split);
								}
							} else {
								batchDirs.add(docDir);
							}
						}
					} else if (documentCreationMethod == DocumentCreationMethod.OneForEverySubDirectory) {
						docDir.subDirs = findDocumentDirs(dir, lastModifiedLimit, true);
						if (!docDir.subDirs.isEmpty()) {
							if ((maxFilesOrDocsPerBatch > 0) && (docDir.subDirs.size() > maxFilesOrDocsPerBatch)) {
								List<List<Directory>> chunks = CollectionUtils.splitListIntoChunks(docDir.subDirs, maxFilesOrDocsPerBatch);
								int chunkIndex = 0;
								for (List<Directory> chunk : chunks) {
									chunkIndex++;
									Directory split = new Directory(dir);
									split.subDirs = chunk;
									if (chunkIndex != chunks.size())
										split.shouldPostProcessItemAction = false;
									batchDirs.add(split);
								}
							} else {
								batchDirs.add(docDir);
							}
						}
					}
				} catch (FileNotReadyException ex) {
					// skip
				}
			}
			return batchDirs;
		} else {
			// Reached only for a BatchCreationMethod value not handled above.
			throw new RuntimeException("Unknown value for BatchCreationMethod: " + batchCreationMethod);
		}
	}

	/**
	 * Lists ready sub-directories of dir and wraps each one with its files in a Directory;
	 * sub-directories without files are dropped. abortOnFileNotReady decides whether a not-ready
	 * item aborts the listing or is just skipped.
	 */
	private List<Directory> findDocumentDirs(File dir, long lastModifiedLimit, boolean abortOnFileNotReady) {
		File[] dirs = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isDirectory()) {
					try {
						// Only when listing the watch directory itself (identity comparison with
						// watchDir) are the success and failure move targets excluded by canonical
						// path, so moved items are not imported again.
						if (dir == watchDir) {
							String canonPath = file.getCanonicalPath();
							if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory && moveToDirSuccessCanonPath.equals(canonPath)
									|| permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory && moveToDirFailureCanonPath.equals(canonPath))
								return false;
						}
					} catch (IOException ex) {
						LOG.error("Error while acquiring canonical path", ex);
						// A directory whose canonical path cannot be read is excluded.
						return false;
					}
					if (file.lastModified() < lastModifiedLimit)
						return (dir == watchDir) ? !ignoreItems.contains(file.getName()) : true;
					if (abortOnFileNotReady)
						throw new FileNotReadyException(file);
				}
				return false;
			}

		});
		List<Directory> docDirs = new ArrayList<>(dirs.length);
		for (File d : dirs) {
			try {
				List<File> files = findFiles(d, lastModifiedLimit, true);
				if (!files.isEmpty()) {
					Directory dd = new Directory(d);
					dd.files = files;
					docDirs.add(dd);
				}
			} catch (FileNotReadyException ex) {
				// When not aborting, a sub-directory holding a not-ready file is skipped while the
				// others are kept.
				if (abortOnFileNotReady)
					throw ex;
			}
		}
		return docDirs;
	}

	/**
	 * Sorts the requested types into patch and non-patch types and adds at most one profile per
	 * kind to scanTimeProfiles, each using the default reader engine. The profile name joins the
	 * types with hyphens, so two barcode types give one barcode profile named after both. A null
	 * set leaves scanTimeProfiles unchanged.
	 */
	private void addScanTimeBarcodeDetection(Set<BarcodeType> barcodes, Set<RecognitionProfile> scanTimeProfiles) {
		if (barcodes != null) {
			Set<BarcodeType> barcodeTypes = new HashSet();
			Set<BarcodeType> patchTypes = new HashSet();
			for (BarcodeType type : barcodes) {
				if (type.isPatch())
					patchTypes.add(type);
				else
					barcodeTypes.add(type);
			}
			if (!barcodeTypes.isEmpty()) {
				BarcodeRecognitionProfile defBarProfile = new BarcodeRecognitionProfile();
				defBarProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
				defBarProfile.setTypes(barcodeTypes);
				defBarProfile.setName(String.format("__barcode_profile__[%s]", StringUtils.listToString("-", barcodeTypes)));
				scanTimeProfiles.add(defBarProfile);
			}
			if (!patchTypes.isEmpty()) {
				PatchCodeRecognitionProfile defPatchProfile = new PatchCodeRecognitionProfile();
				defPatchProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
				defPatchProfile.setTypes(patchTypes);
				defPatchProfile.setName(String.format("__patchcode_profile__[%s]", StringUtils.listToString("-", patchTypes)));
				scanTimeProfiles.add(defPatchProfile);
			}
		}
	}

	/**
	 * Input for one batch: the real folder, plus either files or document sub-directories,
	 * depending on the document creation method.
	 */
	static class Directory {
		final File actualDir;
		/**
		 * False for every chunk of a split sub-directory except the last.
		 */
		boolean shouldPostProcessItemAction = true;
		/**
		 * The defaults are shared immutable empty lists; any list assigned here must be mutable,
		 * because poll removes entries through its iterators.
		 */
		List<File> files = Collections.EMPTY_LIST;
		List<Directory> subDirs = Collections.EMPTY_LIST;

		Directory(File actualDir) {
			this.actualDir = actualDir;
		}
	}
}
