/*
 * Closes the batch chosen by the base class when triggered, and reports itself as the CloseBatch
 * action type.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;

import java.awt.event.ActionEvent;

import scanclient.ScanClientView;
import scanclient.model.Batch;

public class CloseBatchAction extends BaseCloseBatchAction {

    public CloseBatchAction(ContextProvider parentContext, ScanClientView view) {
        super(parentContext, view);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.CloseBatch;
    }

    public void actionPerformed(ActionEvent e) {
        // getBatch picks the same way isContextActionEnabled does, so the batch closed is the one
        // whose state enabled the action.
        Batch batch = getBatch();
        view.closeBatch(batch, false, CallContext.ScriptAction, true, true, null);
    }
}
