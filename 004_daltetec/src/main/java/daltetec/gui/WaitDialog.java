/*
 * Runs a caller's work function on a new background thread while a modal dialog with a message,
 * and optionally a Cancel button, stays open on the Event Dispatch Thread. Every displayEDT
 * overload goes through _displayEDT, which must be called on the EDT. It starts the worker and can
 * first wait a short delay, so that quick work never shows the dialog, then blocks in the modal
 * setVisible until the worker hides it. The worker and the EDT share a three-state flag to agree
 * on whether the dialog is shown, and the worker's exception is passed back to the caller once the
 * modal wait ends; display and doDisplay instead run the work on a separate thread of their own.
 */
package daltetec.gui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.util.AbortableOperation;
import scanclient.util.Holder;

import daltetec.gui.components.DialogEx;
import daltetec.util.Errors;

public class WaitDialog extends DialogEx {

    private static Logger logger = Logger.getLogger(WaitDialog.class);


    // Work-function run in the background while the dialog is displayed
    public static interface Runnable {
        void run(WaitDialog dlg) throws Exception;
    }
    
    // Work-function that can check whether the user has cancelled
    public static interface RunnableAbortable {
        void run(WaitDialog dlg, AbortableOperation abortable) throws Exception;
    }

    
    /**
     * Cancel stays hidden until _displayEDT turns it on for abortable work, and Escape is
     * disabled, so the dialog ends only when the worker finishes or cancel() is called.
     */
    public WaitDialog(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        translate();
        cmdCancel.setVisible(false);
        setCloseOnEscape(false); // Escape does not close the wait dialog
        applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
    }


    /**
     * Can be called from the worker thread: off the EDT the update goes through invokeAndWait, so
     * the caller blocks until the label is set and the dialog is repacked to fit the new text.
     */
    public void setMessage(String s) {
        // Update the label text on the EDT
        java.lang.Runnable r = () -> {
            lblMsg.setText(s);
            pack();
        };
        if (SwingUtilities.isEventDispatchThread()){
            r.run();
        }
        else {
            Errors.rethrow().run(() -> SwingUtilities.invokeAndWait(r));
        }
    }


    public JLabel getMessageLabel(){
        return lblMsg;
    }

    
    /*
     *  Helper methods
     */

    // Execute the work-function within another thread and display a modal wait dialog meanwhile.
    // This method has to be called on the EDT
    public static void displayEDT(Runnable r, Component relativeTo, String msg) throws Exception {
        displayEDT(r, relativeTo, msg, null, false);
    }

    /**
     * With showIfSlow the dialog appears only if the work is still running after 250 ms.
     */
    public static void displayEDT(Runnable r, Component relativeTo, String msg, String cancelText, boolean showIfSlow) throws Exception {
        _displayEDT(r, relativeTo, msg, cancelText, showIfSlow, 250);
    }

    /**
     * Always takes the delayed-display path, with the caller's delay in milliseconds.
     */
    public static void displayEDT(Runnable r, Component relativeTo, String msg, String cancelText, long delay) throws Exception {
        _displayEDT(r, relativeTo, msg, cancelText, true, delay);
    }

    // Use when user needs to be able to abort the process
    public static void displayEDT(RunnableAbortable r, Component relativeTo, String msg, String cancelText, boolean showIfSlow) throws Exception {
        _displayEDT(r, relativeTo, msg, cancelText, showIfSlow, 250);
    }

    // NB: The param r can be Runnable or RunnableAbortable
    private static void _displayEDT(final Object r, Component relativeTo, String msg, String cancelText, boolean showIfSlow, final long delay) throws Exception {
        // Must run on the EDT because the dialog is shown with a blocking modal setVisible, which
        // keeps the EDT processing events, including the worker's hide request, until the dialog
        // is hidden.
        if (!SwingUtilities.isEventDispatchThread()){
            throw new RuntimeException("This method must be called from the EDT");
        }
        
        // The runtime type decides whether Cancel is shown and whether the worker gets an
        // AbortableOperation; any other object is rejected before a thread starts.
        final boolean isAbortable;
        if (r instanceof Runnable)
            isAbortable = false;
        else if (r instanceof RunnableAbortable)
            isAbortable = true;
        else
            throw new RuntimeException("This method must be called with Runnable or RunnableAbortable");
                    
        // A null owner with modal true gives an application-modal dialog through DialogEx.
        final WaitDialog dlg = new WaitDialog(null, true);
        dlg.setMessage(msg);
        dlg.cmdCancel.setVisible(isAbortable);
        if (cancelText != null) {
            dlg.cmdCancel.setText(cancelText);
        }

        // hErr carries the worker's Throwable to the EDT. In hVis, null means neither side has
        // decided, false means the worker finished first and the dialog must not appear, and true
        // means the EDT has committed to showing it.
        final Holder<Throwable> hErr = new Holder<>();
        final Holder<Boolean> hVis = new Holder<>(null);

        java.lang.Runnable runnable = new java.lang.Runnable(){
            @Override 
            public void run() {

                try {
                    if (r instanceof Runnable)
                        ((Runnable)r).run(dlg);
                    else if (r instanceof RunnableAbortable) {
                        // Polls the volatile cancel flag, so the work function sees a Cancel click
                        // or a cancel() call made from any thread.
                        AbortableOperation abortable = new AbortableOperation() {
                            public boolean isAborted() { return dlg.isCancel(); }
                        };
                        ((RunnableAbortable)r).run(dlg, abortable);
                    }
                }
                catch (Throwable t) { hErr.set(t); }

                // Without showIfSlow the dialog is always shown, so the worker always has to hide
                // it.
                boolean doHide = true;
                if (showIfSlow){
                    synchronized (hVis){
                        // The worker got here before the delay ran out: setting false and
                        // notifying wakes the EDT's timed wait early, and because the EDT will
                        // then skip the show, there is nothing to hide.
                        if (hVis.value == null){
                            // If vis = null, display hasn't been attempted
                            // Update to false to prevent display
                            hVis.value = false;
                            hVis.notify();
                            doHide = false;
                        }
                        else
                            doHide = true;
                    }
                }
                // The hide runs on the EDT, where the modal setVisible(true) is processing events;
                // hiding ends that call so the EDT can go on to the exception check.
                if (doHide){
                    try {
                        SwingUtilities.invokeAndWait(new java.lang.Runnable(){
                            @Override public void run(){ dlg.setVisible(false); } } );
                    }
                    catch (Exception e){}
                }
                // Disposal is queued after the hide so the dialog's resources are released on the
                // EDT.
                SwingUtilities.invokeLater(() -> dlg.dispose());
            }
        };

        Thread t = new Thread(runnable);
        t.setName("WaitDialog background thread");
        t.start();

        boolean doShow = true;
        if (showIfSlow){
            synchronized (hVis){
                // Example with delay 250: work of 100 ms sets hVis to false, the wait wakes at
                // about 100 ms and doShow becomes false; work of 1 s lets the deadline pass, the
                // EDT sets true and shows the dialog, and the worker later finds true and hides
                // it.
                long waitUntil = System.currentTimeMillis() + delay;
                long now;
                // The loop guards against early wakeups, and each wait uses only the time left
                // before the deadline.
                while ((hVis.value == null) && ((now = System.currentTimeMillis()) < waitUntil)){
                    try {
                        hVis.wait(waitUntil - now);
                    }
                    catch (InterruptedException e){
                        // Ignored; the loop re-checks the state and the deadline
                    }
                }
                if (hVis.value == null){
                    doShow = true;
                    // Display has been attempted because 'delay' has elapsed
                    hVis.value = true;
                }
                else
                    doShow = false;
            }
        }
        if (doShow){
            dlg.pack();
            dlg.setLocationRelativeTo(relativeTo);
            // For the modal dialog this blocks until the worker hides it or cancel() is called;
            // after a cancel the work function may still be running when this returns.
            dlg.setVisible(true);
        }

        // Check for exceptions
        Throwable err = hErr.get();
        // An Error or other non-Exception throwable is wrapped so the method's throws Exception
        // signature holds.
        if (err != null)
            throw (err instanceof Exception) ? (Exception)err : new Exception(err);
    }

    /**
     * Returns as soon as the display thread has started, without waiting for the work; an
     * exception from doDisplay is stored in hExc on that thread.
     */
    public static void display(final Runnable r, final Component relativeTo) throws Exception {

        final Holder<Exception> hExc = new Holder<Exception>();

        final Object sem = new Object();

        // --- Display JDialog thread ---
        Thread t = new Thread(new java.lang.Runnable(){ @Override public void run() {
            try {  doDisplay(r, relativeTo); }
            catch(Exception e) { hExc.set(e); }

            synchronized (sem) { sem.notify(); } }  });

        t.start();
    }

    /**
     * Runs on the thread started by display, not on the EDT: the show is queued on the EDT, and
     * this thread yields until the dialog reports visible, then runs the work function itself with
     * the dialog as its argument.
     */
    private static void doDisplay(final Runnable r, final Component relativeTo) throws Exception {

        final WaitDialog dlg = new WaitDialog(null, true);
        dlg.pack();
        dlg.setLocationRelativeTo(relativeTo);

        SwingUtilities.invokeLater(new java.lang.Runnable() { @Override public void run() { dlg.setVisible(true);} });

        while(!dlg.isVisible())
            Thread.yield();

        Exception exc = null;
        try { r.run(dlg); } catch (Exception e) { exc = e; }

        // Hide and dispose are queued on the EDT, and the work's exception is then rethrown on the
        // display thread.
        SwingUtilities.invokeLater(new java.lang.Runnable() { @Override public void run() {
            dlg.setVisible(false);
            dlg.dispose (); } });

        // Expose exceptions (if any) thrown in the work-thread
        if (exc != null){
            throw exc;
        }
    }

    // Builds the dialog's components and layout
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblMsg = new javax.swing.JLabel();
        cmdCancel = new javax.swing.JButton();

        // The window's close button is ignored, as Escape is, so the dialog closes only through
        // code or Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(WaitDialog.class);
        setTitle(resourceMap.getString("WaitDialog.title")); // NOI18N
        setBackground(resourceMap.getColor("WaitDialog.background")); // NOI18N
        setName("WaitDialog"); // NOI18N
        setResizable(false);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());

        // The message font is two points larger than the label default.
        lblMsg.setFont(lblMsg.getFont().deriveFont(lblMsg.getFont().getSize()+2f));
        lblMsg.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsg.setText(resourceMap.getString("lblMsg.text")); // NOI18N
        lblMsg.setName("lblMsg"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(lblMsg, gridBagConstraints);

        cmdCancel.setText(resourceMap.getString("cmdCancel.text")); // NOI18N
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanel1.add(cmdCancel, gridBagConstraints);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
                .addContainerGap())
        );

        // These initial bounds centre a 283 by 153 window on the screen; the later pack calls in
        // translate and setMessage resize it to fit its content.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-283)/2, (screenSize.height-153)/2, 283, 153);
    }

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        cancel();
    }

    /**
     * volatile because the Cancel button writes it on the EDT and the worker thread reads it
     * through isAborted.
     */
    private volatile boolean cancel = false;
    public boolean isCancel() {
        return cancel;
    }

    /**
     * Hiding the modal dialog ends the blocking setVisible in _displayEDT; once set, the flag is
     * never cleared.
     */
    public void cancel(){
        cancel = true;
        setVisible(false);
    }
    
    private javax.swing.JButton cmdCancel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblMsg;

}
