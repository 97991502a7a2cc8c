package scanclient;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class JobListScanButtonUpdater implements ListDataListener
{
    final ScanClientView this$0;
    
    JobListScanButtonUpdater(final ScanClientView this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void intervalAdded(final ListDataEvent e) {
        this.this$0.updateScanButtonState();
    }
    
    @Override
    public void intervalRemoved(final ListDataEvent e) {
        this.this$0.updateScanButtonState();
    }
    
    @Override
    public void contentsChanged(final ListDataEvent e) {
    }
}
