/*
 * Loads the database configuration from a properties file or URL, resolves its placeholders and
 * keeps the result in a static field. getDbProperties and getDataBaseType read that field, so one
 * of the loadDbConfigProperties methods must run first; until then they return null or throw.
 * Other static helpers decode the stored password and read the schema version over plain JDBC. The
 * nested classes are Ant tasks and their nested-element types. They run SQL scripts with an
 * encrypted password, copy script templates with token replacement and Azure line removal, encrypt
 * properties, generate UUIDs, read the schema version into a property, and check SQL Server
 * permissions through SQLServerUtils.
 */
package scanserver.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.filters.LineContainsRegExp;
import org.apache.tools.ant.filters.ReplaceTokens;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.apache.tools.ant.types.FilterChain;
import org.apache.tools.ant.types.RegularExpression;

import scanclient.model.UuidUtil;
import scanclient.util.EncryptUtils;

import daltetec.util.PropertiesResolver;
import daltetec.util.SafeMethods;

import scanserver.util.hibernate.DbType;

/**
 * Grouped utility methods that perform database installation related actions. Also includes ANT
 * tasks for the same purpose.
 *
 */
public class PersistenceUtil
{

	/**
	 * Name of the file looked up inside the configuration directory passed to the File-based
	 * loader.
	 */
	public static final String DB_CONFIG_FILENAME = "database.properties";

	/**
	 * Same as the three-argument form with no initial properties, so a fresh Properties object is
	 * filled.
	 */
	public static Properties loadDbConfigProperties(File dbConfDir, File ehcacheDir)
	{
		return loadDbConfigProperties(dbConfDir, ehcacheDir, null);
	}

	/**
	 * Last loaded configuration, shared by every caller in the JVM; each load replaces it, so the
	 * most recent call wins.
	 */
	private static Properties dbProps = null;

	/**
	 * Checks the directory and file before loading, so the error names the exact path.
	 * RuntimeExceptions pass through unchanged, while checked ones such as an IOException from
	 * loading or from getCanonicalFile are wrapped. When ehcacheDir is null the ehcache step is
	 * skipped entirely.
	 */
	public static Properties loadDbConfigProperties(File dbConfDir, File ehcacheDir,
			Properties initialProperties)
	{

		try
		{
			if (!dbConfDir.exists() || !dbConfDir.isDirectory() || !dbConfDir.canRead())
			{
				throw new RuntimeException(
						"Cannot access Database configuration directory: " + dbConfDir);
			}

			// When initial properties are given they are handed to the resolver in place of an
			// empty set.
			Properties properties = (initialProperties == null ? new Properties()
					: initialProperties);
			PropertiesResolver propLoader = new PropertiesResolver(properties);
			File confFile = new File(dbConfDir, DB_CONFIG_FILENAME);
			if (!confFile.exists() || !confFile.canRead())
			{
				throw new RuntimeException(
						"Cannot read global Database configuration file: " + confFile.getAbsolutePath());
			}
			propLoader.loadFromFile(confFile);
			// Resolve any placeholders in the .properties file
			if (!propLoader.resolve())
			{
				throw new RuntimeException(
						"Configuration file " + confFile.getAbsolutePath() + " contains unresolvable "
								+ "properties: " + propLoader.getUnresolved());
			}

			// Hold DB Properties globally (it will be needed for other steps and
			// tasks)
			dbProps = propLoader.getProperties();

			// dbProps has already been replaced at this point, so if an ehcache check below
			// throws, getDbProperties still returns the newly loaded configuration.
			if (ehcacheDir != null)
			{
				if (!ehcacheDir.exists() || !ehcacheDir.isDirectory() || !ehcacheDir.canRead())
				{
					throw new RuntimeException(
							"Cannot access directory: " + ehcacheDir);
				}
				File ehcacheConfFile = new File(ehcacheDir, "ehcache.xml");
				if (!ehcacheConfFile.exists())
				{
					throw new RuntimeException(
							"ehCache configuration file does not exist: "
									+ ehcacheConfFile.getAbsolutePath());
				}
				if (!ehcacheConfFile.canRead())
				{
					throw new RuntimeException(
							"Cannot read ehCache configuration file: "
									+ ehcacheConfFile.getAbsolutePath());
				}

				// The ehcache file is stored as a canonical file URI string, for example
				// file:/opt/app/conf/ehcache.xml.
				dbProps.setProperty("net.sf.ehcache.configurationResourceName",
						ehcacheConfFile.getCanonicalFile().toURI().toString());
			}
			return dbProps;
		} catch (RuntimeException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * URL variant of the loader. It makes no existence checks, so an unreachable URL surfaces as
	 * the wrapped exception from loadFromUrl; a null ehcacheConfURL skips the cache property, and
	 * a URISyntaxException from toURI is wrapped.
	 */
	public static Properties loadDbConfigProperties(URL dbConfURL, URL ehcacheConfURL)
	{

		try
		{
			Properties properties = new Properties();
			PropertiesResolver propLoader = new PropertiesResolver(properties);

			propLoader.loadFromUrl(dbConfURL);

			// Resolve any placeholders in the .properties file
			if (!propLoader.resolve())
			{
				throw new RuntimeException(
						"Configuration file " + dbConfURL.toString() + " contains unresolvable "
								+ "properties: " + propLoader.getUnresolved());
			}

			// Hold DB Properties globally (it will be needed for other steps and
			// tasks)
			dbProps = propLoader.getProperties();
			if (ehcacheConfURL != null)
			{
				dbProps.setProperty("net.sf.ehcache.configurationResourceName",
						ehcacheConfURL.toURI().toString());
			}
			return dbProps;
		} catch (RuntimeException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns null until a loadDbConfigProperties call has reached its assignment of dbProps.
	 */
	public static Properties getDbProperties()
	{
		return dbProps;
	}

	/**
	 * Retrieves the properly decoded password value from a DB configuration property set. It
	 * compensates from multiple formats and will return one of them depending on availability.
	 *
	 * @param properties
	 *            DB Configuration Properties
	 * @return Decoded password text
	 */
	public static String getDatabasePassword(Properties properties)
	{
		// A clear-text entry takes precedence, so when both entries are present the encrypted one
		// is ignored.
		String clearTextPwd = properties.getProperty("scanapp.db.userpwd.cleartext");
		if (clearTextPwd != null)
		{
			return clearTextPwd;
		}
		String base64 = properties.getProperty("scanapp.db.userpwd");
		if (base64 == null)
		{
			throw new RuntimeException("Property scanapp.db.userpwd not present in Database configuration");
		}
		// The stored form is decrypted with EncryptUtils; a missing property fails fast instead of
		// returning null.
		return EncryptUtils.decryptString(base64);
	}

	/**
	 * Matches scanapp.db.type against each DbType id by exact, case-sensitive equality; an
	 * unloaded configuration and a missing type produce the same message.
	 */
	public static DbType getDataBaseType()
	{
		if (getDbProperties() == null)
		{
			throw new RuntimeException("Persistence system not initialized properly!");
		}
		String dbId = getDbProperties().getProperty("scanapp.db.type");
		if (dbId == null)
		{
			throw new RuntimeException("Persistence system not initialized properly!");
		}
		for (DbType dbt : DbType.values())
		{
			if (dbId.equals(dbt.getDbId()))
			{
				return dbt;
			}
		}
		// Should never happen
		throw new RuntimeException("Unable to determine DB system!");
	}

	/**
	 * Returns the applied Database Schema version inorder to determine if it is necessary to update
	 * it to the latest version.
	 *
	 * @param properties
	 *            DB Configuration Properties to choose database settings
	 * @param dbUser
	 *            Username to test connection
	 * @param dbPwd
	 *            User password (decrypted) to test connection
	 * @return Database Schema Version
	 */
	public static String getDbSchemaVersion(Properties properties,
			String dbUser, String dbPwd)
	{
		String jdbcUrl = properties.getProperty("scanapp.jdbc.url.app"); // Exclude Db Name
		properties.getProperty("scanapp.db.name");
		String schema = properties.getProperty("scanapp.db.schema");

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			// The driver class named in scanapp.jdbc.driver is loaded before DriverManager is
			// asked for a connection, and a load failure is reported separately from SQL errors.
			Class.forName(properties.getProperty("scanapp.jdbc.driver"));
		} catch (Exception ex)
		{
			throw new RuntimeException("Error while loading JDBC Driver", ex);
		}
		try
		{
			conn = DriverManager.getConnection(jdbcUrl, dbUser, dbPwd);
			// Get server-specific Identifier Quote String
			String quote = conn.getMetaData().getIdentifierQuoteString();
			String src_table;
			// JDBC returns a single space when the driver does not support identifier quoting, so
			// that case falls back to unquoted names.
			quote = (quote.equals(" ") ? "" : quote);
			// scanapp.db.type must be set, since the chain below calls equals on it. With quote ",
			// sqlserver and schema dbo give "dbo".DatabaseInfo; oracle and schema app give
			// "APP".DatabaseInfo; any other type uses the unqualified name DatabaseInfo.
			String dbType = properties.getProperty("scanapp.db.type");

			// Construct native query with identifier (compensate for DB types)
			if (dbType.equals("sqlserver"))
			{
				// SQL Server (Case is Irrelevant)
				src_table = quote + schema + quote + ".DatabaseInfo";
			} else if (dbType.equals("oracle"))
			{
				// Oracle Specifics (Schemas are always uppercase)
				schema = schema.toUpperCase();
				src_table = "" + quote + schema + quote + ".DatabaseInfo";
			} else if (dbType.equals("h2"))
			{
				src_table = "DatabaseInfo";
			} else
			{
				src_table = "DatabaseInfo";

			}
			// Only the first row is read; no row and a null version both throw rather than return
			// a default.
			String query = "select version from " + src_table + " where product = 'MiriRia'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if (rs.next())
			{
				String version = rs.getString(1);
				if (version != null)
				{
					return version;
				} else
				{
					throw new RuntimeException("Invalid Schema version value: null");
				}
			} else
			{
				throw new RuntimeException("Cannot retrieve Schema version from Database");
			}

		} catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		} finally
		{
			// Closed in reverse order of opening; all three closes run even when a step above
			// threw.
			SafeMethods.close(rs);
			SafeMethods.close(stmt);
			SafeMethods.close(conn);
		}
	}

	/**
	 * Executes DB Scripts using Natively the ANT netxt SQLExec Task.
	 */
	public static class ExecuteScriptTask extends SQLExec
	{

		/**
		 * The password attribute is expected in encrypted form and is decrypted before SQLExec
		 * sees it, so the build file passes the encrypted value.
		 */
		@Override
		public void setPassword(String password)
		{
			super.setPassword(EncryptUtils.decryptString(password));
		}

		@Override
		public void execute()
		{
			// Fixed task name, so log output is prefixed with sql whatever name the task was
			// declared under.
			this.setTaskName("sql");
			super.execute();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public static class ParseScriptTask extends Task
	{
		/**
		 * Source script path; required, because execute builds a File from it unconditionally.
		 */
		private String fromfile;
		private String tofile;
		/**
		 * Kept as text and parsed in execute; anything other than true, ignoring case, means
		 * false.
		 */
		private String overwrite;

		public void setFromfile(String fromfile)
		{
			this.fromfile = fromfile;
		}

		public void setTofile(String tofile)
		{
			this.tofile = tofile;
		}

		public void setOverwrite(String overwrite)
		{
			this.overwrite = overwrite;
		}

		private ArrayList<TokenKeyVal> tokens = new ArrayList<PersistenceUtil.TokenKeyVal>();

		/**
		 * Ant calls this for each nested tokenkeyval element and then sets attributes on the
		 * returned object, so every nested element ends up in tokens.
		 */
		public Object createTokenKeyVal()
		{
			TokenKeyVal c = new TokenKeyVal();
			tokens.add(c);
			return c;
		}

		/**
		 * Instance of the COPY Task that runs in its own freshly initialized Project.
		 *
		 */
		private final class CopyExecuter extends Copy
		{
			/**
			 * A newly initialized Project gives the copy its own context instead of sharing the
			 * calling build's project.
			 */
			public CopyExecuter()
			{
				Project ppx = new Project();
				ppx.init();
				setProject(ppx);
				setTaskType("copy");
				setTaskName("copy");
			}
		}

		@Override
		public void execute() throws BuildException
		{
			CopyExecuter executer = new CopyExecuter();

			executer.setFile(new File(fromfile));
			// Only the attributes actually given are passed on; otherwise Copy keeps its own
			// defaults.
			if (tofile != null)
			{
				executer.setTofile(new File(tofile));
			}
			if (overwrite != null)
			{
				executer.setOverwrite(Boolean.parseBoolean(overwrite));
			}

			// One ReplaceTokens filter holds all tokens; each value goes through getValue, so
			// encrypted values are decrypted here.
			ReplaceTokens replaceTokens = new ReplaceTokens();
			for (TokenKeyVal t : tokens)
			{
				ReplaceTokens.Token token = new ReplaceTokens.Token();
				token.setKey(t.key);
				token.setValue(t.getValue());
				replaceTokens.addConfiguredToken(token);
			}
			FilterChain fc = executer.createFilterChain();

			// For Azure DBs drop "use [@database@]" lines and the marked blocks

			boolean isAzure = Boolean.parseBoolean(this.getProject().getProperty("scanapp.db.isAzure"));

			// The flag comes from the scanapp.db.isAzure project property, and a missing property
			// parses as false. Line and block removal are added before token replacement because
			// the regex matches the literal @database@ token, which would be gone once replaced.
			if (isAzure)
			{
				log("Database is Azure sub-type", Project.MSG_DEBUG);
				// Example: a line reading use [@database@] or use @database@ matches and is
				// dropped, since negate keeps only non-matching lines.
				fc.addLineContainsRegExp(getLCR("use\\s+\\[?@database@\\]?", true));
				fc.add(getDBF("-- >>> START REMOVE FOR AZURE", "-- <<< END REMOVE FOR AZURE"));
			}

			// Replace tokens
			fc.addReplaceTokens(replaceTokens);
			// Runs the copy synchronously; a BuildException from Copy propagates to the caller.
			executer.execute();
		}

		/**
		 * Builds a line filter from one pattern; with negate true it removes the matching lines
		 * instead of keeping them.
		 */
		private LineContainsRegExp getLCR(String regex, boolean negate)
		{
			LineContainsRegExp lcr = new LineContainsRegExp();
			RegularExpression r;
			r = new RegularExpression();
			r.setPattern(regex);
			lcr.addConfiguredRegexp(r);
			lcr.setNegate(negate);
			return lcr;
		}

		/**
		 * Configures a DelimitedBlockFilter with the given start and end marker lines.
		 */
		private DelimitedBlockFilter getDBF(String start, String end)
		{
			DelimitedBlockFilter bf = new DelimitedBlockFilter();
			bf.setStart(start);
			bf.setEnd(end);
			return bf;
		}
	}

	/**
	 * Nested element of ParseScriptTask holding one token key, its value, and whether that value
	 * is stored encrypted.
	 */
	public static class TokenKeyVal
	{

		private String key;
		private String value;
		private boolean decrypt;

		public void setKey(String key)
		{
			this.key = key;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		public void setDecrypt(boolean decrypt)
		{
			this.decrypt = decrypt;
		}

		/**
		 * Decrypts on every call when decrypt was set; decrypt defaults to false, so plain values
		 * are returned as given.
		 */
		public String getValue()
		{
			if (decrypt)
			{
				return EncryptUtils.decryptString(value);
			}
			return value;
		}
	}

	/**
	 * Loads Database configuration parameters to the ANT project context.
	 *
	 * @deprecated
	 *
	 */
	@Deprecated
	public static class LoadPropertiesTask extends Task
	{

		private String basedir;
		private String srcfile;

		public void setBasedir(String basedir)
		{
			this.basedir = basedir;
		}

		public void setSrcfile(String srcfile)
		{
			this.srcfile = srcfile;
		}

		/**
		 * Loads the file without resolving placeholders and copies every entry into the project.
		 * The clear-text password is encrypted and stored under the same key, so later tasks
		 * receive the form they decrypt. An IOException becomes a BuildException without the cause
		 * attached.
		 */
		@Override
		public void execute() throws BuildException
		{
			try
			{
				PropertiesResolver propLoader = new PropertiesResolver();
				File confFile = new File(srcfile);
				if (!confFile.exists() || !confFile.canRead())
				{
					throw new BuildException("Cannot read configuration file");
				}
				propLoader.loadFromFile(confFile);
				Properties properties = propLoader.getProperties();

				for (Object key : properties.keySet())
				{
					String propKey = (String) key;
					String propValue = (String) properties.get(key);
					// TODO: Encrypt only if the .properties file is a clear text file
					if (propKey.equals("scanapp.db.userpwd.cleartext"))
					{
						propValue = EncryptUtils.encryptString(propValue);
					}

					// Add the property to the ANT Project
					getProject().setProperty(propKey, propValue);
				}
			} catch (IOException ex)
			{
				throw new BuildException("Cannot read DB properties file");
			}
		}
	}

	/**
	 * Encrypts the value of one project property into another property.
	 */
	public static class EncryptPasswordTask extends Task
	{

		private String toProperty = null;
		private String fromProperty = null;

		public void setToProperty(String toProperty)
		{
			this.toProperty = toProperty;
		}

		public void setFromProperty(String fromProperty)
		{
			this.fromProperty = fromProperty;
		}

		/**
		 * Both property names are required and the source must be defined; the target receives the
		 * encrypted form of the source value.
		 */
		@Override
		public void execute() throws BuildException
		{
			if (fromProperty == null || fromProperty.equals(""))
			{
				throw new BuildException("null or empty 'fromProperty' specified");
			}
			if (toProperty == null || toProperty.equals(""))
			{
				throw new BuildException("null or empty 'toProperty' specified");
			}
			String plaintext = getProject().getProperty(fromProperty);
			if (plaintext == null)
			{
				throw new BuildException(String.format("source property '%s' is undefined", fromProperty));
			}
			getProject().setProperty(toProperty, EncryptUtils.encryptString(plaintext));
		}
	}

	/**
	 * Encrypts DB Admin password
	 */
	public static class EncryptPasswordAdminTask extends Task
	{

		/**
		 * Uses fixed names: reads db.admin.password and writes its encrypted form to
		 * db.admin.password.encrypted.
		 */
		@Override
		public void execute() throws BuildException
		{
			getProject().setProperty("db.admin.password.encrypted",
					EncryptUtils.encryptString(getProject().getProperty("db.admin.password")));
		}
	}

	/**
	 * Stores a new UuidUtil.generateUuid value in the named property; the name must be non-empty.
	 */
	public static class GetUuidTask extends Task
	{

		private String property = null;

		public void setProperty(String property)
		{
			this.property = property;
		}

		@Override
		public void execute() throws BuildException
		{
			if (property == null || property.equals(""))
			{
				throw new BuildException("null or empty property specified");
			}
			getProject().setProperty(property, UuidUtil.generateUuid());
		}
	}

	/**
	 * Reads the schema version into a project property using the project's scanapp.* settings.
	 */
	public static class GetDbVersionTask extends Task
	{

		private String dbUser;
		private String dbPwd;
		private String property;

		/**
		 * Expected in encrypted form; execute decrypts it before connecting.
		 */
		public void setDbPwd(String dbPwd)
		{
			this.dbPwd = dbPwd;
		}

		public void setDbUser(String dbUser)
		{
			this.dbUser = dbUser;
		}

		public void setProperty(String property)
		{
			this.property = property;
		}

		@Override
		public void execute() throws BuildException
		{
			if (property == null)
			{
				throw new BuildException("no property specified");
			}
			// Convert the Project Properties to a Properties
			Properties props = new Properties();
			// Copies every project property into a Properties object, because getDbSchemaVersion
			// reads its scanapp.* keys from one.
			for (Object key : getProject().getProperties().keySet())
			{
				props.setProperty(key.toString(), getProject().getProperties().get(key).toString());
			}
			try
			{
				// Any failure, including the RuntimeExceptions from getDbSchemaVersion, becomes a
				// BuildException whose message includes the cause.
				getProject().setProperty(property,
						PersistenceUtil.getDbSchemaVersion(props, dbUser, EncryptUtils.decryptString(dbPwd)));
			} catch (Exception ex)
			{
				throw new BuildException("Error while retrieving Database version: "
						+ ex, ex);
			}
		}
	}

	/**
	 * Connects to SQL Server and writes true or false into one project property per nested
	 * permission element.
	 */
	public static class CheckSQLPermissionsTask extends Task
	{

		private ArrayList<Permission> perms = new ArrayList<PersistenceUtil.Permission>();
		private String url, userid, password, catalog, driver;

		public void setUrl(String url)
		{
			this.url = url;
		}

		public void setUserid(String userid)
		{
			this.userid = userid;
		}

		public void setPassword(String password)
		{
			this.password = password;
		}

		public void setCatalog(String catalog)
		{
			this.catalog = catalog;
		}

		public void setDriver(String driver)
		{
			this.driver = driver;
		}

		public Object createPermission()
		{
			Permission c = new Permission();
			perms.add(c);
			return c;
		}

		@Override
		public void execute() throws BuildException
		{
			// Decrypt password
			String pass = EncryptUtils.decryptString(password);
			// The password is decrypted before this check, so it must be given in encrypted form.
			if (driver == null || driver.isEmpty())
			{
				throw new BuildException("Driver class name is missing");
			}
			try
			{
				Class.forName(driver);
			} catch (ClassNotFoundException ex)
			{
				throw new BuildException("Unable to load class " + driver);
			}
			Project proj = this.getProject();
			// Connect and get permissions
			Connection conn = null;
			try
			{
				try
				{
					conn = SQLServerUtils.getConnection(url, catalog, userid, pass);
					// ... and all of the permissions (provides feedback...)
					for (Permission c : perms)
					{
						String val = SQLServerUtils.queryHasPermsByName(conn, c.securable, c.securableClass,
								c.permission)
								? "true"
								: "false";
						// setNewProperty leaves an already defined property untouched, so a value
						// set earlier in the build is not overwritten.
						proj.setNewProperty(c.property, val);
					}
				} finally
				{
					if (conn != null)
					{
						conn.close();
					}
				}
			} catch (SQLException ex)
			{
				// An error during this connection means it doesn't have it's permissions
				for (Permission c : perms)
				{
					// Any SQLException from connecting, querying or closing marks every permission
					// false; properties already set to true in the loop stay true, because
					// setNewProperty does not overwrite.
					proj.setNewProperty(c.property, "false");
				}
			}
		}
	}

	/**
	 * Nested element of CheckSQLPermissionsTask: the three HAS_PERMS_BY_NAME arguments plus the
	 * property that receives the result.
	 */
	public static class Permission
	{

		private String securable, securableClass, permission, property;

		public void setSecurable(String securable)
		{
			this.securable = securable;
		}

		public void setSecurableClass(String securableClass)
		{
			this.securableClass = securableClass;
		}

		public void setPermission(String permission)
		{
			this.permission = permission;
		}

		public void setProperty(String property)
		{
			this.property = property;
		}
	}
}
