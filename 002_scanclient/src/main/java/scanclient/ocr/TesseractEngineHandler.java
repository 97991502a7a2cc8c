/*
 * Loads an OCR engine archive and its language files through StaticResourcesManager, extracts them
 * into a local directory, and then publishes the handler as a ready singleton. init runs the
 * constructor, which chains three asynchronous steps: engine archive, then the language index,
 * then one load per language listed in the index. Each language callback decrements a shared
 * counter. The callback that brings it to zero saves the archive cache, sets instance and
 * available, initializes TesseractEngineHelper and notifies the listener. ZIP and gzip-compressed
 * tar archives are unpacked, and entries that resolve outside the target folder are skipped.
 */
package scanclient.ocr;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

import scanclient.AppConfig;
import scanclient.util.ArchiveManager;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.OsUtils;
import scanclient.util.StaticResourcesManager;
import scanclient.util.translate.LangSelector;
import scanclient.util.translate.LangSetting;
import scanclient.util.translate.LangSettingFactory;

import daltetec.ocr.OCRLangSetting;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.ocr.TesseractLangFactory;
import daltetec.ocr.TesseractLangSetting;
import daltetec.util.SafeMethods;

/**
 * Passed as the extractor to ArchiveManager.checkArchiveCacheAndExtract, which can call back
 * extractArchive for the engine and language archives.
 */
public class TesseractEngineHandler implements ArchiveManager.ArchiveExtractor {
    /**
     * decode indexes this with i % 7, so it needs at least seven entries.
     */
    private static final int[] STRING_MASK = new int[] { 145, 219, 14, 11, 143, 141, 140 };
    private static final String[] STRINGS = new String[20];

    static {
	// decodeInto returns the next free slot, so the second call appends its entries after the
	// first table.
	int next = decodeInto(STRINGS, 0, "", '\u0011', 155, STRING_MASK);
	decodeInto(STRINGS, next, "", '\u001c', 10, STRING_MASK);
    }

    /**
     * Static initializers run in textual order, so STRINGS is already filled when the logger name
     * is read here.
     */
    private static final Logger logger = Logger.getLogger(STRINGS[15]);

    /**
     * Filled by the per-language callbacks and copied by getOcrLanguages; a language whose load
     * returned null is never added.
     */
    private Map<TesseractLangSetting, File> ocrLangs = new HashMap<TesseractLangSetting, File>();
    private File decompressDir;
    private ArchiveManager archManager = null;
    /**
     * Holds one future per language file, added inside the index callback; getOcrLanguages waits
     * on these.
     */
    private List<Future<File>> loadingFutures = Collections
	    .synchronizedList(new ArrayList<Future<File>>());

    public static final String PROP_TESSERACT_AVAILABLE = STRINGS[3];
    /** Instance da classe */
    private static TesseractEngineHandler instance;
    private static boolean available = false;
    private static PropertyChangeListener availabilityLsnr = null;

    private static String BASE_REMOTE_DIR = STRINGS[0];
    private static String ENGINE_ARCH = STRINGS[5];
    private static String LANG_INDEX_FILE = STRINGS[19];
    private static String ARCH_CACHE_FILE = STRINGS[2];
    private static String OCR_SUBDIR = STRINGS[17];

    /**
     * Returns without creating anything on platforms other than Windows and Linux, or when the
     * directory cannot be created.
     */
    public static void init(final File decompressDir) {
	synchronized (TesseractEngineHandler.class) {
	    if (instance == null) {
		if (!OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)
			&& !OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
		    logger.warn(STRINGS[12] + OsUtils.getPlatformStr());
		    return;
		}

		// mkdirs is attempted only when the directory is missing, and a failed mkdirs ends init.
		if (!decompressDir.exists() && !decompressDir.mkdirs()) {
		    logger.warn(STRINGS[18] + decompressDir + STRINGS[13]);
		    return;
		}
		// The new object is not stored here; instance is assigned only in the last language
		// callback, so until then instance stays null and a later init call passes the null check
		// again.
		new TesseractEngineHandler(decompressDir);
		logger.debug(STRINGS[4]);
	    }
	}
    }

    public static boolean isAvailable() {
	return available;
    }

    public static void setAvailabilityListener(PropertyChangeListener lsnr) {
	availabilityLsnr = lsnr;
    }

    /**
     * Exceptions from the listener are logged, not rethrown, so the completion block in
     * loadOcrFile always reaches its final debug line.
     */
    private static void fireTesseractAvailable() {
	try {
	    if (availabilityLsnr == null) {
		return;
	    }
	    // Called after available is set to true, so the event carries old value false and new
	    // value true.
	    PropertyChangeEvent event = new PropertyChangeEvent(TesseractEngineHandler.instance, PROP_TESSERACT_AVAILABLE,
		    !available, available);
	    availabilityLsnr.propertyChange(event);
	} catch (Exception e) {
	    logger.error(STRINGS[9], e);
	}
    }

    /**
     * Throws until every language callback has finished, because instance is set only at that
     * point.
     */
    public static TesseractEngineHandler getInstance() {
	synchronized (TesseractEngineHandler.class) {
	    if (instance == null) {
		throw new RuntimeException(STRINGS[16]);
	    }
	    return instance;
	}
    }

    /**
     * Passed to TesseractEngineHelper.initialize once all languages are loaded.
     */
    public File getDatapath() {
	return new File(decompressDir, OCR_SUBDIR);
    }

    private static String getBaseOcrDir() {
	if (AppConfig.USE_LOCAL_RESOURCES) {
	    try {
		// The relative directory is resolved against the working directory, and a separator is
		// appended so file names can be concatenated directly; an IOException falls through to the
		// remote base.
		return new File(STRINGS[6]).getCanonicalPath() + File.separator;
	    } catch (IOException e) {
		// Ignora e cai pro return abaixo
	    }
	}

	return BASE_REMOTE_DIR;
    }

    /**
     * The timeout is one budget for all futures. For example, with 1000 ms and a first future
     * taking 700 ms, the second gets 300 ms. Timeouts and failures are logged and waiting moves
     * on. A timeout of zero or less skips waiting and returns whatever has loaded so far.
     */
    public List<OCRLangSetting> getOcrLanguages(long timeoutMs) {
	if (timeoutMs > 0) {
	    long now = System.currentTimeMillis();
	    for (Future<File> future : loadingFutures) {
		long timeLeft = timeoutMs - (System.currentTimeMillis() - now);
		try {
		    future.get(timeLeft, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
		    logger.error(STRINGS[8], e);
		}
	    }
	}
	// Returns a copy, so callers cannot change ocrLangs.
	return new ArrayList<OCRLangSetting>(ocrLangs.keySet());
    }

    private TesseractEngineHandler(File decompressDir) {
	this.decompressDir = decompressDir;
	archManager = new ArchiveManager(new File(decompressDir, ARCH_CACHE_FILE));
	loadEngineFile();
    }

    private void loadEngineFile() {
	logger.debug(String.format(STRINGS[1], ENGINE_ARCH));
	StaticResourcesManager.getInstance().loadResourceAsync(getBaseOcrDir() + ENGINE_ARCH,
		new StaticResourcesManager.IDone() {
	    private final String missingMsg = decode("", 20, new int[] { 14, 192, 255, 35, 92, 175, 189 });

	    @Override
	    public void done(File binFile, boolean isInCache) {
		// A null file stops the chain: the index is never loaded and the handler never becomes
		// available.
		if (binFile != null) {
		    // O teseract precisa ser extraido de alguma forma
		    archManager.checkArchiveCacheAndExtract(binFile, TesseractEngineHandler.this);
		    // Quando o engine estiver na maquina, podemos carregar
		    // os arquivos das linguagens

		    loadIndexFile();
		} else {
		    logger.warn(String.format(missingMsg, ENGINE_ARCH));
		}
	    }
	});
    }

    private void loadIndexFile() {
	logger.debug(String.format(STRINGS[1], LANG_INDEX_FILE));
	final TesseractLangFactory langFactory = new TesseractLangFactory();

	StaticResourcesManager.getInstance().loadResourceAsync(getBaseOcrDir() + LANG_INDEX_FILE,
		new StaticResourcesManager.IDone() {
	    private final String[] msgs = decodeTable(3, "", '1', 148, new int[] { 244, 9, 89, 108, 152, 223, 204 });

	    @Override
	    public void done(File indexFile, boolean isInCache) {
		if (indexFile != null) {
		    List<LangSetting> langList = LangSelector.loadLangsFromIndexFile(indexFile,
			    (LangSettingFactory) langFactory);
		    // Starts at the number of languages, and each callback decrements it. With three
		    // languages the values are 2, 1 and 0, and only the callback reaching 0 finalizes. An
		    // empty index registers no callbacks and so never finalizes.
		    final AtomicInteger loadingResource = new AtomicInteger(langList.size());
		    for (LangSetting ls : langList) {
			logger.debug(msgs[1] + ls.getName() + msgs[2] + ls.getFile());
			// The cast through Object relies on the TesseractLangFactory producing
			// TesseractLangSetting objects.
			loadingFutures.add(loadOcrFile((TesseractLangSetting) (Object) ls, loadingResource));
		    }
		} else {
		    logger.warn(String.format(msgs[0], LANG_INDEX_FILE));
		}
	    }
	});
    }

    private Future<File> loadOcrFile(final TesseractLangSetting ls, final AtomicInteger loadingResource) {
	logger.debug(STRINGS[14] + getBaseOcrDir() + ls.getFile() + STRINGS[11]);
	return StaticResourcesManager.getInstance().loadResourceAsync(getBaseOcrDir() + ls.getFile(),
		new StaticResourcesManager.IDone() {
	    private final String[] logMessages = decodeTable(3, "", '\u0019', 78,
		    new int[] { 193, 162, 238, 47, 140, 102, 49 });

	    @Override
	    public void done(File decompressedDir, boolean success) {
		// The decrement happens before the try, so failed or null loads still count toward
		// completion, and res is captured once so only one callback sees zero.
		int res = loadingResource.decrementAndGet();
		try {
		    logger.debug(String.format(logMessages[1], ls.getName(), String.valueOf(decompressedDir), success,
			    ls.getLocale().toString(), ls.getLocale().getISO3Language(), ls.getLanguageId()));

		    if (decompressedDir != null) {
			ocrLangs.put(ls, decompressedDir);
			// Language archives also go through the archive cache and are extracted into
			// decompressDir.
			archManager.checkArchiveCacheAndExtract(decompressedDir, TesseractEngineHandler.this);
		    }
		} catch (Exception e) {
		    logger.error(logMessages[0] + ls.getFile(), e);
		} finally {
		    if (res == 0) {
			// The cache is saved once, after every language has been handled.
			archManager.saveArchiveCache();
			TesseractEngineHandler.instance = TesseractEngineHandler.this;
			TesseractEngineHandler.available = true;
			TesseractEngineHelper.initialize(instance.getDatapath());
			fireTesseractAvailable();
			logger.debug(logMessages[2]);
		    }
		}
	    }
	});
    }

    @Override
    public List<File> extractArchive(File arch) {
	return extractArchiveTo(arch, decompressDir);
    }

    /**
     * Only ZIP and GZIP are handled, and any other type returns an empty list. Because ret is
     * assigned only after unzip or untar returns, an exception yields an empty list even if some
     * files were already written.
     */
    private static List<File> extractArchiveTo(File archFile, File destDir) {
	InputStream archStream = null;
	List<File> ret = new ArrayList<File>();

	try {
	    FileType archType = FileType.detect(archFile);

	    if (archType == FileType.ZIP) {
		archStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archFile)));
		ret = unzip((ZipInputStream) archStream, destDir);
	    } else if (archType == FileType.GZIP) {
		// A GZIP file is treated as a compressed tar archive.
		archStream = new TarInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(archFile))));
		ret = untar((TarInputStream) archStream, destDir);
	    }
	} catch (Exception e) {
	    logger.error(String.format(STRINGS[7], archFile.getAbsolutePath(), destDir.getAbsolutePath(), e));
	} finally {
	    // Closing the outermost stream also closes the wrapped file stream.
	    SafeMethods.close(archStream);
	}
	return ret;
    }

    private static List<File> untar(TarInputStream tis, File destFolder) throws IOException {
	List<File> ret = new ArrayList<File>();
	TarEntry entry;

	while ((entry = tis.getNextEntry()) != null) {
	    logger.debug(String.format(STRINGS[10], entry.getName(), destFolder.getAbsolutePath()));
	    File dest = new File(destFolder, entry.getName());
	    // Entries such as ../x whose path leaves destFolder are skipped rather than written.
	    if (!isInside(destFolder, dest)) {
		continue;
	    }

	    if (entry.isDirectory()) {
		dest.mkdirs();
	    } else {
		// Parent folders are created because archives may list files without their directory
		// entries.
		dest.getParentFile().mkdirs();
		// Copies the stream's current entry into dest.
		FileUtils.toFile(tis, dest);
		ret.add(dest);
	    }
	}
	return ret;
    }

    private static List<File> unzip(ZipInputStream zis, File destFolder) throws IOException {
	List<File> ret = new ArrayList<File>();
	ZipEntry entry;

	while ((entry = zis.getNextEntry()) != null) {
	    logger.debug(String.format(STRINGS[10], entry.getName(), destFolder.getAbsolutePath()));
	    File dest = new File(destFolder, entry.getName());
	    if (!isInside(destFolder, dest)) {
		continue;
	    }

	    if (entry.isDirectory()) {
		dest.mkdirs();
	    } else {
		dest.getParentFile().mkdirs();
		FileUtils.toFile(zis, dest);
		ret.add(dest);
	    }
	}
	return ret;
    }

    /** Entries resolving outside the destination folder are skipped. */
    private static boolean isInside(File dir, File file) throws IOException {
	String dirPath = dir.getCanonicalPath() + File.separator;
	return file.getCanonicalPath().startsWith(dirPath);
    }

    /** Strings are stored XOR-masked; each character uses key ^ mask[i % 7]. */
    private static String decode(String encoded, int key, int[] mask) {
	char[] chars = encoded.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    // XOR with the same key and mask reverses itself. Character 8 uses mask[1], since 8 % 7 is
	    // 1.
	    chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
	}
	return new String(chars).intern();
    }

    /**
     * Decodes a table of masked strings. The first entry has the given length,
     * every following entry is preceded by a character holding its length.
     */
    private static int decodeInto(String[] table, int index, String data, int firstLength, int key, int[] mask) {
	int length = firstLength;
	int pos = 0;
	while (true) {
	    // Each length is read from a character's numeric value. For example, firstLength 3 with
	    // data of 3+1+2 characters stores two entries and returns index + 2.
	    table[index++] = decode(data.substring(pos, pos + length), key, mask);
	    pos += length;
	    if (pos >= data.length()) {
		return index;
	    }
	    length = data.charAt(pos);
	    pos++;
	}
    }

    /**
     * Used by the callbacks to build their message tables starting at slot 0.
     */
    private static String[] decodeTable(int size, String data, int firstLength, int key, int[] mask) {
	String[] table = new String[size];
	decodeInto(table, 0, data, firstLength, key, mask);
	return table;
    }
}
