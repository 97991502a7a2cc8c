package scanserver.importd.gui;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;

import com.miriria.importd.sources.DocumentSourceConfiguration;

import scanclient.comm.JobInfo;

import scanserver.importd.ConfigurationReader;

/**
 * The settings GUI's main window: the configurations of the daemon's conf folder. Editing is
 * enabled once the user has logged in to the server (AuthenticationViewer), which gives the jobs.
 */
public class ImportConfigViewer extends JFrame {
    private final ImportConfigurationsPanel pnlConfigs = new ImportConfigurationsPanel();

    public ImportConfigViewer(File homeDir) {
        super("Import Configurations");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        File confDir = new File(homeDir, "conf");
        confDir.mkdirs();
        DocumentSourceConfiguration.CONF_DIRECTORY_PATH = confDir.getAbsolutePath();
        pnlConfigs.setShowToolBarCloseButton(false);
        pnlConfigs.setConfigurations(ConfigurationReader.readConfigurations(confDir.getAbsolutePath()));
        pnlConfigs.disableEditableActions();
        getContentPane().add(pnlConfigs);
    }

    public void setJobs(List<JobInfo> jobs) {
        pnlConfigs.setJobs(jobs);
    }

    public void enableEditableActions() {
        pnlConfigs.enableEditableActions();
    }
}
