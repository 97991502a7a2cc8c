/*
 * Lets the user pick one of the given CMIS types and lists its properties in a three-column table.
 * Choosing a type in the combo box, and opening the dialog, calls showType. That method reads the
 * full type definition on a new thread and hands the result back to the event thread. Late results
 * are dropped unless their type is still the one selected, so switching types quickly never shows
 * the properties of a type the user has left.
 */
package scanclient.gui.release;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import daltetec.gui.components.DialogEx;
import daltetec.model.release.idxmapping.MappingInfoProvider;
import daltetec.model.release.idxmapping.PropertyDefinition;
import daltetec.model.release.idxmapping.TypeDefinition;

/**
 * Shows the properties of the CMIS type chosen for a class mapping: the full definition of the
 * chosen type is read from the repository off the event thread and shown when it arrives.
 */
public class ReleaseCmisClassMapDialog extends DialogEx {

    private static final Logger logger = Logger.getLogger(ReleaseCmisClassMapDialog.class);

    /** The properties of the shown type. */
    static class PropertyTableModel extends AbstractTableModel {
        /**
         * Set only on the event thread, where the table reads it; null means the table shows no
         * rows.
         */
        TypeDefinition typeDef;

        private List<PropertyDefinition> properties() {
            return typeDef == null ? Collections.<PropertyDefinition>emptyList() : typeDef.getProperties();
        }

        @Override
        public int getRowCount() {
            return properties().size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return new String[] { "Property", "Data type", "Required" }[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            PropertyDefinition p = properties().get(row);
            // Column 0 holds the display name, column 1 the data type, and any other column
            // whether the property is required.
            return column == 0 ? p.getDisplayName() : column == 1 ? p.getDataType() : p.isRequired();
        }

        /**
         * Must be called after typeDef changes; otherwise the table keeps painting the old rows
         * and row counts.
         */
        void refresh() {
            fireTableDataChanged();
        }
    }

    final PropertyTableModel propModel = new PropertyTableModel();
    private final MappingInfoProvider mappingInfoProvider;
    private final JComboBox<TypeDefinition> cmbTypes = new JComboBox<>();

    public ReleaseCmisClassMapDialog(Window parent, MappingInfoProvider mappingInfoProvider, List<TypeDefinition> types) {
        super(parent, true);
        this.mappingInfoProvider = mappingInfoProvider;
        // The combo box gets its own array, so later changes to the passed list do not reach it.
        cmbTypes.setModel(new DefaultComboBoxModel<>(types.toArray(new TypeDefinition[0])));
        cmbTypes.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focus) {
                // Passing the display name instead of the TypeDefinition makes the default
                // renderer show that name rather than the object's toString.
                return super.getListCellRendererComponent(list,
                        value == null ? null : ((TypeDefinition) value).getDisplayName(), index, selected, focus);
            }
        });
        cmbTypes.addActionListener(e -> showType((TypeDefinition) cmbTypes.getSelectedItem()));
        JButton cmdClose = new JButton("Close");
        cmdClose.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(cmdClose);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(cmbTypes, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JTable(propModel)), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        if (!types.isEmpty())
            showType(types.get(0));
    }

    /** Shows the type's properties, reading its full definition first where it is not one. */
    private void showType(final TypeDefinition type) {
        if (type == null)
            return;
        // The repository read may be slow or fail, so it runs on its own thread to keep the dialog
        // responsive.
        new Thread(() -> {
            try {
                TypeDefinition full = type.isFullDefinition() ? type
                        : mappingInfoProvider.getFullTypeDefinition(type.getTypeId());
                SwingUtilities.invokeLater(() -> {
                    // An identity check: if the user picked another type while this one loaded,
                    // the result is discarded.
                    if (cmbTypes.getSelectedItem() == type)
                        new ReleaseCmisClassMapDialogRefresh(this, full).run();
                });
            } catch (Exception e) {
                logger.error("Reading the type definition " + type.getTypeId() + " failed", e);
                SwingUtilities.invokeLater(() -> {
                    // On failure the table is emptied only when the failed type is still selected,
                    // so an error for an old type cannot wipe a newer one.
                    if (cmbTypes.getSelectedItem() == type) {
                        propModel.typeDef = null;
                        propModel.refresh();
                    }
                });
            }
        }, "CmisTypeDefinition").start();
    }
}
