/*
 * Calls Page.splitDocument on the action node and announces the returned Document with a
 * DOCUMENTS_SPLITTED structure event. isAvailable requires the NEW_DOC permission.
 * isContextActionEnabled allows the split only for a single page that has a previous sibling and
 * whose enclosing document is not the batch's work node. The display name and i18n key come from
 * the labels table, which is filled when the class loads.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;

public class SplitDocumentAction extends AbstractContextAction{


    public SplitDocumentAction(ContextProvider provider) {
        super(provider);
        setInternationalizedName(labels[1]);
    }

    @Override
    protected String getI18NKey() {
        return labels[0];
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SplitDocument;
    }

    @Override
    public boolean isContextActionEnabled() {
        WNode actionNode = getActionNode();
        // The action node, not the selection, must be a Page; this is also what lets
        // actionPerformed cast it to Page.
        if (!(actionNode instanceof Page)){
            return false;
        }
        List<WNode> selection = getSelection();
        // A null selection passes this check; a non-null one must hold exactly one node, so two
        // selected pages disable the action.
        if ((selection != null) && (selection.size() != 1)){
           return false;
        }
        // Disabled when the page's enclosing Document is the same object as the batch's work node.
        Document doc = actionNode.getParentOfClass(Document.class);
        if (doc == actionNode.getBatch().getWorkNode()){
            return false;
        }
        // A page with no previous sibling disables the action.
        if (actionNode.getPreviousSibling() == null){
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The cast holds as long as the action node still passes the Page check in
        // isContextActionEnabled.
        Page pg = (Page)getActionNode();
        Document newDoc = pg.splitDocument();
        // The payload is a list with exactly one element, which is itself a list holding only the
        // new document; it is built from a raw List array.
        fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.DOCUMENTS_SPLITTED, Arrays.asList(new List[]{Arrays.asList(newDoc)})));
    }

    @Override
    public boolean isAvailable() {
        // Depends only on the NEW_DOC permission; selection checks are left to
        // isContextActionEnabled.
        return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC);
    }
    /**
     * labels[1] is the display name and labels[0] the i18n key; the static initializer below
     * assigns the field once.
     */
    private static final String[] labels;
    // XOR-decodes the string table
    static {
                // The first chunk's length is the constant in chunkSize, and each later chunk is
                // preceded by a length char that startIndex++ steps past. Every char is XORed with
                // keyOffset ^ mask, where i % 7 picks the mask, so i = 14 uses case 0 again. The
                // decoded strings are interned and stored in labels once startIndex reaches
                // encodedLength.
                String[] decoded = new String[2];
                int decodedIndex = 0;
                String encoded = "";
                int encodedLength = "".length();
                char chunkSize = 16;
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
                    keyOffset = 10;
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
                                mask = 225;
                                break;
                            case 1:
                                mask = 86;
                                break;
                            case 2:
                                mask = 66;
                                break;
                            case 3:
                                mask = 127;
                                break;
                            case 4:
                                mask = 4;
                                break;
                            case 5:
                                mask = 114;
                                break;
                            default:
                                mask = 157;
                        }
                        char[] cArray = lc;
                        int cArray_index = i;
                        cArray[cArray_index] = (char) (cArray[cArray_index] ^ (keyOffset ^ mask));
                        i++;
                    }
                }
            }

}
