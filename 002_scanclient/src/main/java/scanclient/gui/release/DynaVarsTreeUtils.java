package scanclient.gui.release;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.jidesoft.popup.JidePopup;

import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

import daltetec.gui.GuiConfig;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider2;

/**
 * The popup tree of the variables that a release or naming expression may hold: the common
 * variables, the index fields of the class, those of the classes above it, and the output
 * variables of the earlier releases. Picking a leaf hands its variable name to an action, which
 * writes it into the expression.
 */
public class DynaVarsTreeUtils {

    /** The branches the tree may show. */
    public enum NODE {
        /** A leaf that empties the expression. */
        CLEAR,
        /** The index fields of the classes above the released one. */
        PARENTREF,
        /** The variables every node has (batch name, dates, counter …). */
        COMMONVARS,
        /** The index fields of the released class. */
        IDXFIELDS,
        /** The output variables of the releases before this one. */
        OUTVARS
    }

    /** Told of the leaf picked and of its variable name ("" for CLEAR). */
    public interface INodeAction {
        void pickedNode(DefaultMutableTreeNode node, String value);
    }

    /** A leaf of the tree: its label and the variable it stands for. */
    static class VarLeaf {
        final String label;
        final String value;
        final NODE branch;

        VarLeaf(String label, String value, NODE branch) {
            this.label = label;
            this.value = value;
            this.branch = branch;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static String trans(String key) {
        return GuiConfig.getTransMsg(key, DynaVarsTreeUtils.class.getSimpleName());
    }

    /** The tree of the branches asked for, in their order, from what the provider tells. */
    static DefaultMutableTreeNode createTree(IInfoProvider info, NODE... nodes) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (NODE n : nodes) {
            switch (n) {
            case CLEAR:
                root.add(new DefaultMutableTreeNode(new VarLeaf(trans("clear"), "", NODE.CLEAR), false));
                break;
            case COMMONVARS:
                root.add(branch(trans("commonVars"), info.getDefaultVars(), NODE.COMMONVARS));
                break;
            case IDXFIELDS:
                root.add(branch(trans("indexFields"), fieldNames(info.getIndexFieldsInformation()), NODE.IDXFIELDS));
                break;
            case OUTVARS:
                List<String> outs = new ArrayList<String>();
                if (info.getPreviousOutVars() != null) {
                    for (IInfoProvider.IOutVar v : info.getPreviousOutVars()) {
                        outs.add(v.getVarName());
                    }
                }
                root.add(branch(trans("outVars"), outs, NODE.OUTVARS));
                break;
            case PARENTREF:
                DefaultMutableTreeNode parents = new DefaultMutableTreeNode(trans("parentFields"));
                if (info instanceof IInfoProvider2 && ((IInfoProvider2) info).getMultiIndexFieldsInformation() != null) {
                    for (Map.Entry<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> e
                            : ((IInfoProvider2) info).getMultiIndexFieldsInformation().entrySet()) {
                        if (e.getKey().getLevelsAbove() > 0) {
                            parents.add(branch(e.getKey().getName(), fieldNames(e.getValue()), NODE.PARENTREF));
                        }
                    }
                }
                root.add(parents);
                break;
            }
        }
        return root;
    }

    private static List<String> fieldNames(List<IInfoProvider.IField> fields) {
        List<String> names = new ArrayList<String>();
        if (fields != null) {
            for (IInfoProvider.IField f : fields) {
                names.add(f.getName());
            }
        }
        return names;
    }

    private static DefaultMutableTreeNode branch(String label, List<String> values, NODE kind) {
        DefaultMutableTreeNode branch = new DefaultMutableTreeNode(label);
        if (values != null) {
            for (String v : values) {
                branch.add(new DefaultMutableTreeNode(new VarLeaf(v, v, kind), false));
            }
        }
        return branch;
    }

    /** The popup with the tree; a double click or Enter on a leaf picks it and closes the popup. */
    public static JidePopup createPopup(IInfoProvider info, final INodeAction action, NODE... nodes) {
        final JidePopup popup = new JidePopup();
        final JTree tree = new JTree(new DefaultTreeModel(createTree(info, nodes)));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        Runnable pick = () -> {
            TreePath path = tree.getSelectionPath();
            if (path == null) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.getUserObject() instanceof VarLeaf) {
                popup.hidePopup();
                action.pickedNode(node, ((VarLeaf) node.getUserObject()).value);
            }
        };
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    pick.run();
                }
            }
        });
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    pick.run();
                }
            }
        });
        popup.getContentPane().setLayout(new BorderLayout());
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(260, 300));
        popup.getContentPane().add(scroll, BorderLayout.CENTER);
        popup.setDefaultFocusComponent(tree);
        popup.setMovable(false);
        return popup;
    }

    /**
     * Writes the picked variable into the text component: CLEAR empties it, any other replaces the
     * selection (or goes in at the caret) as "${name}".
     */
    public static void setTextComponentTextFromNodeValue(JTextComponent text, DefaultMutableTreeNode node, String value) {
        Object o = node.getUserObject();
        if (o instanceof VarLeaf && ((VarLeaf) o).branch == NODE.CLEAR) {
            text.setText("");
            return;
        }
        try {
            int start = text.getSelectionStart();
            int end = text.getSelectionEnd();
            if (end > start) {
                text.getDocument().remove(start, end - start);
            }
            text.getDocument().insertString(start, "${" + value + "}", null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A provider of the common variables alone: no class, fields or earlier releases. */
    public static IInfoProvider createInfoProviderForCommonVarsOnly() {
        return new IInfoProvider() {
            @Override
            public List<IField> getIndexFieldsInformation() {
                return Collections.emptyList();
            }

            @Override
            public IndexClassType getClassType() {
                return IndexClassType.BATCH;
            }

            @Override
            public List<String> getDefaultVars() {
                List<String> vars = new ArrayList<String>();
                for (DynaFieldEvaluator.VAR v : DynaFieldEvaluator.VAR.values()) {
                    vars.add(v.name());
                }
                return vars;
            }

            @Override
            public List<IOutVar> getPreviousOutVars() {
                return Collections.emptyList();
            }

            @Override
            public boolean usesFolderLevel() {
                return false;
            }
        };
    }

    /** The description of an index class that stands the given number of levels above the pages. */
    public static IInfoProvider2.IndexClassInfo createIndexClassInfo(final IndexClass ic, final int levelsAbove) {
        final IInfoProvider.IndexClassType type = ic instanceof DocumentClass ? IInfoProvider.IndexClassType.DOCUMENT
                : ic instanceof FolderClass ? IInfoProvider.IndexClassType.FOLDER
                        : ic instanceof BatchClass ? IInfoProvider.IndexClassType.BATCH : IInfoProvider.IndexClassType.PAGE;
        return new IInfoProvider2.IndexClassInfo() {
            @Override
            public String getName() {
                return ic.getName();
            }

            @Override
            public int getLevelsAbove() {
                return levelsAbove;
            }

            @Override
            public IInfoProvider.IndexClassType getType() {
                return type;
            }

            @Override
            public String toString() {
                return ic.getName();
            }
        };
    }
}
