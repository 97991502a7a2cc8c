/*
 * An action that suspends the current batch. It reports ActionType.SuspendBatch and, when
 * performed, passes the batch to the view's closeBatch with the script-action call context.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;

import java.awt.event.ActionEvent;

import scanclient.ScanClientView;

/**
 * The SuspendBatchAction class.
 */
public class SuspendBatchAction extends BaseCloseBatchAction
{
    /**
     * Create a new SuspendBatchAction object.
     *
     * @param contextProvider
     * @param view
     */
    public SuspendBatchAction(ContextProvider contextProvider, ScanClientView view)
    {
        super(contextProvider, view);
    }

    /** @see scanclient.gui.actions.AbstractScanClientAction#getActionType() */
    @Override
    public ActionType getActionType()
    {
        return ActionType.SuspendBatch;
    }

    /** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        // The boolean flags and the trailing null go to closeBatch unchanged, and their meaning is
        // decided there.
        view.closeBatch(getBatch(), true, CallContext.ScriptAction, true, true, null);
    }
}
