/*
 * Blocks input while a task runs, in a way that depends on the task's blocking scope. ACTION and
 * COMPONENT scopes disable the action or the target component, and unblock re-enables it. WINDOW
 * and APPLICATION scopes build a document-modal dialog tied to the task's progress events and
 * remove it again in unblock. block must run before unblock, because unblock detaches the listener
 * and disposes the dialog that block created.
 */
package scanclient.gui.tasks;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.ApplicationAction;
import org.jdesktop.application.Task;

import daltetec.gui.GuiConfig;

/**
 * Blocks the input that a task's scope names while the task runs: the action or the component
 * is disabled; a window or the application gets a modal dialog with the task's title,
 * description and progress, and a cancel button when the user may cancel the task.
 */
public class DefaultInputBlocker extends Task.InputBlocker
{
    protected JProgressBar progressBar;
    private JDialog modalDialog;
    /**
     * Kept so unblock can detach the same listener from the task.
     */
    private PropertyChangeListener progressListener;

    public DefaultInputBlocker(Task<?, ?> task, Task.BlockingScope scope, Object target, ApplicationAction action)
    {
        super(task, scope, target, action);
    }

    public JDialog getModalDialog()
    {
        return modalDialog;
    }

    @Override
    protected void block()
    {
        switch (getScope()) {
            case ACTION:
                getAction().setEnabled(false);
                break;
            case COMPONENT:
                ((Component) getTarget()).setEnabled(false);
                break;
            case WINDOW:
            case APPLICATION:
                modalDialog = createDialog();
                // Showing a modal dialog blocks the caller, so it is deferred and block can
                // return. The null check skips showing when unblock ran first and cleared the
                // dialog.
                SwingUtilities.invokeLater(() -> {
                    if (modalDialog != null)
                        modalDialog.setVisible(true);
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void unblock()
    {
        switch (getScope()) {
            case ACTION:
                getAction().setEnabled(true);
                break;
            case COMPONENT:
                ((Component) getTarget()).setEnabled(true);
                break;
            case WINDOW:
            case APPLICATION:
                getTask().removePropertyChangeListener(progressListener);
                if (modalDialog != null) {
                    modalDialog.setVisible(false);
                    modalDialog.dispose();
                    // Clearing the field makes a pending deferred show do nothing.
                    modalDialog = null;
                }
                break;
            default:
                break;
        }
    }

    private JDialog createDialog()
    {
        Task<?, ?> task = getTask();
        Window owner = getTarget() instanceof Component ? SwingUtilities.getWindowAncestor((Component) getTarget()) : null;
        // getWindowAncestor on a Window returns the window above it, not the window itself, so a
        // Window target is used directly as owner. With neither case the owner stays null.
        if (getTarget() instanceof Window)
            owner = (Window) getTarget();
        JDialog dialog = new JDialog(owner, task.getTitle(), JDialog.ModalityType.DOCUMENT_MODAL);
        // The user cannot close the dialog; it goes away only when unblock runs.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        progressBar = new JProgressBar(0, 100);
        // The bar stays indeterminate until the task's first "progress" event, then shows that
        // value on the 0 to 100 range.
        progressBar.setIndeterminate(true);
        progressListener = e -> {
            if ("progress".equals(e.getPropertyName())) {
                progressBar.setIndeterminate(false);
                progressBar.setValue((Integer) e.getNewValue());
            }
        };
        task.addPropertyChangeListener(progressListener);

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (task.getDescription() != null)
            content.add(new JLabel(task.getDescription()), BorderLayout.NORTH);
        content.add(progressBar, BorderLayout.CENTER);
        if (task.getUserCanCancel()) {
            JButton cancel = new JButton(GuiConfig.getTransMsg("Cancel", "Common"));
            // Passing true lets the task's thread be interrupted; the dialog closes later, through
            // unblock, once the task ends.
            cancel.addActionListener(e -> task.cancel(true));
            JPanel buttons = new JPanel();
            buttons.add(cancel);
            content.add(buttons, BorderLayout.SOUTH);
        }
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }
}
