/*
 * Writes the pages of each document in a release item into an output directory as image or PDF
 * files, optionally with OCR text, burned-in or XML annotations and a generated text stamp.
 * release reads every release parameter into instance fields, then sends each document through
 * releaseDocument and exportPagesToFileSystem: e-doc pages are copied out raw, and the remaining
 * pages go to releasePages either as one multipage file or as one file per page. releasePages
 * builds PageInfoEx adapters and hands them either to ImageOutputUtils or to the Nuance PDF path.
 * The helper methods read the fields that release sets, so release must run first, and
 * getMaxConcurrentThreads reports a single thread.
 */
package scanserver.released.dests;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.OcrConfig;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import scanclient.comm.ConfigConst;
import scanclient.model.Page;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.tc.model.JaxbUtil;
import scanclient.tc.model.objectimpl.TCPage;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;
import scanclient.util.NativeUtils;

import daltetec.branding.Brand;
import daltetec.model.release.ImageOutputUtils;
import daltetec.model.release.ImagesReleaseCommon;
import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.util.SafeMethods;

import scanserver.released.ItemReleaseRun;
import scanserver.released.ReleaseDaemon;
import scanserver.released.ReleaseDispatcher;
import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

public class ImagesRelease extends AbstractReleaseDestination {
	/**
	 * Assigned only in configure and used for logging by every other method, so configure has to
	 * be called before release.
	 */
	private ReleaseLog LOG;
	
	/**
	 * This field and the ones below through maxErrorPerc are reassigned from the release
	 * parameters at the start of each release call.
	 */
	private ImageOutputUtils.ImageFormat format;
	private ImageOutputUtils.TifCompression bwCompr;
	private ImageOutputUtils.TifCompression clrCompr;
	private ImageOutputUtils.AnnotationsOutput annOutput;
	private boolean annFiles;
	/**
	 * Fraction between JPegQuality/100, so a parameter value of 85 becomes 0.85.
	 */
	private float jpegQuality;
	private boolean multiPage;
	/**
	 * When true, the first page of each document's page list is dropped before any file is
	 * written.
	 */
	private boolean skipFirst;
	/**
	 * binaryOnly and binaryDithering both come from the ImageConversion parameter.
	 */
	private boolean binaryOnly;
	private boolean binaryDithering;
	private boolean mergePdfFiles;
	private String outputFolder;
	private String outputFilename;
	/**
	 * Assigned only when the image format is one of the three PDF-with-text formats.
	 */
	private OcrConfig ocrConfig;
	private ImagesReleaseCommon.AutoAnnotateConfig autoAnnotConfig;
	/**
	 * Passed only to the Nuance PDF creation; it is 0 whenever the parameter is missing or not an
	 * integer.
	 */
	private int maxErrorPerc;
	
	/**
	 * Built once by getPdfProducer and reused for every PDF merge.
	 */
	private String pdfProducer;
	
	@Override
	public void configure(final ReleaseDestinationConfiguration configuration, final ReleaseLog log)
	throws ConfigurationException {
		// Only the log is kept here; all destination settings are read later from the release
		// context in release.
		LOG = log;
	}

	@Override
	public int getMaxConcurrentThreads() {
		return 1;
	}

	@Override
	public void start() throws LifecycleException {
		// take no action
	}

	@Override
	public void stop() throws LifecycleException {
		// take no action
	}

	@Override
	public void release(final ReleaseContext context) throws ReleaseException {
		// OutputDirectory is the only parameter whose absence is reported directly; the directory
		// is created with its parents when missing.
		outputFolder = context.getReleaseParameter("OutputDirectory");
		if (outputFolder == null) {
			throw new ReleaseException("No value for parameter OutputDirectory");
		}
		
		try {
			File outputDir = new File(outputFolder);
			if (!outputDir.exists()) {
				if (!outputDir.mkdirs()) {
					throw new ReleaseException("Failed to create output directory "+outputDir);
				}
			}
		}
		catch (SecurityException ex) {
			throw new ReleaseException("Error while checking / creating output directory " + outputFolder, ex);
		}
		
		try {
			// The parameter must match an enum constant name exactly; any other name becomes a
			// ConfigurationException.
			format = ImageOutputUtils.ImageFormat.valueOf(context.getReleaseParameter("ImageFormat"));
		}
		catch (IllegalArgumentException ex) {
			throw new ConfigurationException("Invalid value specified for parameter ImageFormat", ex);
		}
		
		// OCR settings are decoded only for the text-producing PDF formats; a missing or empty
		// OcrSettings string means no OCR configuration.
		if (format == ImageOutputUtils.ImageFormat.PDFplusTEXT_TESSERACT || 
		    format == ImageOutputUtils.ImageFormat.PDFplusTEXT_NUANCE ||
		    format == ImageOutputUtils.ImageFormat.PDFplusTEXTPDFA_NUANCE) {
			final String ocrConfigStr = context.getReleaseParameter("OcrSettings");
			if (ocrConfigStr != null && !ocrConfigStr.isEmpty()) {
				try {
					ocrConfig = ImagesReleaseCommon.decodeOcrConfig(ocrConfigStr);
				}
				catch (Exception ex) {
					throw new ConfigurationException("Invalid OCR configuration", ex);
				}
			}
			else {
				ocrConfig = null;
			}
		}

		maxErrorPerc = 0;
		final String maxErrorPercStr = context.getReleaseParameter("OcrMaxErrorPercentage");
		// parseInt on a missing or non-numeric value throws, which is caught here, so for example
		// "abc" logs a warning and leaves 0.
		try {
			maxErrorPerc = Integer.parseInt(maxErrorPercStr);
		}
		catch (Exception ex) {
			LOG.warn(String.format("Invalid value [%s] for parameter %s. Will use default value %d", maxErrorPercStr, "OcrMaxErrorPercentage", 0));
			maxErrorPerc = 0;
		}
		
		try {
			bwCompr = ImageOutputUtils.TifCompression.valueOf(context.getReleaseParameter("BinaryCompression"));
		}
		catch (IllegalArgumentException ex) {
			throw new ConfigurationException("Invalid value specified for parameter BinaryCompression", ex);
		}
		
		try {
			clrCompr = ImageOutputUtils.TifCompression.valueOf(context.getReleaseParameter("ColorCompression"));
		}
		catch (IllegalArgumentException ex) {
			throw new ConfigurationException("Invalid value specified for parameter ColorCompression", ex);
		}
		
		try {
			// Starts from the shared default so that a missing AnnotationsOutput parameter is not
			// an error.
			annOutput = ImagesReleaseCommon.DEF_ANNOTATIONS;
			final String annParam = context.getReleaseParameter("AnnotationsOutput");
			if (annParam != null) {
				annOutput = ImageOutputUtils.AnnotationsOutput.valueOf(annParam);
			}
		}
		catch (IllegalArgumentException ex) {
			throw new ConfigurationException("Invalid value specified for parameter AnnotationsOutput", ex);
		}
		
		annFiles = false;
		final String annFilesParam = context.getReleaseParameter("AnnotationsFiles");
		if (annFilesParam != null) {
			annFiles = getBooleanFromString(annFilesParam);
		}
		
		// Parsed without a fallback, so a missing or non-numeric JPegQuality propagates a
		// NumberFormatException out of release.
		jpegQuality = Integer.parseInt(context.getReleaseParameter("JPegQuality")) / 100f;
		multiPage = getBooleanFromString(context.getReleaseParameter("MultiPage"));
		skipFirst = getBooleanFromString(context.getReleaseParameter("SkipFirstPage"));
		binaryOnly = false;
		binaryDithering = false;
		// BINARY_NO_DITHERING sets only binaryOnly, BINARY_WITH_DITHERING sets both flags, and any
		// other value leaves both false.
		final String imageConversionParam = context.getReleaseParameter("ImageConversion");
		if ("BINARY_NO_DITHERING".equals(imageConversionParam)) {
			binaryOnly = true;
		}
		else if ("BINARY_WITH_DITHERING".equals(imageConversionParam)) {
			binaryOnly = true; 
			binaryDithering = true;
		}
		mergePdfFiles = getBooleanFromString(context.getReleaseParameter("MergePdfs"));
		outputFilename = context.getReleaseParameter("OutputFilename");
		// An empty name falls back to the expression "${ID}-${PageAbsoluteIndex}", which
		// getOutputFile evaluates per node.
		if (outputFilename == null || outputFilename.equals("")) {
			outputFilename = "${ID}-${PageAbsoluteIndex}";
		}
		final String annotConfigStr = context.getReleaseParameter("AutoAnnotateSettings");
		if (annotConfigStr != null && !annotConfigStr.isEmpty()) {
			autoAnnotConfig = ImagesReleaseCommon.decodeAutoAnnotateConfig(annotConfigStr);
		}
		else {
			autoAnnotConfig = null;
		}
		
		// Batches and folders release each of their documents in turn, and a single document is
		// released on its own; the files are collected per document id.
		final INode item = context.getReleaseItem();
		final Map<Long, List<File>> outputFiles = new HashMap<Long, List<File>>();
		File firstFile = null;
		
		if (item instanceof IBatch || item instanceof IFolder) {
			for (final IDocument d : item.getDocuments()) {
				final List<File> files = releaseDocument(d, context);
				// firstFile ends up as the first file of the first document that produced any
				// file.
				if (firstFile == null && files != null && !files.isEmpty()) {
					firstFile = files.get(0);
				}
				
				outputFiles.put(d.getId(), files);
			}
		}
		else if (item instanceof IDocument) {
			final List<File> files = releaseDocument(((IDocument) item), context);
			if (firstFile == null && files != null && !files.isEmpty()) {
				firstFile = files.get(0);
			}
			
			outputFiles.put(((IDocument) item).getId(), files);
		}
		else {
			throw new ReleaseException("Unsupported ReleaseItem sub-class: "+item.getClass().getName());
		}

		// Publishes the results for later consumers of the context: the first file's absolute path
		// and the whole id-to-files map.
		if (firstFile != null) {
			context.setSharedObject("ImageOutputPath", firstFile.getAbsolutePath());
		}
		context.setSharedObject("GeneratedFiles", (Serializable) outputFiles);
	}
	
	/**
	 * Exports one document, optionally merges its PDFs, and adds one statistics record per
	 * resulting file; any failure is rewrapped with the document's id, index, name and page count.
	 */
	private List<File> releaseDocument(final IDocument d, final ReleaseContext context) throws ReleaseException{
		try {
			final Date start = new Date();
			List<File> files = Arrays.asList(exportPagesToFileSystem(d, context));
			if (mergePdfFiles) {
				// Merging uses the format's PDF/A conformance and the cached producer string.
				files = PdfBoxUtils.mergeConsecutivePdfFiles(files, format.getPDFAConformance(), getPdfProducer());
			}
			final Date end = new Date();

			// start and end cover both the export and the merge, so every file of the document
			// gets the same time span in its record.
			for (final File outputFile : files) {
				final List<String> strItems = new ArrayList<String>();
				final List<Long> intItems = new ArrayList<Long>();
				strItems.add(outputFile.getAbsolutePath());
				intItems.add(outputFile.length());
				context.addStatisticalRecord(start, end, strItems, intItems);
			}

			return files;
		}
		catch (Exception ex) {
			throw new ReleaseException(String.format("Failed to export Document (id=%d, index=%d, name=%s, pageCount=%d)", 
					d.getId(), d.getNodeIndex(), d.getName(), d.getPageCount()), ex);
		}
	}
	
	/**
	 * Builds "<product name> v<version>" from the brand and the config version on the first call
	 * only.
	 */
	private String getPdfProducer() {
		if (pdfProducer == null) {
			pdfProducer = String.format("%s v%s", Brand.getInstance().getString(Brand.PRODUCT_NAME), ConfigConst.VERSION);
		}
		return pdfProducer;
	}
	
	/**
	 * If the filename expression evaluates to null, the raw expression text itself is used as the
	 * name; invalid path characters are then replaced with underscores.
	 */
	private File getOutputFile(final String baseDir, String filename, 
	                           final String ext, final ReleaseContext context, 
	                           final INode node, final Page page) throws ReleaseException {
		final boolean isEDoc = page != null && page.isEDoc();
		
		final Object obj = context.evaluateExpression(filename, node);
		if (obj != null) {
			filename = obj.toString();
		}
		filename = NativeUtils.replaceInvalidPathnameChars(2, filename, "_");
		// For e-docs the caller passes the page's source name as ext, so the value is appended
		// unchanged; for example, evaluated name 42-3 with ext tif gives 42-3.tif.
		if (ext != null && !ext.isEmpty()) {
			if (isEDoc) {
				filename += ext;    // EDoc extension should already have the dot, e.g. ".png"
			}
			else {
				filename += "."+ext;
			}
		}
		
		File dataFile = new File(baseDir, filename);
		// Check for potential file collision (identical Page name from different Pages in the same batch)
		dataFile = FileUtils.uniqueFilename(dataFile);
			
		// Check destination directory
		final File parentDir = new File(dataFile.getParent());
		// The parent is checked after the unique-name step, so a name that contains subdirectories
		// still gets its folders created.
		if (!parentDir.exists() && !parentDir.mkdirs()) {
			throw new ReleaseException("Failed to create output directory "+parentDir.getAbsolutePath());
		}
		
		return dataFile;
	}

	/**
	 * Runs two passes over the page list and returns the files ordered by page node index; if
	 * anything fails, every file recorded so far is deleted and the error is rethrown.
	 */
	private File[] exportPagesToFileSystem(final IDocument doc, final ReleaseContext context) throws ReleaseException {
		LOG.info(String.format("Processing pages for document %s, pageCount=%d", doc.getId(), doc.getPageCount()));
		
		final List<IPage> pages = doc.getPages();
		if (skipFirst && pages.size() > 0) {
			pages.remove(0);
		}
		final SortedMap<Integer, File> docPageFilesSorted = new TreeMap<Integer, File>();
		
		try {
			// Remove & process E-Docs
			final ListIterator<IPage> itp = pages.listIterator();
			// One-based counter over all pages, e-docs included, used only in the log message.
			int pindex = 0;
			while (itp.hasNext()) {
				pindex++;
				final IPage ip = itp.next();
				final Page p =  ((TCPage) ip).getWrappedObject();
				if (p.isEDoc()) {
					try {
						final File outFile = getOutputFile(outputFolder, outputFilename, p.getSourceName(), context, doc, p);
						LOG.info(String.format("Page %d is an e-doc, saving to file %s.", pindex, outFile.getAbsolutePath()));
						// The file is recorded before it is written, so the cleanup in the catch
						// block also removes a partly written e-doc.
						docPageFilesSorted.put(p.getNodeIndex(), outFile);
						final OutputStream out = new FileOutputStream(outFile);
						try {
							context.writePageImageToStream(ip, out);
						}
						finally {
							SafeMethods.close(out);
						}
					}
					catch (FileNotFoundException ex) {
						throw new ReleaseException("Error while creating Page image file", ex);
					}
					// Removing the e-doc from the list leaves only image pages for the second pass
					// below.
					itp.remove();
				}
			}
			
			if (!pages.isEmpty()) {
				// A local copy is used because a per-document language is resolved into a clone,
				// so the shared field is left unchanged for the next document.
				OcrConfig ocrConfig = this.ocrConfig;
				if ((format == ImageOutputUtils.ImageFormat.PDFplusTEXT_NUANCE || format == ImageOutputUtils.ImageFormat.PDFplusTEXTPDFA_NUANCE) 
					 && ocrConfig != null && ocrConfig instanceof NuanceOcrConfig) {
					NuanceOcrConfig noc = (NuanceOcrConfig) ocrConfig;
					// In single-language-expression mode the expression is evaluated against the
					// document first and then without a node; if neither yields a known language
					// name, a ReleaseException is thrown.
					if (noc.getMode() == NuanceOcrConfig.NuanceOcrLangMode.SINGLE_LANG_EXPR) {
						noc = noc.getClone();
						final String langExpr = noc.getSingleLangExpression();
						// First try document-level
						String lang =  context.evaluateExpression(langExpr, doc).toString();
						try {
							noc.setLanguages(Arrays.asList(NuanceOcrConfig.NuanceOcrLanguage.fromName(lang)));
						}
						catch (IllegalArgumentException ex1) {
							LOG.debug(String.format("Expression \"%s\" did not result in a valid OCR language for the document (%s), trying for the node.", noc.getSingleLangExpression(), lang));
							// Then try node-level
							lang =  context.evaluateExpression(noc.getSingleLangExpression()).toString();
							try {
								noc.setLanguages(Arrays.asList(NuanceOcrConfig.NuanceOcrLanguage.fromName(lang)));
							}
							catch (IllegalArgumentException ex2) {
								LOG.error(String.format("Expression \"%s\" did not result in a valid OCR language, either for the document or for the node", noc.getSingleLangExpression()), ex2);
								LOG.error("Error when evaluating for the document", ex1);
								throw new ReleaseException("Unable to acquire OCR language from expression");
							}
						}
						try {
							// The language is set again from the final lang value, and only then
							// does the clone replace the local configuration.
							noc.setLanguages(Arrays.asList(NuanceOcrConfig.NuanceOcrLanguage.fromName(lang)));
							ocrConfig = noc;
						}
						catch (IllegalArgumentException ex) {
							LOG.error(String.format("Invalid OCR language (%s) from expression %s", lang, noc.getSingleLangExpression()));
							throw ex;
						}
					}
				}
				// In multipage mode the name is evaluated against the document and the file is
				// keyed by the first remaining page's node index, so it sorts at that page's
				// position.
				if (multiPage) {
					final File outFile = getOutputFile(outputFolder, outputFilename, format.ext(outputFilename), context, doc, null);
					LOG.info(String.format("Saving %d pages to multipage file %s", pages.size(), outFile.getAbsolutePath()));
					docPageFilesSorted.put(((TCPage) pages.get(0)).getWrappedObject().getNodeIndex(), outFile);
					releasePages(doc, pages, context, outFile, ocrConfig);
				}
				else {
					// One file per page, with the filename expression evaluated against the page
					// node; i counts only the non-e-doc pages, starting at 0.
					for (int i = 0; i < pages.size(); i++) {
						final IPage ip = pages.get(i);
						final Page p = ((TCPage) ip).getWrappedObject();
						final File outFile = getOutputFile(outputFolder, outputFilename, format.ext(outputFilename), context, ip, p);
						LOG.info(String.format("Saving non-edoc page %d to file %s", i, outFile.getAbsolutePath()));
						docPageFilesSorted.put(p.getNodeIndex(), outFile);
						
						final List<IPage> singlePage = new ArrayList<IPage>();
						singlePage.add(ip);
						releasePages(doc, singlePage, context, outFile, ocrConfig);
					}
				}
			}
		}
		catch (Exception ex) {
			// Each recorded file is deleted without checking the result, and a ReleaseException is
			// rethrown as is while any other exception is wrapped.
			LOG.error("Exception thrown, deleting created files...");
			for (final File f : docPageFilesSorted.values()) {
				LOG.error("Deleting Page file " + f.getAbsolutePath());
				try {
					f.delete();
				}
				catch (Exception ex1) {
					LOG.error("Error while deleting Page file " + f.getAbsolutePath(), ex1);
				}
			}
			
			throw ex instanceof ReleaseException ? (ReleaseException) ex : new ReleaseException(ex);
		}

		// TreeMap values come out in ascending node index order, so e-doc files and image files
		// interleave in page order.
		return docPageFilesSorted.values().toArray(new File[0]);
	}
	
	/**
	 * Builds parallel arrays of source image files and page infos, then writes outFile through
	 * either the generic saver or the Nuance PDF path; the annotations XML is written afterwards
	 * when enabled.
	 */
	private void releasePages(final IDocument doc, final List<IPage> pages, final ReleaseContext context, final File outFile, final OcrConfig ocrConfig) throws Exception {
		final File[] inputFiles = new File[pages.size()];
		final PageInfoEx[] pageInfos = new PageInfoEx[pages.size()];
		for (int i = 0; i < pages.size(); i++) {
			// Assumes the context is an ItemReleaseRun, which is the only source of the page image
			// files used here.
			inputFiles[i] = ((ItemReleaseRun) context).getPageImageFile(pages.get(i));
			final Page p = ((TCPage) pages.get(i)).getWrappedObject();
			final List<Annotation> annots = new ArrayList<Annotation>();
			// Each page's own annotations are included only in BURN mode, and one generated auto
			// annotation is appended per page whenever auto-annotate settings exist.
			if (annOutput == ImageOutputUtils.AnnotationsOutput.BURN) {
				annots.addAll(p.getAnnotations());
			}
			if (autoAnnotConfig != null) {
				annots.add(createAutoAnnotation(pages.get(i), doc, context));
			}
			pageInfos[i] = new PageInfoEx(p, annots);
		}
		
		if (format != ImageOutputUtils.ImageFormat.PDFplusTEXT_NUANCE &&
			format != ImageOutputUtils.ImageFormat.PDFplusTEXTPDFA_NUANCE) {
			// BURN is forced when auto-annotation is configured, because the generated stamp
			// reaches the output only by being burned in.
			ImageOutputUtils.saveImageFiles(inputFiles, 
					       new File[] { outFile }, 
					       pageInfos, 
					       format, 
					       bwCompr, 
					       clrCompr, 
					       (annOutput == ImageOutputUtils.AnnotationsOutput.BURN || autoAnnotConfig != null) ? ImageOutputUtils.AnnotationsOutput.BURN : ImageOutputUtils.AnnotationsOutput.NOBURN, 					     
					       jpegQuality, 
					       binaryOnly, 
					       binaryDithering,
					       false,
					       ocrConfig,
					       null, null, Brand.getInstance().getString(Brand.PRODUCT_NAME));
		}
		else {
			File[] tmpFiles = null;
			try {
				final File[] useFiles = new File[inputFiles.length];
				// Fills useFiles with the images for the Nuance step and returns the temporary
				// files it created, which the finally block deletes.
				tmpFiles = ImageOutputUtils.prepareImageFiles_nuance(inputFiles, useFiles, 
						pageInfos, 
						annOutput, 
						binaryOnly, 
						binaryDithering,
						null, null, Brand.getInstance().getString(Brand.PRODUCT_NAME));
				
				// The cast also passes null through when no OCR settings were given.
				final NuanceOcrConfig nuanceConfig = (NuanceOcrConfig) ocrConfig;
				final boolean pdfa = format == ImageOutputUtils.ImageFormat.PDFplusTEXTPDFA_NUANCE;
				ReleaseDispatcher.createPdfNuance(useFiles,
						outFile, 
						pageInfos, 
						bwCompr, 
						clrCompr, 
						pdfa, 
						nuanceConfig,
						maxErrorPerc,
						ReleaseDaemon.instance().getReleaseInstanceInfo().getName(),
						"");
			}
			finally {
				if (tmpFiles != null) {
					for (final File tmpf : tmpFiles) {
						if (tmpf != null) {
							tmpf.delete();
						}
					}
				}
			}
		}
		// The XML file is built from the pages' own annotations, so the generated auto annotation,
		// which lives only in the PageInfoEx lists, is not included.
		if (annFiles) {
			createAnnotationsFile(outFile, pages);
		}
	}
	

	/**
	 * Derives the XML name from the output file in the same directory, e.g. 42-3.tif gives
	 * 42-3_annotations.xml; failures are logged and rethrown unchecked, which makes
	 * exportPagesToFileSystem delete the document's files.
	 */
	private void createAnnotationsFile(File outFile, final List<IPage> ipages) {
		try {
			String name = outFile.getName();
			name = FileUtils.removeFileExtension(name) + "_annotations.xml";
			outFile = new File(outFile.getParent(), name);
			
			final List<Page> pages = new ArrayList<Page>(ipages.size());
			for (final IPage ip : ipages) {
				pages.add(((TCPage) ip).getWrappedObject());
			}
			// Custom annotation images are collected by hash so the XML serializer can include
			// them.
			final Map<String, BufferedImage> customImages = getCustomAnnotationImages(pages);
			final String xml = JaxbUtil.annotationsMultiPageToXml(pages, customImages);
			FileUtils.writeToFile(outFile, xml);
		}
		catch (Exception e) {
			LOG.error("Failed to create annotations.xml file '" + outFile.getAbsolutePath() + "'", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Turns the configured offsets into pixels using the page DPI, with centimetres divided by
	 * 2.54 first; for example, 2 cm at 300 dpi gives round(2/2.54*300) = 236 px.
	 */
	private Annotation createAutoAnnotation(final IPage page, final IDocument doc, final ReleaseContext ctx) {
		final double unitConv = autoAnnotConfig.units == ImagesReleaseCommon.AutoAnnotateUnits.Centimetres ? 2.54 : 1;
		final int distX = (int) Math.round(((double) autoAnnotConfig.distX / unitConv) * page.getDpiX());
		final int distY = (int) Math.round(((double) autoAnnotConfig.distY / unitConv) * page.getDpiY());

		final ImagesReleaseCommon.AutoAnnotateAnchor anchor = autoAnnotConfig.anchor;
		int anchorX, anchorY;
		// Left and top anchors measure from the near edge, right and bottom anchors from the far
		// edge, and centred anchors use the offset as a shift from the image midpoint.
		if (anchor.isLeft()) {
		  anchorX = distX;
		}
		else if (anchor.isRight()) {
			anchorX = page.getImageWidth() - distX;
		}
		else { // anchor == Top|Bottom Center
			anchorX = page.getImageWidth() / 2 + distX;
		}
		if (anchor.isTop()) {
		  anchorY = distY;
		}
		else if (anchor.isBottom()) {
			anchorY = page.getImageHeight() - distY;
		}
		else { // anchor == Middle Left|Center|Right
			anchorY = page.getImageHeight() / 2 + distY;
		}		

		final Page p = ((TCPage) page).getWrappedObject();
		// The stamp text is evaluated against the document, so every page of that document gets
		// the same text.
		final String text = ctx.evaluateExpression(autoAnnotConfig.expression, doc).toString();
		final Font font = new Font(autoAnnotConfig.fontName, autoAnnotConfig.fontStyle, autoAnnotConfig.fontSize); 
		// We need a Graphics object to call getFontMetrics() later: we'll get one from a BufferedImage 
		final BufferedImage fontMetricsImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		final Graphics g = GraphicsEnvironment.getLocalGraphicsEnvironment().createGraphics(fontMetricsImage);
		final FontMetrics fm = g.getFontMetrics(font);
		
		// q&d way of estimating the bounding box of the annotation. Note that 1 point = 1/72 inch, and font metrics are in points.
		final int textWidth = (int) Math.round(fm.stringWidth(text) * p.getDpiX() / 72d);
		final int annotWidth = (int) Math.round(textWidth * 1.05d);
		final int annotHeight = (int) Math.round((fm.getAscent()+fm.getDescent()) * p.getDpiY() / 72d);
		
		// Determine annotation's center from its bounding box and relative position wrt the auto-anchor
		final int annotCenterX;
		// The centre is shifted by half the box so that the box edge, not its centre, sits on the
		// anchor, e.g. a left anchor at 236 with width 630 gives a centre of 551.
		if (anchor.isLeft()) {
			annotCenterX = anchorX + annotWidth/2;
		}
		else if (anchor.isRight()) {
			annotCenterX = anchorX - annotWidth/2;
		}
		else { // anchor == Top|Bottom Center
			annotCenterX = anchorX;
		}
		final int annotCenterY;
		if (anchor.isTop()) {
			annotCenterY = anchorY + annotHeight/2;
		}
		else if (anchor.isBottom()) {
			annotCenterY = anchorY - annotHeight/2;
		}
		else { // anchor == Middle Left|Center|Right
			annotCenterY = anchorY ;
		}
		
		final String fontStrStyle;
		// Maps the AWT style bits to the annotation's style word, and any unlisted value falls
		// back to plain.
		switch (autoAnnotConfig.fontStyle) {
		case Font.BOLD: fontStrStyle = "bold"; break; 
		case Font.ITALIC: fontStrStyle =  "italic"; break; 
		case Font.BOLD|Font.ITALIC: fontStrStyle =  "bolditalic"; break; 
		case Font.PLAIN:
		default:
			fontStrStyle =  "plain"; break;
		}
		
		final RectangleAnnotation annot = new RectangleAnnotation();
		annot.setDisplayText(text);
		// Font is encoded as name:style:size, for example Serif:bold:12.
		annot.setFont(autoAnnotConfig.fontName+":"+fontStrStyle+":"+autoAnnotConfig.fontSize);
		annot.setTextColor(autoAnnotConfig.fontColor);
		annot.setPosition(annotCenterX, annotCenterY);
		annot.setSize(annotWidth, annotHeight);
		// Coordinates are converted to relative form only when both image dimensions are positive;
		// otherwise they stay in pixels.
		if (page.getImageWidth() > 0 && page.getImageHeight() > 0) {
			annot.toRelative(page.getImageWidth(), page.getImageHeight());
		}
		return annot;
	}
	
	/**
	 * Finds all Image Annotations that have a custom image and returns 
	 * the mapping of custom image hash -> image, where the hash is 
	 * taken from the ImageAnnotation class.
	 * 
	 * @param pages - list of pages to process
	 * @return - the mapping
	 */
	private static Map<String, BufferedImage> getCustomAnnotationImages(final List<Page> pages) {
		final Map<String, BufferedImage> customImages = new HashMap<String, BufferedImage>();

		// When two custom images share a hash, the later one replaces the earlier in the map.
		for (final Page p : pages) {
			for (final Annotation a : p.getAnnotations()) {
				if (a instanceof ImageAnnotation) {
					final ImageAnnotation ia = (ImageAnnotation) a;
					if (ia.isCustomImageAnnotation()) {
						final Image img = AnnotationImageManager.getInstance().getImage(ia.getPath());
						final BufferedImage bi = ImageUtils.toBufferedImage(img);
						customImages.put(ia.getCustomImageHash(), bi);
					}
				}
			}
		}
		return customImages;
	}
	
	/**
	 * Adapts a Page to ImageOutputUtils.PageInfoEx by delegating DPI, title and the e-doc flag to
	 * the page, while the annotation list is supplied separately so releasePages can pass a
	 * filtered or extended list.
	 */
	private static class PageInfoEx implements ImageOutputUtils.PageInfoEx {
		private final Page page;
		private final List<Annotation> annotations;
		
		private PageInfoEx(final Page page) {
			this(page, page.getAnnotations());
		}
		
		private PageInfoEx(final Page page, final List<Annotation> annotations) {
			this.page = page;
			this.annotations = annotations;
		}
		
		@Override
		public double getDpiX() {
			return page.getDpiX();
		}

		@Override
		public double getDpiY() {
			return page.getDpiY();
		}

		@Override
		public String getTitle() {
			return page.getTitle();
		}

		@Override
		public boolean isEDoc() {
			return page.isEDoc();
		}

		@Override
		public List<Annotation> getAnnotations() {
			// Returns the list given at construction, which may differ from the page's own
			// annotations.
			return annotations;
		}
	}
}
