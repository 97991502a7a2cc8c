/*
 * Single-page variant of the insert scan action: it inherits enablement from ScanAndInsertAction
 * and overrides only the scan task, the labels and the action type. createScanTask hands
 * ScanClientView the first selected node as the second argument, together with that node's batch
 * and 1 in the fifth argument.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import org.jdesktop.application.Task;

import scanclient.ScanClientView;
import scanclient.model.WNode;

public class ScanSingleAndInsertAction extends ScanAndInsertAction {

    public ScanSingleAndInsertAction(ContextProvider provider, ScanClientView view) {
        super(provider, view);
        // labels[0] is the display name and labels[1] the i18n key; static initialization has
        // filled the table before this constructor runs.
        setInternationalizedName(labels[0]);
        setMnemonic();
    }

    @Override
    protected String getI18NKey() {
        return labels[1];
    }

    @Override
    public Task createScanTask() {
        // Only the first selected node is used, and get(0) throws on an empty selection, so a task
        // must only be created while at least one node is selected.
        WNode node = getSelection().get(0);
        // The batch is derived from the node, and the node itself goes in the second argument,
        // where the append variant passes null; no page list is given.
        return view.createScanTask(node.getBatch(), node, false, null, 1, null);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.ScanSingleAndInsert;
    }
    /**
     * Holds two interned strings and is set once, by the static initializer below.
     */
    private static final String[] labels;
    // XOR-decodes the string table
    static {
                // The first chunk is chunkSize chars long, and each later one starts after a
                // length char that startIndex++ steps over. Every char is XORed with keyOffset ^
                // mask, where the mask is picked by i % 7 (i = 8 uses case 1). The decoded strings
                // are interned and published to labels when startIndex reaches encodedLength.
                String[] decoded = new String[2];
                int decodedIndex = 0;
                String encoded = "";
                int encodedLength = "".length();
                char chunkSize = 22;
                int startIndex = -1;
                char[] chunk;
                int chunkLength;
                int keyOffset;
                char[] lc;
                int i;
                decoding:
                while (true) {
                    startIndex++;
                    chunk = encoded.substring(startIndex, startIndex + chunkSize).toCharArray();
                    chunkLength = chunk.length;
                    keyOffset = 241;
                    lc = chunk;
                    i = 0;
                    while (true) {
                        if (chunkLength <= i) {
                            String decodedString = new String(lc).intern();
                            decoded[decodedIndex++] = decodedString;
                            if ((startIndex += chunkSize) < encodedLength) {
                                chunkSize = encoded.charAt(startIndex);
                                break;
                            }
                            labels = decoded;
                            break decoding;
                        }
                        int mask;
                        switch (i % 7) {
                            case 0:
                                mask = 101;
                                break;
                            case 1:
                                mask = 102;
                                break;
                            case 2:
                                mask = 192;
                                break;
                            case 3:
                                mask = 223;
                                break;
                            case 4:
                                mask = 23;
                                break;
                            case 5:
                                mask = 25;
                                break;
                            default:
                                mask = 75;
                        }
                        char[] cArray = lc;
                        int cArray_index = i;
                        cArray[cArray_index] = (char) (cArray[cArray_index] ^ (keyOffset ^ mask));
                        i++;
                    }
                }
            }

}
