/*
 * Action that passes only the Page nodes of the selection to restoreImage with a relative step of
 * -1, going back one step in the image history. Its label key and action type both carry the undo
 * name.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.model.Page;
import scanclient.model.WNode;

/** Brings back the image of the selected pages before their last image operation (step -1 in the history). */
public class RestorePreviousImageAction extends ImageManipulationAction {

    public RestorePreviousImageAction(ContextProvider contextProvider, IBatchActions batchActionsImplementor) {
        super(contextProvider, batchActionsImplementor);
        setInternationalizedName(getI18NKey());
    }

    @Override
    protected String getI18NKey() {
        return "undoLastImageOperation";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.UndoLastImageOperation;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The relative step is -1 and the last argument is false, so only the step sets this
        // action apart from the redo action.
        batchActionsImplementor.restoreImage(WNode.getNodesListOfClass(getSelection(), Page.class), -1, false);
    }
}
