/*
 * Imports batches described by batch XML files that appear in the watched directory, and
 * optionally in sub-directories found by findSubDirs, into the import engine. start() must run
 * first: it reads the sub-directory flag, builds the shared JAXB unmarshaller and may locate and
 * start a batch provider plugin through ServiceLoader. Each poll() hands every found file to the
 * plugin when one is active, or straight to importFile. importFile parses or accepts a Batch,
 * resolves its job and page files, uploads every page inside one engine transaction and commits
 * it. On success it post-processes the files; on error it rolls back and hands the file to
 * handleFailure. stop() stops the plugin.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSource;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.miriria.importd.sources.ImportException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.tc.model.JaxbConst;
import scanclient.tc.model.JaxbToInternalModelConverter;
import scanclient.tc.model.generated.ImageTrust;
import scanclient.tc.model.generated.XMLBatch;

import daltetec.model.workflow.ProcessImpl;
import daltetec.util.SafeMethods;

import scanserver.importd.sources.providers.BatchProviderConfigurationName;
import scanserver.importd.sources.providers.BatchProviderException;
import scanserver.importd.sources.providers.BatchProviderLifecycleException;
import scanserver.importd.sources.providers.XmlDocumentSourceBatchProvider;
import scanserver.importd.sources.providers.internal.XmlDocumentSourceBatchProviderIntern;

/**
 * Document source that imports batches described by ImageTrust batch XML
 * files found in the watched directory (and optionally its sub-directories).
 *
 */
public class XmlDocumentSource extends BaseFileSystemDocumentSource<XmlDocumentSourceConfiguration> {
	private static final Logger LOG = org.apache.log4j.Logger.getLogger(XmlDocumentSource.class);

	/**
	 * Splits a page file name of the form "name|digits" into a file name and an image index for
	 * multi-page files, e.g. "scan.tif|2" gives "scan.tif" and index 2. The greedy first group
	 * means "a|b|3" gives "a|b" and 3. Names without a trailing "|digits" do not match.
	 */
	private static Pattern pageFilenamePat = Pattern.compile("(.*)\\|(\\d+)");

	/* Instance data */

	private boolean lookInSubDirs;
	/**
	 * Created in start() and reused for every unmarshal in this instance, so start() must have run
	 * before any file is parsed.
	 */
	private Unmarshaller xmlUnmarshaller;
	
	/**
	 * Stays null when no plugin class is configured, when no loaded implementation matches, when
	 * its start() failed, or when the service loader raised an error before a match; poll() uses
	 * null to pick the plain XML import route.
	 */
	private XmlDocumentSourceBatchProvider xmlDocumentSourceBatchProvider;

	/* Constructors */

	public XmlDocumentSource(final ImportEngine engine) {
		super(engine);
	}

	@Override
	public void start() throws DocumentSourceException {
		LOG.info("Starting...");

		super.start();

		lookInSubDirs = getConfiguration().isLookInSubDirs();
		LOG.info("Look in sub-directories: " + lookInSubDirs);

		try {
			// The context covers the JAXB package named by the constant; any failure here aborts
			// start() with a DocumentSourceException.
			xmlUnmarshaller = JAXBContext.newInstance(JaxbConst.JAXB_PACKAGE).createUnmarshaller();
		} catch (JAXBException ex) {
			throw new DocumentSourceException("Error while acquiring JAXB context / unmarshaller", ex);
		}

		/* Batch provider plugin implementation part */
		if (getConfiguration().getBatchProviderImplClassName() != null && !getConfiguration().getBatchProviderImplClassName().isEmpty()) {
			LOG.info(String.format("Found batch provider plugin (%s) in configuration. Will scan for it's implementation.", 
					getConfiguration().getBatchProviderImplClassName()));
			// Candidates come from ServiceLoader and are compared case-insensitively by fully
			// qualified class name with the configured value. The labelled break keeps the first
			// match and stops the search, whether its start succeeded or not.
			ServiceLoader<XmlDocumentSourceBatchProvider> serviceLoader = ServiceLoader.load(XmlDocumentSourceBatchProvider.class);
			try {
				fetchBatchProviderPlugin:
				for (final XmlDocumentSourceBatchProvider xmlDocSourceBatchProvider : serviceLoader) {
				    if (getConfiguration().getBatchProviderImplClassName()
				    		.equalsIgnoreCase(xmlDocSourceBatchProvider.getClass().getName())) {
				    	xmlDocumentSourceBatchProvider = xmlDocSourceBatchProvider;
				    	
				    	try {
				    		// The plugin gets the whole configuration flattened to a name-to-value
				    		// map plus this class's logger. If starting fails, the field is
				    		// cleared so polling falls back to plain XML import, and no further
				    		// candidate is tried.
				    		xmlDocumentSourceBatchProvider.start(convertConfigToMap(getConfiguration()), LOG);
				    	} catch (BatchProviderLifecycleException ex) {
				    		xmlDocumentSourceBatchProvider = null;
				    		LOG.error(String.format("Error while trying to start batch provider plugin implementation "
				    				+ "(class=%s, friendlyName=%s) ", 
				    				xmlDocSourceBatchProvider.getClass().getName(), 
				    				xmlDocSourceBatchProvider.getName()),
				    				ex);
				    		break fetchBatchProviderPlugin;
				    	}
				    	LOG.info(String.format("Batch provider plugin implementation (class=%s, friendlyName=%s), started.", 
	    				xmlDocSourceBatchProvider.getClass().getName(), 
	    				xmlDocSourceBatchProvider.getName()));
				    	break fetchBatchProviderPlugin;
				    }
				}
			} catch (ServiceConfigurationError ex) {
				// A ServiceConfigurationError while iterating the loader is only logged, so
				// start() still completes, without a plugin unless one was already assigned.
				LOG.warn(ex.getMessage());
			}
			// Reached for each case that leaves the field null after a class name was configured:
			// no match, failed plugin start, or loader error.
			if (xmlDocumentSourceBatchProvider == null) {
				LOG.info(String.format("Batch provider plugin implementation (%s) not found.", 
						getConfiguration().getBatchProviderImplClassName()));
			}
		}
		
		LOG.info("Started");
	}

	@Override
	public void poll() throws DocumentSourceException {
		// Ignore info is loaded at the start of each poll; the finally block below releases it
		// once the files have been processed.
		loadIgnoreInfo();

		/* Batch files */
		List<File> batchFiles = findBatchFiles();
		if (batchFiles.isEmpty()) {
			LOG.trace("Nothing to import");
			return;
		}
		try {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Found %d XML files to import", batchFiles.size()));
			/*
			 * Outer loop: one batch XML file per iteration.
			 */
			for (File batchFile : batchFiles) {
				// A non-null provider selects between an internal provider, which builds the Batch
				// itself, and an external one, which supplies XML as a File or String.
				if (xmlDocumentSourceBatchProvider != null) {
					/* If implementation is found, then try using that */
					if (xmlDocumentSourceBatchProvider instanceof XmlDocumentSourceBatchProviderIntern) {
						/* In case we're using an internal implementation of a batch provider */
						Batch batch;
						
						try {
							/* In this step we're providing the batch to import. */
							batch = ((XmlDocumentSourceBatchProviderIntern)xmlDocumentSourceBatchProvider).getBatch(batchFile, getEngine());
						} catch (BatchProviderException ex) {
							// The file is marked as failed first; the thrown exception then ends
							// this poll, so the remaining files wait for the next poll, while the
							// finally block still runs.
							handleFailure(batchFile, true);
				    		throw new DocumentSourceException(
				    				String.format("Error while trying to execute getBatch method() of "
				    						+ "batch provider plugin implementation (class=%s, friendlyName=%s) ", 
				    						xmlDocumentSourceBatchProvider.getClass().getName(), 
				    						xmlDocumentSourceBatchProvider.getName()),
				    				ex);
						}
						importFile(batchFile, batch);
					} else {
						/* Implementation of a batch provider may be an external application */
						Object xmlFileOrString;
						try {
							/*
							 * In this step we're providing the file or string, that we're going to use
							 * to try to parse out the batch & import it.
							 */
							xmlFileOrString = xmlDocumentSourceBatchProvider.getBatchAsXmlFileOrString(batchFile);
						} catch (BatchProviderException ex) {
							// Same handling as for the internal provider: mark the file as failed,
							// then abort the rest of this poll.
							handleFailure(batchFile, true);
				    		throw new DocumentSourceException(
				    				String.format("Error while trying to execute getBatchAsXmlFileOrString() method of "
				    						+ "batch provider plugin implementation (class=%s, friendlyName=%s) ", 
				    						xmlDocumentSourceBatchProvider.getClass().getName(), 
				    						xmlDocumentSourceBatchProvider.getName()),
				    				ex);
						}
	
						// The returned object is dispatched by runtime type. A File is parsed from
						// that file, a String is parsed as XML text, and anything else, including
						// null, falls back to parsing batchFile itself.
						if (xmlFileOrString instanceof File) {
							importFile(batchFile, (File)xmlFileOrString);
						} else if (xmlFileOrString instanceof String) {
							importFile(batchFile, (String)xmlFileOrString);
						} else {
							LOG.warn("Unsuported return type (either File or String is required) for method getBatchAsXmlFileOrString()."
									+ " Will try to import as normal batch.");
							// Every branch calls the same importFile(File, Object); null there
							// means "parse batchFile directly".
							importFile(batchFile, (Object)null);
						}
					}
				} else {
					/* If there's no implementation, try importing as usual */
					importFile(batchFile, (Object)null);
				}
					
			}
		} finally {
			// Runs after a normal finish or a DocumentSourceException from the provider route
			// alike.
			cleanupIgnoreInfo();
		}
	}
	
	/*
	 * Unmarshals through a SAX parser with external entities and external
	 * DTDs disabled.
	 */
	private Object unmarshalSecurely(final InputSource source) throws JAXBException {
		try {
			// A new factory and reader per call, so the entity and DTD settings apply to every
			// unmarshal. Namespace awareness is enabled for the JAXB binding.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			// Wrapping the configured reader in a SAXSource makes JAXB parse through it instead of
			// its own default parser.
			return xmlUnmarshaller.unmarshal(new SAXSource(xmlReader, source));
		} catch (ParserConfigurationException ex) {
			// Parser setup and SAX errors are re-thrown as JAXBException so callers handle every
			// parse problem in one catch.
			throw new JAXBException(ex);
		} catch (SAXException ex) {
			throw new JAXBException(ex);
		}
	}
	
	/**
	 * providerObject may be a Batch, an XML String, an XML File or null (parse batchFile). Content
	 * problems such as no batch, no job name, empty batch or a missing page name call ignoreItem.
	 * Parse, job-lookup, conversion, missing-file, upload and commit errors call handleFailure.
	 * Errors are logged and handled here rather than thrown.
	 */
	private void importFile(final File batchFile,
			final Object providerObject)
			throws DocumentSourceException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Start importing XML file %s", batchFile.getAbsolutePath()));

		/*
		 * Parse XML - at the end of this block, the following
		 * must be in place: batchName, job, batch
		 */
		Batch batch;
		Job job;
		String batchName;
		if (providerObject != null && providerObject instanceof Batch) {
			/* If provider object is a batch */
			batch = (Batch)providerObject;
			// With a provider-built Batch the job and name come from the batch itself, and no XML
			// is read.
			job = batch.getJob();
			batchName = batch.getName();
		} else {
			ImageTrust itObj;
			/* If provider object is null or XML string or a XML file */
			if (providerObject == null) {
				try {
					// A missing file returns without ignoreItem or handleFailure, so the same file
					// is considered again on a later poll.
					FileInputStream fis = new FileInputStream(batchFile);
					try {
						itObj = (ImageTrust) unmarshalSecurely(new InputSource(fis));
					} finally {
						// Closing in finally releases the stream whether unmarshalling succeeds or
						// throws.
						SafeMethods.close(fis);
					}
				} catch (FileNotFoundException fnfex) {
					/*
					 * Weird - this shouldn't happen, but in case it
					 * does, just skip the file
					 */
					return;
				} catch (JAXBException ex) {
					LOG.error(String.format("Error while loading batch XML file %s", batchFile.getAbsolutePath()), ex);
					handleFailure(batchFile, true);
					return;
				}
			} else if (providerObject instanceof String) {
				// The provider's string is parsed in memory, but errors and failure handling still
				// refer to the original batchFile.
				StringReader reader = new StringReader((String)providerObject);
				try {
					itObj = (ImageTrust) unmarshalSecurely(new InputSource(reader));
				} catch (JAXBException ex) {
					LOG.error(String.format("Error while loading batch XML file %s", batchFile.getAbsolutePath()), ex);
					handleFailure(batchFile, true);
					return;
				} finally {
					SafeMethods.close(reader);
				}
			} else if (providerObject instanceof File) {
				try {
					// The provider's file is parsed, but failure handling and ignoring apply to
					// batchFile, not to this file.
					FileInputStream fis = new FileInputStream((File) providerObject);
					try {
						itObj = (ImageTrust) unmarshalSecurely(new InputSource(fis));
					} finally {
						SafeMethods.close(fis);
					}
				} catch (FileNotFoundException fnfex) {
					/*
					 * Weird - this shouldn't happen, but in case it
					 * does, just skip the file
					 */
					return;
				} catch (JAXBException ex) {
					LOG.error(String.format("Error while loading batch XML file %s", batchFile.getAbsolutePath()), ex);
					handleFailure(batchFile, true);
					return;
				}
			} else {
				// Reached only for an object that is none of Batch, String, File or null; it is
				// treated as a load failure.
				LOG.error(String.format("Error while loading batch XML file %s", batchFile.getAbsolutePath()));
				handleFailure(batchFile, true);
				return;
			}

			// An XML with no batch element is ignored rather than failed.
			if (itObj.getBatch().isEmpty()) {
				LOG.warn(String.format("XML file %s does not contain any batches, ignoring.", batchFile.getAbsolutePath()));
				ignoreItem(batchFile.getName());
				return;
			}
			// Only the first batch element is used; the rest are dropped with a warning.
			if (itObj.getBatch().size() > 1)
				LOG.warn(String.format("XML file %s contains more than one batches, will only process the first one.", batchFile.getAbsolutePath()));
			XMLBatch xmlBatch = itObj.getBatch().get(0);
			batchName = xmlBatch.getName();
			String jobName = xmlBatch.getJobName();
			// A batch without a job name cannot be imported and is ignored.
			if (jobName == null || jobName.isEmpty()) {
				LOG.warn(String.format("Batch '%s' in XML file %s does not specify the job to use, ignoring.", batchName, batchFile.getAbsolutePath()));
				ignoreItem(batchFile.getName());
				return;
			}
			try {
				// Both an ImportException and a null result count as failures for this file.
				job = getEngine().getJobByName(jobName);
			} catch (ImportException ex) {
				LOG.error(String.format("Error while loading job '%s'", jobName), ex);
				handleFailure(batchFile, true);
				return;
			}
			if (job == null) {
				LOG.error(String.format("Could not load job '%s' for batch '%s' in XML file %s", jobName, batchName, batchFile.getAbsolutePath()));
				handleFailure(batchFile, true);
				return;
			}

			// The job's model objects drive the conversion of the whole parsed document, and the
			// batch of the first converted result is used to match the first batch element. Any
			// exception, including an empty result list, marks the file as failed.
			try {
				/*
				 * Convert the JAXB model and take the batch of the first
				 * converted job
				 */
				batch = JaxbToInternalModelConverter
						.getBatches(itObj,
								JaxbToInternalModelConverter.getModelObjects(job)).get(0).getBatch();
			} catch (Exception ex) {
				LOG.error(String.format("Error while converting batch '%s' in XML file %s", batchName, batchFile.getAbsolutePath()), ex);
				handleFailure(batchFile, true);
				return;
			}
		}

		// Applies to provider-built and converted batches alike; a batch with no children is
		// ignored, not failed.
		if (batch.getChildCount() == 0) {
			LOG.warn(String.format("Batch '%s' in XML file %s does not contain anything, or does not follow the job-prescribed structure, ignoring.",
					batchName, batchFile.getAbsolutePath()));
			ignoreItem(batchFile.getName());
			return;
		}

		/*
		 * Determine page files - at the end of this block, the following
		 * must be in place: pageFiles, pageImageIndexes
		 */
		List<Page> pages = batch.getPages();
		// Capacity pages/0.75 + 1 keeps the maps from resizing at the default load factor, e.g. 3
		// pages give (int) 4.0 + 1 = 5.
		Map<Page, File> pageFiles = new HashMap<Page, File>((int) (pages.size() / 0.75) + 1);
		Map<Page, Integer> pageImageIndexes = new HashMap<Page, Integer>((int) (pages.size() / 0.75) + 1);
		// One-based page number used only in log messages.
		int pcount = 1;
		for (Page p : pages) {
			String filename = p.getFileName();
			if (filename == null || filename.isEmpty()) {
				LOG.error(String.format("No filename specified for page %d in XML file %s", pcount, batchFile.getAbsolutePath()));
				ignoreItem(batchFile.getName());
				return;
			}
			// -1 means the page names no explicit image index.
			int imageIndex = -1;
			Matcher m = pageFilenamePat.matcher(filename);
			if (m.matches()) {
				/*
				 * Multi-page file case - e.g. filename|2
				 */
				filename = m.group(1);
				imageIndex = Integer.parseInt(m.group(2));
			}
			// The page file is first looked up relative to the XML file's directory, then as given
			// (absolute or relative to the working directory). For example, "img/p1.tif" beside
			// /in/b.xml tries /in/img/p1.tif first. All pages are resolved before any transaction
			// starts, so a missing file never opens one.
			File pageFile = new File(batchFile.getParentFile(), filename);
			if (!pageFile.exists()) {
				pageFile = new File(filename);
				if (!pageFile.exists()) {
					// The logged path is the second candidate tried, the name as given.
					LOG.error(String.format("Could not find file %s for page %d in XML file %s", pageFile.getAbsolutePath(), pcount, batchFile.getAbsolutePath()));
					handleFailure(batchFile, true);
					return;
				}
			}
			pageFiles.put(p, pageFile);
			pageImageIndexes.put(p, imageIndex);
			++pcount;
		}

		/* Import the documents (creates job) */
		ScanProfile scanProfile = null;
		ProcessImpl proc = null;
		try {
			LOG.debug("batch.getJobId() = " + batch.getJobId());
			LOG.debug("job.getId() = " + job.getId());
			// The transaction is started with the batch's job id rather than job.getId(); both are
			// logged for comparison.
			proc = getEngine().startBatchTransaction(batch.getJobId());
			// Reused list holding exactly one page per upload call.
			List<Page> pageList = new ArrayList<Page>(1);
			// i advances only after a successful upload; a failed upload rethrows and leaves the
			// loop.
			for (int i = 0; i < pages.size();) {
				Page p = pages.get(i);
				pageList.clear();
				pageList.add(p);
				File pageFile = pageFiles.get(p);
				int imageIndex = pageImageIndexes.get(p);
				try {
					uploadPages(null, batch, null, pageList, proc, pageFile, imageIndex, "", null, null, null, null, null, true, scanProfile);
					++i;
				} catch (DocumentSource.FileUploadException ex) {
					LOG.error(String.format("Error while uploading file %s for page %d in batch '%s' in XML file %s", pageFile.getAbsolutePath(), i + 1, batchName, batchFile.getAbsolutePath()), ex);
					// Rethrown so the outer catch rolls back the transaction; that catch skips
					// logging this exception type again.
					throw ex;
				}
			}
			
			// Records which source imported the batch: source name, type "xml", watch directory,
			// file mask and provider class name, which is null when none is configured.
			Map<String, String> batchProperties = new HashMap<String, String>();
			batchProperties.put("sys.importd.source.name", getConfiguration().getName());
			batchProperties.put("sys.importd.source.type", "xml");
			batchProperties.put("sys.importd.xml.dir", getConfiguration().getWatchDirectory());
			batchProperties.put("sys.importd.xml.pattern", getConfiguration().getFileMask());
			batchProperties.put("sys.importd.xml.provider", getConfiguration().getBatchProviderImplClassName());
			batch.addProperties(batchProperties);
			
			// The batch is saved and the transaction committed in one engine call before any file
			// is post-processed.
			long batchId = getEngine().saveBatchAndCommitTransaction(batch, proc);
			LOG.info(String.format("Saved batch with ID %d from file %s", batchId, batchFile.getAbsolutePath()));
			postProcess(batchFile, true, true);
			// The HashSet visits each distinct page file once, since a multi-page file such as
			// "a.tif|1" and "a.tif|2" is shared by several pages.
			for (File pageFile : new HashSet<File>(pageFiles.values()))
				postProcess(pageFile, false, true);
		} catch (Exception ex) {
			/* Don't log already logged error */
			if (!(ex instanceof DocumentSource.FileUploadException)) {
				LOG.error(String.format("Error while uploading batch '%s' in XML file %s", batchName, batchFile.getAbsolutePath()), ex);
			}
			// proc is null only if starting the transaction failed, in which case there is nothing
			// to roll back.
			if (proc != null) {
				LOG.debug(String.format("Rolling back TRX %d in process %d", proc.getTrxId(), proc.getId()));
				try { 
					getEngine().rollbackBatchTransaction(proc);
				} catch (ImportException ex1) {
					LOG.error("Error while rolling back transaction", ex1);
				}
			}
			// The file is handled as failed after the rollback attempt, even when the rollback
			// itself threw.
			handleFailure(batchFile, true);
		}
	}

	List<File> findBatchFiles() {
		// The cutoff is now minus lastModifiedBefore and is passed to findFiles for the watch
		// directory and for each sub-directory alike.
		long lastModifiedLimit = System.currentTimeMillis() - lastModifiedBefore;
		List<File> batchFiles = new ArrayList<File>();
		batchFiles.addAll(findFiles(watchDir, lastModifiedLimit, false));
		if (lookInSubDirs) {
			File[] subDirs = findSubDirs(lastModifiedLimit);
			for (File dir : subDirs)
				batchFiles.addAll(findFiles(dir, lastModifiedLimit, false));
		}
		return batchFiles;
	}
	
	@Override
	public void stop() {
		
		// Only the plugin is stopped; the "stopped" message is logged even when its stop() threw.
		if (xmlDocumentSourceBatchProvider != null) {
			try {
				xmlDocumentSourceBatchProvider.stop();
			} catch (BatchProviderLifecycleException ex) {
				/* Just log an error */
				LOG.error(String.format("Error while trying to stop batch provider plugin implementation "
						+ "(class=%s, friendlyName=%s) ", 
						xmlDocumentSourceBatchProvider.getClass().getName(), 
						xmlDocumentSourceBatchProvider.getName()),
						ex);
			}
			LOG.info(String.format("Batch provider plugin implementation (class=%s, friendlyName=%s), stopped.", 
					xmlDocumentSourceBatchProvider.getClass().getName(), 
					xmlDocumentSourceBatchProvider.getName()));
		}
	}
	
	/**
	 * Builds the map handed to the plugin's start(), one entry per configuration property keyed by
	 * the enum constant's name; values may be null, including the custom config string.
	 */
	private Map<String, Object> convertConfigToMap(XmlDocumentSourceConfiguration configuration) {
		Map<String, Object> objectAsMap = new HashMap<String, Object>();
		objectAsMap.put(BatchProviderConfigurationName.jobInstanceId.name(), configuration.getJobInstanceId());
		objectAsMap.put(BatchProviderConfigurationName.watchDirectory.name(), configuration.getWatchDirectory());
		objectAsMap.put(BatchProviderConfigurationName.description.name(), configuration.getDescription());
		objectAsMap.put(BatchProviderConfigurationName.batchProviderImplClassName.name(), configuration.getBatchProviderImplClassName());
		objectAsMap.put(BatchProviderConfigurationName.enabled.name(), configuration.isEnabled());
		objectAsMap.put(BatchProviderConfigurationName.batchPriority.name(), configuration.getBatchPriority());
		objectAsMap.put(BatchProviderConfigurationName.fileMaskMatchCase.name(), configuration.isFileMaskMatchCase());
		objectAsMap.put(BatchProviderConfigurationName.successAction.name(), configuration.getSuccessAction());
		objectAsMap.put(BatchProviderConfigurationName.successMoveToFolder.name(), configuration.getSuccessMoveToFolder());
		objectAsMap.put(BatchProviderConfigurationName.documentSourceClassName.name(), configuration.getDocumentSourceClassName());
		objectAsMap.put(BatchProviderConfigurationName.pollPeriodSec.name(), configuration.getPollPeriodSec());
		objectAsMap.put(BatchProviderConfigurationName.confFile.name(), configuration.getConfFile());
		objectAsMap.put(BatchProviderConfigurationName.lookInSubDirs.name(), configuration.isLookInSubDirs());
		objectAsMap.put(BatchProviderConfigurationName.failureMoveToFolder.name(), configuration.getFailureMoveToFolder());
		
		objectAsMap.put(BatchProviderConfigurationName.failureAction.name(), configuration.getFailureAction());
		objectAsMap.put(BatchProviderConfigurationName.errorHistoryDays.name(), configuration.getErrorHistoryDays());
		
		objectAsMap.put(BatchProviderConfigurationName.fileMask.name(), configuration.getFileMask());
		objectAsMap.put(BatchProviderConfigurationName.modificationThreshold.name(), configuration.getModificationThreshold());
		objectAsMap.put(BatchProviderConfigurationName.maxRetries.name(), configuration.getMaxRetries());
		objectAsMap.put(BatchProviderConfigurationName.name.name(), configuration.getName());
		objectAsMap.put(BatchProviderConfigurationName.batchStatus.name(), configuration.getBatchStatus());
		objectAsMap.put(BatchProviderConfigurationName.uniqueResourceId.name(), configuration.getUniqueResourceId());
		objectAsMap.put(BatchProviderConfigurationName.batchProviderCustomConfig.name(), configuration.getBatchProviderCustomConfig());
		
		return objectAsMap;
	}
	
	@SuppressWarnings("unused")
	private Map<String, Object> convertConfigToMapDynamic(XmlDocumentSourceConfiguration configuration) {
		Map<String, Object> objectAsMap = new HashMap<String, Object>();

		try {
			// Every readable bean property becomes an entry, including "class" from getClass().
			// Any exception is swallowed, so the map may be partial or empty.
			BeanInfo info = Introspector.getBeanInfo(configuration.getClass());
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				Method reader = pd.getReadMethod();
				if (reader != null) {
					objectAsMap.put(pd.getName(), reader.invoke(configuration));
				}
			}
		} catch (Exception e) {
		}
		return objectAsMap;
	}
	
}
