/*
 * Base for work run by HibernateJobExecutor, which injects itself through setExecutor before
 * calling execute, so the session, configuration and property helpers are usable only from execute
 * onward.
 */
package scanserver.util.hibernate;

import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

public abstract class HibernateJob {

    private HibernateJobExecutor executor = null;

    void setExecutor(HibernateJobExecutor executor) {
        this.executor = executor;
    }

    protected Session newSession() {
        return executor.getSessionFactory().openSession();
    }

    protected Configuration getConfiguration() {
        return executor.getConfiguration();
    }

    protected Properties getDbConfigProperties() {
        return executor.getDbConfigProperties();
    }

    protected String getOutput() {
        return "";
    }

    protected abstract void execute();
}
