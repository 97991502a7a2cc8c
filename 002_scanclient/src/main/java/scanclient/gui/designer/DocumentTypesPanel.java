/*
 * Shows the groups, documents and page types of a project in a single-selection tree with a hidden
 * root, rebuilt entirely on each setGroups. A custom renderer labels each node from its user
 * object, and page labels add the names of the classifiers that the status model marks as enabled
 * for the page's class id. The selection listener reports only page nodes, and the two getters
 * read the current selection, so the listener can ask for the enclosing document while it handles
 * a page selection.
 */
package scanclient.gui.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import scanclient.gui.theme.GuiTheme;

import daltetec.gui.components.PanelEx;
import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.model.cognition.CPage;

/**
 * The document types of a classification project as a tree: groups, their documents and the
 * documents' page types; each page type shows the classifiers that recognise it. Selecting a
 * page type tells the listener.
 */
public class DocumentTypesPanel extends PanelEx
{
    /** Which classifiers recognise each page type (by its class id). */
    public interface ClassStatusesModel
    {
        String[] getClassifierNames();

        int getCount();

        /**
         * One flag per classifier, in the same order as getClassifierNames; pageText reads the
         * first getCount entries and assumes the names array holds at least that many.
         */
        Boolean[] getEnabled(String id);
    }

    private final PageTypesListener listener;
    private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    private final JScrollPane scrollPane = new JScrollPane(tree);
    private ClassStatusesModel statuses;

    public DocumentTypesPanel(PageTypesListener listener)
    {
        this.listener = listener;
        setLayout(new BorderLayout());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new DefaultTreeCellRenderer()
        {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus)
            {
                // The default renderer runs first so selection colours, icons and focus are set;
                // only the text is replaced. Nodes of other types, such as the hidden root, keep
                // the default text.
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
                Object o = ((DefaultMutableTreeNode) value).getUserObject();
                if (o instanceof CPage)
                    setText(pageText((CPage) o));
                else if (o instanceof CDocument)
                    setText(((CDocument) o).getName());
                else if (o instanceof CGroup)
                    setText(((CGroup) o).getName());
                return this;
            }
        });
        // Selecting a group or document node sends nothing; only a page selection reaches the
        // listener.
        tree.addTreeSelectionListener(e -> {
            CPage page = getSelectedPage();
            if (page != null && this.listener != null)
                this.listener.pageSelected(page);
        });
        add(scrollPane, BorderLayout.CENTER);
    }

    /** Shows the groups, with the classifiers' states of the page types. */
    public void setGroups(List<CGroup> groups, ClassStatusesModel statuses)
    {
        this.statuses = statuses;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (CGroup g : groups) {
            DefaultMutableTreeNode gNode = new DefaultMutableTreeNode(g);
            for (CDocument d : g.getDocuments()) {
                DefaultMutableTreeNode dNode = new DefaultMutableTreeNode(d);
                for (CPage p : d.getPages())
                    dNode.add(new DefaultMutableTreeNode(p, false));
                gNode.add(dNode);
            }
            root.add(gNode);
        }
        // A new model replaces the old one, so any previous selection is lost.
        tree.setModel(new DefaultTreeModel(root));
        // getRowCount is read again on each pass, and expanding a row adds its children as rows
        // after it, so the loop also reaches the newly shown document rows and the whole tree ends
        // up expanded.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
    }

    /** The selected page type, or null. */
    public CPage getSelectedPage()
    {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        return n != null && n.getUserObject() instanceof CPage ? (CPage) n.getUserObject() : null;
    }

    /** The selected document type, or that of the selected page type, or null. */
    public CDocument getSelectedDocument()
    {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // Walks up from the selection: a page leads to its document, while a group walks past the
        // root, whose parent is null, and so gives null.
        while (n != null && !(n.getUserObject() instanceof CDocument))
            n = (DefaultMutableTreeNode) n.getParent();
        return n == null ? null : (CDocument) n.getUserObject();
    }

    private String pageText(CPage page)
    {
        StringBuilder sb = new StringBuilder(page.getClsId());
        if (page.getPos() != null)
            sb.append(" (").append(page.getPos()).append(')');
        if (statuses != null) {
            String[] names = statuses.getClassifierNames();
            Boolean[] enabled = statuses.getEnabled(page.getClsId());
            // For example, with names {"A","B"} and flags {true,false}, a page "X" with a position
            // p is labelled "X (p) [A]". A null or short flags array skips the classifiers it has
            // no entry for.
            for (int i = 0; i < statuses.getCount(); i++)
                if (enabled != null && i < enabled.length && Boolean.TRUE.equals(enabled[i]))
                    sb.append(" [").append(names[i]).append(']');
        }
        return sb.toString();
    }

    public void applyTheme(GuiTheme theme)
    {
        setOpaque(false);
        theme.setupScrollPane(scrollPane);
    }
}
