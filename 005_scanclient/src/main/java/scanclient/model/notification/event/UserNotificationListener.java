/*
 * Callback interface that receives each UserNotificationEvent through its single method.
 */
package scanclient.model.notification.event;

import java.util.EventListener;

public interface UserNotificationListener extends EventListener {

    void userNotification(UserNotificationEvent ev);
}
