/*
 * Holds process-wide application state in static fields: configuration property sets, file paths,
 * the active environment, a pool of ScanClientApi clients, a daemon scheduled executor and
 * shutdown listeners. The static initializer fills decodedStrings first and then builds the
 * property objects and executor, so every later read of that array relies on this order. Paths
 * given to setWebAppPath and setCustomConfigDirPath are write-once. getScanClientApi,
 * cleanThreadLocalScanClientApiReference and initApiPool require the CLIENTSERVER environment, and
 * each thread may hold one borrowed client in a thread-local until the cleanup method returns it
 * to the pool.
 */
package scanserver;

import appconfig.AppProperties;
import appconfig.ConfigProperties;
import appconfig.DBProperties;
import appconfig.NuanceProperties;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.miriria.scanserver.clientapi.ScanClientApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.event.EventListenerList;

import scanserver.graphics.pdf.DefaultAnnotationImageResolver;
import scanserver.itw.Environment;
import scanserver.itw.ObjectPool;

public final class AppScope {
	private static Path webAppPath;
	private static Path customConfigDirPath;
	private static ConfigProperties configProperties;
	private static AppProperties appProperties;
	private static NuanceProperties nuanceProperties;
	private static DBProperties dbProperties;
	private static Environment activeEnvironment;
	private static String coreServiceUrl;
	private static File tesseractDir;

	/**
	 * Stays null until initApiPool runs, so every borrow or return depends on that call coming
	 * first.
	 */
	private static ObjectPool<ScanClientApi> apiPool;
	/**
	 * Tracks the one client a thread borrowed through getScanClientApi, so the cleanup method can
	 * return it without the caller passing it back.
	 */
	private static final ThreadLocal<ScanClientApi> threadScanClientApi = new ThreadLocal<ScanClientApi>();

	private static final ScheduledExecutorService janitor;
	private static DefaultAnnotationImageResolver annotationImageResolver;
	private static EventListenerList shutdownEvents = new EventListenerList();
	private static final String RUBBERSTAMPS_PATH;
	public static final Boolean isDevEnv;
	private static final String[] decodedStrings;

	public static Path getWebAppPath() {
		return webAppPath;
	}

	public static void setWebAppPath(final String webAppAbsolutePath) {
		try {
			// The first call wins and later calls leave the path unchanged; an invalid path makes
			// Paths.get throw, and that exception propagates as is.
			if (webAppPath == null) webAppPath = Paths.get(webAppAbsolutePath);
		} catch (final RuntimeException e) {
			throw passException(e);
		}
	}

	public static Path getCustomConfigDirPath() {
		return customConfigDirPath;
	}

	public static void setCustomConfigDirPath(final String customConfigDirAbsolutePath) {
		try {
			if (customConfigDirPath == null) {
				customConfigDirPath = Paths.get(customConfigDirAbsolutePath);
				// The annotation image resolver is built from the config directory, so it is
				// created only once that directory is known.
				updateAnnotationImageResolver();
			}
		} catch (final RuntimeException e) {
			throw passException(e);
		}
	}

	public static ConfigProperties getConfigProperties() {
		return configProperties;
	}

	public static AppProperties getAppProperties() {
		return appProperties;
	}

	public static NuanceProperties getNuanceProperties() {
		return nuanceProperties;
	}

	public static DBProperties getDBProperties() {
		return dbProperties;
	}

	public static void setActiveEnvironment(Environment activeEnvironment) {
		AppScope.activeEnvironment = activeEnvironment;
	}

	public static Environment getActiveEnvironment() {
		return activeEnvironment;
	}

	public static DefaultAnnotationImageResolver getAnnotationImageResolver() {
		return annotationImageResolver;
	}

	private static void updateAnnotationImageResolver() {
		File resolveFolder = new File(customConfigDirPath.toString(), decodedStrings[5]);
		try {
			if (annotationImageResolver == null) {
				annotationImageResolver = new DefaultAnnotationImageResolver(resolveFolder);
				return;
			}
		} catch (final RuntimeException e) {
			throw passException(e);
		}
		// Reached only when a resolver already exists, which is then pointed at the new folder
		// instead of being replaced.
		annotationImageResolver.setPath(resolveFolder);
	}

	public static ScheduledExecutorService getJanitor() {
		return janitor;
	}

	public static void registerShutdownListener(ActionListener listener) {
		shutdownEvents.add(ActionListener.class, listener);
	}

	public static void fireShutdownEvent() {
		// Listeners run one after another on the caller's thread, and an exception from one stops
		// the rest.
		ActionEvent shutdownEvent = new ActionEvent(AppScope.class, 0, decodedStrings[3]);
		for (ActionListener listener : shutdownEvents.getListeners(ActionListener.class)) {
			listener.actionPerformed(shutdownEvent);
		}
	}

	public static String getCoreServiceUrl() {
		return coreServiceUrl;
	}

	public static void setCoreServiceUrl(final String coreServiceUrl) {
		AppScope.coreServiceUrl = coreServiceUrl;
	}

	public static ScanClientApi getBareScanClientApi() {
		return apiPool.borrowObject();
	}

	public static ScanClientApi getScanClientApi(String coreServiceUrl) {
		assertCSEnv();

		ScanClientApi api = threadScanClientApi.get();
		try {
			// A thread must release its current client before borrowing another, otherwise this
			// throws.
			if (api != null)
				throw new RuntimeException(decodedStrings[0]);
		} catch (final RuntimeException e) {
			throw passException(e);
		}
		api = apiPool.borrowObject(coreServiceUrl);
		// Remembered per thread so cleanThreadLocalScanClientApiReference can later return this
		// exact instance.
		threadScanClientApi.set(api);
		return api;
	}

	public static void cleanThreadLocalScanClientApiReference() {
		assertCSEnv();

		final ScanClientApi api = threadScanClientApi.get();
		try {
			// Clearing the thread-local before returning means the reference is gone even if
			// returnObject throws.
			threadScanClientApi.remove();
			if (api != null) apiPool.returnObject(api);
		} catch (final RuntimeException e) {
			throw passException(e);
		}
	}

	public static void returnScanClientApiToPool(ScanClientApi api) {
		apiPool.returnObject(api);
	}

	public static void initApiPool(String coreServiceUrl) {
		assertCSEnv();

		apiPool = new ObjectPool<>(new ScanClientApiPooledObjectWrapper(coreServiceUrl));
	}

	public static void assertCSEnv() {
		try {
			// Also throws when no environment has been set, since null never equals CLIENTSERVER.
			if (activeEnvironment != Environment.CLIENTSERVER)
				throw new RuntimeException(String.format(decodedStrings[6], Environment.CLIENTSERVER.name()));
		} catch (final RuntimeException e) {
			throw passException(e);
		}
	}

	public static File getTesseractDir() {
		return tesseractDir;
	}

	public static void setTesseractDir(File tesseractDir) {
		AppScope.tesseractDir = tesseractDir;
	}

	static {
		String[] strings = new String[7];
		int index = 0;
		String str = "";
		int len = str.length();
		// The first chunk has a fixed length of 100; each later chunk's length is read from the
		// character right after the previous chunk.
		char chunkLen = 100;
		int key = 104;
		boolean secondBlock = false;
		int n = -1;
		while (true) {
			// Steps past the length character, or from -1 to 0 on the first pass.
			n++;
			strings[index++] = decodeString(key, str.substring(n, n + chunkLen).toCharArray());
			n += chunkLen;
			if (n < len) {
				chunkLen = str.charAt(n);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the remaining strings come from a second block decoded with another key
			str = "";
			len = str.length();
			chunkLen = 22;
			key = 35;
			n = -1;
			secondBlock = true;
		}
		decodedStrings = strings;

		RUBBERSTAMPS_PATH = decodedStrings[2];
		// True only if the named system property holds "true", ignoring case.
		isDevEnv = Boolean.getBoolean(decodedStrings[4]);
		AppScope.configProperties = new ConfigProperties();
		// All three property objects read from the same map of the one ConfigProperties instance.
		AppScope.appProperties = new AppProperties(AppScope.configProperties.getAllProperties());
		AppScope.nuanceProperties = new NuanceProperties(AppScope.configProperties.getAllProperties());
		AppScope.dbProperties = new DBProperties(AppScope.configProperties.getAllProperties());
		AppScope.tesseractDir = null;
		// The daemon thread keeps the executor from holding the JVM open, and priority 3 sits
		// below the default of 5.
		janitor = Executors.newSingleThreadScheduledExecutor(
				new ThreadFactoryBuilder().setDaemon(true).setNameFormat(decodedStrings[1]).setPriority(3).build()
		);
	}

	/**
	 * Returns the exception unchanged so call sites can write throw passException(e).
	 */
	private static RuntimeException passException(final RuntimeException e) {
		return e;
	}

	private static String decodeString(int xorkey, char[] array) {
		for (int n = 0; n < array.length; n++) {
			int mask;
			// The mask cycles through seven values by position and is XORed with the key, for
			// example at position 0 with key 104 this gives 104 ^ 59 = 83.
			switch (n % 7) {
			case 0:
				mask = 59;
				break;
			case 1:
				mask = 111;
				break;
			case 2:
				mask = 40;
				break;
			case 3:
				mask = 84;
				break;
			case 4:
				mask = 66;
				break;
			case 5:
				mask = 76;
				break;
			default:
				mask = 54;
				break;
			}
			array[n] = (char) (array[n] ^ (xorkey ^ mask));
		}
		// Interning returns the canonical shared instance of the resulting string.
		return new String(array).intern();
	}
}
