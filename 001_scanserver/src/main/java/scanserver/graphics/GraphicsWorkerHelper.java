/*
 * Builds the settings that a separate worker JVM needs to run the graphics handler: classpath
 * entries under a folder resolved from the web app path, JVM options, a native library path and
 * the handler class name. The constructor computes the classpath and options once. It looks up the
 * web app path through JNDI and reads extra options from the app properties. getClasspath and
 * getJvmOptions return those same sets on every call, while getJnaLibraryPath searches for the
 * Nuance binaries again each time it is called.
 */
package scanserver.graphics;

import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import scanserver.AppScope;
import scanserver.dispatcher.WorkerHelper;
import scanserver.graphics.ocr.NuanceEng;

/**
 * Provides graphics-specific parameters to Handlers to run in an isolated JVM
 */
@SuppressWarnings("nls")
public class GraphicsWorkerHelper implements WorkerHelper {
	
	 /**
	  * These public property names are filled from the decoded string table once the static block
	  * has run.
	  */
	 public static final String PROP_WORKER_WEB_APP_PATH;
	 public static final String PROP_WORKER_CUSTOM_CONFIG_DIR_PATH;
	 public static final String PROP_WORKER_TESSERACT_DIR_PATH;
	 
	/**
	 * Absolute path resolved against the web app path; both classpath entries are resolved from
	 * it.
	 */
	private final Path webInfPath;
	private final Set<String> classpath;
	/**
	 * A HashSet, so duplicate options collapse into one and their order is not kept.
	 */
	private final Set<String> params = new HashSet<>();

	private static final int[] STRING_KEY = {108, 4, 42, 76, 52, 9, 15};

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[15];
		// The first call returns the next free index, so the second call appends its strings after
		// the first batch in the same array.
		int next = decodeStrings("", 7, 63, decoded, 0);
		decodeStrings("", 26, 105, decoded, next);
		STRINGS = decoded;
		PROP_WORKER_WEB_APP_PATH = STRINGS[8];
		PROP_WORKER_CUSTOM_CONFIG_DIR_PATH = STRINGS[2];
		PROP_WORKER_TESSERACT_DIR_PATH = STRINGS[11];
	}

	// strings are stored as XOR-masked chunks, each chunk preceded by its length
	private static int decodeStrings(String packed, int firstLength, int seed, String[] out, int start) {
		int index = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (seed ^ STRING_KEY[j % 7]));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}
	
	public GraphicsWorkerHelper() {
		// compute path to WEB-INF folder
		String webAppPath;
		try {
			webAppPath = (String) InitialContext.doLookup(STRINGS[4]);
			this.webInfPath = Paths.get(webAppPath).toAbsolutePath().resolve(STRINGS[1]);
		} catch (NamingException e) {
			// A NamingException from the lookup is wrapped, so the helper cannot be constructed
			// without the JNDI entry.
			throw new RuntimeException(String.format(STRINGS[3], STRINGS[14]), e);
		}
		
		// add scanserver's classpath
		classpath = new HashSet<>(5);
		
		classpath.add(webInfPath.resolve(STRINGS[7]).toString());
		File webGraphicsFolder = new File(
				webInfPath.resolve(STRINGS[9]).toFile(), "");
		classpath.add(webGraphicsFolder.getAbsolutePath());
		
		// set tool-specific parameters
		String additionalParameters = AppScope.getAppProperties().getWorkerHelperJVMParameters();
		// A null or empty property adds no options; otherwise each separated piece is trimmed
		// before it is added.
		if (additionalParameters != null && !additionalParameters.isEmpty()) {
			params.addAll(Arrays.stream(additionalParameters.split(STRINGS[0]))
				.map(param -> param.trim()).collect(Collectors.toList()));
		}
			
		// Passes the same web app path found by the JNDI lookup on to the worker as an option.
		params.add(String.format(STRINGS[6], STRINGS[12], webAppPath ));
		// pass the custom config folder and, when known, the Tesseract folder to the worker
		params.add(String.format(STRINGS[10], STRINGS[13], 
				AppScope.getCustomConfigDirPath().toFile().getAbsolutePath()));
		
		if(null!=AppScope.getTesseractDir())
			params.add(String.format(STRINGS[10], STRINGS[5], 
					AppScope.getTesseractDir().getAbsolutePath()));
		
	}

	@Override
	public Set<String> getJnaLibraryPath() {
		// The Nuance binaries are searched for relative to the current web app path on each call,
		// not cached.
		Optional<Path> nuaBins = NuanceEng.locateNuanceLibPath(
				AppScope.getWebAppPath().toFile(),
				AppScope.getNuanceProperties().getNuanceBinariesPath());
		// The cast gives both branches of the conditional the type Set<String>; the result is a
		// one-element immutable set when the path is found and an empty set otherwise.
		return nuaBins.isPresent() ? (Set<String>) 
				ImmutableSet.of(nuaBins.get().toString()) 
					: Collections.emptySet();
	}

	@Override
	public Set<String> getClasspath() {
		// Returns the live set built in the constructor rather than a copy.
		return classpath;
	}

	@Override
	public String getHandlerClassName() {
		return GraphicsWorkerHandler.class.getName();
	}

	@Override
	public Set<String> getJvmOptions() {
		return params;
	}
	
}
