/*
 * Image acquisition task for the scan client view. It stops the view's inactivity timer before the
 * parent's background work. After the task finishes, it handles a node passed in, runs the job's
 * post-scan script, saves the batch and refreshes the view. finished calls the parent first and
 * then takes its steps in a fixed order. A failure in the script or the save is logged without
 * stopping the later steps. The inactivity timer is restarted at the end of finished, pairing with
 * the stop in doInBackground.
 */
package scanclient;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import scanclient.gui.actions.DeleteSelectedNodesAction;
import scanclient.gui.actions.SingleNodeContext;
import scanclient.gui.model.AppLog;
import scanclient.gui.tasks.AcquireImagesTask;
import scanclient.gui.tasks.ScanTaskContext;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Job;
import scanclient.model.WNode;
import scanclient.script.ScriptManager;
import scanclient.script.run.JobScriptingRuntime;
import scanclient.util.Holder;

class ViewAcquireImagesTask extends AcquireImagesTask {
    /**
     * Node received by the constructor; only when it is non-null does finished restore saved state
     * and, if deleteThisNode is set, delete it.
     */
    final WNode addBeforeThisNodeF;
    final ScanTaskContext context;
    final boolean deleteThisNode;
    /**
     * Holds an optional value that finished casts to Job.SavedState when it is non-null.
     */
    final Holder jSS;
    final AppLog pp;
    final ScanClientView view;
    private static final String[] stringTable2;

    /**
     * There are two AppLog parameters: log goes to the parent constructor, and appLog is kept as
     * pp and read at the end of finished.
     */
    ViewAcquireImagesTask(ScanClientView view, Application app, Component nodeTree, AppLog log, int grandWorkAmount, WNode wNode, Holder holder, ScanTaskContext scanTaskContext, boolean z, AppLog appLog) {
        super(app, nodeTree, log, grandWorkAmount);
        this.view = view;
        this.addBeforeThisNodeF = wNode;
        this.jSS = holder;
        this.context = scanTaskContext;
        this.deleteThisNode = z;
        this.pp = appLog;
    }

    @Override
    protected Object doInBackground() throws Exception {
        // The timer is stopped before the parent's acquisition work starts and stays stopped until
        // finished restarts it.
        this.view.stopInactivityTimer();
        return super.doInBackground();
    }

    @Override
    protected void finished() {
        // The parent's finished runs first, so its work completes before the batch is adjusted and
        // saved here.
        super.finished();
        if (this.addBeforeThisNodeF != null) {
            if (this.jSS.get() != null) {
                // Restoring works on the current batch's last document and happens before the
                // optional delete; both steps run only when a node was passed in.
                this.context.getCurrentJob().restoreBatchFromPreviousSave(this.context.getCurrentBatch().getLastDocument(), (Job.SavedState) this.jSS.get());
            }
            if (this.deleteThisNode) {
                new DeleteSelectedNodesAction(new SingleNodeContext(this.addBeforeThisNodeF), false).actionPerformed(null);
            }
        }
        // Script lookup and postScan share one try, so a failure in either is logged and the save
        // below still runs.
        try {
            JobScriptingRuntime jobScriptImpl = ScriptManager.getJobScriptImpl(this.context.getCurrentJob());
            if (jobScriptImpl != null) {
                jobScriptImpl.postScan(this.context.getCurrentBatch());
            }
        } catch (Exception e) {
            ScanClientView.logger.error(stringTable2[1], e);
        }
        try {
            // A save failure is logged and also shown to the user through ErrorHandler with a
            // translated message; the refreshes below run either way.
            this.context.getCurrentBatch().saveToLocalFile();
        } catch (Exception e) {
            ScanClientView.logger.error(stringTable2[2], e);
            ErrorHandler.handleError(AppConfig.getMainFrame(), ScanClientView.getTransMsg(stringTable2[0]), e);
        }
        // The view refreshes after the save whether or not it succeeded, and the inactivity timer
        // restarts last among these steps.
        this.view.bep.refresh();
        this.view.multiDocViewer.refresh();
        this.view.refreshStatusBarBatchInfo();
        this.view.startInactivityPeriodTimer();
        // The dialog appears only when the AppLog kept as pp carries a message.
        if (this.pp.getMessage() != null) {
            JOptionPane.showMessageDialog(AppConfig.getMainFrame(), this.pp.getMessage());
        }
    }

    // Decodes the obfuscated string table.
    static {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0016';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int key = 234;
            int pos = 0;
            while (true) {
                if (charCount <= pos) {
                    strings[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    stringTable2 = strings;
                    break outer;
                }
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 176;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 160;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 147;
                        break;
                }
                // Each char is XOR-ed with key 234 combined with a mask chosen by position modulo
                // 7. Position 3, for example, uses mask 160 because 3 % 7 = 3.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
        }
    }
}
