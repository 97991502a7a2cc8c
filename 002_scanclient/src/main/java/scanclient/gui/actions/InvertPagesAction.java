/*
 * A context action that inverts page images by handing the selected pages to the batch-actions
 * implementor. It is offered only to users with the INVERT_IMAGE permission.
 */
package scanclient.gui.actions;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Page;
import scanclient.model.WNode;

/** Inverts the images of the selected pages. */
public class InvertPagesAction extends ImageManipulationAction {

    public InvertPagesAction(ContextProvider contextProvider, IBatchActions batchActionsImplementor) {
        super(contextProvider, batchActionsImplementor);
        // The action is named at once, so it has its label even before translate is called.
        setInternationalizedName(getI18NKey());
    }

    @Override
    protected String getI18NKey() {
        return "invertImage";
    }

    @Override
    public boolean isAvailable() {
        return UserPermissions.getInstance().isAllowed(GuiPermission.INVERT_IMAGE);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.InvertPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the Page nodes of the selection, as WNode.getNodesListOfClass picks them, are
        // passed on; the implementor does the actual inversion.
        batchActionsImplementor.invertPages(WNode.getNodesListOfClass(getSelection(), Page.class));
    }
}
