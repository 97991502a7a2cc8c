package scanclient.gui.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.Timer;

import com.miriria.gui.GuiPermission;

import scanclient.AppConfig;
import scanclient.comm.ConfigConst;

/**
 * What the current user may do in the client. A permission is revoked by the setting
 * "revoke_" plus its name; a view-only or unlicensed client is read-only. Unless enforced,
 * everything is allowed (the form designer). The listeners are told of a change once, shortly after
 * the last one.
 */
public class UserPermissions
{
    public static final String PROP_PERMISSIONS = "permissions";

    /** What a read-only client may still do. */
    private static final Set<GuiPermission> READ_ONLY_ALLOWED = EnumSet.of(GuiPermission.FIND_NODES, GuiPermission.CHANGE_THEME);

    private static final UserPermissions instance = new UserPermissions();

    private static boolean enforced = true;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    Timer timer;

    private boolean viewOnly;

    private boolean unlicensed;

    public static UserPermissions getInstance()
    {
        return instance;
    }

    public static void setEnforced(boolean b)
    {
        enforced = b;
    }

    public boolean isAllowed(GuiPermission p)
    {
        if (!enforced)
            return true;
        if (isReadOnly() && !READ_ONLY_ALLOWED.contains(p))
            return false;
        return !Boolean.parseBoolean(AppConfig.getProperty(ConfigConst.PERM_REVOCATION_PREFIX + p.name().toLowerCase(), "false"));
    }

    public boolean isViewOnly()
    {
        return viewOnly;
    }

    public void setViewOnly(boolean b)
    {
        viewOnly = b;
        changed();
    }

    public void setUnlicensed(boolean b)
    {
        unlicensed = b;
        changed();
    }

    public boolean isReadOnly()
    {
        return enforced && (viewOnly || unlicensed);
    }

    public boolean isFullEdition()
    {
        return !AppConfig.isLiteEdition();
    }

    public void addChangeListener(PropertyChangeListener l)
    {
        pcs.addPropertyChangeListener(l);
    }

    public void removeChangeListener(PropertyChangeListener l)
    {
        pcs.removePropertyChangeListener(l);
    }

    /** Tells the listeners once, after changes made in a row have settled. */
    private void changed()
    {
        if (timer == null) {
            timer = new Timer(100, new TimerResetListener(this));
            timer.setRepeats(false);
            timer.start();
        }
    }

    void timerFired()
    {
        pcs.firePropertyChange(PROP_PERMISSIONS, null, this);
    }
}
