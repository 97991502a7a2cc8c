/*
 * Turns MSG and EML mail files into PDFs, page renderings, thumbnails and rendition info by
 * handing each call to the DocumentProcessor of a cached ContentGenerator. Generators live in a
 * per-thread Guava cache keyed by absolute file, so repeated calls on one thread reuse one
 * generator until it idles out or is evicted. Each thread's cache is also registered in a weak map
 * so the static cleanup and invalidate methods can reach every thread. A static initializer sets
 * the Words and Email licenses once at class load.
 */
package daltetec.msoffice;

import com.aspose.words.License;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

public class ContProcessor {
	
	/**
	 * True only when both licenses were set without an exception in the static initializer.
	 */
	static boolean isLicensed() { return _licensed; }
	
	/**
	 * Can this processor handle given {@link FileType} ?
	 *
	 * @param ft The {@code FileType}.
	 * @return True if can, false otherwise.
	 *
	 */
	public static boolean canHandle(FileType ft) {
		return switch (ft) {
			case MSG, EML ->
				true;
			default ->
				false;
		};
	}
	
	/**
	 * Builds the processor only to prove the file opens; a successful generator stays cached for
	 * later calls on this thread.
	 */
	public void tryOpen(File f, FileType t, String p, PaginationOptions opts) throws DocumentProcessingException {
		_tlFactory.get().getGenerator(f, p, t).getDocumentProcessor(opts);
	}
	
	public int getDocAsPDF(File f, FileType t, String p, File pdfFile, PaginationOptions opts)
			throws DocumentProcessingException {
		return _tlFactory.get().getGenerator(f, p, t).getDocumentProcessor(opts).toPDF(pdfFile);
	}
	
	public void getPageAsPDF(File f, FileType t, String p, int idx, File pdfFile, PaginationOptions opts)
			throws DocumentProcessingException {
		_tlFactory.get().getGenerator(f, p, t).getDocumentProcessor(opts).toPDFPage(pdfFile, idx);
	}
	
	public PageRenditionBundle getPageRendition(File f, FileType t, String p, int idx, int resX, int resY,
			ColorReduceMode crm, PaginationOptions opts)
			throws DocumentProcessingException {
		return _tlFactory.get().getGenerator(f, p, t).getDocumentProcessor(opts).renderPage(idx, resX, resY, crm);
	}
	
	public PageRenditionBundle getThumbnailRendition(File f, FileType t, String p, int resX, int resY,
			PaginationOptions opts) throws DocumentProcessingException {
		return _tlFactory.get().getGenerator(f, p, t).getDocumentProcessor(opts).renderThumbnail(resX, resY);
	}
	
	public List<RenditionInfo> getRenditionInfos(File f, FileType t, String p, PaginationOptions opts)
			throws DocumentProcessingException {
		return _tlFactory.get().getGenerator(f, p, t).getDocumentProcessor(opts).getRenditionInfos();
	}
	
	/**
	 * cleanUp runs pending expiry and size eviction now instead of waiting for the next access;
	 * entries that are still live are kept.
	 */
	public void cacheCleanUp() {
		_tlFactory.get()._aio_cache.cleanUp();
	}
	
	/**
	 * Holds the registry lock so no thread can register a new factory while the map is being
	 * iterated.
	 */
	public static void cacheCleanUpAll() {
		synchronized (_allFactories) {
			_allFactories.values().stream().filter(x -> x != null).forEachOrdered(x -> x._aio_cache.cleanUp());
		}
	}
	
	/**
	 * Clears only the calling thread's cache; other threads keep their generators.
	 */
	public void cacheInvalidate() {
		_tlFactory.get()._aio_cache.invalidateAll();
	}
	
	public static void cacheInvalidateAll() {
		synchronized (_allFactories) {
			_allFactories.values().stream().filter(x -> x != null).forEachOrdered(x -> x._aio_cache.invalidateAll());
		}
	}
	
	/**
	 * Null password and type are enough here because DocFD equality looks only at the file.
	 */
	public void cacheInvalidate(File f) {
		_tlFactory.get()._aio_cache.invalidate(new DocFD(f, null, null));
	}
	
	private static final Logger LOG = LogManager.getLogger(ContProcessor.class);
	
	/**
	 * Each thread's cache holds at most 100 generators and drops an entry after 2 minutes without
	 * access.
	 */
	private static final int CACHE_EXPIRATION_MINS = 2, CACHE_SIZE = 100;
	
	private static boolean _licensed, _licWords, _licMail;
	
	static {
		try {
			(new License()).setLicense(a.a());
			_licWords = true;
			
			(new com.aspose.email.License()).setLicense(a.a());
			_licMail = true;
			_licensed = true;
		} catch (Exception e) {
			LOG.warn("".intern(), e);
			_licensed = false;
		}
	}
	
	/**
	 * Weak keys let a finished thread's factory be collected, and every access is synchronized
	 * because WeakHashMap is not thread-safe.
	 */
	private static final WeakHashMap<Thread, GeneratorFactory> _allFactories = new WeakHashMap<>();
	
	private static final ThreadLocal<GeneratorFactory> _tlFactory = new ThreadLocal<>() {
		@Override
		protected GeneratorFactory initialValue() {
			// Runs once per thread on its first get(), which creates that thread's cache and
			// registers it for the static cleanup methods.
			final GeneratorFactory res = new GeneratorFactory(CACHE_SIZE, CACHE_EXPIRATION_MINS);
			
			synchronized (_allFactories) {
				_allFactories.put(Thread.currentThread(), res);
			}
			
			return res;
		}
	};
	
	private static class GeneratorFactory {
		private final LoadingCache<DocFD, ContentGenerator> _aio_cache;
		
		private GeneratorFactory(final int size, final int minsExpiration) {
			_aio_cache = CacheBuilder.newBuilder()
					.maximumSize(size)
					.expireAfterAccess(minsExpiration, TimeUnit.MINUTES)
					.build(new CacheLoader<DocFD, ContentGenerator>() {
						@Override
						public ContentGenerator load(DocFD key) throws DocumentProcessingException {
							// Called on a cache miss; a DocumentProcessingException thrown here
							// reaches getGenerator wrapped in ExecutionException.
							return mkProcessor(key._file, key._ft, key._password);
						}
					});
		}
		
		ContentGenerator getGenerator(File f, String p, FileType t) throws DocumentProcessingException {
			if (t == null)
				throw new DocumentProcessingException(messages[2], new IllegalArgumentException(messages[1]));
			
			// An empty password is stored in the key as null.
			if (p != null && p.isEmpty())
				p = null;
			
			final LoadingCache<DocFD, ContentGenerator> cache = _aio_cache;
			
			try {
				// Keys match by file alone, so a hit returns the generator built by the first
				// request for that file on this thread, whatever type or password this call
				// passes.
				return cache.get(new DocFD(f, p, t));
			} catch (ExecutionException e) {
				throw new DocumentProcessingException(messages[0] + f.getName(), e);
			}
		}
		
		private static ContentGenerator mkProcessor(File f, FileType t, String p) throws DocumentProcessingException {
			// Made absolute so the generator does not depend on a later change of working
			// directory.
			f = f.getAbsoluteFile();
			
			// Only MSG and EML build generators, matching canHandle; any other type makes the load
			// fail.
			return switch (t) {
				case MSG ->
					new MsgProcGenerator(f);
				case EML ->
					new EmlProcGenerator(f);
				default ->
					throw new DocumentProcessingException(messages[3] + t);
			};
		}
		
		/**
		 * Index 0 prefixes load failures with the file name, 1 and 2 are used for a null type, and
		 * 3 prefixes an unsupported type.
		 */
		private static final String[] messages;
		
		static {
			final String[] m = new String[4];
			int i = 0;
			String msg = "".intern();
			m[i++] = msg;
			
			msg = "".intern();
			m[i++] = msg;
			
			msg = "".intern();
			m[i++] = msg;
			
			msg = "".intern();
			m[i++] = msg;
			messages = m;
		}
	}
}
