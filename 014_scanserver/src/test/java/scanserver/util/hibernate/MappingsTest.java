/*
 * Builds one shared H2 in-memory schema from the mapping files before any test, then checks it
 * from several sides through that shared state. It checks the tables and SQL helpers the code
 * relies on, configuration parameters, a stats update, and an entity of each mapping saved and
 * read back. HibernateUtil is initialized once in createSchema and shut down in shutdown, and
 * every test between them works on the same database, so ids and rows from one test stay visible
 * to later ones.
 */
package scanserver.util.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.workflow.Process.StepState;

import scanclient.comm.ConfigConst;
import scanclient.model.AbstractUniqueEntity;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.EntityEditRequest;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.auth.Group;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.FormType;
import scanclient.model.notification.ForceLogoutNotification;

import daltetec.model.cognition.ClassificationProject;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.WorkflowImpl;

import scanserver.model.StatsBatch;
import scanserver.stats.StatsDelegate;
import scanserver.util.PersistenceUtil;
import scanserver.util.UniqueDbidGenerator;

/**
 * The schema that the mapping files give a new H2 database, the SQL that the code runs on it, and
 * an entity of each mapping file saved and read back through HibernateUtil.
 */
class MappingsTest {

	/**
	 * Named in-memory database; DB_CLOSE_DELAY=-1 keeps it, and the schema made once, alive across
	 * the many connections the tests open.
	 */
	static final String URL = "jdbc:h2:mem:mappings;DB_CLOSE_DELAY=-1";

	/**
	 * The mapping files in the order DbUpgrades adds them; all but release-released.hbm.xml,
	 * whose classes stand in the release daemon.
	 */
	static final String[] MAPPINGS = { "event.hbm.xml", "event-server.hbm.xml", "stats.hbm.xml", "auth.hbm.xml",
			"auth-server.hbm.xml", "index.hbm.xml", "model.hbm.xml", "release.hbm.xml", "workflow.hbm.xml",
			"classification.hbm.xml" };

	/**
	 * Holds both the scanapp.* keys PersistenceUtil reads and the hibernate.* keys Configuration
	 * reads, all pointing at the same URL and sa user.
	 */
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
		// Each mapping is loaded through this class's loader, so the files must be on the test
		// classpath.
		Configuration cfg = new Configuration();
		cfg.setProperties(props());
		for (String m : MAPPINGS)
			cfg.addResource(m, MappingsTest.class.getClassLoader());
		// the export that SchemaCreateJob runs
		SchemaExport export = new SchemaExport(cfg);
		// In Hibernate's SchemaExport.execute(script, export, justDrop, justCreate) this writes no
		// script to the console and runs only the create statements against the database.
		export.execute(false, true, false, true);
		// SchemaExport collects failing statements instead of throwing, so an empty list is the
		// proof that every statement ran.
		assertEquals("[]", export.getExceptions().toString());
		// Initialized once here; every test below goes through this shared HibernateUtil.
		HibernateUtil.initialize(cfg);
	}

	@AfterAll
	static void shutdown() {
		HibernateUtil.shutdown();
	}

	@Test
	void newDatabaseHoldsTheTablesOfTheCodesSqlAndTheRequiredVersion() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			DatabaseMetaData md = c.getMetaData();
			// Names are upper case because H2 stores unquoted identifiers in upper case.
			for (String t : new String[] { "NODES", "BATCHES", "JOBS", "WFPROCESSES", "WFSTEPS", "STATSBATCH",
					"COMPONENTINSTANCES", "RELEASECLUSTERMEMBERS", "DATABASEINFO", "CONFIGURATIONPARAMETERS", "DTXN",
					"RELEASEDESTINATION", "AUTHENTICATOR" }) {
				try (ResultSet rs = md.getTables(null, null, t, null)) {
					assertTrue(rs.next(), "table " + t);
				}
			}
			// On a fresh schema the generator for a name starts at 1 and then counts up by one per
			// call.
			assertEquals(1, UniqueDbidGenerator.generateDbId(c, "batch"));
			assertEquals(2, UniqueDbidGenerator.generateDbId(c, "batch"));
		}
		// The create step leaves the DatabaseInfo version equal to the one the code requires.
		assertEquals(ConfigConst.DBVERSION, PersistenceUtil.getDbSchemaVersion(props(), "sa", ""));
		// getDbTime needs a session bound to the thread; the finally block unbinds and closes it
		// even if the assertion fails.
		Session s = HibernateUtil.openThreadSession();
		try {
			assertNotNull(HibernateUtil.getDbTime());
		} finally {
			HibernateUtil.closeThreadSession();
		}
	}

	@Test
	void counterVariableCountsPerDomainAndFailsRatherThanGivingZero() {
		DynaFieldEvaluator.ICounterVarCB counter = UniqueDbidGenerator.getDbICounterVarCB();
		// A new domain starts at 1.
		assertEquals(1, counter.getNextId("invoice"));
		// the domain column holds 255 characters
		assertThrows(RuntimeException.class, () -> counter.getNextId("d".repeat(256)));
	}

	@Test
	void configurationParametersAreWrittenAndReadBack() {
		HibernateUtil.execHbAction(hbs -> {
			// The second save with the same key updates the row rather than adding one.
			ConfigurationProperties.saveOrUpdateToDb("a.b", "1", "first", hbs);
			ConfigurationProperties.saveOrUpdateToDb("a.b", "2", "second", hbs);
			return null;
		});
		ConfigurationProperties props = HibernateUtil.execHbAction(hbs -> ConfigurationProperties.loadFromDb(null, "a.", hbs));
		assertEquals("2", props.get("a.b").getValue());
		// The update changed the value but kept the description from the first save.
		assertEquals("first", props.get("a.b").getDescription());
	}

	@Test
	void unlockedBatchGetsTheStepOfItsProcessInItsNewestStatsRow() {
		// Used both as the process's node id and as the stats rows' batch id, linking them.
		long batchId = 41;
		HibernateUtil.execHbAction(hbs -> {
			LinearStepImpl step = new LinearStepImpl();
			step.setName("Index");
			ProcessImpl proc = new ProcessImpl(new WorkflowImpl());
			proc.setNodeId(batchId);
			proc.setStepCurrent(step);
			proc.setStepState(StepState.READY);
			hbs.save(proc);
			// Two stats rows for the batch, versions 0 and 1, both in PROCESSING.
			for (long version = 0; version < 2; version++) {
				StatsBatch sb = new StatsBatch();
				sb.setBatchId(batchId);
				sb.setVersion(version);
				sb.setQueueMode(StepState.PROCESSING.name());
				hbs.save(sb);
			}
			// Flushing writes the saved rows before StatsDelegate queries them in the same
			// session.
			hbs.flush();
			StatsDelegate.setBatchStatsRecordFromLOCKEDModeToREADY(hbs, batchId);
			return null;
		});
		Session s = HibernateUtil.getSession();
		try {
			StatsBatch newest = (StatsBatch) s.createQuery("from StatsBatch where batchId = :b and version = 1").setLong("b", batchId).uniqueResult();
			StatsBatch older = (StatsBatch) s.createQuery("from StatsBatch where batchId = :b and version = 0").setLong("b", batchId).uniqueResult();
			// Only the newest row is changed: its mode becomes READY and its queue the process's
			// current step name.
			assertEquals("READY/Index", newest.getQueueMode() + "/" + newest.getQueue());
			assertEquals(StepState.PROCESSING.name(), older.getQueueMode());
		} finally {
			s.close();
		}
	}

	@Test
	void batchTreeIsSavedAndReadBack() {
		Batch batch = new Batch();
		Folder folder = new Folder();
		Document doc = new Document();
		batch.add(folder);
		folder.add(doc);
		doc.add(new Page());
		doc.add(new Page());
		// Only the batch is saved; the read back below finds its folder, document and both pages
		// stored with it.
		long id = HibernateUtil.execHbAction(hbs -> (Long) hbs.save(batch));
		Session s = HibernateUtil.getSession();
		try {
			Batch back = (Batch) s.get(Batch.class, id);
			// Restores parent links on the loaded tree, so a page's getBatch returns the loaded
			// batch, as the last assertion checks.
			back.fixChildrenParentLinks();
			assertEquals(2, back.getPages().size());
			assertEquals(doc.getUuid(), ((WNode) back.getChildAt(0).getChildAt(0)).getUuid());
			assertSame(back, back.getPages().get(1).getBatch());
		} finally {
			s.close();
		}
	}

	@Test
	void anEntityOfEachMappingIsSavedAndReadBack(@TempDir File dir) throws Exception {
		// One entity per mapping file; two classes are created by name through newInstance.
		Object[] entities = { new ForceLogoutNotification("maintenance"), new EntityEditRequest("scanclient.model.Job", 7),
				new StatsBatch(), new Group(), newInstance("scanserver.model.UserSession"), new FormType("Invoice", ""),
				new ScanProfile(), newInstance("scanserver.model.ImportInstance"), new WorkflowImpl(),
				new ClassificationProject(dir) };
		for (Object e : entities) {
			// Each save runs in its own HibernateUtil action and returns the generated id.
			long id = HibernateUtil.execHbAction(hbs -> (Long) hbs.save(e));
			Session s = HibernateUtil.getSession();
			try {
				// Read in a separate session, so the object comes from the database and not from
				// the saving session's cache.
				Object back = s.get(e.getClass(), id);
				assertEquals(e.getClass(), back.getClass());
				assertEquals(id, ((AbstractUniqueEntity) back).getId());
			} finally {
				s.close();
			}
		}
	}

	/**
	 * Uses the declared no-argument constructor and makes it accessible, so classes whose
	 * constructor is not public can be created too.
	 */
	private static Object newInstance(String className) throws Exception {
		Constructor<?> c = Class.forName(className).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}
