/*
 * Lists the field types from the job setup data by name and description. New entries start as an
 * empty FieldType, and both new and existing types are edited in a modal FieldTypeDialog.
 */
package scanclient.gui.admin.model;

import javax.swing.SwingUtilities;

import scanclient.gui.FieldTypeDialog;
import scanclient.model.index.FieldType;

/**
 * Administration panel for field types, created and edited in the {@link FieldTypeDialog}.
 */
public class FieldTypeAdminPanel extends EntityListAdminPanel<FieldType> {

    public FieldTypeAdminPanel() {
        super(data -> data.fieldTypes, NAME_AND_DESCRIPTION, FieldType::getName, FieldType::getDescription);
    }

    @Override
    protected FieldType newEntity() {
        return new FieldType();
    }

    @Override
    protected boolean editEntity(FieldType fieldType, boolean newFieldType) {
        // The dialog is owned by the window holding this panel and is given all setup data.
        FieldTypeDialog dlg = new FieldTypeDialog(SwingUtilities.getWindowAncestor(this), true, allData);
        dlg.setFieldType(fieldType, newFieldType);
        return accepted(dlg);
    }
}
