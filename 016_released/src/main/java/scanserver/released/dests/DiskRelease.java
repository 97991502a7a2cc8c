/*
 * Writes release data files by merging a Velocity template with the released item. configure reads
 * the thread limit and start builds the template engine, and release needs both. release resolves
 * the template and output directory, picks the nodes to render and writes one UTF-8 file per node.
 * With RunForDocuments set on a non-document item, each of its documents gets its own file, and
 * the document ID is appended when the name template would otherwise repeat. The names of the
 * files written are published as the shared object DiskReleaseOutFiles.
 */
package scanserver.released.dests;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.INode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;

import scanclient.model.index.DynaFieldEvaluator;
import scanclient.util.FileUtils;
import scanclient.util.NativeUtils;

import daltetec.util.SafeMethods;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

public class DiskRelease extends AbstractReleaseDestination {
	
	/**
	 * Expression text ${DocumentID}, used to test whether a filename template already tells
	 * documents apart.
	 */
	private static final String EXPR_DOCUMENT_ID = "${" + DynaFieldEvaluator.VAR.DocumentID.name() + "}";
	private static final String HOME_DIR;
	static {
		// The home directory from system property released.home gets a trailing separator so
		// relative template paths can be joined by string concatenation. It stays null when the
		// property is unset, and relative paths then resolve against the working directory.
		String homeDir = System.getProperty("released.home");
		if (homeDir != null && !homeDir.endsWith(File.separator)) homeDir += File.separator;
		HOME_DIR = homeDir;
	}
	
	private ReleaseLog LOG;
	/**
	 * Stays 1 when MaxConcurrentThreads is absent or empty.
	 */
	private int maxThreads = 1;
	/**
	 * Created in start, so release before start has no engine to merge with.
	 */
	private VelocityEngine velocityEngine = null;
	private DiskReleaseUtil utilObj = new DiskReleaseUtil();

	@Override
	public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog log) throws ConfigurationException {
		this.LOG = log;
		
		// "MaxConcurrentThreads" parameter
		String intStr = configuration.getParameter("MaxConcurrentThreads");
		if (intStr != null && !intStr.equals("")) {
			try {
				int threads = Integer.parseInt(intStr);
				// Zero or negative values such as "0" are rejected, and non-numeric text such as
				// "two" fails parsing; both cases end in a ConfigurationException.
				if (threads <= 0) {
					throw new ConfigurationException("Invalid value for parameter MaxConcurrentThreads: " + threads);
				}
				this.maxThreads = threads;
			} catch (NumberFormatException ex) {
				throw new ConfigurationException("Could not parse value for parameter MaxConcurrentThreads", ex);
			}
		}
	}

	@Override
	public int getMaxConcurrentThreads() {
		return this.maxThreads;
	}

	@Override
	public void start() throws LifecycleException {
		this.velocityEngine = new VelocityEngine();
		this.velocityEngine.setProperty("runtime.log.logsystem.log4j.logger", DiskRelease.class.getName() + "-Velocity");
		// The resource loader path is left empty, and release passes the template's absolute path
		// as the template name.
		this.velocityEngine.setProperty("file.resource.loader.path", "");
		this.velocityEngine.init();
	}

	@Override
	public void release(ReleaseContext context) throws ReleaseException {
		
		// Template file
		String templateParam = context.getReleaseParameter("Template");
		if (templateParam == null) {
			throw new ReleaseException("No value for parameter Template");
		}
		File templateFile = new File(templateParam);
		// A relative template such as templates/a.vm is looked up under released.home when that
		// property is set.
		if (!templateFile.isAbsolute() && HOME_DIR != null) {
			templateFile = new File(HOME_DIR + templateParam);
		}
		
		if (!templateFile.exists() || !templateFile.canRead()) {
			throw new ReleaseException("Template file " + templateFile.getAbsolutePath() + " does not exist or is unreadable");
		}
		LOG.info("Using template " + templateFile.getAbsolutePath());
		
		String value;
		
		// Whether to overwrite an existing file
		value = context.getReleaseParameter("OvewriteExistingFile");
		// Overwriting is on when the OvewriteExistingFile parameter is absent.
		boolean overwrite = value != null? getBooleanFromString(value) : true;
				
		// Target directory
		String outputFolder = context.getReleaseParameter("OutputDirectory");
		if (outputFolder == null) {
			throw new ReleaseException("No value for parameter OutputDirectory");
		}
		File outputDir = new File(outputFolder);
		try {
			if (!outputDir.exists()) {
				if (!outputDir.mkdirs()) {
					throw new ReleaseException("Failed to create output directory " + outputDir);
				}
			}
		} catch (SecurityException ex) {
			throw new ReleaseException("Error while checking / creating output directory " + outputDir, ex);
		}
		
		// Run once per document (if the case)
		boolean runForDocuments = getBooleanFromString(context.getReleaseParameter("RunForDocuments"));
		List<INode> nodes;
		String objName;
		INode item = context.getReleaseItem();
		// A release item that is already a document is rendered once even with RunForDocuments.
		// For a batch or folder, each of its documents is rendered and the template sees it as
		// document.
		if (runForDocuments && !(item instanceof IDocument)) {
			objName = "document";
			nodes = new ArrayList<INode>(item.getDocuments());
		} else {
			if (item instanceof IBatch) {
				objName = "batch";
			} else if (item instanceof IFolder) {
				objName = "folder";
			} else if (item instanceof IDocument) {
				objName = "document";
			} else {
				throw new ReleaseException("Unsupported ReleaseItem sub-class: " + item.getClass().getName());
			}
			nodes = new ArrayList<INode>(1);
			nodes.add(item);
		}
		
		// Output filename
		String outFilenameTempl = context.getReleaseParameter("OutputFilename");
		boolean appendDocIdExpr = false;
		if (outFilenameTempl == null || outFilenameTempl.equals("")) {
			// The default name is ${ID}.xml, and per-document runs need the ID suffix so their
			// files do not collide.
			outFilenameTempl = "${ID}.xml";
			appendDocIdExpr = runForDocuments && !(item instanceof IDocument);
		} else { // "OutputFilename" parameter has been specified
			// A custom template without ${DocumentID} would give every document the same name, so
			// the suffix is added here too.
			if (runForDocuments && !outFilenameTempl.contains(EXPR_DOCUMENT_ID) && !(item instanceof IDocument)) {
				LOG.warn("Run For Documents has been enabled, but the given output filename template does NOT contain \"" + EXPR_DOCUMENT_ID + "\". Appending as suffix.");
				appendDocIdExpr = true; // User has been warned
			}
		}
		
		VelocityContext vctx;
		ArrayList<String> outFiles = new ArrayList<String>(nodes.size());
		for (INode node : nodes) {
			String outFilename = context.evaluateExpression(outFilenameTempl, node).toString();
			// Characters invalid in path names are replaced with underscores.
			outFilename = NativeUtils.replaceInvalidPathnameChars(2, outFilename, "_");
			if (appendDocIdExpr) {
				String ext = FileUtils.extractFileExtension(outFilename);
				String baseName = FileUtils.extractFileBaseName(outFilename);
				// For example, report.xml for document 42 becomes report-42.xml, and a name with
				// no extension becomes just name-42.
				outFilename = baseName + "-" + node.getId() + (!ext.isEmpty()? "." + ext : "");
			}
			File outFile = new File(outputDir, outFilename);
			LOG.info(String.format("Saving data for %s %d to file %s", objName, node.getId(), outFile.getAbsolutePath()));
			
			// If the evaluated name holds subdirectory parts, the file's own parent may lie below
			// outputDir and is created here.
			File parentDir = new File(outFile.getParent());
			if (!parentDir.exists()) {
				if (!parentDir.mkdirs()) {
					throw new ReleaseException("Failed to create output directory " + parentDir.getAbsolutePath());
				}
			}
			// Only the bare file name, not its path, is recorded for DiskReleaseOutFiles.
			outFiles.add(outFile.getName());
			vctx = new VelocityContext();
			vctx.put("context", context);
			vctx.put("util", this.utilObj);
			// The template reaches the node as $batch, $folder or $document according to objName,
			// next to $context and $util.
			vctx.put(objName, node);
			
			try {
				// Without overwrite, an existing file makes createNewFile return false and the
				// release stops with an exception.
				if (overwrite && outFile.exists()) outFile.delete();
				
				if (!outFile.createNewFile()) {
					throw new ReleaseException("Could not create Release data file " + outFile);
				}
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
				try {
					this.velocityEngine.mergeTemplate(templateFile.getAbsolutePath(), "UTF-8", vctx, bw);
				} finally {
					SafeMethods.close(bw);
				}
			} catch (IOException ex) {
				throw new ReleaseException("Error while writing Release data file " + outFile, ex);
			} catch (VelocityException ex) {
				throw new ReleaseException("Error while writing Release data file " + outFile, ex);
			}
		}
		context.setSharedObject("DiskReleaseOutFiles", outFiles);
	}

	@Override
	public void stop() throws LifecycleException {
	}
	
	/**
	 * Helper exposed to templates as $util; its private constructor lets only DiskRelease create
	 * it.
	 */
	public static class DiskReleaseUtil {
		private DiskReleaseUtil() {
			
		}
		public boolean delFile(String file) {
			return new File(file).delete();
		}
		public String strFormat(String format, Object... objs) {
			return String.format(format, objs);
		}
		/**
		 * A null object gives false without loading the class, and an unknown class name throws
		 * ClassNotFoundException.
		 */
		public boolean instanceOf(Object obj, String className) throws ClassNotFoundException {
			if (obj == null) return false;
			Class<?> clazz = Class.forName(className);
			return clazz.isInstance(obj);
		}
	}
}
