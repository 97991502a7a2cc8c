/*
 * Keeps the scan button's state in step with the job list: adding or removing entries makes the
 * view recompute it.
 */
package scanclient;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class JobListScanButtonUpdater implements ListDataListener
{
    final ScanClientView view;
    
    JobListScanButtonUpdater(final ScanClientView view) {
        this.view = view;
    }
    
    @Override
    public void intervalAdded(final ListDataEvent e) {
        this.view.updateScanButtonState();
    }
    
    @Override
    public void intervalRemoved(final ListDataEvent e) {
        this.view.updateScanButtonState();
    }
    
    /**
     * Changes to existing entries do not trigger a recheck.
     */
    @Override
    public void contentsChanged(final ListDataEvent e) {
    }
}
