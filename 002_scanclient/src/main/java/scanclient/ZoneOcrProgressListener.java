package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import scanclient.model.Batch;

class ZoneOcrProgressListener implements PropertyChangeListener
{
    final ScanClientView this$0;
    
    ZoneOcrProgressListener(final ScanClientView this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        final Batch batch = this.this$0.currentBatch;
        SwingUtilities.invokeLater(new ZoneOcrProgressUpdate(this, evt, batch));
    }
}
