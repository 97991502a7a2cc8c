package scanclient.gui.admin.auth;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import scanclient.gui.admin.model.EntityListAdminPanel;
import scanclient.model.auth.ObservableAuthData;

/**
 * An admin panel over one list of the users' setup (users, groups, permissions …); a panel with an
 * {@link AuthObjectDialog} creates and edits its objects in it.
 *
 * @param <T> Object class
 */
public abstract class AuthAdminPanel<T> extends EntityListAdminPanel<T> {

    private final Function<ObservableAuthData, List<T>> authListOf;
    private final boolean editable;
    protected ObservableAuthData authData = null;

    /**
     * @param listOf   the list of the users' setup that the panel shows
     * @param editable whether the panel edits its objects in a dialog (openDialog)
     */
    @SafeVarargs
    protected AuthAdminPanel(Function<ObservableAuthData, List<T>> listOf, boolean editable, String[] columnKeys, Function<T, Object>... columns) {
        super(data -> new ArrayList<>(), columnKeys, columns);
        this.authListOf = listOf;
        this.editable = editable;
    }

    public void initData(ObservableAuthData data) {
        authData = data;
        initList(null, authListOf.apply(data), null);
    }

    /** Opens the dialog (of an editable panel) on the objects; the objects it saved, or null when it was cancelled. */
    protected List<T> openDialog(List<T> objects, boolean newObjects) {
        return null;
    }

    /** Shows the dialog; true when the user accepted it. */
    protected boolean accepted(AuthObjectDialog<?> dlg) {
        showDialog(dlg);
        return dlg.OK;
    }

    @Override
    protected void newActionPerformed(ActionEvent evt) {
        List<T> created = openDialog(new ArrayList<>(Arrays.asList(newEntity())), true);
        if (created != null)
            entities.addAll(created);
    }

    @Override
    protected boolean canEdit() {
        return editable;
    }

    @Override
    protected boolean editEntity(T object, boolean newObject) {
        List<T> edited = openDialog(new ArrayList<>(Arrays.asList(object)), newObject);
        if (edited != null)
            entities.set(entities.indexOf(object), edited.get(0));
        return edited != null;
    }
}
