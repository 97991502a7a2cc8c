/*
 * Configures Hibernate once from a property map and mapping resources, then loads job classes by
 * name through a given class loader and runs them in order against a lazily built SessionFactory.
 * configure must run before executeJobs: it fills the shared Properties, sets up the Configuration
 * and marks the executor as configured, after which addMapping and a second configure are refused.
 * Jobs reach the executor through package-private getters, and their getOutput strings are
 * concatenated in jobsOutput. AntTask wires this to an Ant build, with nested job and mapping
 * elements, and writes the gathered output into a project property.
 */
package scanserver.util.hibernate;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.hibernate.MappingException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import scanclient.util.EncryptUtils;

import daltetec.util.SafeMethods;

public class HibernateJobExecutor {
    private List<Job> jobs = new ArrayList<HibernateJobExecutor.Job>();

    private Configuration hbConfig = null;
    private SessionFactory sessionFactory = null;

    private boolean stopOnError = true;

    private String jdbcUrl = null;
    private String dbUser = null;
    private String dbUserPwd = null;
    private boolean configured = false;
    /**
     * When true, executeJobs closes the session factory in its finally block, so a later job run
     * rebuilds it on first use.
     */
    private boolean autoClose = true;

    private final List<Mapping> mappings = new ArrayList<HibernateJobExecutor.Mapping>();
    private final Properties properties = new Properties();
    private final ClassLoader classLoader;

    private String outputVar = null;
    private StringBuilder jobsOutput = new StringBuilder();

    public HibernateJobExecutor(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public void setDbUserPwd(String dbUserPwd) {
        this.dbUserPwd = dbUserPwd;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public void setOutputVar(String outputVar) {
        this.outputVar = outputVar;
    }


    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    public void addMapping(Mapping mapping) {
        if (configured) {
            throw new RuntimeException("HibernateJobExecutor already configured");
        }
        this.mappings.add(mapping);
    }

    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    public void configure(Map<?, ?> props) {
        if (configured) {
            throw new RuntimeException("HibernateJobExecutor already configured");
        }

        // Every key and value is stored through toString, so non-string Ant or map values become
        // their string forms in the Hibernate properties.
        for (Object prop : props.keySet()) {
            properties.setProperty(prop.toString(), props.get(prop).toString());
        }

        // Set after the caller's entries, so it overrides any second-level cache setting passed
        // in.
        properties.setProperty("hibernate.cache.use_second_level_cache", "false");

        // Installs a basic console logger at WARN only when the root logger has no appenders yet,
        // leaving any existing log4j setup untouched.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            System.setProperty("log4j.defaultInitOverride", "true");
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }

        // If any one of the three explicit values is missing, all three are replaced from the
        // properties, so a partly set explicit connection is discarded as a whole.
        if (jdbcUrl == null || dbUser == null || dbUserPwd == null) {
            jdbcUrl = properties.getProperty("scanapp.jdbc.url.app");
            dbUser = properties.getProperty("scanapp.db.username");
            dbUserPwd = properties.getProperty("scanapp.db.userpwd");
        }

        hbConfig = new Configuration();
        hbConfig.setProperties(properties);
        hbConfig.setProperty("hibernate.connection.driver_class", properties.getProperty("scanapp.jdbc.driver"));
        hbConfig.setProperty("hibernate.connection.url", jdbcUrl);
        hbConfig.setProperty("hibernate.connection.username", dbUser);
        // The stored password is passed through EncryptUtils.decryptString before it reaches
        // Hibernate.
        hbConfig.setProperty("hibernate.connection.password", EncryptUtils.decryptString(dbUserPwd));


        for (Mapping mapping : mappings) {
            try {
                // A mapping that fails is only printed and skipped, so configuration goes on with
                // the remaining resources.
                hbConfig.addResource(mapping.resouce, classLoader);
            } catch (MappingException ex) {
                System.out.println("HibernateJobExecutor: Could not add mapping "+ mapping.resouce +": "+ ex.toString());
            }
        }

        if (properties.getProperty("scanapp.db.type").equals("oracle")) {
            try {
                // Loaded by name through the executor's class loader and invoked reflectively as a
                // static method, so this class needs no compile-time link to NullSafeString.
                Class c = classLoader.loadClass("scanserver.util.hibernate.NullSafeString");
                Method m = c.getMethod("enableEmptyStringTreatingForOracle");
                m.invoke(null);
            } catch (Exception ex) {
                throw new RuntimeException("Failed to enable empty string treatment for oracle DB", ex);
            }
        }

        configured = true;
    }

    public void executeJobs() throws Exception {
        try {
            for (Job job : jobs) {
                try {
                    Class jc = classLoader.loadClass(job.jobClass);
                    HibernateJob hj;
                    if (job.jobArgs != null) {
                        Class[] argTypes = new Class[job.jobArgs.length];
                        for (int i = 0; i < job.jobArgs.length; i++) {
                            argTypes[i] = job.jobArgs[i].getClass();
                        }

                        // getConstructor matches the exact runtime classes of the arguments, so a
                        // constructor declared with a supertype or primitive parameter is not
                        // found and the job fails with NoSuchMethodException.
                        Constructor cons = jc.getConstructor(argTypes);
                        hj = (HibernateJob)cons.newInstance(job.jobArgs);
                    } else {
                        hj = (HibernateJob)jc.newInstance();
                    }

                    hj.setExecutor(this);
                    hj.execute();
                    // Only jobs that finish without an exception add output; a failed job adds
                    // nothing even when stopOnError is false.
                    jobsOutput.append(hj.getOutput());//make the output accessible for the AntTask.
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                    // With stopOnError false the exception is only printed and the loop moves on
                    // to the next job.
                    if (stopOnError) {
                        throw ex;
                    }
                }
            }
        } finally {
            // Runs whether jobs succeed or throw, so with autoClose the factory does not outlive
            // one executeJobs call.
            if (autoClose && sessionFactory != null) {
                SafeMethods.close(sessionFactory);
                sessionFactory = null;
            }
        }
    }

    public void close() {
        if (this.sessionFactory != null) {
            SafeMethods.close(this.sessionFactory);
            this.sessionFactory = null;
        }
    }

    SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            // Built on the first newSession call from a job, not in configure, so a run whose jobs
            // never open a session never connects.
            sessionFactory = hbConfig.buildSessionFactory();
        }
        return sessionFactory;
    }

    Configuration getConfiguration() {
        return hbConfig;
    }

    Properties getDbConfigProperties() {
        return properties;
    }

    public static class AntTask extends Task {
        /**
         * Uses the class loader that loaded this task, so job classes and mapping resources are
         * resolved from the same place as the task itself.
         */
        private HibernateJobExecutor jobExec = new HibernateJobExecutor(this.getClass().getClassLoader());

        public void setStopOnError(boolean stopOnError) {
            jobExec.setStopOnError(stopOnError);
        }

        public void setJdbcUrl(String jdbcUrl) {
            jobExec.setJdbcUrl(jdbcUrl);
        }

        public void setDbUser(String dbUser) {
            jobExec.setDbUser(dbUser);
        }

        public void setDbUserPwd(String dbUserPwd) {
            jobExec.setDbUserPwd(dbUserPwd);
        }

        public void setOutput(String outVar) {
            jobExec.setOutputVar(outVar);
        }

        /**
         * Ant calls this for each nested job element and then fills the returned object through
         * its setters; the job is already in the list, in document order.
         */
        public Object createJob() {
            Job job = new Job();
            jobExec.jobs.add(job);
            return job;
        }

        /**
         * Adds to the mappings list directly, before configure runs in execute, so the configured
         * check in addMapping is not involved.
         */
        public Object createMapping() {
            Mapping mapping = new Mapping();
            jobExec.mappings.add(mapping);
            return mapping;
        }

        @Override
        public void execute() throws BuildException {
            Properties props = new Properties();
            props.putAll(getProject().getProperties());
            // Sets the log directory property only when it is unset or empty, to a logs directory
            // beside the project base directory, e.g. base /work/app gives /work/logs.
            if (System.getProperty("miriria.log") == null || System.getProperty("miriria.log").isEmpty()) {
                System.setProperty("miriria.log", new File(getProject().getBaseDir().getParent(), "logs").getAbsolutePath());
            }
            jobExec.configure(props);
            try {
                jobExec.executeJobs();
                // The property is set only after all jobs ran without a rethrown exception, and
                // holds the concatenated output of the jobs that succeeded.
                if (jobExec.outputVar != null) {
                    getProject().setProperty(jobExec.outputVar, jobExec.jobsOutput.toString());
                }
            } catch (Exception ex) {
                // Wraps any job failure so Ant reports it as a build failure.
                throw new BuildException(ex);
            } finally {
                // The executor is handed to SafeMethods.close whether the jobs succeed or fail.
                SafeMethods.close(jobExec);
            }
        }
    }

    public static class Job {
        private String jobClass = null;
        /**
         * When left null, executeJobs creates the job through its no-argument constructor.
         */
        private Object[] jobArgs = null;

        public Job() {
        }

        public Job(String jobClass) {
            this.jobClass = jobClass;
        }

        public void setJobClass(String jobClass) {
            this.jobClass = jobClass;
        }


        public void setJobArguments(Object[] jobArgs) {
            this.jobArgs = jobArgs;
        }
    }

    public static class Mapping {
        private String resouce = null;

        public Mapping() {
        }

        public Mapping(String resource) {
            this.resouce = resource;
        }

        public void setResource(String resource) {
            this.resouce = resource;
        }
    }
}
