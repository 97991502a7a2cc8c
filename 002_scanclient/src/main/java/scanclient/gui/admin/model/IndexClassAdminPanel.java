/*
 * Lists index classes held in an ObservableList that the subclass hands to initData, rather than a
 * list read from the setup data. Creation is always offered but left to the subclass through
 * indexClassNewActionPerformed. Editing opens a modal IndexClassEditDialog and, when that dialog
 * is accepted, reports the class to the setup data as changed.
 */
package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.IndexClass;

import daltetec.util.ObservableList;

/**
 * Administration panel for index classes (document and folder classes): lists them, creates them
 * as the subclass says and edits them in the {@link IndexClassEditDialog}.
 */
public abstract class IndexClassAdminPanel extends EntityListAdminPanel<IndexClass> {

    /** The listed index classes. */
    protected ObservableList indexClasses;

    @Override
    protected abstract String getTableName();

    @Override
    protected abstract String getTableHeaderPreferenceKey();

    protected abstract void indexClassNewActionPerformed(ActionEvent evt);

    /**
     * initData must run before the panel shows anything. It keeps the ObservableList for
     * subclasses and passes the same object on as the entity list.
     */
    protected void initData(ObservableJobSetupData data, ObservableList list, GlobalEntitySelectionCallback callback) {
        indexClasses = list;
        initList(data, (List<IndexClass>) list, callback);
    }

    protected IndexClassAdminPanel() {
        // The data accessor yields a new empty list, because the real list only arrives through
        // initData.
        super(data -> new ArrayList<>(), NAME_AND_DESCRIPTION, IndexClass::getName, IndexClass::getDescription);
    }

    @Override
    protected boolean canCreate() {
        return true;
    }

    @Override
    protected void newActionPerformed(ActionEvent evt) {
        indexClassNewActionPerformed(evt);
    }

    @Override
    protected boolean editEntity(IndexClass ic, boolean newClass) {
        IndexClassEditDialog dlg = new IndexClassEditDialog(SwingUtilities.getWindowAncestor(this), true, allData, true, true, null);
        dlg.setIndexClass(ic, newClass);
        if (!accepted(dlg))
            return false;
        // Only an accepted dialog leads here; this panel is named as the source of the change
        // event.
        allData.entitiesChanged(this, Arrays.asList(ic));
        return true;
    }
}
