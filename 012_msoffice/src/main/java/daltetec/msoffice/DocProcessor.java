/*
 * Opens Office documents (Excel, PowerPoint, Word and Visio types) and converts them to PDF, page
 * images, thumbnails and rendition info by handing each request to a type-specific
 * DocumentProcessor. File-based calls go through a per-thread ProcessorFactory whose Guava cache
 * keeps opened processors, so repeated calls on one thread for the same file, password and type
 * reuse a processor. InputStream-based calls build a fresh, uncached processor each time. Static
 * initializers build the message table and apply the library licenses before any method can run.
 * The static cacheCleanUpAll and cacheInvalidateAll reach every thread's cache through a shared
 * registry.
 */
package daltetec.msoffice;

import com.aspose.slides.exceptions.ArgumentNullException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

import daltetec.model.release.ImageOutputUtils;

public final class DocProcessor {
	private static final Logger LOG = LogManager.getLogger(DocProcessor.class);
	
	//create a 2 minute cache...(or 100 files)..
	private static final int
		CACHE_EXPIRATION_MINS = 2,
		CACHE_SIZE = 100;

	/**
	 * _licensed becomes true only when all four setLicense calls succeed; each per-library flag
	 * records how far the licensing got.
	 */
	private static boolean
		_licensed = false,
		_licWords = false,
		_licCells = false,
		_licSlides = false,
		_licDiagram = false,
		_licMail = false;

	/**
	 * One processor factory (and so one cache) per thread; every factory is
	 * also tracked here so that all caches can be cleaned up or invalidated.
	 */
    private static final WeakHashMap<Thread, ProcessorFactory>
		_allFactories = new WeakHashMap<Thread, ProcessorFactory>();
    /**
     * Each thread lazily gets its own factory on its first _tlFactory.get(), so caches, and the
     * processors in them, are never shared between threads.
     */
    private static final ThreadLocal<ProcessorFactory> _tlFactory = new ThreadLocal<ProcessorFactory>() {
    	@Override
		protected ProcessorFactory initialValue() {
    		ProcessorFactory r = new ProcessorFactory(CACHE_SIZE, CACHE_EXPIRATION_MINS);
    		// initialValue runs on whichever thread first asks, so registry writes from many
    		// threads are serialized on the same lock the static cleanup methods hold while
    		// iterating.
    		synchronized(_allFactories) {
    			// Keys are Thread objects in a WeakHashMap, so a thread's entry can drop out once
    			// that thread is no longer strongly reachable.
    			_allFactories.put(Thread.currentThread(), r);
    		}
    		return r;
    	}
    };

    private static final String[] STRINGS;

    static {
    	// Both unpack calls share one key and append to the same list, so the second table's
    	// entries come after the first's and STRINGS indices span both.
    	List<String> strings = new ArrayList<>();
    	int[] key = { 5, 13, 23, 108, 77, 99, 14 };
    	unpack("", 3, key, strings);
    	unpack("", 20, key, strings);
    	STRINGS = strings.toArray(new String[0]);
    }

    static {
    	//try to set the license...
    	try {
    		// Order matters: a failure stops the chain, leaving the earlier libraries' flags true
    		// and the later ones false.
    		new com.aspose.words.License().setLicense(a.a());
    		_licWords = true;
    		new com.aspose.cells.License().setLicense(a.a());
    		_licCells = true;
    		new com.aspose.slides.License().setLicense(a.a());
    		_licSlides = true;
    		new com.aspose.diagram.License().setLicense(a.a());
    		_licDiagram = true;
    		_licensed = true;
    	}
    	catch(Exception e) {
    		// Licensing failures are only logged; the class still loads and isLicensed() reports
    		// false.
    		LOG.warn(STRINGS[1], e);
    		_licensed = false;
    	}
    }

    // Decodes a table of length-prefixed strings whose chars are XOR'd with a rotating key.
    private static void unpack(String packed, int firstLength, int[] key, List<String> out) {
    	// Only the first entry's length is passed in; each later length is the char read right
    	// after the previous entry.
    	int len = firstLength;
    	int pos = 0;
    	while (true) {
    		char[] cs = packed.substring(pos, pos + len).toCharArray();
    		for (int j = 0; j < cs.length; j++) {
    			// j restarts at 0 for every entry, so each entry is XOR'd from the start of the
    			// key, wrapping with j % key.length.
    			cs[j] = (char) (cs[j] ^ key[j % key.length]);
    		}
    		out.add(new String(cs).intern());
    		pos += len;
    		// Stops when an entry ends exactly at or past the end of the input, so a length char
    		// is only read when more data follows.
    		if (pos >= packed.length()) {
    			return;
    		}
    		len = packed.charAt(pos);
    		pos++;
    	}
    }

    /**
     * Maps a color-reduction mode to a BufferedImage type, falling back to TYPE_3BYTE_BGR for any
     * mode not listed; a null mode throws NullPointerException from the switch.
     */
    static int getBIType(ColorReduceMode mode) {
    	int r = BufferedImage.TYPE_3BYTE_BGR;
    	switch(mode) {
    	case BINARY_WITH_DITHERING:
    		//Don't use dithering..usually lighter
    	case GRAY:
    		r = BufferedImage.TYPE_BYTE_GRAY;
    		break;
    	case BINARY_WITHOUT_DITHERING:
    		r = BufferedImage.TYPE_BYTE_BINARY;
    		break;
    	}
    	return r;
    }

    public interface RenditionStream {
    	/**
    	 * If true is set, the rendition should terminate
    	 * @return true to terminate
    	 */
    	public boolean queryTerminate();

    	/**
    	 * A page stream/render query;
    	 * use postRendition to add a rendered image
    	 * @param page page number in the target
    	 * @param rendition the rendered image
    	 */
    	public boolean postRendition(int page, PageRenditionBundle rendition);
    }

    /**
     * Owns one thread's cache from DocFD keys to processors; processors are built on a cache miss
     * by mkProcessor.
     */
    private static class ProcessorFactory {
    	//mapping file-descriptor to doc processor
    	private final LoadingCache<DocFD, DocumentProcessor> _aio_cache;

    	private static final String[] MESSAGES;

    	static {
    		List<String> messages = new ArrayList<>();
    		int[] key = { 97, 38, 124, 26, 26, 62, 98 };
    		unpack("", 23, key, messages);
    		unpack("", 7, key, messages);
    		MESSAGES = messages.toArray(new String[0]);
    	}

		private ProcessorFactory(final int size, final int expirationMins) {
			// Holds at most size processors, and an entry expires once it goes expirationMins
			// minutes without being read, e.g. 100 entries and 2 minutes as set by the
			// thread-local.
			_aio_cache = CacheBuilder.newBuilder()
				.maximumSize(size)
				.expireAfterAccess(expirationMins, TimeUnit.MINUTES)
				.build(new CacheLoader<DocFD, DocumentProcessor>() {
					@Override
					public DocumentProcessor load(DocFD k) throws DocumentProcessingException {
						return mkProcessor(k._file, k._ft, k._password);
					}
				});
		}

    	DocumentProcessor getProcessor(File f, String password, FileType t) throws DocumentProcessingException {
    		try {
				// A null type is rejected before a cache key is built.
				if (t == null) {
					throw new DocumentProcessingException(
							MESSAGES[3],
							//just throw the null exception..
							new ArgumentNullException(MESSAGES[2])
						);
				}
    			// Normalizing an empty password to null means both cases build the key the same
    			// way.
    			if(password != null && password.isEmpty()) {
    				password = null;
    			}
    			return _aio_cache.get(new DocFD(f, password, t));
    		}
    		catch(ExecutionException e) {
    			// A DocumentProcessingException thrown by the loader reaches here wrapped in
    			// ExecutionException and is wrapped again with the file name appended to the
    			// message.
    			throw new DocumentProcessingException(
					MESSAGES[1] + f.getName(),
					e);
    		}
		}

		private static DocumentProcessor mkProcessor(
			File f, FileType t, String password
			) throws DocumentProcessingException
		{
			DocumentProcessor r = null;
			// The processor gets the absolute form of the path, not the path the caller passed in.
			f = f.getAbsoluteFile();
			switch(t){
			case XLS:
			case XLSX:
				r = new MSExcelProcessor(f, password, t);
				break;
			case PPT:
			case PPTX:
				r = new MSPowerPointProcessor(f, password, t);
				break;
			case DOC:
			case DOCX:
				r = new MSWordProcessor(f, password, t);
				break;
			case VSD:
			case VSDX:
				// Visio processors take no password, so one passed for a VSD or VSDX file is
				// ignored.
				r = new MSVisioProcessor(f, t);
				break;
			default:
				throw new DocumentProcessingException(MESSAGES[0] + t);
			}
			return r;
		}
	}
	
	/**
	 * Opens the file through the cache only to surface open errors; on success the processor stays
	 * cached for the calling thread.
	 */
	public void tryOpen(File f, FileType t, String w)
		throws DocumentProcessingException
	{
		ProcessorFactory pf = _tlFactory.get();
		pf.getProcessor(f, w, t);
	}
	
	public int getDocAsPDF(File f, String w, File pdf)
			throws DocumentProcessingException
	{
		try {
			// The type comes from FileType.detect; an IOException from it is rewrapped.
			return getDocAsPDF(f, FileType.detect(f), w, pdf);
		}
		catch(IOException e) {
			throw new DocumentProcessingException(e);
		}
	}
    
    public int getDocAsPDF(File f, FileType t, String w, File pdf)
    	throws DocumentProcessingException
	{
    	ProcessorFactory pf = _tlFactory.get();
    	return pf.getProcessor(f, w, t)
    		.toPDF(pdf);
    }
	
	public int getDocAsPDF(InputStream f, FileType t, String w, File pdf)
    	throws DocumentProcessingException
	{
    	// Goes through the uncached stream-based getProcessor, so every call opens the document
    	// anew.
    	return getProcessor(t, f, w)
    		.toPDF(pdf);
    }

	public PageRenditionBundle getThumbnailRendition(File f, FileType t, String w, int mw, int mh)
		throws DocumentProcessingException
	{
		ProcessorFactory pf = _tlFactory.get();
		DocumentProcessor p = pf.getProcessor(f, w, t);
		return p.renderThumbnail(mw, mh);
	}

	public PageRenditionBundle getThumbnailRendition(InputStream f, FileType t, String w, int mw, int mh)
		throws DocumentProcessingException
	{
		DocumentProcessor p = getProcessor(t, f, w);
		return p.renderThumbnail(mw, mh);
	}

	public PageRenditionBundle getPageRendition(File f, FileType t, String w,
			int idx, int mw, int mh, ColorReduceMode crm)
		throws DocumentProcessingException
	{
		ProcessorFactory pf = _tlFactory.get();
		DocumentProcessor p = pf.getProcessor(f, w, t);
		return p.renderPage(idx, mw, mh, crm);
	}

	public PageRenditionBundle getPageRendition(InputStream f, FileType t, String w,
			int idx, int mw, int mh, ColorReduceMode crm)
		throws DocumentProcessingException
	{
		DocumentProcessor p = getProcessor(t, f, w);
		return p.renderPage(idx, mw, mh, crm);
	}

	public void getPageAsPDF(File f, FileType t, String w,
			int idx, File rendered)
		throws DocumentProcessingException
	{
		ProcessorFactory pf = _tlFactory.get();
		DocumentProcessor p = pf.getProcessor(f, w, t);
		p.toPDFPage(rendered, idx);
	}

	public List<RenditionInfo> getRenditionInfos(File f, FileType t, String w)
		throws DocumentProcessingException
	{
		ProcessorFactory pf = _tlFactory.get();
		DocumentProcessor p = pf.getProcessor(f, w, t);
		return p.getRenditionInfos();
	}
	
	public List<RenditionInfo> getRenditionInfos(InputStream f, FileType t, String w)
		throws DocumentProcessingException
	{
		DocumentProcessor p = getProcessor(t, f, w);
		return p.getRenditionInfos();
	}
	
	public void cacheCleanUp() {
    	// Runs Guava's pending maintenance, such as removing expired entries, on the calling
    	// thread's cache only.
    	_tlFactory.get()._aio_cache.cleanUp();
	}

	public static void cacheCleanUpAll() {
		synchronized(_allFactories) {
			// Null values are filtered out before each cache is cleaned, all while the registry
			// lock is held.
			_allFactories.values().stream()
				.filter(f -> f != null)
				.forEachOrdered(f -> {
					f._aio_cache.cleanUp();
				});
		}
	}

	public void cacheInvalidate() {
    	// Drops every cached processor for the calling thread only; other threads keep theirs.
    	_tlFactory.get()._aio_cache.invalidateAll();
	}

	public static void  cacheInvalidateAll() {
		synchronized(_allFactories) {
			_allFactories.values().stream()
				.filter(f -> f != null)
				.forEachOrdered(f -> {
					f._aio_cache.invalidateAll();
				});
		}
	}

	public void cacheInvalidate(File f) {
		// Builds the key with null password and type; whether it matches a cached entry depends on
		// DocFD's equality, and only the calling thread's cache is touched.
		DocFD k = new DocFD(f, null, null);
    	_tlFactory.get()._aio_cache.invalidate(k);
	}

	/**
	 * Accepts exactly the eight types mkProcessor and getProcessor build processors for; a null
	 * type throws NullPointerException.
	 */
	public static boolean canHandle(FileType t) {
		boolean r = false;
		switch(t) {
		case VSD:
		case VSDX:
		case PPT:
		case PPTX:
		case DOC:
		case DOCX:
		case XLS:
		case XLSX:
			r = true;
			break;
		}
		return r;
	}
	
	static boolean isLicensed() {
		return _licensed;
	}

    /**
     * Same type dispatch as mkProcessor but reads from a stream and never caches.
     */
    private DocumentProcessor getProcessor(FileType t, InputStream f, String w)
		throws DocumentProcessingException
	{
		DocumentProcessor r = null;
		switch(t){
		case XLS:
		case XLSX:
			r = new MSExcelProcessor(f, w, t);
			break;
		case PPT:
		case PPTX:
			r = new MSPowerPointProcessor(f, w, t);
			break;
		case DOC:
		case DOCX:
			r = new MSWordProcessor(f, w, t);
			break;
		case VSD:
		case VSDX:
			r = new MSVisioProcessor(f, t);
			break;
		default:
			throw new DocumentProcessingException(STRINGS[3] + t);
		}
		return r;
	}

	@Deprecated
    private static void saveImage(String fn, BufferedImage i, ImageOutputUtils.ImageFormat fmt)
		throws DocumentProcessingException, IOException
	{
    	// The stream is closed by try-with-resources on every path; an IOException from opening or
    	// writing is rewrapped with a fixed message.
    	try(FileOutputStream fos = new FileOutputStream(fn)) {
			switch(fmt) {
			case JPEG:
				ImageIO.write(i, STRINGS[4], fos);
				break;
			case PNG:
				ImageIO.write(i, STRINGS[6], fos);
				break;
			case TIFF:
				ImageIO.write(i, STRINGS[0], fos);
				break;
			default:
				// Thrown inside the try but not caught by the IOException handler, so it reaches
				// the caller as is.
				throw new DocumentProcessingException(String.format(STRINGS[2], fmt));
			}
    	}
    	catch(IOException ex) {
    		throw new DocumentProcessingException(
                STRINGS[5],
                ex
				);
    	}
	}
}
