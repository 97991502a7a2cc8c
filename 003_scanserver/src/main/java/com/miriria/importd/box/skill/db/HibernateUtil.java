/*
 * Holds the process-wide Hibernate session factory over an H2 database reached through a BoneCP
 * pool, and runs units of work against it. initialize must run first. It builds the pool and
 * registers the InfoDAO and BoxSkillDAO entities, and with hbm2ddl set to update, the schema is
 * created or altered to match them. doWork opens a fresh session for each call, wraps the work in
 * a transaction and closes the session, so returned entities are detached and callers save changes
 * with session.update. shutdown closes the factory and then the pool.
 */
package com.miriria.importd.box.skill.db;

import com.jolbox.bonecp.BoneCPDataSource;

import java.util.Properties;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {
    private static final Logger LOG = Logger.getLogger(HibernateUtil.class);
    private static StandardServiceRegistry registry;
    private static SessionFactory sessionFactory;
    private static BoneCPDataSource dataSource;

    private static Properties getH2Properties() {
        Properties settings = new Properties();
        settings.put("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
        settings.put("hibernate.show_sql", "false");
        // Binds a current session to the calling thread; doWork does not use it and opens its own
        // session instead.
        settings.put("hibernate.current_session_context_class", "thread");
        settings.put("hibernate.hbm2ddl.auto", "update");

        return settings;
    }

    /**
     * A null dbDir falls back to "work", so the URL becomes jdbc:h2:./work/<dbName>, relative to
     * the process's working directory.
     */
    public static void initialize(String dbDir, final String dbName) throws Exception {
        if (dbDir == null)
            dbDir = "work";

        final BoneCPDataSource bds = new BoneCPDataSource();
        bds.setDriverClass("org.h2.Driver");
        bds.setJdbcUrl(String.format("jdbc:h2:./%s/%s", dbDir, dbName));
        bds.setUsername("root");
        bds.setPassword("root");
        bds.setProperties(getH2Properties());

        Configuration config = new Configuration()
                .addProperties(getH2Properties())
                .addAnnotatedClass(InfoDAO.class)
                .addAnnotatedClass(BoxSkillDAO.class);
        // The pool is handed to Hibernate as its data source, so connections come from BoneCP
        // rather than from Hibernate's own pool.
        sessionFactory = config.buildSessionFactory(new StandardServiceRegistryBuilder()
            .applySettings(config.getProperties())
            .applySetting("hibernate.connection.datasource", bds)
            .build());
        dataSource = bds;
    }

    public static SessionFactory getSessionFactory() {
        // Any doWork or getSession call before initialize fails here with a RuntimeException.
        if (sessionFactory == null)
            throw new RuntimeException("You are trying to retrieve session factory before initializing it" +
                    "with HibernateUtil::initialize().");
        return sessionFactory;
    }

    public static void shutdown() {
        if (sessionFactory != null)
            sessionFactory.close();
        if (dataSource != null)
            dataSource.close();
    }

    public static Session getSession() {
        // Open a session
        SessionFactory sf = getSessionFactory();
        return sf.openSession();
    }

    public static <R> R doWork(Function<Session, R> work, String workMsg) {
        LOG.debug(String.format("doWork: %s", workMsg));
        R result = null;
        Session session = getSession();
        if (session == null)
            throw new RuntimeException(String.format("{%s} Hibernate session is null when it shouldn't be.", workMsg));

        // A newly opened session has no active transaction, so this is the usual path: commit on
        // success; on any Throwable, roll back, close the session and rethrow it wrapped in a
        // RuntimeException.
        if (!session.getTransaction().isActive()) {
            try {
                session.beginTransaction();
                result = work.apply(session);
                session.getTransaction().commit();
            } catch (Throwable e) {
                LOG.error(String.format("{%s} Exception in transaction %s", workMsg, e.getMessage()));
                try {
                    session.getTransaction().rollback();
                } catch (Exception rollbackException) {
                    LOG.error(String.format("{%s} Failed to perform rollback in exception handler", workMsg), rollbackException);
                }
                try {
                    session.close();
                } catch (Exception closeException) {
                    LOG.error(String.format("{%s} Hibernate session cannot be closed.", workMsg), closeException);
                }

                throw new RuntimeException(e);
            }
        } else {
            // Work joins an already active transaction without committing or rolling it back.
            try {
                result = work.apply(session);
            } catch (Exception e) {
                LOG.error(String.format("{%s} Exception when trying to applying work.", workMsg), e);
                throw new RuntimeException(e);
            }
        }

        try {
            session.close();
        } catch (Exception e) {
            LOG.error(String.format("{%s} Hibernate session cannot be closed.", workMsg), e);
        }

        // The result is null when the work returns null, as the update calls do.
        return result;
    }

}
