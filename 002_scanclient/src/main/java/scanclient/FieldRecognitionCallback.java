/*
 * Hands finished index field recognition to the Swing event thread. The callback wraps its
 * arguments in a FieldRecognitionDelivery queued with invokeLater, whose run calls perform back
 * here. perform first lets the job's scripting runtime react, telling it whether the document is
 * the one being indexed. It then writes the result into the index panel only for that current
 * document.
 */
package scanclient;

import java.util.List;

import javax.swing.SwingUtilities;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.index.Field;
import scanclient.model.index.IndexFieldRecognitionCallback;
import scanclient.script.ScriptManager;
import scanclient.script.run.JobScriptingRuntime;

class FieldRecognitionCallback implements IndexFieldRecognitionCallback
{
    final ScanClientView view;
    /**
     * Unmasked once when the class loads; used as the log message when the script hook throws.
     */
    private static final String errorLogMessage = unmask("");
    
    FieldRecognitionCallback(final ScanClientView view) {
        this.view = view;
    }
    
    @Override
    public void indexFieldRecognitionCompleted(final Document relevantDoc, final Field transcriptionField, final List<ExtractionData> values, final ExtractionData result) {
        // May be called off the event thread, so all access to the view is deferred to perform.
        SwingUtilities.invokeLater(new FieldRecognitionDelivery(this, relevantDoc, transcriptionField, values, result));
    }
    
    void perform(final Document relevantDoc, final Field transcriptionField, final List<ExtractionData> values, final ExtractionData result) {
        // With no open batch the result is dropped: neither the script nor the panel sees it.
        if (this.view.currentBatch == null) {
            return;
        }
        try {
            final JobScriptingRuntime js = ScriptManager.getJobScriptImpl(this.view.currentBatch.getJob());
            if (js != null) {
                js.fieldOcrCompleted(relevantDoc, transcriptionField, values, result, (this.view.idxPnl.getCurWNode() == relevantDoc));
            }
        }
        catch (Exception e) {
            ScanClientView.logger.error(FieldRecognitionCallback.errorLogMessage, e);
        }
        // Identity check: the panel is updated only while it still shows this very document.
        if (this.view.idxPnl.getCurWNode() == relevantDoc) {
            this.view.idxPnl.setIndexFieldValueFromExtractionData(transcriptionField, result, true, false);
        }
    }
    
    // Strings are stored XOR-masked and unmasked once when the class loads
    private static String unmask(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 211;
                    break;
                }
                case 1: {
                    mask = 33;
                    break;
                }
                case 2: {
                    mask = 58;
                    break;
                }
                case 3: {
                    mask = 56;
                    break;
                }
                case 4: {
                    mask = 100;
                    break;
                }
                case 5: {
                    mask = 106;
                    break;
                }
                default: {
                    mask = 4;
                    break;
                }
            }
            // Each character is XORed with the fixed key 13 XOR the mask for its position modulo
            // 7.
            chars[i] = (char)(chars[i] ^ (13 ^ mask));
        }
        return new String(chars).intern();
    }
}
