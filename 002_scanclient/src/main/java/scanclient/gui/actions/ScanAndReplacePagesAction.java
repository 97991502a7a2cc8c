/*
 * Rescans a selection of pages that all belong to one batch by asking the view for a scan task
 * built from those pages. isContextActionEnabled checks the provider's selection, and
 * createScanTask turns that same selection into a Page array for ScanClientView.createScanTask.
 * The display name and i18n key come from the labels table, which the static initializer fills
 * when the class loads, before any constructor runs.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.util.List;

import org.jdesktop.application.Task;

import scanclient.ScanClientView;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

public class ScanAndReplacePagesAction extends BaseScanAction{

    public ScanAndReplacePagesAction(ContextProvider provider, ScanClientView view) {
        super(provider, view);
        setInternationalizedName(labels[1]);
        setMnemonic();
    }

    @Override
    protected String getI18NKey() {
        return labels[0];
    }

    @Override
    public Task createScanTask() {
        // toArray(new Page[0]) throws ArrayStoreException if a selected node is not a Page, and
        // index 0 fails on an empty selection; isContextActionEnabled returns false in both cases.
        Page[] pagesToReplace = getSelection().toArray(new Page[0]);
        // The batch is read from the first page alone, which is enough because an enabled
        // selection has a single batch. The pages go in the fourth argument with -1 in the fifth,
        // where the single-page scan actions pass null and 1.
        return view.createScanTask(pagesToReplace[0].getBatch(), null, false, pagesToReplace, -1, null);
    }

    @Override
    public boolean isContextActionEnabled() {
        List<WNode> selection = getSelection();
        if ((selection == null) || selection.isEmpty()){
            return false;
        }

        // The first page fixes the batch, and any later page whose Batch is a different object
        // (compared by identity, not equals) disables the action. For example, pages A and B of
        // batch X pass, while adding a page of batch Y returns false at that page.
        Batch batch = null;
        for (WNode sel:selection){
            if (!(sel instanceof Page)){
                return false;
            }
            if (batch == null){
                batch = sel.getBatch();
            }
            else{
                if ((batch != sel.getBatch())){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.ScanAndReplacePages;
    }
    /**
     * labels[1] is the display name and labels[0] the i18n key; the static initializer below
     * assigns the field once.
     */
    private static final String[] labels;
    // XOR-decodes the string table
    static {
                // Each chunk is XORed char by char with keyOffset ^ mask, where i % 7 picks one of
                // seven masks (i = 9 uses case 2), and is then interned into decoded. The first
                // chunk is chunkSize chars long, and each later chunk is preceded by a length char
                // that startIndex++ steps past.
                String[] decoded = new String[2];
                int decodedIndex = 0;
                String encoded = "";
                int encodedLength = "".length();
                char chunkSize = 24;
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
                    keyOffset = 139;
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
                                mask = 123;
                                break;
                            case 1:
                                mask = 209;
                                break;
                            case 2:
                                mask = 147;
                                break;
                            case 3:
                                mask = 243;
                                break;
                            case 4:
                                mask = 175;
                                break;
                            case 5:
                                mask = 64;
                                break;
                            default:
                                mask = 58;
                        }
                        char[] cArray = lc;
                        int cArray_index = i;
                        cArray[cArray_index] = (char) (cArray[cArray_index] ^ (keyOffset ^ mask));
                        i++;
                    }
                }
            }
}
