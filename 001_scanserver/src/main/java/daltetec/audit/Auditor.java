package daltetec.audit;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The audit trail of the server: each record goes to the "Audit" logger, whose appender the log
 * settings name. Records are taken between {@link #initialize} and {@link #shutdown}.
 */
public final class Auditor {

    private static final Logger logger = LogManager.getLogger("Audit");
    private static volatile Properties settings;

    private Auditor() {
    }

    public static synchronized void initialize(Properties props) {
        Properties copy = new Properties();
        copy.putAll(props);
        settings = copy;
    }

    public static Properties getSettings() {
        return settings;
    }

    /** Writes a record of that kind; fails when the auditor was not initialized. */
    public static void record(String kind, String text) {
        if (settings == null)
            throw new IllegalStateException("Auditor not initialized");
        logger.info("{} {}", kind, text);
    }

    public static synchronized void shutdown() {
        settings = null;
    }
}
