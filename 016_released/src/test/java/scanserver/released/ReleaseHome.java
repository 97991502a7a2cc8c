/*
 * Builds a complete installation in a root folder for the daemon to run on and gives the tests
 * access to its database. The constructor copies the module's home files, rewrites
 * released.properties and database.properties to point at this root, and creates the H2 schema
 * from the Hibernate mappings. The same session factory then serves addBatch, update and query
 * while the daemon process uses the same database file. addBatch writes the job, batch class,
 * workflow, batch and process in one transaction, then draws the page image that the daemon reads.
 */
package scanserver.released;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

import com.miriria.workflow.Process.StepState;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.index.BatchClass;

import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.WorkflowImpl;

/**
 * An installation as the README lays it out: the home folder "released" (the module's home/ files),
 * persistence/db-conf/database.properties, the page images, and an H2 database made from the
 * mappings; batches are added in the release step of their job's workflow.
 */
class ReleaseHome {

    /**
     * Every mapping resource the schema is built from; leaving one out means its tables are
     * missing.
     */
    static final String[] MAPPINGS = { "event.hbm.xml", "event-server.hbm.xml", "stats.hbm.xml", "auth.hbm.xml",
            "auth-server.hbm.xml", "index.hbm.xml", "model.hbm.xml", "release.hbm.xml", "release-released.hbm.xml",
            "workflow.hbm.xml", "classification.hbm.xml" };

    final File root;
    final File home;
    final File images;
    /**
     * The JDBC URL that both this class's sessions and the daemon use.
     */
    final String url;
    private final SessionFactory sessions;

    ReleaseHome(File root, String... settings) throws IOException {
        this.root = root;
        home = new File(root, "released");
        images = new File(root, "images");
        home.mkdirs();
        images.mkdirs();
        // new File("home") resolves against the test's working folder; files already in the home
        // are overwritten.
        for (File f : new File("home").listFiles())
            Files.copy(f.toPath(), new File(home, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties released = load(new File(home, "released.properties"));
        // These defaults are set before the settings, so a setting with the same name overrides
        // them.
        released.setProperty("released.page.image.directory", images.getAbsolutePath());
        released.setProperty("released.batch.polling.interval", "1");
        released.setProperty("dispatcher.workers", "0");
        // Settings are name/value pairs; an odd count reads past the end of the array.
        for (int i = 0; i < settings.length; i += 2)
            released.setProperty(settings[i], settings[i + 1]);
        store(released, new File(home, "released.properties"));

        File dbConf = new File(root, "persistence/db-conf");
        dbConf.mkdirs();
        Properties db = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("persistence/db-conf/database.properties")) {
            db.load(in);
        }
        // AUTO_SERVER=TRUE lets the daemon process and these sessions open the same database file
        // at once.
        url = "jdbc:h2:" + new File(root, "data/scanapp").getAbsolutePath() + ";AUTO_SERVER=TRUE";
        db.setProperty("scanapp.jdbc.url.app", url);
        store(db, new File(dbConf, "database.properties"));

        Configuration cfg = new Configuration();
        cfg.setProperties(db);
        cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
        cfg.setProperty("hibernate.connection.url", url);
        cfg.setProperty("hibernate.connection.username", db.getProperty("scanapp.db.username"));
        cfg.setProperty("hibernate.connection.password", "");
        for (String m : MAPPINGS)
            cfg.addResource(m, getClass().getClassLoader());
        // script false, export true, justDrop false, justCreate true: the tables are created in
        // the database without being dropped first or printed.
        new SchemaExport(cfg).execute(false, true, false, true);
        sessions = cfg.buildSessionFactory();
    }

    /** A second home folder beside the first, with the same settings: a second daemon of the installation. */
    File secondHome() throws IOException {
        // Files.copy is used without REPLACE_EXISTING, so calling this twice on one root throws.
        File second = new File(root, "released2");
        second.mkdirs();
        for (String name : new String[] { "released.properties", "ehcache.xml", "log4j2.properties" })
            Files.copy(new File(home, name).toPath(), new File(second, name).toPath());
        return second;
    }

    /**
     * A batch of one document with one page (the word RELEASED, black on white), in the release step of
     * a new job whose batch class releases to the destination with the given parameters.
     */
    long addBatch(ReleaseDestination destination, ReleaseParam... params) throws IOException {
        return addBatch(config(destination, params));
    }

    static ReleaseConfiguration config(ReleaseDestination destination, ReleaseParam... params) {
        // The configuration is named after the destination and takes the parameters in the order
        // given.
        ReleaseConfiguration rc = new ReleaseConfiguration(destination.getName(), destination);
        rc.setParameters(Arrays.asList(params));
        return rc;
    }

    /** The same, with a batch class whose release configurations run in the order given. */
    long addBatch(ReleaseConfiguration... configs) throws IOException {
        // Everything is saved in one session and one transaction, so the daemon sees the job,
        // batch and process together at commit.
        Session s = sessions.openSession();
        try {
            s.beginTransaction();
            Job job = new Job();
            // System.nanoTime() keeps names apart across the many batches that one database gets.
            job.setName("Job " + System.nanoTime());
            s.save(job);
            BatchClass bc = job.getBatchIndexClass();
            bc.setName("Batches");
            for (ReleaseConfiguration rc : configs) {
                // Only a destination with id 0, not yet saved, is saved; a destination object
                // reused for a later batch keeps its id and is not saved again.
                if (rc.getDestination().getId() == 0)
                    s.save(rc.getDestination());
                bc.addReleaseConfiguration(rc);
            }
            s.save(bc);

            // A one-step workflow whose start step is the release step, so the new process begins
            // there.
            LinearStepImpl release = new LinearStepImpl();
            release.setName("Release");
            release.setActivity("com.miriria.release");
            WorkflowImpl wf = new WorkflowImpl();
            wf.setName("Scan and release");
            wf.setStartStep(release);
            s.save(wf);

            Batch batch = new Batch();
            batch.setName("Batch " + System.nanoTime());
            batch.setDescription("Made for the test");
            batch.setJobId(job.getId());
            batch.setIndexClass(bc);
            batch.setPriority(1);
            batch.setCreateDate(new Date());
            Document doc = new Document();
            Page page = new Page();
            // The page's file name must match the image written below.
            page.setFileName("p1.png");
            page.setDpiX(200);
            page.setDpiY(200);
            doc.add(page);
            batch.add(doc);
            s.save(batch);

            ProcessImpl proc = new ProcessImpl(wf);
            // Node id and batch id are both the batch's id, which the tests use to find runs and
            // processes by nodeId.
            proc.setNodeId(batch.getId());
            proc.setBatchId(batch.getId());
            proc.setStepCurrent(release);
            // The process starts READY in the release step; awaitRun later waits for it to leave
            // PROCESSING.
            proc.setStepState(StepState.READY);
            s.save(proc);
            // Set after the save; the batch is already persistent, so the change is flushed at
            // commit.
            batch.setProcess(proc);
            s.getTransaction().commit();

            // The image goes to <images>/<batch id>/p1.png, under the folder set as
            // released.page.image.directory.
            File dir = new File(images, String.valueOf(batch.getId()));
            dir.mkdirs();
            // 600 by 200 pixels at one bit per pixel; a large black word on white gives the OCR
            // test clear text.
            BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 600, 200);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 60));
            g.drawString("RELEASED", 40, 120);
            g.dispose();
            ImageIO.write(img, "png", new File(dir, "p1.png"));
            return batch.getId();
        } finally {
            s.close();
        }
    }

    /** Runs the update (with the values as its parameters). */
    void update(String sql, Object... values) {
        Session s = sessions.openSession();
        try {
            s.beginTransaction();
            org.hibernate.SQLQuery q = s.createSQLQuery(sql);
            // Positional parameters are numbered from 0.
            for (int i = 0; i < values.length; i++)
                q.setParameter(i, values[i]);
            q.executeUpdate();
            s.getTransaction().commit();
        } finally {
            s.close();
        }
    }

    /** Runs the SQL on the database (with the values as its parameters) and returns the first column of the first row. */
    Object query(String sql, Object... values) {
        Session s = sessions.openSession();
        try {
            org.hibernate.SQLQuery q = s.createSQLQuery(sql);
            for (int i = 0; i < values.length; i++)
                q.setParameter(i, values[i]);
            // uniqueResult gives null for no row, a single value for one column and an Object[]
            // for several, and fails on more than one row; callers that may match several rows add
            // limit 1.
            return q.uniqueResult();
        } finally {
            s.close();
        }
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f.toPath())) {
            p.load(in);
        }
        return p;
    }

    private static void store(Properties p, File f) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            // Writing back drops the comments of the original file; the values stay.
            p.store(out, null);
        }
    }
}
