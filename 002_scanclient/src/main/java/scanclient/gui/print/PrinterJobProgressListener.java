package scanclient.gui.print;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.gui.utils.ProgressMonitorEx;

/** Anonymous class that accounts for progress made.
 *
 */
class PrinterJobProgressListener implements PropertyChangeListener {
    final ProgressMonitorEx progressMonitor;
    final PrintDialog             dialog;
    /** to read and increment progress
     */
    int count;
    /** Anonymous class that accounts for progress made.
     *
     */
    PrinterJobProgressListener(PrintDialog dialog, ProgressMonitorEx progressMonitor) {
        this.dialog=dialog;
        this.progressMonitor=progressMonitor;
        this.count=0;
    }

    /** Accounts for a single page being printed by incrementing
     * the page count and logging this to the progress bar note.
     * @param evt The property change event
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        progressMonitor.setNote(dialog.getTransMsg(messageKey,new Object[]{(Integer)evt.getNewValue()}));
        progressMonitor.setProgress(count++);
    }
    private static final String messageKey;
    static {
        char[ ] a="".toCharArray();
        for (int n=(a.length), k=146, j=0; n>j; ++j) {
            a[j]^=(char)(k^(j%7==0?'t':j%7==1?'x':j%7==2?'ä':j%7==3?'a':j%7==4?'µ':j%7==5?'¬':'\u0091'));
        }
        String s=new String(a).intern();
        messageKey=s;
    }
}
