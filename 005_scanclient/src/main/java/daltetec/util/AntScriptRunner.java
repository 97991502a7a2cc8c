package daltetec.util;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import scanclient.util.EncryptUtils;

/**
 * Useful utility class for running an Ant script from Java code.
 */
public class AntScriptRunner {
    /**
     * Regex pattern finding a reference to a "${someProperty}".
     */
    private static final Pattern PROPERTY_REF_REGEX =
        Pattern.compile("\\$\\{([\\w\\-.]+)\\}");

    /**
     * Exception class for errors encountered by this class.
     */
    public static class AntException extends Exception {
        public AntException(final Throwable cause) {
            super(cause);
        }

        public AntException(final String message, final Throwable cause) {
            super(message, cause);
        }

        private String antLog;

        /**
         * The text of the Ant log up to the failure; null where the runner logs nowhere.
         */
        public String getAntLog() {
            return antLog;
        }
    }

    private final File scriptFile;
    private final Project antProject;
    private final String logFile;

    /**
     * A reference to the logger used.
     */
    private DefaultLogger antLogger = null;

    /**
     * The stream writing to the log file, if any.
     */
    private PrintStream logStream = null;

    /**
     * Whether the script has been loaded and parsed yet.
     */
    private volatile boolean parsed = false;


    /**
     * Creates a new AntScriptRunner instance to run the given Ant script
     * with arguments.
     *
     * @param script The path to the Ant script to be run.
     * @param logFile Where to log the run messages. Specify null to not log
     *   the messages.
     * @param logLevel Which log level to use (e.g. Project.MSG_INFO). This
     *   only has an effect if logFile is not null.
     *
     * @throws AntException If the script cannot be found or Ant fails to
     *   initialize for the script.
     */
    public AntScriptRunner(final File script, final String logFile,
            final int logLevel) throws AntException {
        // Reject a null script up front with a named message, before any Ant state is created.
        if (script == null) throw new NullPointerException("null scriptFile");
        this.logFile = logFile;

        // Only existence is checked, so a directory passes here and fails later when the script is
        // parsed.
        if (!script.exists()) {
            throw new AntException(
                new FileNotFoundException("Cannot find script " + script));
        } else {
            scriptFile = script;
        }

        try {
            final Project p = new Project();
            // Set as a user property so the script sees its own location and cannot override it.
            p.setUserProperty("ant.file", script.getAbsolutePath());

            if (logFile != null) {
                // Creating the stream creates or truncates the log file, and a bad path ends up
                // wrapped in the AntException below.
                PrintStream ps = new PrintStream(new File(logFile));
                logStream = ps;

                antLogger = new DefaultLogger();
                antLogger.setOutputPrintStream(ps);
                antLogger.setErrorPrintStream(ps);
                antLogger.setMessageOutputLevel(logLevel);

                p.addBuildListener(antLogger);
            }

            // Fired before init so the attached logger also receives the messages logged during
            // initialisation.
            p.fireBuildStarted();
            p.init();

            // Assigned only after every step above succeeds, so a constructed runner always has an
            // initialised project.
            antProject = p;
        } catch (final Exception e) {
            if (logStream != null) logStream.close();
            throw new AntException("Error while initializing Ant for script "
                    + script, e);
        }
    }

    /**
     * Returns the property value with the given name.
     */
    public String getProperty(final String name) {
        // Ant returns null for a property that is not defined.
        return antProject.getProperty(name);
    }

    /**
     * Returns a list of all properties supported by this script.
     */
    @SuppressWarnings("unchecked")
    public Hashtable<String, String> getProperties() {
        return antProject.getProperties();
    }

    /**
     * Sets the value of a property by trying to first replace any property
     * references in the value.
     */
    public void setProperty(final String name, final String value) {
        // A user property cannot be overridden by the script. References in the value resolve only
        // against properties set so far, and unknown references stay as literal text.
        antProject.setUserProperty(name, antProject.replaceProperties(value));
    }

    /**
     * Sets multiple properties for the Ant project while making sure there
     * are no dependencies were taken into account.
     *
     * This variant uses a slower logic of passing through all properties twice.
     */
    @Deprecated
    public void setPropertiesOld(final Properties props) {
        @SuppressWarnings("unchecked")
        final Set<String> propNames = new HashSet<String>(props.stringPropertyNames());

        // First pass extracting those values which have no references
        // to other properties first
        final Matcher m = PROPERTY_REF_REGEX.matcher("");
        // After this pass only names whose values contain references remain in the set.
        for (final Iterator<String> I = propNames.iterator(); I.hasNext(); ) {
            final String propName = I.next();
            String propValue = props.getProperty(propName);

            // Check if any property needs to be referenced
            if (!m.reset(propValue).find()) {
                // No properties to replace, deal with this property now
                // Encrypt cleartext if required
                if (propName.equals("scanapp.db.admin_pwd")
                        || propName.equals("scanapp.db.userpwd.cleartext"))
                    propValue = EncryptUtils.encryptString(propValue);
                antProject.setProperty(propName, propValue);
                I.remove();
            }
        }

        // Second pass converting properties with references
        for (final String propName : propNames) {
            // Set to the replaced value
            antProject.setProperty(propName,
                antProject.replaceProperties(props.getProperty(propName)));
        }
    }

    /**
     * Sets multiple properties for the Ant project while making sure there
     * are no dependencies were taken into account.
     */
    public void setProperties(final Properties props) {
        // First set every literal value, then resolve the values that contain references against
        // them. With a=x and b=${a}/y, b becomes x/y.
        @SuppressWarnings("unchecked")
        final Set<String> propNames = props.stringPropertyNames();

        // First pass extracting those values which have no references
        // to other properties first
        final Matcher m = PROPERTY_REF_REGEX.matcher("");
        final Set<String> processedProps = new HashSet<String>(props.size());

        for (final Iterator<String> I = propNames.iterator(); I.hasNext(); ) {
            final String propName = I.next();
            String propValue = props.getProperty(propName);

            // Check if any property needs to be referenced
            if (!m.reset(propValue).find()) {
                // No properties to replace, deal with this property now
                antProject.setProperty(propName, propValue);
                // Recorded so the second pass skips values already set, instead of removing them
                // from the name set.
                processedProps.add(propName);
            }
        }

        // Second pass converting properties with references
        for (final String propName: propNames) {
            if (processedProps.contains(propName))
                continue;

            // Each referencing value is resolved against the properties set so far. A reference to
            // another referencing value resolves only if that value was set earlier.
            antProject.setProperty(propName,
                    antProject.replaceProperties(props.getProperty(propName)));
        }
    }

    /**
     * Runs the given target in the Ant script.
     *
     * @param target The target to run in the Ant script.
     *
     * @throws AntException On Ant or script errors.
     */
    public void runTarget(final String target) throws AntException {
        // Parsing waits until the first run so properties set before it are visible while the
        // script is parsed.
        if (!parsed) {
            try {
                ProjectHelper.configureProject(antProject, scriptFile);
                // Set only after a successful parse, so a failed parse is tried again on the next
                // call.
                parsed = true;
            } catch (final Exception e) {
                throw new AntException(
                    "Error while parsing Ant script " + scriptFile, e);
            }
        }

        try {
            // A parse failure is thrown before this block, so neither hook runs in that case.
            preExecuteTarget();
            
            System.out.println("AntScriptRunner: executing target " + target);
            
            antProject.executeTarget(target);
        } catch (final Exception e) {
            final AntException ae = new AntException("Error while executing target "
                + target + " of script " + scriptFile, e);
            if (logFile != null) {
                try {
                    ae.antLog = new String(java.nio.file.Files.readAllBytes(new File(logFile).toPath()));
                } catch (final java.io.IOException ignored) {
                    // the failure itself is what the caller reports
                }
            }
            throw ae;
        } finally {
            // Runs whether the target succeeds or fails.
            postExecuteTarget();
        }
    }

    /**
     * Invoked before a target in an Ant script is executed.
     */
    protected void preExecuteTarget() {
        // Do nothing in this class
    }

    /**
     * Invoked after a target in an Ant script is executed.
     */
    protected void postExecuteTarget() {
        // Do nothing in this class
    }

    /**
     * Stops the Ant runner.
     */
    public void finish() {
        finish(null);
    }

    /**
     * Stops the Ant runner.
     */
    public void finish(final Throwable th) {
        // Ends the build run started in the constructor. A non-null throwable reports the build as
        // failed to the listeners.
        antProject.fireBuildFinished(th);
        if (logStream != null) logStream.close();
    }

    /**
     * Sets the logging level for the custom Ant logger if present.
     */
    public void setLogLevel(final int level) {
        // Does nothing when no log file was given to the constructor.
        if (antLogger != null)
            antLogger.setMessageOutputLevel(level);
    }
}
