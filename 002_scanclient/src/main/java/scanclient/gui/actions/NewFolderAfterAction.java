/*
 * Adds a context action that creates a folder and inserts it directly after the one selected
 * folder, under that folder's parent, then fires an internal batch-structure event of kind
 * NEW_FOLDER_AFTER carrying the new folder. The static initializer fills a two-entry label table:
 * entry 0 becomes the display name and entry 1 the internationalization key. The action is offered
 * only to users with the new-folder permission. It is enabled only when exactly one folder other
 * than the batch's work node is selected.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Folder;
import scanclient.model.WNode;

public class NewFolderAfterAction extends AbstractContextAction {

    /**
     * Filled once by the static initializer; index 0 is the action name and index 1 the i18n key.
     */
    private final static String[] labels;

    // Decodes the encoded label table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 29;
        int offset = -1;
        while (true) {
            // The pre-increment skips the character that held this chunk's length. The first pass
            // reads positions 0 to 28 with the initial length of 29, and later passes start one
            // past that length character.
            char[] chars = encoded.substring(++offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycles through seven values by position within the chunk, so positions
                // 0, 7 and 14 share the same key.
                switch (i % 7) {
                    case 0:
                        key = 16;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 165;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 229;
                        break;
                    case 5:
                        key = 9;
                        break;
                    default:
                        key = 255;
                        break;
                }
                // Each character is XORed with the fixed value combined with the positional key;
                // the chunk's length character itself is never XORed.
                chars[i] = (char) (chars[i] ^ (216 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk gives the next chunk's length; the loop ends once
            // the offset reaches the end of the encoded text.
            if ((offset += chunkLength) < length) {
                chunkLength = encoded.charAt(offset);
            } else {
                break;
            }
        }
        labels = decoded;
    }

    public NewFolderAfterAction(ContextProvider contextProvider) {
        super(contextProvider);
        setInternationalizedName(labels[0]);
    }

    /**
     * @return the key used when internationalizing this action.
     */
    @Override
    protected String getI18NKey() {
        return labels[1];
    }

    public ActionType getActionType() {
        return ActionType.NewFolderAfter;
    }

    public boolean isContextActionEnabled() {
        List selection = getSelection();
        // A null, empty or multiple selection, or a non-folder, disables the action;
        // actionPerformed casts element 0 to Folder relying on this test.
        if (selection == null || selection.size() != 1 || !(selection.get(0) instanceof Folder)) {
            return false;
        }

        // The work node itself is not a valid target
        WNode selectedNode = (WNode) selection.get(0);
        // The check is a reference comparison, so the action is disabled only when the selected
        // folder is that exact work-node object.
        return selectedNode != selectedNode.getBatch().getWorkNode();
    }

    @Override
    public boolean isAvailable() {
        // Permission only decides whether the action is offered; the selection decides whether it
        // is enabled.
        return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_FOLDER);
    }

    public void actionPerformed(ActionEvent e) {
        // Find "target" location for the new folder.
        Folder selectedFolder = (Folder) getSelection().get(0);
        // One past the selected folder's own index, e.g. a folder at index 2 gets its new sibling
        // inserted at index 3.
        int index = selectedFolder.getNodeIndex() + 1;
        // The folder is created by the selected folder's batch and then inserted into the selected
        // folder's parent, not into the selected folder.
        Folder newFolder = selectedFolder.getBatch().createFolder();
        ((WNode) selectedFolder.getParent()).insert(newFolder, index);

        // Listeners receive the new folder together with the change type, so they can tell an
        // insert after from an insert before.
        this.fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.NEW_FOLDER_AFTER, newFolder));
    }

}
