/*
 * Polls a mail source for messages, groups them into batches and imports each batch inside its own
 * engine transaction, then deletes or moves each message according to the configured success or
 * failure action. Subclasses supply the protocol-specific steps: fetching messages, turning one
 * message into files to import, deleting or moving a message, and reporting whether the server
 * connection is still open. poll drives a cycle: it loads the ignore info, fetches messages,
 * splits them with getBatchItems and hands each group to createBatch. Failed messages are counted
 * in the inherited retry records, and messages that cannot be post-processed go onto the inherited
 * ignore list, which removeIgnoredEmails uses to filter a fetched list.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.ImportException;
import com.miriria.importd.sources.PollingDocumentSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.URLName;

import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.property.complex.FolderId;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.EmailImportOptions;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.util.FileUtils;
import scanclient.util.NativeUtils;

import daltetec.model.RuntimeEnv;
import daltetec.model.workflow.ProcessImpl;
import daltetec.scanning.FileImportInfo;
import daltetec.scanning.ScanError;
import daltetec.scripting.JobScriptResult;
import daltetec.scripting.ScriptExecutor;

public abstract class EmailSource extends PollingDocumentSource<EmailSourceConfiguration>
{
	private static final Logger LOG = Logger.getLogger(EmailSource.class);

	/**
	 * Holds the emails imported into one batch; createBatch removes the not-yet-processed entries
	 * from this list on user cancellation, so its final post-processing loop sees only emails that
	 * were handled.
	 */
	protected static class BatchItem
	{
		public List<EmailItem> messages;

		public BatchItem(final List<EmailItem> _messages)
		{
			this.messages = _messages;
		}
	}

	/**
	 * Pairs the source-specific message object with the string id that keys the retry records and
	 * the ignore list.
	 */
	protected static class EmailItem
	{
		/**
		 * The message object that was obtained depending on source implementation
		 */
		public Object message;

		/**
		 * The identifier for the email.
		 */
		public String id;

		public EmailItem(final Object _message, final String _id)
		{
			this.message = _message;
			this.id = _id;
		}
	}

	/**
	 * poll calls isEmpty on the result, so implementations must return a list, never null.
	 */
	protected abstract List<EmailItem> pollForEmails() throws DocumentSourceException;

	/**
	 * Writes the email's files into tmpDirectory and describes them for the page producer; any
	 * exception makes createBatch record a failure for this email and abort the whole batch.
	 */
	protected abstract List<FileImportInfo> extractImportInfos(EmailItem email,
			EmailImportOptions eio,
			boolean createDocument,
			boolean createFolder,
			File tmpDirectory) throws Exception;

	/**
	 * permanentFailure is true when called from handleFailure and false from postProcess;
	 * returning false marks the action as failed, which can put the id on the ignore list.
	 */
	protected abstract boolean deleteEmail(EmailItem email, boolean permanentFailure);

	protected abstract boolean moveEmailToSuccessFolder(EmailItem email);

	protected abstract boolean moveEmailToFailureFolder(EmailItem email);

	/**
	 * Checked just before the batch is committed; false aborts the batch and rolls back the
	 * transaction.
	 */
	protected abstract boolean isConnectionOpen();

	public EmailSource(final ImportEngine engine)
	{
		super(engine);
	}

	@Override
	public void poll() throws DocumentSourceException
	{
		// The early return below comes before the try block, so cleanupIgnoreInfo is reached only
		// when at least one message was fetched.
		loadIgnoreInfo();

		final List<EmailItem> messages = pollForEmails();

		if (messages.isEmpty())
		{
			return; // nothing to do
		}

		LOG.info(String.format("Got %d emails to process", messages.size()));
		// Only OneWithAllEmails gives a single batch; OneForEveryEmail or any other value gives
		// one batch per email, so 3 emails become either one batch of 3 or three batches of 1.
		final boolean oneBatch = getConfiguration().getBatchCreationMethod() == EmailSourceConfiguration.BatchCreationMethod.OneWithAllEmails;
		final List<BatchItem> batchItems = getBatchItems(messages, oneBatch);

		LOG.info(String.format("BatchCreationMethod=%s: will create %d batch(es) from %d emails ", getConfiguration()
				.getBatchCreationMethod(), batchItems.size(), messages.size()));

		final Job job = getJob();

		LOG.info(String.format("Using Job name=%s, id=%d, instanceId=%d", job.getName(), job.getId(),
				job.getInstanceId()));

		try
		{

			int i = 0;
			for (final BatchItem batchItem : batchItems)
			{
				i++;
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("Creating batch %d/%d from %d emails", i, batchItems.size(),
							batchItem.messages.size()));

				// A DocumentSourceException thrown here stops the remaining batches, but the
				// finally block still cleans up the ignore info.
				createBatch(job, batchItem);
			}
		}
		finally
		{
			cleanupIgnoreInfo();
			LOG.info("Email processing finished/stopped");
		}
	}

	/**
	 * Runs the job script hooks in order (batchCreated, preScan, postScan, batchWillClose) around
	 * feeding each email's files to the page producer, commits if any page was produced and
	 * otherwise rolls back, then applies the success action to every email left in the batch. Any
	 * exception rolls the transaction back; a DocumentSourceException is rethrown unless the
	 * preScan hook asked for an abort, and other exceptions end here after being logged.
	 */
	protected void createBatch(final Job job, final BatchItem batchItem) throws DocumentSourceException
	{
		final long trxStart = System.currentTimeMillis();
		ProcessImpl proc = null;
		// Declared outside the try so the outer catch can tell an abort requested by the script
		// from a real error and return quietly after rolling back.
		boolean preScanAbort = false;
		try

		{
			proc = getEngine().startBatchTransaction(job.getId());
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Started TRX %d in process %d", proc.getTrxId(), proc.getId()));

			final Batch batch = newBatch(job);
			final Map<String, String> batchProperties = new HashMap<String, String>();
			batchProperties.put("sys.importd.source.name", getConfiguration().getName());
			batchProperties.put("sys.importd.source.type", "email");
			batchProperties.put("sys.importd.email.url", getConfiguration().getUrl());
			batchProperties.put("sys.importd.email.folder", getConfiguration().getWatchFolderName());
			batch.addProperties(batchProperties);
			// A blank or whitespace-only script counts as no script, so the later null checks skip
			// every hook.
			final String jobScript = (job.getScript() == null || job.getScript().trim().isEmpty()) ? null : job
					.getScript();
			final ScriptExecutor scriptExec = createJobScriptExecutor(jobScript);
			final TCContext tcctx = new TCContext.TCRWContext(null, RuntimeEnv.importd);
			final ScanProfile scanProfile = getScanProfile(job);
			// A job without email import options falls back to EmailImportOptions.DEFAULT.
			final EmailImportOptions eio = job.getEmailImportOptions() != null ? job.getEmailImportOptions()
					: EmailImportOptions.DEFAULT;
			// One temporary directory serves every email of the batch; the inner finally deletes
			// it whether the batch succeeds or fails.
			final File tmpDir = FileUtils.createTempDir();

			try
			{
				if (scriptExec != null)
					callJobScriptBatchCreated(scriptExec, tcctx, batch);

				JobScriptResult.PreScanResult jsPreScan = null;
				if (scriptExec != null)
				{
					jsPreScan = callJobScriptPreScan(scriptExec, tcctx, batch);
					// Throwing here sends control to the outer catch, which rolls back and,
					// because preScanAbort is set, returns without rethrowing.
					preScanAbort = jsPreScan.isAbortOp();
					if (preScanAbort)
						throw new DocumentSourceException("Job script preScan instructed abort");
				}

				final ImportdFilePageProducer pageProducer = new ImportdFilePageProducer(batch, getEngine().getLicense(),
						this, tcctx, scriptExec, proc);
				pageProducer.setScanProfile(scanProfile);
				pageProducer.setApplyBatchSeparations(false);
				pageProducer.setOutputPath(tmpDir.getAbsolutePath() + File.separator);
				if (jsPreScan != null)
				{
					pageProducer.setAllowedExtensions(jsPreScan.getAllowedExtensions());
					pageProducer.addScanTimeBarcodeDetection(jsPreScan.getDetectBarcodeTypesWhileScanning());
					batch.setBarcodeDetectionSides(jsPreScan.getDetectBarcodesOnPageSides());
					batch.setBarcodeReaderSettings(jsPreScan.getBarcodeReaderSettings());
				}

				int i = 0;
				for (Iterator<EmailItem> batchMessages = batchItem.messages.iterator(); batchMessages
						.hasNext();)
				{
					final EmailItem email = batchMessages.next();
					i++;
					if (LOG.isDebugEnabled())
						LOG.debug(String.format("Processing email %d/%d", i, batchItem.messages.size()));
					ScanError res = ScanError.NONE;

					try
					{
						// The directory is recreated before each email if it no longer exists, so
						// extraction always has a target.
						if (!tmpDir.exists())
							tmpDir.mkdirs();

						final List<FileImportInfo> importFiles = extractImportInfos(email, eio,
								eio.isCreateDocumentForEmail(), eio.isCreateFolder(), tmpDir);

						pageProducer.setFileImportInfos(importFiles);

						res = pageProducer.acquire(-1);
					}
					catch (final Exception ex)
					{
						// One failing email fails the whole batch: handleFailure updates its retry
						// state or applies the failure action, and the rethrow reaches the outer
						// catch, which rolls back, so the other emails of the batch are not
						// post-processed.
						LOG.error("Failed to process " + email.id, ex);
						//definitely some exception while processing this email, handle failure
						handleFailure(email, true);
						throw ex;
					}

					// The current email stays in the list, while all later ones are removed, so
					// they are neither imported nor post-processed in this cycle.
					if (res == ScanError.USER_CANCELLATION)
					{
						// import was cancelled: drop the remaining emails of this batch
						while (batchMessages.hasNext())
						{
							batchMessages.next();
							batchMessages.remove();
						}
					}
				}

				if (scriptExec != null)
					callJobScriptPostScan(scriptExec, tcctx, batch);

				// A batch with no pages is rolled back instead of saved, yet its emails still get
				// the success action below, so an email that yields no pages is deleted or moved
				// all the same.
				if (batch.getPageCount() > 0)
				{
					if (scriptExec != null)
						callJobScriptBatchWillClose(scriptExec, tcctx, batch);
					// If the server is unreachable, throwing here makes the outer catch roll back,
					// so no batch is saved and no email is post-processed.
					if (!isConnectionOpen())
					{
						LOG.info("Connection lost with the email server. Unable to finish up, aborting...");
						throw new DocumentSourceException("Connection lost with the email server. Unable to finish up.");
					}

					final long batchId = getEngine().saveBatchAndCommitTransaction(batch, proc);
					LOG.info("Saved batch with ID " + batchId);
				}
				else
				{
					LOG.info("Nothing to import, rolling back transaction.");
					getEngine().rollbackBatchTransaction(proc);
				}

				//now post process all the emails we have processed successfully
				for (final EmailItem message : batchItem.messages)
				{
					// Runs only after the commit or rollback above; with addToIgnoreListOnFail
					// set, an email that cannot be deleted or moved is added to the ignore list.
					postProcess(message, true);
				}
			}
			finally
			{
				if (scriptExec != null)
					scriptExec.dispose();
				if (tmpDir != null)
					FileUtils.deleteTempDir(tmpDir);
			}
		}
		catch (final Exception ex)
		{
			// DocumentSourceException and FileUploadException are not logged here; only
			// DocumentSourceException is rethrown, so any other exception, including one from
			// extractImportInfos, is swallowed after rollback and poll goes on to the next batch.
			if (!(ex instanceof DocumentSourceException) && !(ex instanceof DocumentSource.FileUploadException))
				LOG.error("Error while creating / saving batch", ex);

			// proc is null when starting the transaction failed, so there is nothing to roll back;
			// a failed rollback is logged rather than thrown, keeping the original error path.
			if (proc != null)
			{
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("Rolling back TRX %d in process %d", proc.getTrxId(), proc.getId()));
				try
				{
					getEngine().rollbackBatchTransaction(proc);
				}
				catch (final ImportException ex1)
				{
					LOG.error("Failed to rollback transaction", ex1);
				}
			}

			if (preScanAbort)
				return;

			if (ex instanceof DocumentSourceException)
				throw (DocumentSourceException) ex;
		}
		finally
		{
			if (LOG.isDebugEnabled() && proc != null)
			{
				final long now = System.currentTimeMillis();
				LOG.debug(String.format("Done with TRX %d in process %d, total time %d ms", proc.getTrxId(),
						proc.getId(), now - trxStart));
			}
		}
	}

	/**
	 * Applies the configured success action; any value other than Delete or MoveToDirectory
	 * throws.
	 */
	protected void postProcess(final EmailItem email, final boolean addToIgnoreListOnFail)
			throws DocumentSourceException
	{
		final String emailId = email.id;
		final DocumentSourceConfiguration.PostProcessItemAction postProcessAction = getConfiguration().getSuccessAction();
		boolean actionSuccess;

		if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.Delete)
		{
			actionSuccess = deleteEmail(email, false);
		}
		else if (postProcessAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory)
		{
			actionSuccess = moveEmailToSuccessFolder(email);
		}
		else
			throw new DocumentSourceException("Unknown value for SuccessAction: " + postProcessAction);

		// if we couldn't move/delete the email, ignore it.
		if (!actionSuccess && addToIgnoreListOnFail)
			ignoreItem(emailId);
	}

	/**
	 * With maxRetries 0 every failure is permanent at once. Otherwise the first failure only
	 * creates a retry record, each later failure increments its count, and the failure becomes
	 * permanent when the count equals maxRetries, at which point the failure action runs and the
	 * record is dropped.
	 */
	protected void handleFailure(final EmailItem email, final boolean addToIgnoreListOnFail)
			throws DocumentSourceException
	{
		final int maxRetries = getConfiguration().getMaxRetries();
		DocumentSource.RetryRec retryRec = retryRecs.get(email.id);

		// if max retries is set to 0, we always treat as permanent failure
		// if the email just started failing, just add it to the retry list
		// if this is the last retry, treat as a permanent failure.
		if (maxRetries == 0 || (retryRec != null && ++retryRec.retries == maxRetries))
		{
			LOG.info(String.format("Email %s has failed %d times to import, treating as permanent failure.", email.id,
					maxRetries + 1));

			boolean actionSuccess;
			final DocumentSourceConfiguration.PostProcessItemAction permFailureAction = getConfiguration().getFailureAction();

			if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.Delete)
			{
				actionSuccess = deleteEmail(email, true);
			}
			else if (permFailureAction == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory)
			{
				actionSuccess = moveEmailToFailureFolder(email);
			}
			else
				throw new DocumentSourceException("Unknown value for FailureAction: " + permFailureAction);

			// if deleting or moving the email fails, add it to the ignore list to skip it in the future
			if (!actionSuccess && addToIgnoreListOnFail)
				ignoreItem(email.id);

			// Remove the email from the retry list. Either we were able to delete it or
			// it's in the ignore list and will be ignored from now on.
			if (retryRec != null)
				retryRecs.remove(email.id);
		}
		else if (retryRec == null)
		{
			// first failure, add to retryRecs
			retryRecs.put(email.id, new DocumentSource.RetryRec(email.id));
		}
	}

	/**
	 * Removes ignored emails in place through the iterator, so the list passed in must allow
	 * removal.
	 */
	protected void removeIgnoredEmails(final List<EmailItem> messages)
	{
		for (final Iterator<EmailItem> iter = messages.iterator(); iter.hasNext();)
		{
			final EmailItem message = iter.next();
			final String emailId = message.id;
			if (ignoreItems.contains(emailId))
			{
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("Email %s found in ignore items. Ignoring it...", emailId));
				iter.remove();
			}
		}
	}

	private File ignoreFile = null;

	/**
	 * Computed once and cached: the config file name with invalid filename characters replaced by
	 * "_" plus ".ignore.info.txt", inside the engine's ignore-info directory, so "inbox.conf" with
	 * no invalid characters gives "inbox.conf.ignore.info.txt".
	 */
	@Override
	protected File getIgnoreFile()
	{
		if (ignoreFile == null)
		{
			final File ignoreInfoDir = getEngine().getIgnoreInfoDirectory();
			String sourceName = getConfiguration().getConfFile().getName();
			sourceName = NativeUtils.replaceInvalidFilenameChars(2, sourceName, "_", true);
			final String ignoreName = sourceName + ".ignore.info.txt";

			ignoreFile = new File(ignoreInfoDir, ignoreName);
		}
		return ignoreFile;
	}

	@Override
	protected List<String> getIgnoreFileCommentLines()
	{
		// Builds a fresh list on every call, with each line starting with "#".
		final List<String> lines = new ArrayList<String>();
		// @formatter:off
							lines.add("# This file lists emails within the watch folder that will be");
							lines.add("# ignored when looking for new emails to import. These emails could not be");
							lines.add("# post-processed (after either successful or unsuccessful import) and should");
							lines.add("# not be picked for import in subsequent poll cycles.");
							lines.add("# This file will always hold information for up to the configured number of");
							lines.add("# days and no more. It is automatically cleaned to keep its size small. If an");
							lines.add("# email has been ignored for this number of days and still exists in the");
							lines.add("# watch folder, it will be picked up again for import. It is therefore necessary");
							lines.add("# to periodically check this file and remove old emails from the watch folder.");
				// @formatter:on
		return lines;
	}

	/**
	 * In one-batch mode the single BatchItem shares the caller's list object, so removals made by
	 * createBatch change that list; otherwise each email gets its own fixed-size single-element
	 * list from Arrays.asList.
	 */
	protected static List<BatchItem> getBatchItems(final List<EmailItem> emailItems, final boolean oneBatch)
	{
		final List<BatchItem> bis = new ArrayList<BatchItem>();
		if (oneBatch)
		{
			final BatchItem bi = new BatchItem(emailItems);
			bis.add(bi);
		}
		else
		{
			for (final EmailItem emailItem : emailItems)
			{
				final BatchItem bi = new BatchItem(Arrays.asList(emailItem));
				bis.add(bi);
			}
		}
		return bis;
	}

	/**
	 * Stores a trimmed string under "email." plus n, and skips null, empty or whitespace-only
	 * values so an existing entry is not overwritten; _put(m, "subject", "  Hi ") sets
	 * "email.subject" to "Hi".
	 */
	protected static void _put(final Map<String, String> map, String n, final Object v)
	{
		if (v == null)
			return;

		String s = null;

		if (v instanceof String)
			s = (String) v;
		else
			s = v.toString();

		s = s.trim();

		if (!s.isEmpty())
		{
			n = "email." + n;
			map.put(n, s);
			if (LOG.isTraceEnabled())
				LOG.trace(String.format("%s=%s", n, s));
		}
	}

	protected static String fixFilename(final String subject)
	{
		// A null or empty subject becomes "noSubject", while a whitespace-only subject goes on to
		// character replacement unchanged.
		if (subject == null || subject.length() == 0)
			return "noSubject";
		return NativeUtils.replaceInvalidFilenameChars(2, subject, "_", true);
	}

	/**
	 * Objects of different classes are never equal. Exchange folders compare by FolderId and
	 * JavaMail folders by URLName; if reading a URLName throws MessagingException, the check falls
	 * through to plain equals.
	 */
	public static boolean foldersAreEqual(final Object o1, final Object o2)
	{
		if (o1 == o2)
			return true;
		if ((o1 == null) || (o2 == null))
			return false;
		if (o1.getClass() != o2.getClass())
			return false;

		if (o1 instanceof Folder)
		{
			final FolderId id1 = ((Folder) o1).getId();
			final FolderId id2 = ((Folder) o2).getId();
			if (id1 == null)
				return id2 == null;
			else
				return id1.equals(id2);
		}
		else if (o1 instanceof javax.mail.Folder)
		{
			try
			{
				final URLName name1 = ((javax.mail.Folder) o1).getURLName();
				final URLName name2 = ((javax.mail.Folder) o2).getURLName();
				if (name1 != null)
					return name1.equals(name2);
				else
					return name2 == null;
			}
			catch (final MessagingException e)
			{
				// do nothing...
			}
		}

		return o1.equals(o2); // use default check in worst case
	}
}
