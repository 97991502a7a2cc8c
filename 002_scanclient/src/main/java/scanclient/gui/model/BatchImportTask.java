/*
 * Turns the files a subclass supplies into pages of the batch and hands each to the page listeners
 * through fireImageAppended, as a scanner's pages would be. acquire picks a reader per file:
 * PDFReader for a PDF when the job imports PDFs as images, ImageImportReader otherwise. A reader
 * that reports isFile gives one PageEDoc that points at a copy of the file; otherwise each image
 * is written as a TIFF into the batch folder. appendPage fills in the source fields and records a
 * failed append as the producer's error, and acquire returns it.
 */
package scanclient.gui.model;

import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RasterizationImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.model.FileImportOptions;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.ImageImportReader;
import scanclient.util.ImageUtils;
import scanclient.util.PDFReader;
import scanclient.util.Reader;

import daltetec.licensing.License;
import daltetec.scanning.BasePageProducer;
import daltetec.scanning.ScanError;

/**
 * Imports files into a batch and hands their pages to the listeners as a scanner's pages: each
 * image of an image file becomes a page, a PDF's pages too when the job imports PDFs as images,
 * and a file that gives no image is one electronic-document page when the job supports them.
 * The subclass names the files.
 */
public abstract class BatchImportTask extends BasePageProducer {
	private static Logger logger = Logger.getLogger(BatchImportTask.class);

	public BatchImportTask(Batch batch, License license) {
		super(batch, license);
	}

	/** The files to import, in order. */
	protected abstract File[] getFiles();

	/** The files to import: a folder stands for the files in it, in name order. */
	protected File[] prepareFiles(File[] files) {
		// Walks folders depth-first, so a folder's files take the place of the folder in the
		// result; for example [a.tif, dir{c, b}] gives [a.tif, dir/b, dir/c].
		List<File> res = new ArrayList<>();
		for (File f : files) {
			if (f.isDirectory()) {
				// listFiles gives null when the folder can't be listed, and such a folder then
				// adds nothing.
				File[] children = f.listFiles();
				if (children != null) {
					// Sorts by File's natural order, which compares the path names.
					Arrays.sort(children);
					res.addAll(Arrays.asList(prepareFiles(children)));
				}
			} else {
				res.add(f);
			}
		}
		return res.toArray(new File[0]);
	}

	@Override
	public ScanError acquire(int pageLimit) throws Exception {
		// Resets the error so that a run's result reflects only this run's appends.
		clearError();
		Job job = batch.getJob();
		// A job without its own options uses the DEFAULT instances, so fio, iio and rio are never
		// null below.
		FileImportOptions fio = job.getFileImportOptions() != null ? job.getFileImportOptions() : FileImportOptions.DEFAULT;
		ImageImportOptions iio = job.getImageImportOptions() != null ? job.getImageImportOptions() : ImageImportOptions.DEFAULT;
		RasterizationImportOptions rio = job.getRasterizationImportOptions() != null ? job.getRasterizationImportOptions() : RasterizationImportOptions.DEFAULT;
		int count = 0;
		// The batch folder must exist before copies and TIFFs are written into it.
		new File(getOutputPath()).mkdirs();
		for (File file : getFiles()) {
			String path = file.getCanonicalPath();
			boolean pdf = FileType.detect(file) == FileType.PDF;
			Reader reader = pdf && job.isPdfsAsImages() ? new PDFReader(path, rio) : new ImageImportReader(path, iio, true);
			reader.open();
			try {
				// A reader that gives no image but the file itself makes the file one
				// electronic-document page; a job that takes none skips the file with a warning.
				if (reader.isFile()) {
					if (!job.isSupportEDocs()) {
						logger.warn("Not imported, the job takes no electronic documents: " + path);
						continue;
					}
					PageEDoc edoc = new PageEDoc();
					edoc.setSourceFileType(FileType.detect(file));
					edoc.setSourceSize(file.length());
					File copy = FileUtils.uniqueFilename(new File(getOutputPath(), file.getName()));
					FileUtils.copyFile(file, copy);
					edoc.setBaseFolderOverride(copy.getParentFile().getAbsolutePath() + File.separator);
					edoc.setFileName(copy.getName());
					// An electronic document starts a new document when either the per-edoc or the
					// per-file option is set.
					ScanError err = appendPage(edoc, file, fio.isCreateDocumentsForEDocs() || fio.isCreateDocumentsForEachFile());
					// count only grows when pageLimit is positive, because of the short-circuit,
					// so 0 means no limit; with pageLimit 3 the run returns NONE right after the
					// third page.
					if (err != ScanError.NONE || (pageLimit > 0 && ++count >= pageLimit)) {
						return err;
					}
					continue;
				}
				// firstPage turns false only after an image survives applyImageOperations, so if
				// image 1 is dropped as blank, image 2 decides the document split.
				boolean firstPage = true;
				// Reads images by index until getImage returns null, which ends the file.
				for (int j = 0;; j++) {
					BufferedImage img = reader.getImage(j, null, false);
					if (img == null) {
						break;
					}
					img = applyImageOperations(img, null, path);
					if (img == null) {
						continue; // a blank page the scan profile drops
					}
					if (isWatermark()) {
						watermark(img);
					}
					Page page = new Page();
					page.setDpiX(reader.getDpiX());
					page.setDpiY(reader.getDpiY());
					// Names the TIFF after the source and a 1-based index, e.g. scan.pdf page 2
					// becomes scan.pdf-2.tif before FileUtils.uniqueFilename.
					File out = FileUtils.uniqueFilename(new File(getOutputPath(), String.format("%s-%d.tif", file.getName(), j + 1)));
					ImageUtils.saveTiff(out, img, null, 1f, ImageUtils.setDpiToImageMetadata(img, ImageUtils.createDefaultTifImageMetadata(img), page.getDpiX(), page.getDpiY()));
					obfuscateFileIfNeeded(out);
					page.setBaseFolderOverride(out.getParentFile().getAbsolutePath() + File.separator);
					page.setFileName(out.getName());
					// Only the first kept page can start a new document: always with per-file
					// documents, and with multi-doc documents only when the file holds more than
					// one image.
					boolean splitDoc = firstPage && (fio.isCreateDocumentsForEachFile() || (fio.isCreateDocumentsForMultiDocs() && !reader.isSingleImage()));
					firstPage = false;
					ScanError err = appendPage(page, file, splitDoc);
					if (err != ScanError.NONE || (pageLimit > 0 && ++count >= pageLimit)) {
						return err;
					}
				}
			} finally {
				reader.close();
			}
		}
		// Reached when every file is done within the limit; the error is NONE unless something set
		// it.
		return getError();
	}

	private ScanError appendPage(Page page, File source, boolean splitDoc) throws Exception {
		page.setObfuscateImages(isObfuscateImages());
		page.setFullImageExists();
		page.setSourceName(source.getName());
		page.setSourcePath(source.getAbsolutePath());
		// Imported pages have no scanner side, so the side is cleared.
		page.setSide(null);
		// A non-NONE result is kept as the producer's error as well as returned, so acquire stops
		// at once and getError reports it later.
		ScanError err = fireImageAppended(page, splitDoc, false, null, false, null);
		if (err != ScanError.NONE) {
			setError(err);
		}
		return err;
	}

	/** The batch's folder. */
	@Override
	public String getOutputPath() {
		return batch.getBatchFolder();
	}

	@Override
	protected String[] getWatermarkStrings() {
		return new String[] { "Demo" };
	}

	@Override
	protected boolean isObfuscateImages() {
		return AppConfig.isObfuscateImages();
	}

	@Override
	protected void obfuscateFileIfNeeded(File f) {
		if (isObfuscateImages()) {
			AppLog.obfuscateFile(f);
		}
	}
}
