/*
 * Forwards zone-OCR progress events to the Swing event thread, reading the view's current batch at
 * event time so the queued update keeps that batch.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import scanclient.model.Batch;

class ZoneOcrProgressListener implements PropertyChangeListener
{
    final ScanClientView view;
    
    ZoneOcrProgressListener(final ScanClientView view) {
        this.view = view;
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        final Batch batch = this.view.currentBatch;
        SwingUtilities.invokeLater(new ZoneOcrProgressUpdate(this, evt, batch));
    }
}
