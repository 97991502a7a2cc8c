package scanclient.gui.admin.model;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class JobEditDialog$12 implements ListDataListener {
    @Override
    public void intervalAdded(ListDataEvent e) {
        owner.checkForBatchSeparationRule();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        owner.checkForBatchSeparationRule();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        owner.checkForBatchSeparationRule();
    }

    JobEditDialog$12(JobEditDialog dialog) {
        this.owner = dialog;
    }

    final JobEditDialog owner;
}
