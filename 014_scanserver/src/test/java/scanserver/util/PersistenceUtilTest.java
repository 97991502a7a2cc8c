/*
 * Checks PersistenceUtil's reading of the database configuration file, its errors for each kind of
 * bad setup, its query for the schema version, and its Ant task that rewrites an SQL script.
 * Configuration directories are built under a per-test temporary directory by confDir, which can
 * leave the file out to test the missing-file case. Loading stores the properties in static state
 * that later getters such as getDataBaseType read, so a getter reflects the last load in any test.
 * The schema-version test runs against a named H2 in-memory database it creates itself.
 */
package scanserver.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanserver.util.hibernate.DbType;

class PersistenceUtilTest {

	/**
	 * New temporary directory per test; every configuration directory and script lives under it.
	 */
	@TempDir
	Path dir;

	/**
	 * Always uses dir/db-conf, so a second call in the same test rewrites the same file; null
	 * content leaves the directory without a configuration file.
	 */
	private File confDir(String content) throws Exception {
		File d = dir.resolve("db-conf").toFile();
		d.mkdirs();
		if (content != null)
			Files.writeString(new File(d, PersistenceUtil.DB_CONFIG_FILENAME).toPath(), content);
		return d;
	}

	@Test
	void readsShippedSettingsAndResolvesPlaceholders() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/persistence/db-conf/database.properties")) {
			// Properties files are read as ISO-8859-1, which is the charset Properties.load uses
			// for byte streams.
			File conf = confDir(new String(in.readAllBytes(), "ISO-8859-1"));
			File ehcacheDir = dir.resolve("web").toFile();
			ehcacheDir.mkdirs();
			// An empty ehcache.xml is enough, since the loader only fails when that file is
			// absent.
			new File(ehcacheDir, "ehcache.xml").createNewFile();

			Properties p = PersistenceUtil.loadDbConfigProperties(conf, ehcacheDir);
			// The loaded object itself is kept as the current settings, not a copy.
			assertSame(p, PersistenceUtil.getDbProperties());
			assertEquals("jdbc:h2:~/scanapp/data/scanapp;AUTO_SERVER=TRUE", p.getProperty("scanapp.jdbc.url.app"));
			assertEquals(DbType.H2, PersistenceUtil.getDataBaseType());
			// The shipped settings give an empty password, which is returned as "" and not treated
			// as missing.
			assertEquals("", PersistenceUtil.getDatabasePassword(p));
			// The ehcache setting is rewritten to a file: URL pointing at the given directory's
			// ehcache.xml.
			assertTrue(p.getProperty("net.sf.ehcache.configurationResourceName").startsWith("file:/"));
		}
	}

	@Test
	void rejectsMissingOrBrokenSettings() throws Exception {
		// A directory that does not exist fails before any file is read.
		RuntimeException ex = assertThrows(RuntimeException.class,
				() -> PersistenceUtil.loadDbConfigProperties(dir.resolve("none").toFile(), null));
		assertTrue(ex.getMessage().startsWith("Cannot access Database configuration directory"));

		File empty = confDir(null);
		ex = assertThrows(RuntimeException.class, () -> PersistenceUtil.loadDbConfigProperties(empty, null));
		assertTrue(ex.getMessage().startsWith("Cannot read global Database configuration file"));

		// A ${...} reference that no property defines is reported with the key that holds it.
		File unresolved = confDir("scanapp.jdbc.url.app=jdbc:h2:${nowhere}\n");
		ex = assertThrows(RuntimeException.class, () -> PersistenceUtil.loadDbConfigProperties(unresolved, null));
		assertTrue(ex.getMessage().contains("unresolvable properties: [scanapp.jdbc.url.app]"));

		File conf = confDir("scanapp.db.type=db2\n");
		// dir itself has no ehcache.xml, so a non-null ehcache directory without the file is
		// refused.
		ex = assertThrows(RuntimeException.class, () -> PersistenceUtil.loadDbConfigProperties(conf, dir.toFile()));
		assertTrue(ex.getMessage().startsWith("ehCache configuration file does not exist"));

		// With a null ehcache directory the check is skipped and loading succeeds, leaving db2 as
		// the stored type for the next call.
		PersistenceUtil.loadDbConfigProperties(conf, null);
		// db2 maps to no known database type, so the getter fails instead of returning a default.
		ex = assertThrows(RuntimeException.class, PersistenceUtil::getDataBaseType);
		assertEquals("Unable to determine DB system!", ex.getMessage());
		// A Properties object without scanapp.db.userpwd is refused with a message naming that
		// key.
		ex = assertThrows(RuntimeException.class, () -> PersistenceUtil.getDatabasePassword(new Properties()));
		assertTrue(ex.getMessage().contains("scanapp.db.userpwd"));
	}

	@Test
	void readsSchemaVersionOfTheDatabase() throws Exception {
		Properties p = new Properties();
		p.setProperty("scanapp.db.type", "h2");
		p.setProperty("scanapp.jdbc.driver", "org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so
		// PersistenceUtil's own connection to this URL sees the table made here.
		p.setProperty("scanapp.jdbc.url.app", "jdbc:h2:mem:version;DB_CLOSE_DELAY=-1");
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:version;DB_CLOSE_DELAY=-1", "sa", "");
				Statement st = c.createStatement()) {
			st.execute("create table DatabaseInfo (product varchar(64) primary key, version varchar(64))");
			// An empty DatabaseInfo table yields an exception, not null.
			RuntimeException ex = assertThrows(RuntimeException.class, () -> PersistenceUtil.getDbSchemaVersion(p, "sa", ""));
			assertEquals("Cannot retrieve Schema version from Database", ex.getMessage());
			// Once a row exists its version column is returned as stored.
			st.execute("insert into DatabaseInfo values ('MiriRia', '3.1')");
			assertEquals("3.1", PersistenceUtil.getDbSchemaVersion(p, "sa", ""));
		}
	}

	@Test
	void parsedScriptDropsTheAzureBlocksAndReplacesTokens() throws Exception {
		File from = dir.resolve("create.sql").toFile();
		File to = dir.resolve("parsed.sql").toFile();
		Files.writeString(from.toPath(), String.join("\n",
				"use [@database@]",
				"create table T (a int)",
				"-- >>> START REMOVE FOR AZURE",
				"alter database [@database@] set recovery simple",
				"-- <<< END REMOVE FOR AZURE",
				"grant select on T to @user@", ""));
		Project project = new Project();
		// With isAzure true the lines between the START and END REMOVE FOR AZURE markers are
		// dropped together with the markers.
		project.setProperty("scanapp.db.isAzure", "true");
		PersistenceUtil.ParseScriptTask task = new PersistenceUtil.ParseScriptTask();
		task.setProject(project);
		task.setFromfile(from.getPath());
		task.setTofile(to.getPath());
		for (String[] kv : new String[][] { { "database", "scanapp" }, { "user", "app" } }) {
			// createTokenKeyVal registers the token with the task; the cast gives access to its
			// key and value setters.
			PersistenceUtil.TokenKeyVal token = (PersistenceUtil.TokenKeyVal) task.createTokenKeyVal();
			token.setKey(kv[0]);
			token.setValue(kv[1]);
		}
		task.execute();
		// Each @key@ is replaced by its value; the expected output also has no use line, and ends
		// with the newline the input had.
		assertEquals("create table T (a int)\ngrant select on T to app\n", Files.readString(to.toPath()));
	}
}
