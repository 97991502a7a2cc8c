/*
 * Context action that asks ScanClientView to split a batch using the current selection.
 * isAvailable gates it on the SPLIT_BATCH permission and the application setting,
 * isContextActionEnabled looks only at the first selected node, and actionPerformed passes the
 * whole selection to view.splitBatch. The display name and i18n key come from the labels table,
 * which is filled when the class loads.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.List;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;
import scanclient.model.WNode;

public class SplitBatchAction extends AbstractContextAction {

    /**
     * Kept from the constructor because actionPerformed delegates the split to the view.
     */
    private ScanClientView view;

    public SplitBatchAction(ContextProvider provider, ScanClientView view) {
        super(provider);
        setInternationalizedName(labels[1]);
        this.view = view;
    }

    @Override
    protected String getI18NKey() {
        return labels[0];
    }

    @Override
    public ActionType getActionType() {
       return ActionType.SplitBatch;
    }

    @Override
    public boolean isAvailable() {
        // The permission is checked first, so AppConfig is consulted only for users who hold it;
        // both must hold for the action to be available.
        if (!UserPermissions.getInstance().isAllowed(GuiPermission.SPLIT_BATCH)){
            return false;
        }
        return AppConfig.isSplitBatchAllowed();
    }

    @Override
    public boolean isContextActionEnabled() {

        List<WNode> selection = getSelection();
        // Only the first selected node decides. An empty selection gives null, and the action
        // stays disabled.
        WNode node = selection.isEmpty()?null:selection.get(0);
        if (node != null){
            Batch b = node.getBatch();
            // Enabled only when the node's batch is its own work node, compared by identity; if
            // getWorkNode returns any other node, the action is disabled.
            if (b.getWorkNode() == b){
                return true;
            }
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try{
            // The full selection is passed, not just the first node that isContextActionEnabled
            // checked.
            view.splitBatch(getSelection());
        } catch(Exception ex){
            // Any exception, checked or not, is rethrown as a RuntimeException with the original
            // as its cause, because actionPerformed cannot declare checked exceptions.
            throw new RuntimeException(ex);
        }
    }
    /**
     * labels[1] is the display name and labels[0] the i18n key; the static initializer below
     * assigns the field once.
     */
    private static final String[] labels;
    // XOR-decodes the string table
    static {
                // The first chunk is chunkSize chars long, and each later chunk is preceded by a
                // length char that startIndex++ skips. Each char is XORed with keyOffset ^ mask,
                // where the mask rotates through seven values by i % 7 (i = 10 uses case 3).
                // Results are interned into decoded and published to labels at the end of the
                // text.
                String[] decoded = new String[2];
                int decodedIndex = 0;
                String encoded = "";
                int encodedLength = "".length();
                char chunkSize = 18;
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
                    keyOffset = 251;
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
                                mask = 22;
                                break;
                            case 1:
                                mask = 195;
                                break;
                            case 2:
                                mask = 190;
                                break;
                            case 3:
                                mask = 211;
                                break;
                            case 4:
                                mask = 118;
                                break;
                            case 5:
                                mask = 162;
                                break;
                            default:
                                mask = 99;
                        }
                        char[] cArray = lc;
                        int cArray_index = i;
                        cArray[cArray_index] = (char) (cArray[cArray_index] ^ (keyOffset ^ mask));
                        i++;
                    }
                }
            }

}
