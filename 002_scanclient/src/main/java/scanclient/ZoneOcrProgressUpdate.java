/*
 * Applies one zone-OCR progress event on the Swing event thread: shows or hides the view's OCR
 * label from the event's boolean value, then passes the same flag to the scripting runtime of the
 * batch's job. The label updates before the batch check, so it changes even when there is no
 * batch. Failures from the script lookup or call are logged, not rethrown.
 */
package scanclient;

import java.beans.PropertyChangeEvent;

import scanclient.model.Batch;
import scanclient.script.ScriptManager;
import scanclient.script.run.JobScriptingRuntime;

class ZoneOcrProgressUpdate implements Runnable
{
    final PropertyChangeEvent evt;
    final Batch batch;
    final ZoneOcrProgressListener listener;
    private static final String errorLogMessage = unmask("");
    
    ZoneOcrProgressUpdate(final ZoneOcrProgressListener listener, final PropertyChangeEvent evt, final Batch batch) {
        this.listener = listener;
        this.evt = evt;
        this.batch = batch;
    }
    
    @Override
    public void run() {
        // The unboxing sits outside the try, so a null or non-Boolean new value throws out of run.
        final boolean inProgress = (Boolean)evt.getNewValue();
        if (inProgress) {
            this.listener.view.lblOcr.showWithAnimation();
        }
        else {
            this.listener.view.lblOcr.hideWithAnimation();
        }
        if (batch == null) {
            return;
        }
        try {
            final JobScriptingRuntime js = ScriptManager.getJobScriptImpl(batch.getJob());
            // A null runtime ends the update quietly, and only the label change applies.
            if (js == null) {
                return;
            }
            js.zoneOcrInProgress(inProgress);
        }
        catch (Exception e) {
            ScanClientView.logger.error(ZoneOcrProgressUpdate.errorLogMessage, e);
        }
    }
    
    // Strings are stored XOR-masked and unmasked once when the class loads
    private static String unmask(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            // The key cycles with period seven, so position 7 reuses position 0's key.
            switch (i % 7) {
                case 0: {
                    mask = 65;
                    break;
                }
                case 1: {
                    mask = 111;
                    break;
                }
                case 2: {
                    mask = 224;
                    break;
                }
                case 3: {
                    mask = 242;
                    break;
                }
                case 4: {
                    mask = 62;
                    break;
                }
                case 5: {
                    mask = 103;
                    break;
                }
                default: {
                    mask = 36;
                    break;
                }
            }
            // XOR with the same key is its own inverse, so masking and unmasking are the same
            // operation.
            chars[i] = (char)(chars[i] ^ (134 ^ mask));
        }
        return new String(chars).intern();
    }
}
