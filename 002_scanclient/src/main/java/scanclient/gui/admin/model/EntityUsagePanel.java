/*
 * Shows a read-only tree of where global entities are used, inside a panel that is hosted in a
 * JIDE popup. The static initializer rebuilds a string table of texts, component names and
 * resource paths, and loads the two node icons once for every instance. showUsagePopup builds the
 * tree model, creates the panel, wraps it in a popup and stores the popup back on the panel. The
 * Go-to button, a left double-click or Enter then pass the chosen tree paths to the optional
 * selection callback and hide the stored popup.
 */
package scanclient.gui.admin.model;

import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import scanclient.util.ImageUtils;

import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SiblingsOnlyTreeSelectionModel;

/**
 * Panel used in popups that show usage of global entities.
 */
public class EntityUsagePanel extends PanelEx {
    /**
     * Shared by all instances; in this code it is used only to report icon loading failures.
     */
    private static Logger logger = Logger.getLogger(EntityUsagePanel.class);

    /** Icon used for folder nodes */
    private static Icon folderIcon;
    /** Icon used for leaf nodes */
    private static Icon leafNodeIcon;

    /**
     * When null, the Go-to button is disabled, and double-clicks and Enter do nothing.
     */
    private GlobalEntitySelectionCallback selectionCallback = null;

    /**
     * Assigned by showUsagePopup after the popup is built, so the selection handlers can close the
     * popup that hosts this panel.
     */
    private JidePopup popup = null;

    /**
     * Filled once by the static initializer; its entries give label and button texts, component
     * names, the icon resource paths and the error log message.
     */
    private static final String[] stringTable;

    static {
        // decode the packed string table
        String[] strings = new String[11];
        // Each decoded segment takes the next slot in order, so the table holds the segments in
        // the order they appear in the packed text.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Sets the length of the first segment; each later length is read from the character that
        // follows the previous segment.
        int segmentLength = '/';
        int key = 6;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles with the character's position modulo 7 and is XORed with the
                // key, so applying the same XOR again restores the original character.
                switch (i % 7) {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 190;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 197;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += segmentLength;
            // While packed text remains, the character at pos gives the next segment's length, and
            // the loop moves past it.
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            // After the first packed text runs out, the loop switches once to a second text with a
            // new key and a fixed first length of 7; when that one also runs out, the loop ends.
            if (secondPart)
                break;
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = 7;
            pos = -1;
            key = 92;
        }
        stringTable = strings;

        // A failed read is only logged and leaves the icon null, so the renderer then shows rows
        // without an icon.
        try {
            folderIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(scanclient.gui.admin.model.EntityUsagePanel.class.getResource(stringTable[10]))));
            leafNodeIcon = new ImageIcon(ImageUtils.toCompatibleImage(ImageIO.read(scanclient.gui.admin.model.EntityUsagePanel.class.getResource(stringTable[0]))));
        } catch (Exception ee) {
            logger.error(stringTable[8], ee);
        }
    }

    public EntityUsagePanel() {
        initComponents();
        translate();

        // The root is hidden, so its children appear as the top-level rows.
        tree.setRootVisible(false);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                // The leaf flag comes from the model; with setAsksAllowsChildren(true), a node
                // that allows children but has none still gets the folder icon.
                setIcon(leaf ? leafNodeIcon : folderIcon);

                return this;
            }
        });
        // A row height of zero lets each row take the renderer's preferred height instead of a
        // fixed one.
        tree.setRowHeight(0);
    }

    public void setLabelMessage(String labelMessage) {
        label.setText(labelMessage);
    }

    /**
     * The model's root must be a DefaultMutableTreeNode whenever expandAll is true, because the
     * code casts it for the breadth-first walk.
     */
    public void setTreeModel(TreeModel model, boolean expandAll) {
        tree.setModel(model);
        if (expandAll) {
            Enumeration e = ((DefaultMutableTreeNode)model.getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
                // Here isLeaf checks the child count, so only nodes that actually have children
                // are expanded.
                if (!n.isLeaf())
                    tree.expandPath(new TreePath(n.getPath()));
            }
        }
        // A new selection model is installed on every call, which drops any selection from the
        // previous model.
        SiblingsOnlyTreeSelectionModel model2 = new SiblingsOnlyTreeSelectionModel();
        tree.setSelectionModel(model2);
    }

    public void addCloseActionListener(java.awt.event.ActionListener listener) {
        cmdClose.addActionListener(listener);
    }

    public void setSelectionCallback(GlobalEntitySelectionCallback callback) {
        selectionCallback = callback;
        // Enabling the button follows the callback, so setting null later turns Go-to off again.
        cmdGoto.setEnabled(selectionCallback != null);
    }

    /**
     * Creates and shows the usage panel popup.
     * @param root root node used to construct the tree model
     * @param labelMessage the popup label
     * @param owner component that the popup belongs to
     * @param where location where we want to show the popup
     * @param callback optional callback for the selected entities
     */
    public static void showUsagePopup(DefaultMutableTreeNode root, String labelMessage, Component owner, Point where, GlobalEntitySelectionCallback callback) {
        DefaultTreeModel model = new DefaultTreeModel(root);
        // Leaf status then follows each node's allowsChildren flag rather than whether it has
        // children.
        model.setAsksAllowsChildren(true);

        final EntityUsagePanel ui = new EntityUsagePanel();
        ui.setLabelMessage(labelMessage);
        ui.setTreeModel(model, true);

        final JidePopup popup = new JidePopup();
        popup.setMovable(false);
        popup.setResizable(true);
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(ui);
        popup.setDefaultFocusComponent(ui);
        popup.setOwner(owner);
        popup.removeExcludedComponent(owner);
        // The popup takes the owner's component orientation, so right-to-left owners get mirrored
        // contents.
        popup.applyComponentOrientation(owner.getComponentOrientation());

        // close the popup when the user presses the Close button
        ui.addCloseActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup.hidePopup();
            }
        });

        ui.setSelectionCallback(callback);

        // Must be set before the popup is shown and before the user can act, because every
        // selection handler calls hidePopup on this field.
        ui.popup = popup;
        popup.showPopup(where.x, where.y);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        label = new JLabel();
        jScrollPane1 = new JScrollPane();
        tree = new JTree();
        cmdClose = new JButton();
        cmdGoto = new JButton();

        label.setText(stringTable[2]);
        label.setName(stringTable[1]);

        jScrollPane1.setName(stringTable[4]);

        tree.setName(stringTable[6]);
        tree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                treeMouseClicked(evt);
            }
        });
        tree.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                treeKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(tree);

        cmdClose.setText(stringTable[5]);
        cmdClose.setName(stringTable[7]);

        cmdGoto.setText(stringTable[3]);
        cmdGoto.setName(stringTable[9]);
        cmdGoto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdGotoActionPerformed(evt);
            }
        });

        // The label sits on top, the scrolled tree fills the middle and grows in both directions
        // from 207 by 283, and the two buttons stay aligned to the trailing edge at the bottom.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(label)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(cmdGoto)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(cmdClose)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(label)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(cmdClose)
                        .addComponent(cmdGoto))
                    .addContainerGap())
        );
    }

    /**
     * Only a non-empty selection reaches the callback and closes the popup; with nothing selected
     * the popup stays open.
     */
    private void cmdGotoActionPerformed(ActionEvent evt) {
        if (selectionCallback != null) {
            TreePath[] selectedNodes = tree.getSelectionPaths();
            if (selectedNodes != null && selectedNodes.length > 0) {
                selectionCallback.selectEntities(selectedNodes);
                popup.hidePopup();
            }
        }
    }

    private void treeMouseClicked(MouseEvent evt) {
        // Only a left double-click counts; single clicks keep the normal tree selection behaviour.
        if (!SwingUtilities.isLeftMouseButton(evt) || evt.getClickCount() != 2)
            return;

        TreePath p = tree.getPathForLocation(evt.getX(), evt.getY());
        // A click outside any row gives no path and is ignored.
        if (p == null)
            return;

        if (selectionCallback != null) {
            // Only the clicked path is passed, even when several rows are selected.
            selectionCallback.selectEntities(new TreePath[] {p});
            popup.hidePopup();
        }
    }

    private void treeKeyReleased(KeyEvent evt) {
        // react to Enter key
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && selectionCallback != null) {
            TreePath[] selectedNodes = tree.getSelectionPaths();
            if (selectedNodes != null && selectedNodes.length > 0) {
                selectionCallback.selectEntities(selectedNodes);
                popup.hidePopup();
            }
        }
    }

    /**
     * These components are created in initComponents, which the constructor runs before anything
     * else touches them.
     */
    private JButton cmdClose;
    private JButton cmdGoto;
    private JScrollPane jScrollPane1;
    private JLabel label;
    private JTree tree;
}
