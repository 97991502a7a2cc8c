package scanclient.gui.actions;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import java.awt.event.ActionEvent;

import scanclient.gui.IBatchActions;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Page;
import scanclient.model.WNode;

/** Removes the black border around the images of the selected pages, cutting it off or filling it white. */
public class RemoveBlackBorderAction extends ImageManipulationAction {
    /** Whether the border is cut off (true) or filled white (false). */
    private final boolean crop;

    public RemoveBlackBorderAction(ContextProvider contextProvider, IBatchActions batchActionsImplementor, boolean crop) {
        super(contextProvider, batchActionsImplementor);
        this.crop = crop;
        setInternationalizedName(getI18NKey());
    }

    @Override
    protected String getI18NKey() {
        return crop ? "cropBlackBorder" : "fillBlackBorder";
    }

    @Override
    public boolean isAvailable() {
        return UserPermissions.getInstance().isAllowed(crop ? GuiPermission.CROP_BLACK_BORDER : GuiPermission.FILL_BLACK_BORDER);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.RemoveBlackBorder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        batchActionsImplementor.removeBlackBorder(WNode.getNodesListOfClass(getSelection(), Page.class), crop);
    }
}
