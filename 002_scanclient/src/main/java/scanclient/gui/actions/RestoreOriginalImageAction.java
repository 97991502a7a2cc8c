package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.model.Page;
import scanclient.model.WNode;

/** Brings back the image of the selected pages as first captured (step 0 of the history), kept as a new step. */
public class RestoreOriginalImageAction extends ImageManipulationAction {

    public RestoreOriginalImageAction(ContextProvider contextProvider, IBatchActions batchActionsImplementor) {
        super(contextProvider, batchActionsImplementor);
        setInternationalizedName(getI18NKey());
    }

    @Override
    protected String getI18NKey() {
        return "restoreOriginalImage";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.RestoreOriginalImage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        batchActionsImplementor.restoreImage(WNode.getNodesListOfClass(getSelection(), Page.class), 0, true);
    }
}
