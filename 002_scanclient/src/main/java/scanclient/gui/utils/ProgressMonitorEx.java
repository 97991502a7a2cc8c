package scanclient.gui.utils;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * The progress dialog of the long print jobs.
 */
public class ProgressMonitorEx extends ProgressMonitor
{
    public ProgressMonitorEx(Component parent, Object message, String note, int min, int max)
    {
        super(parent, message, note, min, max);
    }
}
