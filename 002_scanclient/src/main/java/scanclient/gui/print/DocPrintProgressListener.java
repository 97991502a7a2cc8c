package scanclient.gui.print;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.gui.utils.ProgressMonitorEx;

/** Anonymous class that accounts for progress made.
 *
 */
class DocPrintProgressListener implements PropertyChangeListener {
    final ProgressMonitorEx progressMonitor;
    final PrintDialog             dialog;
    /** to read and increment progress
     */
    int count;
    /** Anonymous class that accounts for progress made.
     *
     */
    DocPrintProgressListener(PrintDialog dialog, ProgressMonitorEx progressMonitor) {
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
        for (int n=(a.length), k=136, j=0; n>j; ++j) {
            a[j]^=(char)(k^(j%7==0?'½':j%7==1?'S':j%7==2?'ç':j%7==3?'\u0010':j%7==4?'y':j%7==5?'\u0002':'t'));
        }
        String s=new String(a).intern();
        messageKey=s;
    }
}
