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
    final /* synthetic */ WNode val$addBeforeThisNodeF;
    final /* synthetic */ ScanTaskContext val$context;
    final /* synthetic */ boolean val$deleteThisNode;
    final /* synthetic */ Holder val$jSS;
    final /* synthetic */ AppLog val$pp;
    final /* synthetic */ ScanClientView this$0;
    private static final String[] stringTable2;

    ViewAcquireImagesTask(ScanClientView this$0, Application app, Component nodeTree, AppLog log, int grandWorkAmount, WNode wNode, Holder holder, ScanTaskContext scanTaskContext, boolean z, AppLog appLog) {
        super(app, nodeTree, log, grandWorkAmount);
        this.this$0 = this$0;
        this.val$addBeforeThisNodeF = wNode;
        this.val$jSS = holder;
        this.val$context = scanTaskContext;
        this.val$deleteThisNode = z;
        this.val$pp = appLog;
    }

    @Override
    protected Object doInBackground() throws Exception {
        this.this$0.stopInactivityTimer();
        return super.doInBackground();
    }

    @Override
    protected void finished() {
        super.finished();
        if (this.val$addBeforeThisNodeF != null) {
            if (this.val$jSS.get() != null) {
                this.val$context.getCurrentJob().restoreBatchFromPreviousSave(this.val$context.getCurrentBatch().getLastDocument(), (Job.SavedState) this.val$jSS.get());
            }
            if (this.val$deleteThisNode) {
                new DeleteSelectedNodesAction(new SingleNodeContext(this.val$addBeforeThisNodeF), false).actionPerformed(null);
            }
        }
        try {
            JobScriptingRuntime jobScriptImpl = ScriptManager.getJobScriptImpl(this.val$context.getCurrentJob());
            if (jobScriptImpl != null) {
                jobScriptImpl.postScan(this.val$context.getCurrentBatch());
            }
        } catch (Exception e) {
            ScanClientView.logger.error(stringTable2[1], e);
        }
        try {
            this.val$context.getCurrentBatch().saveToLocalFile();
        } catch (Exception e) {
            ScanClientView.logger.error(stringTable2[2], e);
            ErrorHandler.handleError(AppConfig.getMainFrame(), ScanClientView.getTransMsg(stringTable2[0]), e);
        }
        this.this$0.bep.refresh();
        this.this$0.multiDocViewer.refresh();
        this.this$0.refreshStatusBarBatchInfo();
        this.this$0.startInactivityPeriodTimer();
        if (this.val$pp.getMessage() != null) {
            JOptionPane.showMessageDialog(AppConfig.getMainFrame(), this.val$pp.getMessage());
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
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
        }
    }
}
