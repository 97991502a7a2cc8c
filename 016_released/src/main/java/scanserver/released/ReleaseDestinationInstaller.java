/*
 * Command-line installer that finds DestinationHelper implementations through ServiceLoader and
 * stores each helper's ReleaseDestination definition through Hibernate. Logging and Hibernate are
 * set up only when at least one helper exists. Each destination is checked and saved in its own
 * session and transaction. An existing row with the same handler class causes a skip, unless
 * forced install is on, in which case a renamed copy is saved. Any exception rolls back the
 * current transaction and ends the run, and destinations already committed stay in place.
 */
package scanserver.released;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.builder.impl.DefaultConfigurationBuilder;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

import daltetec.model.release.DestinationHelper;
import daltetec.model.release.ReleaseDestination;
import daltetec.util.SafeMethods;

import scanserver.util.PersistenceUtil;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;

public class ReleaseDestinationInstaller {

    public static void main(String[] args) throws Exception {        
        // By default the root is the parent of the working directory.
        File rootDir = new File("..");
        // Options are read by position. The root is read only from args[0] and args[1], as in
        // "-root /opt/app".
        if (args.length > 1 && args[0].endsWith("-root")) {
            rootDir = new File(args[1]);
            System.out.println("Root: " + rootDir.getCanonicalPath());
        }
        // The force flag is read only from args[2] and args[3]. So it takes effect only when two
        // arguments come before it, as in "-root /opt/app -forceInstall true".
        boolean forceInstall = args.length > 3 && args[2].endsWith("-forceInstall")
                && args[3].equalsIgnoreCase("true");
        System.out.println("Force install: " + forceInstall);
        Iterator<DestinationHelper> helpers = ServiceLoader
                .load(DestinationHelper.class).iterator();
        if (helpers.hasNext()) {
            // A default log4j2 configuration at WARN for the root logger and org.hibernate keeps
            // console output limited to this tool's println lines.
            DefaultConfigurationBuilder defLog4j2 = new DefaultConfigurationBuilder();
            org.apache.logging.log4j.core.config.Configurator.initialize(defLog4j2.build());
            org.apache.logging.log4j.core.config.Configurator.setLevel(
                    LogManager.getRootLogger().getName(), Level.WARN);
            org.apache.logging.log4j.core.config.Configurator.setLevel(
                    "org.hibernate", Level.WARN);
            setupHibernate(rootDir);
            while (helpers.hasNext()) {
                DestinationHelper dh = helpers.next();
                ReleaseDestination rd = dh.getDefinition();
                System.out.println("Processing export destination " + rd.getName());
                Session s = HibernateUtil.getSession();
                try {
                    s.beginTransaction();
                    // Existing destinations are matched by handler class, not by name. The count
                    // comes back as a Number and is converted with intValue.
                    int rows = ((Number)s
                            .createQuery(
                                    "select count(*) from ReleaseDestination where releaseHandlerClass = :rdClass")
                            .setString("rdClass", rd.getReleaseHandlerClass())
                            .uniqueResult()).intValue();
                    if (rows > 0) {
                        if (!forceInstall) {
                            System.out.println("Export destination already installed");
                            // The read-only transaction is rolled back before skipping. The
                            // finally block still closes the session on continue.
                            SafeMethods.rollback(s.getTransaction());
                            continue;
                        }
                        // A forced install adds a second row with the same handler class. The name
                        // gets a short date-time suffix so the two rows can be told apart.
                        rd
                                .setName(rd.getName()
                                        + " - "
                                        + DateFormat
                                                .getDateTimeInstance(DateFormat.SHORT,
                                                        DateFormat.SHORT).format(new Date()));
                        System.out.println("Export destination already exists, saving as "
                                + rd.getName());
                    }
                    System.out.println("Installing export destination " + rd.getName());
                    s.save(rd);
                    s.getTransaction().commit();
                } catch (Exception ex) {
                    SafeMethods.rollback(s.getTransaction());
                    // Rethrowing ends the loop, so later helpers are not processed.
                    throw ex;
                } finally {
                    SafeMethods.close(s);
                }
            }
        } else {            
            System.out.println("No DestinationHelpers found in the classpath");
        }
    }

    /**
     * Loads database properties from persistence/db-conf and released under the root. It copies
     * the scanapp.* driver, URL, user and password values into Hibernate's connection settings,
     * then initializes HibernateUtil with the mapping from release.hbm.xml.
     */
    private static void setupHibernate(File rootDir) throws Exception {
        // loading database configuration properties
        Properties dbProps = PersistenceUtil.loadDbConfigProperties(new File(rootDir,
                "persistence/db-conf"), new File(rootDir, "released"));
        // configuring and initializing hibernate
        Configuration configuration = new Configuration();
        configuration.setProperties(dbProps);
        configuration.setProperty("hibernate.connection.driver_class", dbProps
                .getProperty("scanapp.jdbc.driver"));
        configuration.setProperty("hibernate.connection.url", dbProps
                .getProperty("scanapp.jdbc.url.app"));
        configuration.setProperty("hibernate.connection.username", dbProps.getProperty("scanapp.db.username"));
        configuration.setProperty("hibernate.connection.password", PersistenceUtil.getDatabasePassword(dbProps));
        // A pool of two connections is enough, since the tool works with one session at a time.
        configuration.setProperty("hibernate.connection.pool_size", "2");
        configuration.setProperty("hibernate.show_sql", "false");
        configuration.setProperty("hibernate.format_sql", "false");
        configuration.addResource("release.hbm.xml");
        // empty string handling for Oracle
        if (dbProps.getProperty("scanapp.db.type").equals("oracle")) {
            // This is enabled only when scanapp.db.type is exactly "oracle", because the
            // comparison is case-sensitive. It is set before HibernateUtil.initialize is called.
            NullSafeString.enableEmptyStringTreatingForOracle();
        }
        HibernateUtil.initialize(configuration);
    }
}
