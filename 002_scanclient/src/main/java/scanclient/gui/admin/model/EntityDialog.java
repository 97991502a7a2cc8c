package scanclient.gui.admin.model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.EntityEditRequest;
import scanclient.model.EntityEditResponse;
import scanclient.model.Unique;
import scanclient.model.auth.User;
import scanclient.model.WNode;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

/**
 * Base of the dialogs that create or change setup entities (jobs, classes, zones, profiles …):
 * on OK the entities are checked, backed up, changed by the dialog, validated, and those that
 * changed are saved to the server; when saving fails the backup is put back.
 */
@SuppressWarnings("serial")
public abstract class EntityDialog<T> extends DialogEx implements IEntityDialog
{
    private static final Logger logger = Logger.getLogger(EntityDialog.class);

    /** True once the OK event has been handled successfully. */
    public boolean OK = false;

    /** Whether the dialog creates new objects (all are saved) or changes existing ones (the changed ones are saved). */
    protected boolean newObjectMode = false;

    /** Whether the dialog works on a list of objects rather than on one. */
    protected boolean multiObjectMode = false;

    /** Whether OK saves the objects to the server. */
    protected boolean saveToServer = true;

    /** Whether changes made in the dialog may be kept. */
    protected boolean allowModifications = true;

    /** The message shown when changes are refused. */
    protected String notificationStr;

    /** The edits registered on the server by requestEntityEdit. */
    private List<EntityEditRequest> editRequests = new ArrayList<>();

    public EntityDialog(Window owner, boolean modal)
    {
        super(owner, modal);
    }

    /**
     * Sets the dialog's mode: modifyMode when it changes existing objects, whether changes may be
     * kept, and the message shown when they may not.
     */
    protected void init(boolean modifyMode, boolean allowModifications, String notificationStr)
    {
        this.newObjectMode = !modifyMode;
        this.allowModifications = allowModifications;
        this.notificationStr = notificationStr;
    }

    @Override
    public boolean isAllowModifications()
    {
        return allowModifications;
    }

    @Override
    public String getNotificationString()
    {
        return notificationStr;
    }

    /**
     * Registers on the server that the entities are being edited here. When other users are
     * editing one of them, changes may not be kept and the notification names those users.
     */
    protected void requestEntityEdit(List<?> entities)
    {
        if (!AppConfig.isServerConnectionEnabled())
            return;
        editRequests = new ArrayList<>();
        for (Object e : entities)
            if (e instanceof Unique)
                editRequests.add(new EntityEditRequest(e.getClass().getName(), ((Unique) e).getId()));
        try {
            List<EntityEditResponse> responses = AppConfig.getServerConnection().requestEntityEdit(editRequests);
            if (responses == null || responses.isEmpty())
                return;
            StringBuilder users = new StringBuilder();
            for (EntityEditResponse r : responses)
                for (User u : r.getEditingUsers())
                    users.append(users.length() > 0 ? ", " : "").append(u.getUserName());
            allowModifications = false;
            notificationStr = GuiConfig.getTransMsg("EntityEditedByOthers", "EntityDialog", users);
        } catch (Exception e) {
            logger.error("Requesting the entity edit failed", e);
        }
    }

    /** Ends the edits registered by requestEntityEdit. */
    protected void sendEntityEditEndRequest()
    {
        if (editRequests.isEmpty() || !AppConfig.isServerConnectionEnabled())
            return;
        try {
            AppConfig.getServerConnection().endEntityEdit(editRequests);
            editRequests = new ArrayList<>();
        } catch (Exception e) {
            logger.error("Ending the entity edit failed", e);
        }
    }

    /** The dialog's OK button, or null. */
    protected abstract JButton getOKButton();

    /** Checks the dialog's fields, telling the user what is wrong. */
    protected abstract boolean checkDialog();

    /** Puts the dialog's values into the object. */
    protected abstract void saveSingleObject(T object);

    protected abstract boolean validateSingleObject(T object);

    /** Whether the object differs from its backup. */
    protected abstract boolean isObjectModified(T backup, T current);

    @SuppressWarnings("unchecked")
    protected List<T> backup(List<T> list)
    {
        List<T> backup = new ArrayList<>(list.size());
        for (T obj : list) {
            if (obj instanceof AbstractUuidEntity)
                backup.add((T) ((AbstractUuidEntity) obj).backup());
            else if (obj instanceof WNode)
                backup.add((T) ((WNode) obj).backup());
            else
                backup.add(obj);
        }
        return backup;
    }

    protected void restoreBackup(List<T> currList, List<T> backupList)
    {
        for (int i = 0; i < currList.size(); i++)
            currList.set(i, backupList.get(i));
    }

    protected boolean validateAllObjects(List<T> list)
    {
        for (T obj : list)
            if (!validateSingleObject(obj))
                return false;
        return true;
    }

    /** Saves the objects on the server and returns their saved state, one map per object. */
    protected Collection<Map<String, ?>> saveToServer(List<T> list) throws Exception
    {
        try {
            setCursor(AppConfig.WAIT_CURSOR);
            return AppConfig.getServerConnection().saveList(list);
        } catch (Exception e) {
            ErrorHandler.handleError(this, e.getMessage(), e);
            throw e;
        } finally {
            setCursor(AppConfig.DEFAULT_CURSOR);
        }
    }

    /**
     * Handles OK: checks the dialog, writes its values into each object, validates them, and saves
     * the new or changed ones to the server. The dialog closes with OK set once that succeeds; when
     * it fails, the objects are put back as they were.
     */
    protected void handleOKEvent(ActionEvent evt, List<T> list)
    {
        if (!allowModifications) {
            if (notificationStr != null)
                JOptionPane.showMessageDialog(this, notificationStr);
            return;
        }
        if (!checkDialog())
            return;

        List<T> listBackup = backup(list);
        boolean restore = true;
        try {
            for (T obj : list)
                saveSingleObject(obj);
            if (!validateAllObjects(list))
                return;

            List<T> listToSave = new ArrayList<>(list);
            if (!newObjectMode) {
                Iterator<T> it = listToSave.iterator();
                int index = 0;
                while (it.hasNext()) {
                    T current = it.next();
                    if (!isObjectModified(listBackup.get(index), current))
                        it.remove();
                    index++;
                }
                if (listToSave.isEmpty()) {
                    logger.debug("Nothing changed, nothing to save");
                    OK = false;
                    restore = false;
                    setVisible(false);
                    return;
                }
            }

            if (saveToServer && AppConfig.isServerConnectionEnabled()) {
                try {
                    saveToServer(listToSave);
                } catch (Exception e) {
                    return;
                }
            }
            OK = true;
            setVisible(false);
        } finally {
            if (!OK && restore)
                restoreBackup(list, listBackup);
        }
    }
}
