/*
 * Action whose label key and action type are fixed. It passes only the Page nodes of the current
 * selection to restoreImage with a relative step of +1, which moves their images one step forward
 * in the history.
 */
package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.model.Page;
import scanclient.model.WNode;

/** Applies again the image operation that was last undone on the selected pages (step +1 in the history). */
public class RedoLastImageAction extends ImageManipulationAction {

    public RedoLastImageAction(ContextProvider contextProvider, IBatchActions batchActionsImplementor) {
        super(contextProvider, batchActionsImplementor);
        setInternationalizedName(getI18NKey());
    }

    @Override
    protected String getI18NKey() {
        return "redoLastImageOperation";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.RedoLastImageOperation;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Besides the filtered pages, the call passes step 1 and false as its last argument.
        batchActionsImplementor.restoreImage(WNode.getNodesListOfClass(getSelection(), Page.class), 1, false);
    }
}
