package scanclient.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.remote.Remote;

/**
 * Loads the static resources (OCR engines and languages, browser framework, stamps …) in the
 * background: a path that names a file on this machine is taken as it is, any other is read from
 * the server below its base URL once and kept in the local resource cache.
 */
public class StaticResourcesManager {
	private static final Logger logger = Logger.getLogger(StaticResourcesManager.class);
	private static StaticResourcesManager instance;

	/** Told when a resource is ready: the local file (null when it could not be had) and whether it came from the cache. */
	public interface IDone {
		void done(File file, boolean isCached);
	}

	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "StaticResourcesLoader");
		t.setDaemon(true);
		return t;
	});

	public static synchronized StaticResourcesManager getInstance() {
		if (instance == null) {
			instance = new StaticResourcesManager();
		}
		return instance;
	}

	File getCacheDir() {
		return new File(AppConfig.getAppDataDir(), "resources");
	}

	/** Starts loading the resource; the listener is called from the loading thread. */
	public Future<File> loadResourceAsync(final String resourcePath, final IDone done) {
		return executor.submit(() -> {
			File file = null;
			boolean cached = false;
			try {
				File local = new File(resourcePath);
				if (local.isAbsolute() && local.isFile()) {
					file = local;
					cached = true;
				} else {
					file = findCached(resourcePath);
					cached = file != null;
					if (file == null) {
						file = download(resourcePath);
					}
				}
			} catch (Exception e) {
				logger.warn("Resource " + resourcePath + " not loaded", e);
				file = null;
			}
			if (done != null) {
				done.done(file, cached);
			}
			return file;
		});
	}

	/** The newest cached copy of the resource, if any. */
	File findCached(String resourcePath) {
		File[] files = getCacheDir().listFiles(new ResourceFileFilter(this, cacheName(resourcePath)));
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files, new NewestFirstComparator(this));
		return files[0];
	}

	private File download(String resourcePath) throws IOException {
		Remote remote = AppConfig.getServerConnection();
		if (remote == null) {
			throw new IOException("No server connection");
		}
		File dir = getCacheDir();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		String path = resourcePath.startsWith("/") ? resourcePath : "/" + resourcePath;
		File target = new File(dir, cacheName(resourcePath));
		File part = new File(dir, target.getName() + ".part");
		try (InputStream in = new URL(remote.getBaseUrl() + path).openStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	static String cacheName(String resourcePath) {
		return resourcePath.replace('\\', '/').replaceAll("^/+", "").replace('/', '_');
	}
}
