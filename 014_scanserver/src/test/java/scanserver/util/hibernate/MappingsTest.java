package scanserver.util.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scanclient.comm.ConfigConst;
import scanclient.model.AbstractUniqueEntity;

import scanserver.util.PersistenceUtil;
import scanserver.util.UniqueDbidGenerator;

/**
 * The schema that the mapping files give a new H2 database, the SQL that the code runs on it, and
 * one entity of each mapping file saved and read back through HibernateUtil.
 */
class MappingsTest {

	static final String URL = "jdbc:h2:mem:mappings;DB_CLOSE_DELAY=-1";

	/**
	 * The mapping files in the order DbUpgrades adds them, each with an entity it maps; all but
	 * release-released.hbm.xml, whose classes stand in the release daemon.
	 */
	static final String[][] MAPPINGS = {
		{ "event.hbm.xml", "scanclient.model.notification.Announcement" },
		{ "event-server.hbm.xml", "scanclient.model.EntityEditRequest" },
		{ "stats.hbm.xml", "scanserver.model.StatsBatch" },
		{ "auth.hbm.xml", "scanclient.model.auth.Group" },
		{ "auth-server.hbm.xml", "scanserver.model.OfflineSession" },
		{ "index.hbm.xml", "scanclient.model.index.FormType" },
		{ "model.hbm.xml", "scanclient.model.ScanProfile" },
		{ "release.hbm.xml", "scanserver.model.ImportInstance" },
		{ "workflow.hbm.xml", "daltetec.model.workflow.WorkflowImpl" },
		{ "classification.hbm.xml", "daltetec.model.cognition.ClassificationProject" },
	};

	static Properties props() {
		Properties p = new Properties();
		p.setProperty("scanapp.db.type", "h2");
		p.setProperty("scanapp.jdbc.driver", "org.h2.Driver");
		p.setProperty("scanapp.jdbc.url.app", URL);
		p.setProperty("hibernate.dialect", CustomH2Dialect.class.getName());
		p.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		p.setProperty("hibernate.connection.url", URL);
		p.setProperty("hibernate.connection.username", "sa");
		p.setProperty("hibernate.connection.password", "");
		return p;
	}

	@BeforeAll
	static void createSchema() {
		Configuration cfg = new Configuration();
		cfg.setProperties(props());
		for (String[] m : MAPPINGS)
			cfg.addResource(m[0], MappingsTest.class.getClassLoader());
		SchemaExport export = new SchemaExport(cfg);
		export.execute(false, true, false, true);
		assertEquals("[]", export.getExceptions().toString());
		HibernateUtil.initialize(cfg);
	}

	@AfterAll
	static void shutdown() {
		HibernateUtil.shutdown();
	}

	@Test
	void newDatabaseHasTheTablesOfTheCodesSqlAndTheRequiredVersion() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			DatabaseMetaData md = c.getMetaData();
			for (String t : new String[] { "NODES", "BATCHES", "JOBS", "WFPROCESSES", "WFSTEPS", "STATSBATCH",
					"COMPONENTINSTANCES", "RELEASECLUSTERMEMBERS", "DATABASEINFO", "CONFIGURATIONPARAMETERS", "DTXN",
					"RELEASEDESTINATION", "AUTHENTICATOR" }) {
				try (ResultSet rs = md.getTables(null, null, t, null)) {
					assertTrue(rs.next(), "table " + t);
				}
			}
			assertEquals(1, UniqueDbidGenerator.generateDbId(c, "batch"));
			assertEquals(2, UniqueDbidGenerator.generateDbId(c, "batch"));
		}
		assertEquals(ConfigConst.DBVERSION, PersistenceUtil.getDbSchemaVersion(props(), "sa", ""));
	}

	@Test
	void configurationParametersAreWrittenAndReadBack() {
		HibernateUtil.execHbAction(hbs -> {
			ConfigurationProperties.saveOrUpdateToDb("a.b", "1", "first", hbs);
			ConfigurationProperties.saveOrUpdateToDb("a.b", "2", "second", hbs);
			return null;
		});
		ConfigurationProperties props = HibernateUtil.execHbAction(hbs -> ConfigurationProperties.loadFromDb(null, "a.", hbs));
		assertEquals("2", props.get("a.b").getValue());
		assertEquals("first", props.get("a.b").getDescription());
	}

	@Test
	void anEntityOfEachMappingIsSavedAndReadBack() throws Exception {
		for (String[] m : MAPPINGS) {
			Class<?> c = Class.forName(m[1]);
			Constructor<?> cons = c.getDeclaredConstructor();
			cons.setAccessible(true);
			AbstractUniqueEntity e = (AbstractUniqueEntity) cons.newInstance();
			long id = HibernateUtil.execHbAction(hbs -> (Long) hbs.save(e));
			Session s = HibernateUtil.getSession();
			try {
				Object back = s.get(c, id);
				assertNotNull(back, m[0]);
				assertEquals(id, ((AbstractUniqueEntity) back).getId(), m[0]);
			} finally {
				s.close();
			}
		}
	}
}
