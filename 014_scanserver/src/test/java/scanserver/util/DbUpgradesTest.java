/*
 * Checks how DbUpgrades builds a chain of upgrade steps between two schema versions and how its
 * Ant tasks report that chain or the required version. The chain can come from Hibernate upgrade
 * jobs, from the placeholder job that only moves the version, and from SQL scripts found under the
 * base directory. It also checks that DbUpgradeClassLoader falls back to its parent loader for
 * resources its jars do not hold. Each test gets a fresh temporary base directory, so scripts and
 * jars created in one test never reach another.
 */
package scanserver.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanserver.util.DbUpgrades.UpgradePath;
import scanserver.util.hibernate.DummyUpgradeJob;

class DbUpgradesTest {

	/**
	 * JUnit creates a new empty directory for each test; it serves as the base that script and
	 * db-classes lookups are resolved against.
	 */
	@TempDir
	File base;

	/**
	 * Joins each step as its target field, '>', then its version field, space separated; for a
	 * two-step chain from 2.10.1 this gives "2.10.1>2.11 2.11>2.12".
	 */
	private static String describe(UpgradePath[] path) {
		StringBuilder sb = new StringBuilder();
		for (UpgradePath p : path)
			sb.append(p.target).append('>').append(p.version).append(' ');
		return sb.toString().trim();
	}

	@Test
	void chainsHibernateJobsAndScriptsBetweenVersions() throws Exception {
		// Arguments are database type, the version to reach, the current version, and the base
		// directory.
		UpgradePath[] path = DbUpgrades.findUpgradePath("h2", "2.12", "2.10.1", base);
		assertEquals("2.10.1>2.11 2.11>2.12", describe(path));
		assertEquals("scanserver.util.hibernate.dbupgradejobs.UpgradeJob2_10_1To2_11", path[0].hbjob);

		// several start versions lead to 2.95 through the job that only moves the version
		path = DbUpgrades.findUpgradePath("h2", "2.95", "2.96.4", base);
		assertEquals(DummyUpgradeJob.CLASS_NAME, path[0].hbjob);

		// scripts under db-scripts/upgrades of the database type extend the chain
		File scripts = new File(base, "db-scripts/upgrades");
		scripts.mkdirs();
		// Scripts are named type-from-to.sql; these two let 7.1 reach 7.10 through 7.2.
		new File(scripts, "h2-7.1-7.2.sql").createNewFile();
		new File(scripts, "h2-7.2-7.10.sql").createNewFile();
		// Belongs to another database type, so the h2 lookup below must not use it.
		new File(scripts, "oracle-7.0-7.1.sql").createNewFile();
		path = DbUpgrades.findUpgradePath("h2", "7.10", "7.1", base);
		assertEquals("7.1>7.2 7.2>7.10", describe(path));
		assertEquals("h2-7.2-7.10.sql", path[1].script);
		// With 7.0 reachable only through the oracle script, no h2 chain exists and the result is
		// null rather than an empty array.
		assertNull(DbUpgrades.findUpgradePath("h2", "7.10", "7.0", base));
	}

	@Test
	void pathTaskDescribesTheStepsOrRefuses() {
		// The task takes the database type from the project property scanapp.db.type and resolves
		// scripts against the project's base directory.
		Project project = new Project();
		project.setBaseDir(base);
		project.setProperty("scanapp.db.type", "h2");
		DbUpgrades.GetDbUpgradePathDescTask task = new DbUpgrades.GetDbUpgradePathDescTask();
		task.setProject(project);
		// Names the project property that receives the description.
		task.setProperty("steps");
		task.setCurrentDbVersion("3.17");
		task.setRequiredDbVersion("3.19");
		task.execute();
		// One line per step, "from --> to (job class)", joined with the platform line separator.
		assertEquals(String.join(System.lineSeparator(),
				"3.17 --> 3.18 (scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_17To3_18)",
				"3.18 --> 3.19 (scanserver.util.hibernate.dbupgradejobs.UpgradeJob3_18To3_19)"),
				project.getProperty("steps"));

		task.setCurrentDbVersion("1.0");
		// The same task is reused with an unreachable start version; instead of setting the
		// property it fails with a BuildException naming both versions.
		BuildException ex = assertThrows(BuildException.class, task::execute);
		assertEquals("No path exists to upgrade version 1.0 to 3.19", ex.getMessage());
	}

	@Test
	void versionClassLoaderFindsWhatItsJarsLackThroughItsParent() throws Exception {
		File dbClasses = new File(base, "db-classes/3.17");
		dbClasses.mkdirs();
		// The jars are empty, so any resource found must come through the parent loader.
		for (String jar : new String[] { "common.jar", "persistence.jar", "released.jar" })
			new JarOutputStream(new FileOutputStream(new File(dbClasses, jar))).close();
		File parentDir = new File(base, "parent");
		parentDir.mkdirs();
		new File(parentDir, "archive.hbm.xml").createNewFile();
		// A null parent leaves parentDir as the only place this loader searches;
		// try-with-resources closes it after the check.
		try (URLClassLoader parent = new URLClassLoader(new URL[] { parentDir.toURI().toURL() }, null)) {
			DbUpgradeClassLoader loader = new DbUpgradeClassLoader("3.17", dbClasses, parent);
			assertNotNull(loader.getResource("archive.hbm.xml"));
		}
	}

	@Test
	void requiredVersionIsTheOneTheCodeExpects() {
		Project project = new Project();
		DbUpgrades.GetRequiredDbVersionTask task = new DbUpgrades.GetRequiredDbVersionTask();
		task.setProject(project);
		task.setProperty("required");
		task.execute();
		// The task writes the version the code expects, ConfigConst.DBVERSION, into the named
		// property.
		assertEquals(scanclient.comm.ConfigConst.DBVERSION, project.getProperty("required"));
	}
}
