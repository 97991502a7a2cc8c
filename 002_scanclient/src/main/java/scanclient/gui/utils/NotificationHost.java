package scanclient.gui.utils;

/**
 * Interface common to panels to which a NotificationController can
 * be attached.
 */
public interface NotificationHost {
    /**
     * Get the NotificationController attached to this host.
     * @return The controller.
     */
    NotificationController getController();
}
