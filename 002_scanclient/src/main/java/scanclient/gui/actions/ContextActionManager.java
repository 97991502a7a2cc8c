/*
 * Builds the context menus of the batch tree and runs context actions on request from scripts. It
 * also serves as the ContextProvider that reports the tree's live selection. Each menu wraps the
 * selection and the clicked node in a SelectionContextProvider and hands it to new actions.
 * prepare then translates each action and sets its enabled state through isEnabled, which combines
 * the action's own checks with every registered checker. performAction follows the same path for
 * scripts, and until setSelectionProvider is called the selection is empty.
 */
package scanclient.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;
import com.miriria.tc.model.object.INode;

import scanclient.ScanClientApp;
import scanclient.ScanClientView;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.tc.model.objectimpl.TCNode;

/**
 * Builds the context menus of the batch tree and the viewers (one for each level of node), and
 * runs the context actions that scripts ask for. As a context provider it gives the selection of
 * the batch tree; the checkers that scripts register may disable any action.
 */
public class ContextActionManager implements ContextProvider
{
    /**
     * The instance is created on the first getInstance call; that method is synchronized so that
     * concurrent first calls share one instance.
     */
    private static ContextActionManager instance;

    /**
     * This is a copy-on-write list, so isEnabled loops over a snapshot even if a checker is added
     * or removed during the loop.
     */
    private final List<IContextActionStateChecker> checkers = new CopyOnWriteArrayList<>();
    private ISelectionProvider selectionProvider;

    public static synchronized ContextActionManager getInstance()
    {
        if (instance == null)
            instance = new ContextActionManager();
        return instance;
    }

    /** The batch tree whose selection the actions work on. */
    public void setSelectionProvider(ISelectionProvider selectionProvider)
    {
        this.selectionProvider = selectionProvider;
    }

    @Override
    public List<WNode> getSelection()
    {
        // With no provider set, each call returns a new empty list, so actions see an empty
        // selection rather than null.
        return selectionProvider != null ? selectionProvider.getSelection() : new ArrayList<WNode>();
    }

    @Override
    public WNode getActionNode()
    {
        List<WNode> selection = getSelection();
        // The first selected node serves as the action node; an empty selection gives null.
        return selection.isEmpty() ? null : selection.get(0);
    }

    @Override
    public Batch getSingleBatch()
    {
        // Builds a throwaway provider over the current selection and its first node, and lets that
        // provider decide which batch, if any, this is.
        return new SelectionContextProvider(this, getSelection(), getActionNode()).getSingleBatch();
    }

    public void addActionStateChecker(IContextActionStateChecker checker)
    {
        checkers.add(checker);
    }

    public void removeActionStateChecker(IContextActionStateChecker checker)
    {
        checkers.remove(checker);
    }

    /** Whether the action can run now: it allows itself and no checker refuses it. */
    public boolean isEnabled(AbstractContextAction action)
    {
        // The action's own checks come first. An unavailable action, or one not enabled for its
        // context, is refused before any checker is asked.
        if (!action.isAvailable() || !action.isContextActionEnabled())
            return false;
        // Checkers are asked in registration order, and the loop stops at the first one that
        // refuses.
        for (IContextActionStateChecker checker : checkers) {
            if (!checker.isContextActionEnabled(action))
                return false;
        }
        return true;
    }

    /** The action that deletes the selected nodes (or the given ones). */
    public AbstractAction getDeleteNodesAction(List<WNode> nodes)
    {
        // Given nodes replace the tree selection, with the first of them as the action node (null
        // for an empty list). With null, the manager itself is the provider, so the action follows
        // the live tree selection.
        return prepare(new DeleteSelectedNodesAction(nodes != null ? provider(nodes, nodes.isEmpty() ? null : nodes.get(0)) : this));
    }

    /** No menu on a job: no context action of this manager works on one. */
    public JPopupMenu getJobLevelMenu(Job job)
    {
        return null;
    }

    public JPopupMenu getEmptyBatchMenu(Batch batch)
    {
        // The batch alone forms the selection, whatever the tree has selected, so both actions
        // work on this batch.
        ContextProvider cp = provider(single(batch), batch);
        return menu(new NewFolderAction(cp), new NewDocumentInEmptyBatchAction(cp));
    }

    public JPopupMenu getFolderLevelMenu(WNode folder)
    {
        // The tree's current selection is kept, with the clicked folder as the action node. The
        // null entry becomes a separator before the delete action if the menu already has items.
        ContextProvider cp = provider(getSelection(), folder);
        return menu(new NewFolderBeforeAction(cp), new NewFolderAfterAction(cp), new NewDocumentInFolderAction(cp),
                new DuplicateSelectedFoldersAction(cp), new MergeSelectedFoldersAction(cp),
                new MergeWithPreviousFolderAction(cp), null, new DeleteSelectedNodesAction(cp));
    }

    public JPopupMenu getDocumentLevelMenu(Document document)
    {
        ContextProvider cp = provider(getSelection(), document);
        return menu(new NewDocumentBeforeAction(cp), new NewDocumentAfterAction(cp), new SplitFolderAction(cp),
                new DuplicateSelectedDocumentsAction(cp), new MergeSelectedDocumentsAction(cp),
                new MergeWithPreviousDocumentAction(cp), null, new DeleteSelectedNodesAction(cp));
    }

    public JPopupMenu getPageLevelMenu(Page page)
    {
        ContextProvider cp = provider(getSelection(), page);
        // The application view goes to the two open actions, the only ones in this menu whose
        // constructors take it.
        ScanClientView view = ScanClientApp.getApplication().getView();
        return menu(new CreateDocumentFromPagesAction(cp), new SplitDocumentAction(cp), new DuplicateSelectedPagesAction(cp),
                new DecryptPagesAction(cp), null, new OpenInNewTabAction(cp, view), new OpenInFloatingWindowAction(cp, view),
                null, new DeleteSelectedNodesAction(cp));
    }

    /**
     * Runs the action of the type on the nodes, as a script asks: the properties are put into the
     * action first; an action that is not enabled for the nodes does not run.
     */
    public void performAction(ActionType type, Map<String, Object> properties, INode node, List<INode> selectedNodes,
            Object source, CallContext callContext)
    {
        // Script nodes are unwrapped to the WNode objects the actions work on; a null list gives
        // an empty selection.
        List<WNode> selection = new ArrayList<WNode>();
        if (selectedNodes != null) {
            for (INode n : selectedNodes)
                selection.add(unwrap(n));
        }
        // A new action is built on each call, bound to the script's nodes instead of the tree's
        // selection.
        AbstractContextAction action = createAction(type, provider(selection, unwrap(node)));
        // Types with no case in createAction end here with an exception. For example, DecryptPages
        // is offered in the page menu but has no case.
        if (action == null)
            throw new IllegalArgumentException("Action not available to scripts: " + type);
        // Properties are copied into the action before the enablement check, so they are already
        // set when the checkers and the action read them.
        if (properties != null) {
            for (Map.Entry<String, Object> e : properties.entrySet())
                action.putValue(e.getKey(), e.getValue());
        }
        // A refused action is skipped without any notice. Otherwise the event carries the caller's
        // source, and its command string is the type's name.
        if (isEnabled(action))
            action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, type.name()));
    }

    private AbstractContextAction createAction(ActionType type, ContextProvider cp)
    {
        // Each case returns a new action on the given provider; DeleteNodes is the only one built
        // with an extra false argument.
        switch (type) {
            case CreateDocumentFromPages: return new CreateDocumentFromPagesAction(cp);
            case DeleteNodes: return new DeleteSelectedNodesAction(cp, false);
            case DuplicateDocuments: return new DuplicateSelectedDocumentsAction(cp);
            case DuplicateFolders: return new DuplicateSelectedFoldersAction(cp);
            case DuplicatePages: return new DuplicateSelectedPagesAction(cp);
            case MergeDocuments: return new MergeSelectedDocumentsAction(cp);
            case MergeWithPreviousDocument: return new MergeWithPreviousDocumentAction(cp);
            case MergeFolders: return new MergeSelectedFoldersAction(cp);
            case MergeWithPreviousFolder: return new MergeWithPreviousFolderAction(cp);
            case NewDocumentAfter: return new NewDocumentAfterAction(cp);
            case NewDocumentBefore: return new NewDocumentBeforeAction(cp);
            case NewDocumentInFolder: return new NewDocumentInFolderAction(cp);
            case NewDocumentInEmptyBatch: return new NewDocumentInEmptyBatchAction(cp);
            case NewFolder: return new NewFolderAction(cp);
            case NewFolderAfter: return new NewFolderAfterAction(cp);
            case NewFolderBefore: return new NewFolderBeforeAction(cp);
            case SplitDocument: return new SplitDocumentAction(cp);
            case SplitFolder: return new SplitFolderAction(cp);
            default: return null;
        }
    }

    private static WNode unwrap(INode node)
    {
        // Every non-null INode must be a TCNode wrapping a WNode; any other kind fails here with a
        // ClassCastException.
        return node == null ? null : (WNode) ((TCNode<?>) node).getWrappedObject();
    }

    private ContextProvider provider(List<WNode> selection, WNode actionNode)
    {
        return new SelectionContextProvider(this, selection, actionNode);
    }

    private static List<WNode> single(WNode node)
    {
        // Returns a mutable one-element list, used by the menu whose selection is a single node.
        List<WNode> l = new ArrayList<WNode>();
        l.add(node);
        return l;
    }

    private AbstractContextAction prepare(AbstractContextAction action)
    {
        // translate sets the name from the action's key, so the menu shows the current language.
        action.translate();
        // The enabled state is fixed when the menu is built and is not recomputed if the selection
        // changes afterwards.
        action.setEnabled(isEnabled(action));
        return action;
    }

    /** A menu of the actions that are offered, each enabled as it may run; null stands for a separator. */
    private JPopupMenu menu(AbstractContextAction... actions)
    {
        JPopupMenu menu = new JPopupMenu();
        for (AbstractContextAction a : actions) {
            if (a == null) {
                // A separator is added only after some item, so a menu never starts with one, for
                // example when every action before it is unavailable.
                if (menu.getComponentCount() > 0)
                    menu.addSeparator();
            } else if (a.isAvailable()) {
                // Unavailable actions are left out entirely, while available ones appear greyed
                // out when isEnabled refuses them.
                menu.add(prepare(a));
            }
        }
        return menu;
    }
}
