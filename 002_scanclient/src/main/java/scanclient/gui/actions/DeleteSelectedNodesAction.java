/*
 * Deletes the pages, documents and folders selected in a batch tree, after an optional
 * confirmation. getTestNode picks the action node, or else the first selected node, and the
 * constructor and getI18NKey use its kind to choose the display name and key.
 * isContextActionEnabled turns the action off for an empty selection, for the batch's work node,
 * or when the user lacks a delete permission anywhere in a selected subtree. actionPerformed cuts
 * the selection down so that nodes covered by a selected parent are not deleted twice, deletes
 * each remaining node and counts its pages, fires a NODES_DELETED event, and then saves the batch
 * to a local file behind a wait dialog.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.WNode;

import daltetec.gui.WaitDialog;

public class DeleteSelectedNodesAction extends AbstractContextAction {
	private static final Logger LOG = Logger.getLogger(DeleteSelectedNodesAction.class);
    /**
     * Set to true by the one-argument constructor; when false, actionPerformed deletes without
     * asking.
     */
    private boolean showConfirmDialog = true;
    /**
     * Fifteen interned strings filled by the static block, used as display names, i18n keys,
     * dialog text and log formats.
     */
    private static final String[] STRINGS = new String[15];

    static {
        // Strings are stored packed and masked; each chunk after the first is preceded by its length
        int next = unpackStrings("", '3', 117, 0);
        // Starts at the index returned by the first call, so this chunk is stored after the first
        // group.
        unpackStrings("", '1', 5, next);
    }

    /**
     * For each chunk, every char is XORed with key XOR a mask chosen by the char's position mod 7,
     * so the masks repeat every seven chars. Returns the next free slot in STRINGS.
     */
    private static int unpackStrings(String packed, int length, int key, int index) {
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 176;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 137;
                        break;
                    case 3:
                        mask = 143;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 214;
                        break;
                    default:
                        mask = 132;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            // The length of the next chunk is the numeric value of this single char.
            length = packed.charAt(pos);
            pos++;
        }
    }

    public DeleteSelectedNodesAction(ContextProvider contextProvider) {
        this(contextProvider, true);
    }

    public DeleteSelectedNodesAction(ContextProvider contextProvider, boolean showConfirmDialog) {
        super(contextProvider);
        this.showConfirmDialog = showConfirmDialog;

        // If neither an action node nor a selection exists, the name set by the superclass is left
        // unchanged.
        WNode testNode = getTestNode();
        if (testNode == null) {
            return;
        } else if (testNode instanceof Page) {
            setInternationalizedName(STRINGS[5]);
        } else if (testNode instanceof Document) {
            setInternationalizedName(STRINGS[14]);
        } else if (testNode instanceof Folder) {
            setInternationalizedName(STRINGS[4]);
        }
    }

    @Override
    protected String getI18NKey() {
        WNode testNode = getTestNode();
        if (testNode == null) {
            return null;
        }

        String key = null;
        // Only Page, Document and Folder map to a key; any other WNode type yields null.
        if (testNode instanceof Page) {
            key = STRINGS[9];
        } else if (testNode instanceof Document) {
            key = STRINGS[6];
        } else if (testNode instanceof Folder) {
            key = STRINGS[1];
        }
        return key;
    }
    
    @Override
    public ActionType getActionType() {
        return ActionType.DeleteNodes;
    }

    @Override
    public boolean isContextActionEnabled() {
        boolean isEnabled = true;
        List selection = getSelection();
        if ((selection == null) || (selection.size() <= 0)) {
            isEnabled = false;
        } else {
            // The root is the work node of the first selected node's batch; if that node has no
            // batch, rootNode is null and only the permission checks apply.
            WNode rootNode = ((WNode) selection.get(0)).getBatch() != null ? ((WNode) selection.get(0)).getBatch().getWorkNode() : null;
            for (WNode node : (List<WNode>) selection) {
                // A single node that fails disables the action for the whole selection.
                if ((!canDeleteNode(node)) || (node == rootNode)) {
                    isEnabled = false;
                    break;
                }
            }
        }
        return isEnabled;
    }

    /**
     * A Page returns its own permission without looking further. A Document or Folder needs its
     * own permission and every child's. Any other type passes on its own and depends only on its
     * children, and a null child list counts as a leaf.
     */
    private boolean canDeleteNode(WNode node) {
        if (node instanceof Page) {
            return UserPermissions.getInstance().isAllowed(GuiPermission.DELETE_PAGE);
        } else if (node instanceof Document) {
            if (!UserPermissions.getInstance().isAllowed(GuiPermission.DELETE_DOC)) {
                return false;
            }
        } else if (node instanceof Folder) {
            if (!UserPermissions.getInstance().isAllowed(GuiPermission.DELETE_FOLDER)) {
                return false;
            }
        }
        if (node.getChildren() != null) {
            for (WNode childNode : (List<WNode>) node.getChildren()) {
                if (!canDeleteNode(childNode)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Relies on a non-empty selection, as enforced by isContextActionEnabled, because get(0)
        // is called below.
        final List selection = getSelection();
        if (showConfirmDialog) {
        	int res = JOptionPane.showOptionDialog(AppConfig.getMainFrame(),
        								  getTransMsg(STRINGS[7]),
        								  getTransMsg(STRINGS[11]),
        								  JOptionPane.YES_NO_OPTION,
        								  JOptionPane.WARNING_MESSAGE, 
        								  null, 
        								  new String[]{getTransMsg(STRINGS[2]), getTransMsg(STRINGS[10])}, 
        								  getTransMsg(STRINGS[10]));
            // Closing the dialog returns CLOSED_OPTION, which also aborts; the initial selection
            // is the second option, so pressing Enter at once does not delete.
            if (res != JOptionPane.YES_OPTION) {
                return;
            	}
        	}
        if(LOG.isDebugEnabled()) LOG.debug(String.format(STRINGS[0], selection));
        // The first node's batch is used for every node's stats and for the save.
        final Batch batch = ((WNode) selection.get(0)).getBatch();
        
        // Collect folders first, then documents whose parent is not already listed, and pages whose document is not
        // among the documents found (those go with their document or its folder).
        List oneLevelSelection = new ArrayList();
        oneLevelSelection.addAll(WNode.getNodesOfClass(selection, Folder.class));
        Set docs = WNode.getNodesOfClass(selection, Document.class);
        for (Document doc : (Set<Document>) docs) {
			// Example: with folder F and its document D both selected, D's parent F is already
			// listed, so D is skipped and deleting F covers it. A document in an unselected folder
			// is kept.
			if (!oneLevelSelection.contains(doc.getParent()))
			    oneLevelSelection.add(doc);
        }
        Set pages = WNode.getNodesOfClass(selection, Page.class);
        for (Page page : (Set<Page>) pages) {
			// Checks against all selected documents, so a page whose folder is selected but whose
			// document is not is still added on its own.
			if (!docs.contains(page.getParent()))
			    oneLevelSelection.add(page);
        }
        if(LOG.isDebugEnabled()) LOG.debug(String.format(STRINGS[13], selection.size(), oneLevelSelection.size()));

        for (WNode node : (List<WNode>) oneLevelSelection) {
            // The count is read before delete(), so the stats get the node's pages as it stood
            // before removal.
            final int pageCount = node.getPageCount();
    		if(LOG.isDebugEnabled()) LOG.debug(String.format(STRINGS[12], node.getClass().getSimpleName(), node.getName(), node.getId(), node.getUuid(), pageCount));
            node.delete();
            batch.getStatsBatchSession().incrementPagesDeleted(pageCount);
        }
        // Listeners receive the reduced list, not the raw selection.
        fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(
            InternalBatchStructureChangeType.NODES_DELETED, oneLevelSelection));

        try {
            // The save runs inside the wait dialog. Checked exceptions are wrapped so they can
            // leave run(), and any failure is only logged below; deletions already made are not
            // undone.
            WaitDialog.displayEDT(new WaitDialog.Runnable() {
                @Override
                public void run(WaitDialog waitDialog) {
                    try {
                        batch.saveToLocalFile();
                    } catch (Exception e1) {
                        throw new RuntimeException(e1);
                    }
                }
            }, AppConfig.getMainFrame(),
            		getTransMsg(STRINGS[3]), null, true);
        } catch (Exception e1) {
        	LOG.error(STRINGS[8], e1);
        }
    }

    @Override
    public boolean isAvailable() {
        // Always shown; whether it can run is decided by isContextActionEnabled.
        return true;
    }

    /**
     * Prefers getActionNode() and falls back to the first selected node; returns null when neither
     * exists.
     */
    private WNode getTestNode() {
        WNode first = null;
        first = getActionNode();
        if (first == null) {
            List selection = getSelection();
            if ((selection != null) && (selection.size() > 0)) {
                first = (WNode) selection.get(0);
            }
        }
        return first;
    }
    
}
