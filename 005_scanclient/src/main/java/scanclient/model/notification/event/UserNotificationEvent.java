/*
 * Wraps a UserNotification as the event source, and a typed getter casts it back for listeners.
 */
package scanclient.model.notification.event;

import java.util.EventObject;

import scanclient.model.notification.UserNotification;

public class UserNotificationEvent extends EventObject {

    public UserNotificationEvent(UserNotification usrn) {
        super(usrn);
    }

    public UserNotification getUserNotification() {
        return (UserNotification) getSource();
    }
}
