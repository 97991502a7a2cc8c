package scanserver.importd.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import com.thoughtworks.xstream.XStreamException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.Job;
import scanclient.util.ObjUtils;

import scanserver.importd.ConfigurationReader;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;

import standin.importserver.ImportServer;

/**
 * The settings GUI as its user drives it, started in the home folder (the working directory,
 * which the build sets): log in to the scan server stand-in, open a watched folder's
 * configuration, change its file mask and save. The Swing code runs on the event thread; this
 * thread only hands it clicks and waits with timeouts, so that a modal dialog never blocks it.
 */
class GuiMainTest {
    @TempDir
    Path tmp;
    ImportServer server;

    @Test
    @Timeout(120)
    void editsAndSavesAConfigurationAfterLogin() throws Exception {
        File srv = tmp.toFile();
        new File(srv, "jobs").mkdirs();
        Job job = new Job();
        job.setName("Invoices");
        job.setInstanceId(42);
        ObjUtils.objToXml(job, new File(srv, "jobs/Invoices.xml"));
        server = new ImportServer(srv, 0);

        File home = new File(".").getCanonicalFile();
        FileUtils.deleteDirectory(new File(home, "conf"));
        new File(home, "conf").mkdirs();
        try (Writer w = new FileWriter(new File(home, "importd.properties"))) {
            w.write("importd.server.url=" + server.getUrl() + "\n");
        }
        FileSystemDocumentSourceConfiguration c = new FileSystemDocumentSourceConfiguration();
        c.setName("inbox");
        c.setJobInstanceId(42);
        c.setWatchDirectory(tmp.resolve("watch").toString());
        c.setFileMask("*.png");
        File confFile = new File(home, "conf/inbox.xml");
        ObjUtils.objToXml(c, confFile);

        // what the event thread throws (a window that cannot paint) fails the test
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        GuiMain.main(new String[0]);
        Window main = await(() -> window(w -> w instanceof ImportConfigViewer));
        JTable table = await(() -> find(main, JTable.class, t -> true));
        assertFalse(table.isEnabled(), "editing before the login");

        // the toolbar's login button opens the login dialog; its Save logs in
        SwingUtilities.invokeLater(() -> find(main, AbstractButton.class, b -> "cmdLoginConfig".equals(b.getName())).doClick());
        Window login = await(() -> window(w -> w instanceof AuthenticationViewer));
        SwingUtilities.invokeLater(() -> find(login, AbstractButton.class, b -> "cmdOk".equals(b.getName())).doClick());
        await(() -> table.isEnabled() ? table : null);

        // a double click on the row opens the configuration
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(0, 0);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        Window editor = await(() -> window(w -> w instanceof FileSystemConfigViewer));
        SwingUtilities.invokeLater(() -> {
            find(editor, JTextField.class, f -> "*.png".equals(f.getText())).setText("*.tif");
            find(editor, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
        });
        FileSystemDocumentSourceConfiguration saved = await(() -> {
            if (editor.isShowing())
                return null;
            try {
                var read = (FileSystemDocumentSourceConfiguration) ConfigurationReader.readConfiguration(confFile);
                return "*.tif".equals(read.getFileMask()) ? read : null;
            } catch (XStreamException e) {
                return null; // read while the GUI was writing it
            }
        });
        assertEquals("inbox", saved.getName());
        assertEquals(42, saved.getJobInstanceId());
        assertTrue(new File(home, "uuid.properties").exists());
        assertEquals(List.of(), thrown);
    }

    @AfterEach
    void tearDown() {
        SwingUtilities.invokeLater(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        if (server != null)
            server.stop();
    }

    /** What the call gives once it gives other than null, within 20 seconds. */
    static <T> T await(Callable<T> call) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            T t = call.call();
            if (t != null)
                return t;
            Thread.sleep(100);
        }
        StringBuilder open = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                open.append(' ').append(w.getClass().getSimpleName());
        throw new AssertionError("timed out; open windows:" + open);
    }

    static Window window(Predicate<Window> p) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && p.test(w))
                return w;
        return null;
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, p);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
