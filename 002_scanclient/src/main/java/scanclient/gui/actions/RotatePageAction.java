/*
 * Action that rotates the Page nodes of the selection by a number of degrees fixed at
 * construction. It is available only to users who hold the rotate-image permission, whatever the
 * angle.
 */
package scanclient.gui.actions;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Page;
import scanclient.model.WNode;

/** Turns the selected pages clockwise by the given degrees (90, 180 or 270). */
public class RotatePageAction extends ImageManipulationAction {
    /**
     * The angle also forms the label key: 90 gives "rotate90".
     */
    private final int degrees;

    public RotatePageAction(int degrees, ContextProvider contextProvider, IBatchActions batchActionsImplementor) {
        super(contextProvider, batchActionsImplementor);
        this.degrees = degrees;
        setInternationalizedName(getI18NKey());
    }

    @Override
    protected String getI18NKey() {
        return "rotate" + degrees;
    }

    @Override
    public boolean isAvailable() {
        // The check goes through the shared UserPermissions instance each time availability is
        // asked.
        return UserPermissions.getInstance().isAllowed(GuiPermission.ROTATE_IMAGE);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.RotatePage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        batchActionsImplementor.rotatePages(WNode.getNodesListOfClass(getSelection(), Page.class), degrees);
    }
}
