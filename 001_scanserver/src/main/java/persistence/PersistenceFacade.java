package persistence;

import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import daltetec.util.SafeMethods;

/** The Hibernate sessions of the web-client server: one factory, and a session per thread. */
public final class PersistenceFacade {

    /** The database settings, filled at start from the db-conf files. */
    public static final Properties dbConfig = new Properties();

    private static final ThreadLocal<Session> threadSession = new ThreadLocal<>();
    private static volatile SessionFactory sessionFactory;

    private PersistenceFacade() {
    }

    public static void initialize(Configuration cfg) {
        sessionFactory = cfg.buildSessionFactory();
    }

    public static void shutdown() {
        SessionFactory factory = sessionFactory;
        sessionFactory = null;
        if (factory != null)
            factory.close();
    }

    /** A new session that the caller closes. */
    public static Session getSession() {
        return sessionFactory.openSession();
    }

    /** The session of this thread, or null when none is open. */
    public static Session getThreadSession() {
        return threadSession.get();
    }

    public static Session openThreadSession() {
        Session session = sessionFactory.openSession();
        threadSession.set(session);
        return session;
    }

    public static void closeThreadSession() {
        Session session = threadSession.get();
        threadSession.remove();
        if (session != null)
            SafeMethods.close(session);
    }
}
