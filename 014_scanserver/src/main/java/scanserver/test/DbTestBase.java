/*
 * Provides a JUnit base class with a shared Hibernate setup. Static initialisers first quiet log4j
 * and then build a Hibernate Configuration from the db-conf properties. Before each test,
 * setUpDbTestBase initialises HibernateUtil on the first call only, makes sure the JUnit user
 * exists, and opens a session with a transaction. After each test, tearDownDbTestBase commits that
 * transaction and closes the session. Subclasses adjust this through the static flags
 * autoCreateSession, threadSession and checkCreateUser, which must be set before the @Before
 * method runs.
 */
package scanserver.test;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;

import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.JobPermission;

import scanserver.util.PersistenceUtil;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Manage a Hibernate session for use in tests. Supports automatic transactions.
 */
public abstract class DbTestBase
{
	/**
	 * Runs before the configuration block below, because static initialisers execute in textual
	 * order.
	 */
	static
	{
		// Configure Log4j, setting hibernate and cache logging to warn-only.
		System.setProperty("log4j.defaultInitOverride", "true");
		BasicConfigurator.configure();
		Logger.getLogger("org.hibernate").setLevel(Level.WARN);
		Logger.getLogger("net.sf.ehcache").setLevel(Level.WARN);
		Logger.getLogger("scanclient.model.meta.ObjectScanner").setLevel(Level.INFO);
	}

	protected static Configuration configuration;

	protected DbTestBase()
	{
	}

	/**
	 * An existing session factory ends the method, and a RuntimeException from the lookup counts
	 * as "not yet initialised". As a result, the user check runs only on the call that performs
	 * the initialisation.
	 */
	public static void setUpClassDbTestBase()
	{
		try
		{
			if (HibernateUtil.getSessionFactory() != null) return;
		}
		catch (RuntimeException ex)
		{
			// ok
		}
		HibernateUtil.initialize(configuration);
		
		// The group named here is only looked up, never created; checkCreateDbUserGroup is the
		// method that creates groups.
		if (checkCreateUser)
			user = checkCreateDbUser(USERNAME, AUTHENTICATOR, "Administrators");
	}
	static protected boolean checkCreateUser = true;

	static
	{
		// Load JDBC configuration settings from the db-conf directory.
		Properties dbProps = PersistenceUtil.loadDbConfigProperties(new File("../persistence/db-conf"), new File(
		  "../server/build/web/WEB-INF"));

		configuration = new Configuration();

		// Set default properties.
		configuration.setProperties(dbProps);

		// The scanapp.* keys come from the loaded db-conf properties and are copied into the
		// standard Hibernate connection settings.
		configuration.setProperty("hibernate.connection.driver_class", dbProps.getProperty("scanapp.jdbc.driver"));

		// Use the JDBC URL inside ScanApplication (the database it creates).
		configuration.setProperty("hibernate.connection.url", dbProps.getProperty("scanapp.jdbc.url.app"));

		// Supply credentials configured in the db-conf properties.
		configuration.setProperty("hibernate.connection.username", dbProps.getProperty("scanapp.db.username"));
		configuration.setProperty("hibernate.connection.password", PersistenceUtil.getDatabasePassword(dbProps));
		
		configuration.setProperty("hibernate.connection.pool_size", "2");

		configuration.setProperty("hibernate.show_sql", "true");
		configuration.setProperty("hibernate.format_sql", "false");
	}

	static protected boolean autoCreateSession = true;
	static protected boolean threadSession = false;
	
	static protected final String USERNAME = "JUnit";
	static protected final String AUTHENTICATOR = "JUnit";
	
	static protected User user;

	protected Session session = null;
	protected Transaction transaction = null;

	/**
	 * Uses a separate session and transaction, and commits even when the group already exists. On
	 * failure the transaction is rolled back, the exception is wrapped in a RuntimeException, and
	 * the session is closed in every case.
	 */
	protected static Group checkCreateDbUserGroup(String groupName)
	{
		System.out.println("checkCreateDbUserGroup: "+groupName);
		// Create users and groups.
		Session session = HibernateUtil.getSession();
		try
		{
			session.beginTransaction();
			try
			{
				// If the group doesn't exist, create it and commit the transaction.
				Group group = (Group) session.createQuery("from Group where name = :gname").setString("gname", groupName).uniqueResult();
				if (group == null)
				{
					group = new Group();
					group.setName(groupName);
					// Give the group permission for all jobs.
					group.addPermission(JobPermission.INSTANCE_ALL_JOBS);
					session.save(group);
				}
				session.getTransaction().commit();
				return group;
			}
			catch(Exception ex)
			{
				session.getTransaction().rollback();
				throw ex;
			}
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			session.close();
		}
	}
	
	/**
	 * Looks the user up by the username and authenticator pair. A new user gets the named group
	 * both as a member group and as its primary group.
	 */
	protected static User checkCreateDbUser(String username, String authenticator, String groupName)
	{
		System.out.println("checkCreateDbUser: "+username);
		// Create users and groups.
		Session session = HibernateUtil.getSession();
		try
		{
			session.beginTransaction();
			try
			{
				// If the user doesn't exist, create it and commit the transaction.
				User user = (User) session.createQuery("from User where userName = :uname and authenticator = :auth")
				  .setString("uname", username).setString("auth", authenticator).uniqueResult();
				if (user == null)
				{
					// groups
					Group group = (Group) session.createQuery("from Group where name = :gname").setString("gname", groupName).uniqueResult();

					user = new User();
					user.setUserName(username);
					user.setAuthenticator(authenticator);
					user.getGroups().add(group);
					user.setPrimaryGroup(group);
					session.save(user);
				}
				session.getTransaction().commit();
				return user;
			}
			catch(Exception ex)
			{
				session.getTransaction().rollback();
				throw ex;
			}
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			session.close();
		}
	}

	@Before
	public void setUpDbTestBase()
	{
		setUpClassDbTestBase();

		if (autoCreateSession)
		{
			// threadSession decides whether HibernateUtil's thread-bound session is used or a
			// separate one.
			session = threadSession ? HibernateUtil.openThreadSession() : HibernateUtil.getSession();
			transaction = session.beginTransaction();
		}
	}
	
	@After
	public void tearDownDbTestBase()
	{
		// Test changes are committed, not rolled back, so they stay in the database. If the commit
		// throws, the finally block still closes the session and sets it to null; transaction is
		// cleared only after a successful commit.
		if (autoCreateSession)
		{
			if (session != null)
			{
				try
				{
					if (transaction != null)
					{
						transaction.commit();
						transaction = null;
					}
				}
				finally
				{
					if (threadSession)
						HibernateUtil.closeThreadSession();
					else
						session.close();
					
					session = null;
				}
			}
		}
	}

}
