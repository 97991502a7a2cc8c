/*
 * Relays every change to a list model, whether intervals are added, removed or changed, to the
 * owning job edit dialog, which rechecks its batch separation rule each time.
 */
package scanclient.gui.admin.model;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class SeparationRulesListener implements ListDataListener {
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

    SeparationRulesListener(JobEditDialog dialog) {
        this.owner = dialog;
    }

    final JobEditDialog owner;
}
