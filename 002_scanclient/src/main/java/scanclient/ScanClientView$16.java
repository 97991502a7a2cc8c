package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import scanclient.model.Batch;

class ScanClientView$16 implements PropertyChangeListener
{
    final ScanClientView this$0;
    
    ScanClientView$16(final ScanClientView this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        final Batch batch = this.this$0.currentBatch;
        SwingUtilities.invokeLater(new ScanClientView$16$1(this, evt, batch));
    }
}
