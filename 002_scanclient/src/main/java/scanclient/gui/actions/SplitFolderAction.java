/*
 * Calls Document.splitFolder on the single selected document and announces the returned Folder
 * with a FOLDER_SPLITTED structure event. isAvailable requires that the action node's batch job
 * uses the folder level and that the user holds the NEW_FOLDER permission. isContextActionEnabled
 * requires exactly one selected Document that has a previous sibling and is not the batch's work
 * node. The display name and i18n key come from the labels table, which is filled when the class
 * loads.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.WNode;

public class SplitFolderAction extends AbstractContextAction {
    public SplitFolderAction(ContextProvider provider) {
        super(provider);
        setInternationalizedName(labels[1]);
    }

    @Override
    protected String getI18NKey() {
        return labels[0];
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SplitFolder;
    }

    @Override
    public boolean isContextActionEnabled() {
        List<WNode> selection = getSelection();
        // This action checks the selection rather than the action node; zero or several selected
        // nodes disable it.
        if (selection.size() != 1){
            return false;
        }
        WNode selNode = selection.get(0);
        // This check is what lets actionPerformed cast the same first element to Document.
        if (!(selNode instanceof Document)){
            return false;
        }
        // A document with no previous sibling disables the action.
        if (selNode.getPreviousSibling() == null){
            return false;
        }
        // Disabled when the selected document is itself the batch's work node, compared by
        // identity.
        if (selNode == selNode.getBatch().getWorkNode()){
            return false;
        }
        return true;
    }

    @Override
    public boolean isAvailable() {

        // The job setting is checked before the permission. The action node, its batch and its job
        // are dereferenced without null checks, so all three must exist when availability is
        // queried.
        if (!getActionNode().getBatch().getJob().isUseFolderLevel()){
            return false;
        }
        return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_FOLDER);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        List<WNode> sel = getSelection();
        Document doc = (Document)sel.get(0);
        // The Folder returned here becomes the event's payload.
        Folder newFolder = doc.splitFolder();
        fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.FOLDER_SPLITTED, newFolder));
    }
    /**
     * labels[1] is the display name and labels[0] the i18n key; the static initializer below
     * assigns the field once.
     */
    private static final String[] labels;
    // XOR-decodes the string table
    static {
                // Each chunk is XORed char by char with keyOffset ^ mask, where i % 7 chooses
                // among seven masks (i = 12 uses case 5), and is then interned into decoded. The
                // first chunk is chunkSize chars long, and each later one begins after a length
                // char that startIndex++ skips. labels is set once the end of the text is reached.
                String[] decoded = new String[2];
                int decodedIndex = 0;
                String encoded = "";
                int encodedLength = "".length();
                char chunkSize = 19;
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
                    keyOffset = 34;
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
                                mask = 68;
                                break;
                            case 1:
                                mask = 6;
                                break;
                            case 2:
                                mask = 199;
                                break;
                            case 3:
                                mask = 245;
                                break;
                            case 4:
                                mask = 189;
                                break;
                            case 5:
                                mask = 56;
                                break;
                            default:
                                mask = 65;
                        }
                        char[] cArray = lc;
                        int cArray_index = i;
                        cArray[cArray_index] = (char) (cArray[cArray_index] ^ (keyOffset ^ mask));
                        i++;
                    }
                }
            }

}
