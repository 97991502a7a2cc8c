package scanclient;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ScanClientView$19 implements ListDataListener
{
    final ScanClientView this$0;
    
    ScanClientView$19(final ScanClientView this$0) {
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
