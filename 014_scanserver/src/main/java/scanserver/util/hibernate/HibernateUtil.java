package scanserver.util.hibernate;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.management.ManagementService;

import org.apache.log4j.Logger;
import org.hibernate.Interceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.jmx.StatisticsService;

import daltetec.util.SafeMethods;

/**
 * A bunch of static methods for dealing with Hibernate.
 */
public final class HibernateUtil {
   private static final Logger LOG = Logger.getLogger(HibernateUtil.class);

   /**
    * Built once by initialize(); getSessionFactory() throws until then.
    */
   private static SessionFactory sessionFactory = null;
   /**
    * Each thread keeps its own session here between openThreadSession() and closeThreadSession().
    */
   private static ThreadLocal<Session> threadSession = new ThreadLocal<Session>();
   private static boolean statisticsOn = false;

   private HibernateUtil() {
   }

   /**
    * Initializes Hibernate using the configuration provided
    *
    * @param configuration contains data about persistent classes and HB properties
    */
   public static void initialize(Configuration configuration) {
      // Built outside the try, so a failure here reaches the caller unwrapped.
      sessionFactory = configuration.buildSessionFactory();

      try {
         String stats = configuration.getProperty("hibernate.generate_statistics");
         // The property value is matched case-insensitively, so "TRUE" also turns on the
         // statistics MBeans.
         if (stats != null && stats.equalsIgnoreCase("true")) {
            statisticsOn = true;
            LOG.info("Statistics are enabled for Hibernate");
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("org.hibernate:type=statistics");

            StatisticsService mBean = new StatisticsService();
            mBean.setStatisticsEnabled(true);
            mBean.setSessionFactory(sessionFactory);

            // JMX rejects a second registration under the same name, so calling initialize twice
            // without shutdown throws here.
            mbs.registerMBean(mBean, objectName);

            CacheManager cacheMgr = CacheManager.getInstance();
            ManagementService.registerMBeans(cacheMgr, mbs, true, true, true, true);
         }
      } catch (Exception ex) {
         throw new RuntimeException(ex);
      }
   }

   public static void shutdown() {
      try {
         if (sessionFactory != null) {
            sessionFactory.close();
         }

         // Only the Hibernate statistics MBean is unregistered, and only when initialize
         // registered it.
         if (statisticsOn) {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("org.hibernate:type=statistics");
            mbs.unregisterMBean(objectName);
         }
      } catch (Exception ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Retrieves Hibernate session factory
    *
    * @return session factory instance
    */
   public static SessionFactory getSessionFactory() {
      if (sessionFactory == null) {
         throw new RuntimeException("Hibernate has not been configured!");
      }
      return sessionFactory;
   }

   public static Session getSession() {
      return getSession(null);
   }

   public static Session getSession(Interceptor interceptor) {
      if (LOG.isTraceEnabled()) {
         LOG.trace("getSession(), stack-trace follows:\n" + getThreadStackTrace());
      }
      if (interceptor == null) {
         return getSessionFactory().openSession();
      } else {
         return getSessionFactory().openSession(interceptor);
      }
   }

   public static Session openThreadSession() {
      return openThreadSession(null);
   }

   /**
    * Puts a new session object into the thread context.
    * This session object can be later retrieved using {@link #getThreadSession()}.<br/>
    * This method cannot be called if there's already an opened session within the thread context.<br/>
    * If it still happens, the previous session will be closed along with its transaction.<br/>
    *
    * @return new session object
    */
   public static Session openThreadSession(Interceptor interceptor) {
      if (LOG.isTraceEnabled()) {
         LOG.trace("openThreadSession(), stack-trace follows:\n" + getThreadStackTrace());
      }

      // A leftover open session is rolled back and closed before being replaced. A closed leftover
      // is just overwritten.
      Session session = threadSession.get();
      if (session != null && session.isOpen()) {
         SafeMethods.rollback(session.getTransaction());
         SafeMethods.close(session);
         LOG.error("openThreadSession() called with an open session in the thread context," +
            "stack-trace follows:\n" + getThreadStackTrace());
      }

      if (interceptor != null) {
         session = getSessionFactory().openSession(interceptor);
      } else {
         session = getSessionFactory().openSession();
      }

      // From here on, getThreadSession() and execHbAction(action, true) in this thread use this
      // session.
      threadSession.set(session);
      return session;
   }

   /**
    * Retrieves Hibernate session from the context of the current thread
    *
    * @return Hibernate session instance
    */
   public static Session getThreadSession() {
      return threadSession.get();
   }

   public static void closeThreadSession() {
      Session session = threadSession.get();
      if (session != null) {
         SafeMethods.close(session);
         // Removing the entry makes getThreadSession() return null until the next
         // openThreadSession().
         threadSession.remove();
      }
   }

   private static String getThreadStackTrace() {
      StackTraceElement[] stels = Thread.currentThread().getStackTrace();
      StringBuilder sb = new StringBuilder();
      // Starts at 2 to drop the frames of Thread.getStackTrace and of this method.
      for (int i = 2; i < stels.length; ++i) {
         sb.append(stels[i].toString()).append("\n");
      }
      return sb.toString();
   }

   public interface HbAction<V> {
      /**
       * Implement your hibernate interaction in this method
       * <p/>
       * Note that you shouldn't integrate commit or rollback calls into your code in this method
       * <p/>
       * All checked exceptions (if any) should be wrapped into runtime exceptions
       *
       * @param hbs current hibernate session
       * @return whatever you like
       */
      V doAction(Session hbs) throws Exception;
   }

   /** An action that loads: it throws no checked exception. */
   public interface HibernateLoader<V> extends HbAction<V> {
      V loadWithSession(Session session);

      @Override
      default V doAction(Session hbs) {
         return loadWithSession(hbs);
      }
   }

   /**
    * Executes a transaction according to the specified code block.
    *
    * @param action transaction code
    * @return Result of the transaction
    */
   public static <V> V execHbAction(HbAction<V> action) {
      return execHbAction(action, false);
   }

   /**
    * With thread=true the caller's thread session is used, and the caller owns its transaction and
    * closing. With false a new session is opened, committed or rolled back, and closed here.
    */
   public static <V> V execHbAction(HbAction<V> action, boolean thread) {
      if (action == null) throw new NullPointerException("action cannot be null");
      Session session;
      session = thread ? getThreadSession() : getSession();
      try {
         if (!thread) session.beginTransaction();
         try {
            // A failed commit lands in the catch as well, so it is rolled back and rethrown.
            V value = action.doAction(session);
            if (!thread) session.getTransaction().commit();
            return value;
         } catch (Exception ex) {
            LOG.error("Error in execHbAction", ex);
            if (!thread) SafeMethods.rollback(session.getTransaction());
            // Every exception, unchecked ones included, is wrapped in a new RuntimeException.
            throw new RuntimeException(ex);
         }
      } finally {
         if (!thread) SafeMethods.close(session);
      }
   }

   /**
    * Guards msOffset so only one thread runs the first database query.
    */
   private static final Object semOffset = new Object();
   private static long msOffset = 0;

   public static java.sql.Timestamp getDbTime(Session session) {
      synchronized (semOffset) {
         java.sql.Timestamp ts;
         // The first call asks the database for its clock and stores its distance from the local
         // clock. Later calls use only the local clock. For example, database 10:00:05.000 and
         // local 10:00:00.000 give an offset of 5000 ms. An offset of exactly 0 makes the next
         // call query again.
         if (msOffset == 0) {
            ts = (java.sql.Timestamp) session.createQuery("select current_timestamp() from Authenticator where identifier = 'SystemAuthenticator'").uniqueResult();
            msOffset = ts.getTime() - System.currentTimeMillis();
         } else {
            ts = new java.sql.Timestamp(System.currentTimeMillis() + msOffset);
         }
         return ts;
      }
   }

   /**
    * Needs a session opened with openThreadSession() in this thread.
    */
   public static java.sql.Timestamp getDbTime() {
      Session hbs = HibernateUtil.getThreadSession();
      if (hbs == null)
         throw new IllegalStateException("No session has been associated with the current thread");
      return getDbTime(hbs);
   }
}
