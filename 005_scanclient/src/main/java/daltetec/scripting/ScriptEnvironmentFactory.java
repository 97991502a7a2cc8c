package daltetec.scripting;

import com.miriria.tc.model.object.ScriptResult;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.ScriptableObject;

import scanclient.util.FileUtils;
import scanclient.util.LoggingOutputStream;

import daltetec.model.RuntimeEnv;
import daltetec.util.SafeMethods;

/**
 * Factory producing script environments.
 *
 */
@SuppressWarnings("rawtypes")
public class ScriptEnvironmentFactory {

    /**
     * Logs under the ScriptUtils class name, not this class's name.
     */
    private static Logger logger = Logger.getLogger(ScriptUtils.class.getSimpleName());
    /**
     * Entries are never removed. A failed load stores nothing, so the next call retries it.
     */
    static Map<DefaultScript, String> scriptsCache = Collections.synchronizedMap(new HashMap<DefaultScript, String>());


    /*
     * Install global wrap factory
     */
    static {
        // Runs once at class initialization, so the global factory is installed before any
        // Context.enter in this class.
        EnhancedContextFactory.installGlobal(new EnhancedWrapFactory());
    }

    /**
     * Name of a property representing the current runtime
     */
    public static final String JSPROP_RUNTIME = "runtime";

    // Default script objects
    private static final Map<String, Object> DEFAULT_SCRIPT_OBJECTS;

    static {
        DEFAULT_SCRIPT_OBJECTS = new HashMap<String, Object>();
        // Autoflush pushes every println straight to the logger at DEBUG. Every environment shares
        // this one stream.
        DEFAULT_SCRIPT_OBJECTS.put("debug", new PrintStream(new LoggingOutputStream(Logger.getLogger("script"), Level.DEBUG), true));
        DEFAULT_SCRIPT_OBJECTS.put("out", System.out);
        DEFAULT_SCRIPT_OBJECTS.put("err", System.err);
        DEFAULT_SCRIPT_OBJECTS.put("Const", ScriptResult.ScriptResultConsts.NoValue);
        DEFAULT_SCRIPT_OBJECTS.put(JSPROP_RUNTIME, "unknown");
    }

    // Default script classes
    private static final Set<Class> DEFAULT_SCRIPT_CLASSES;

    static {
        DEFAULT_SCRIPT_CLASSES = new HashSet<Class>();
        DEFAULT_SCRIPT_CLASSES.add(DbClientScript.class);
    }

    private final RuntimeEnv execEnv;
    private final Map<String, ?> objects;
    private final Set<Class> classes;

    /**
     * Create a ScriptEnvironmentFactory that can be used to create new runtime environments with all the specified objects and classes defined.
     *
     * @param execEnv Execution environment where scripts will be running.
     * @param objects Objects to be defined in the script environment. May be null.
     * @param classes Classes to be defined in the script environment. May be null.
     */
    public ScriptEnvironmentFactory(final RuntimeEnv execEnv, final Map<String, ?> objects, final Set<? extends Class> classes) {
        this.execEnv = execEnv;
        // Both inputs are copied, so later changes by the caller don't reach new environments.
        // Null becomes empty, so the loops below need no null checks.
        this.objects = objects != null ? new HashMap<String, Object>(objects) : Collections.<String, Object>emptyMap();
        this.classes = classes != null ? new HashSet<Class>(classes) : Collections.<Class>emptySet();
    }

    /**
     * Create a ScriptEnvironmentFactory.
     *
     * @param execEnv Execution environment where scripts will be running.
     */
    public ScriptEnvironmentFactory(final RuntimeEnv execEnv) {
        this(execEnv, null, null);
    }

    /**
     * Create a new script environment and define all the objects and classes for the new environment.
     *
     * @return The new script environment.
     */
    public ScriptEnvironment newScriptEnvironment() {
        Context cx = Context.enter();
        try {
            ImporterTopLevel scope = new ImporterTopLevel(cx);

            // Define default objects
            ScriptableObject.putConstProperty(scope, JSPROP_RUNTIME, execEnv.name());
            // runtime is set as a constant before the defaults are applied, so the default
            // "unknown" entry cannot replace it. Given objects are added afterwards and override
            // other defaults of the same name.
            for (Map.Entry<String, Object> e : DEFAULT_SCRIPT_OBJECTS.entrySet()) {
                ScriptableObject.putProperty(scope, e.getKey(), e.getValue());
            }
            // Define given objects
            for (Map.Entry<String, ?> e : objects.entrySet()) {
                ScriptableObject.putProperty(scope, e.getKey(), e.getValue());
            }

            // Define classes
            Set<Class> classes = new HashSet<Class>(DEFAULT_SCRIPT_CLASSES);
            classes.addAll(this.classes);
            for (Class c : classes) {
                try {
                    ScriptableObject.defineClass(scope, c);
                } catch (Exception e) {
                    // A class that fails to define is logged and skipped; the environment is still
                    // returned without it.
                    logger.error("Failed to define js object of class " + c.getName(), e);
                }
            }

            return new ScriptEnvironment(scope);
        } finally {
            Context.exit();
        }
    }

    public static String getScript(DefaultScript wbs) {
        if (!scriptsCache.containsKey(wbs)) {
            InputStream in = null;
            try {
                in = ScriptUtils.class.getResourceAsStream(wbs.filename);
                String script = FileUtils.readFromFile(in, "UTF8");

                if (wbs == DefaultScript.IndexClassConf) {
                    // Loads and caches Indexing first. If it cannot be loaded, the resulting
                    // exception leaves IndexClassConf uncached.
                    String indexingSrc = getScript(DefaultScript.Indexing).replaceAll("^\\s+$", "");
                    // Clean up comments
                    indexingSrc = Pattern.compile("(/\\s*\\*.*?\\*/\\s*)", Pattern.DOTALL | Pattern.MULTILINE).matcher(indexingSrc).replaceAll("");
                    // Comment out every line of the indexing script
                    indexingSrc = Pattern.compile("(\r\n|\r|\n){1,}", Pattern.DOTALL | Pattern.MULTILINE).matcher(indexingSrc).replaceAll("\r\n// ");
                    indexingSrc = "// " + indexingSrc;
                    script += "\r\n" + indexingSrc;
                }

                // A null read is cached as an empty string, so a loaded script never returns null.
                // A failed load returns null.
                scriptsCache.put(wbs, script == null ? "" : script);
            } catch (Exception e) {
                logger.error("Failed to load workload.branch.js script", e);
            } finally {
                SafeMethods.close(in);
            }
        }

        return scriptsCache.get(wbs);
    }
}
