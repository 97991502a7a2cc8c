/*
 * Keeps loaded PDFBox documents open in one shared cache keyed by file, so repeated page requests
 * for the same PDF do not reload it. getData opens or reuses a document and converts a single page
 * to an OcrPage. A janitor task closes documents that have been idle too long, and
 * closeDocsBelowDir closes them on demand. A running page total drives eviction of the oldest
 * entry. Every compound access to the map holds the map's own monitor.
 */
package scanserver.graphics.pdf;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

import scanclient.util.FileUtils;

import daltetec.model.ocr.OcrPage;
import daltetec.pdf.PdfConverter;
import daltetec.util.Errors;
import daltetec.util.SafeMethods;

import scanserver.AppScope;

public class Pdf2OcrWithCache_PdfBox {
	private static final Logger logger = LogManager.getLogger(Pdf2OcrWithCache_PdfBox.class);

	/**
	 * Idle threshold in milliseconds (120,000). The cleanup reads it on each run, but half of it
	 * (60,000 ms) becomes the fixed run period when the singleton is built during class
	 * initialization.
	 */
	public static int DOCS_INVALIDATE_TIME = 2 * 60 * 1000;
	/**
	 * Compared with the running page total rather than the entry count, so a few large PDFs can
	 * trigger eviction.
	 */
	private int MAX_CACHED_PDF_PAGES = 5000;	// can be larger than number of docs!

	private Map<File, DocEntry> pdfDocsCache = null;
	/**
	 * Grows by each newly loaded document's page count and is read by removeEldestEntry.
	 */
	private int cachedPdfPagesCount = 0;
  
  private static final Pdf2OcrWithCache_PdfBox instance;

  private static final String[] strings = new String[8];
  
  static {
    // The strings must be filled before the instance below is created, because the constructor
    // logs strings[0].
    int index = decodeStrings("", 42, 94, strings, 0);
    decodeStrings("", 40, 9, strings, index);
    instance = new Pdf2OcrWithCache_PdfBox();
  }

  public static Pdf2OcrWithCache_PdfBox getInstance() {
    return instance;
  }
  
	private final ScheduledFuture cacheCleanupFuture;
	
  private Pdf2OcrWithCache_PdfBox() {
    // The LinkedHashMap keeps its default insertion order, so get does not reorder entries and the
    // eldest entry is the first-loaded document.
    pdfDocsCache = Collections.synchronizedMap(new LinkedHashMap<File, DocEntry>() {
      @Override
      protected boolean removeEldestEntry(Map.Entry<File, DocEntry> eldest) {
        // Checked inside put, before the new document's pages are added to the total.
        return cachedPdfPagesCount > MAX_CACHED_PDF_PAGES;
      }
    });
    Runnable runnable = () -> {
      Set<Map.Entry<File, DocEntry>> entries = pdfDocsCache.entrySet();
      long now = System.currentTimeMillis();
      // Iterating a synchronizedMap view needs its monitor; removing through the iterator also
      // removes the entry from the map.
      synchronized (pdfDocsCache) {
        logger.trace(strings[6]);
        Iterator<Map.Entry<File, DocEntry>> iterator = entries.iterator();
        while (iterator.hasNext()) {
          Map.Entry<File, DocEntry> entry = iterator.next();
          // With a check every 60,000 ms, a document last used at time t is closed between
          // t+120,000 and t+180,000 ms.
          if ((now - entry.getValue().lastAccessed) > DOCS_INVALIDATE_TIME) {
            logger.debug(strings[3] + entry.getKey().getName());
            SafeMethods.close(entry.getValue().doc);
            iterator.remove();
          }
        }
      }
    };

    logger.debug(strings[0]);
    // Runs once immediately, then repeats every DOCS_INVALIDATE_TIME / 2 ms.
    cacheCleanupFuture = AppScope.getJanitor().scheduleAtFixedRate(runnable, 0, DOCS_INVALIDATE_TIME / 2, TimeUnit.MILLISECONDS);
  }

	private PDDocument openPdfDocument(File file, String password) {
		PDDocument result;
		// Holding the lock across lookup, load and put keeps two threads from loading the same
		// file at once.
		synchronized (pdfDocsCache) {
			DocEntry entry = pdfDocsCache.get(file);	// updates access order if accessOrder is true
			if (entry == null) {
				// not in map?
            result = Errors.rethrow().get(() -> PDDocument.load(file, password));
            // PDFBox flag that drops encryption if the document is later saved.
            result.setAllSecurityToBeRemoved(true);
            logger.debug(strings[4] + file.getAbsolutePath());
            pdfDocsCache.put(file, new DocEntry(result));
            cachedPdfPagesCount += result.getNumberOfPages();
			} else {
				result = entry.doc;
				// Refreshing the timestamp keeps the cleanup task from closing a document that is
				// still in use.
				entry.updateLastAccessed();
			}
		}

		if (result == null) {
		  throw new RuntimeException(strings[2] + file.getAbsolutePath());
    }

	  return result;
  }

  public OcrPage getData(File file, String password, int pageNum, File relatedFile) throws IOException {
		PDDocument document = openPdfDocument(file, password);
		PdfConverter converter = PdfConverter.getThreadLocalInstance();
    // Passing pageNum as both bounds asks for one page, and the first list element is returned.
    return converter.convert(document, pageNum, pageNum).get(0);
  }

	static class DocEntry {
		File file;
		PDDocument doc;
		long lastAccessed;

		DocEntry(PDDocument d) {
			doc = d;
			updateLastAccessed();
		}

		private void updateLastAccessed() {
			this.lastAccessed = System.currentTimeMillis();
		}
	}

	/**
	 * When path is a directory, each cached file that FileUtils.isSubDirectory places under it is
	 * closed and removed. Otherwise the loop stops after the first matching entry.
	 */
	public void closeDocsBelowDir(File path) throws IOException {
		synchronized (pdfDocsCache) {
		  boolean checkSubdirs = path.isDirectory();
			Iterator<Map.Entry<File, DocEntry>> iterator = pdfDocsCache.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<File, DocEntry> entry = iterator.next();
				if (checkSubdirs) {
				  if (FileUtils.isSubDirectory(path, entry.getKey())) {
            logger.debug(strings[1] + entry.getKey().getName());
            SafeMethods.close(entry.getValue().doc);
					  iterator.remove();
				  }
				} else if (FileUtils.isSubDirectory(path, entry.getKey())) {
          logger.debug(strings[5] + entry.getKey().getName());
          SafeMethods.close(entry.getValue().doc);
					iterator.remove();
					break;
				}
			}
		}
	}

	public void shutdown() {
		synchronized (Pdf2OcrWithCache_PdfBox.class) {
			logger.debug(strings[7]);
			// Passing true interrupts a cleanup run that is in progress.
			cacheCleanupFuture.cancel(true);
		}
	}

	// Decodes length-prefixed chunks of data into target starting at index; returns the next free index
	private static int decodeStrings(String data, int firstLength, int key, String[] target, int index) {
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The XOR mask combines the chunk key with keyAt of the character's position
				// within the chunk.
				chars[i] = (char) (chars[i] ^ (key ^ keyAt(i)));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			// Each later chunk is preceded by one character whose code is that chunk's length.
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int keyAt(int position) {
		// The value repeats every seven positions, so position 9 uses the same value as position
		// 2.
		switch (position % 7) {
			case 0:
				return 124;
			case 1:
				return 34;
			case 2:
				return 58;
			case 3:
				return 46;
			case 4:
				return 3;
			case 5:
				return 5;
			default:
				return 112;
		}
	}
}
