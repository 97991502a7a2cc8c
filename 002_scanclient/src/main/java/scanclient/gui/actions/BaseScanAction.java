/*
 * Base for scan actions that run a subclass's scan task. The action is available only to users
 * with the new-page permission while the view is in scanning mode. When triggered, it runs the
 * task from createScanTask on the application's task service.
 */
package scanclient.gui.actions;

import java.awt.event.ActionEvent;
import com.miriria.gui.GuiPermission;

import org.jdesktop.application.Task;

import scanclient.ScanClientView;
import scanclient.gui.model.UserPermissions;

public abstract class BaseScanAction extends AbstractContextAction {
    
    protected ScanClientView view;

    public BaseScanAction(ContextProvider parentContext, ScanClientView view) {
        super(parentContext);
        this.view = view;
    }
    
    public abstract Task createScanTask();
    
    @Override
    public boolean isAvailable() {
        if (!UserPermissions.getInstance().isAllowed(GuiPermission.NEW_PAGE))
            return false;
        return isScanningMode();
    }
    
    public void actionPerformed(ActionEvent e) {
        Task task = createScanTask();
        // A null from createScanTask makes the action do nothing.
        if (task == null)
            return;
        
        // The task service runs the task in the background, so the event thread is not blocked
        // while scanning.
        view.getApplication().getContext().getTaskService().execute(task);
    }

    protected boolean isScanningMode() {
        return view.isScanningMode();
    }

}
