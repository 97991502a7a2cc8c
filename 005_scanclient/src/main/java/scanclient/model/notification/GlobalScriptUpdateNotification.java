/*
 * Unicast notification with no payload beyond the base class; its type alone signals a global
 * script update.
 */
package scanclient.model.notification;

public class GlobalScriptUpdateNotification extends UserNotification {

  public GlobalScriptUpdateNotification() {
    super(NotificationScope.UNICAST);
  }

  @Override
  public GlobalScriptUpdateNotification clone() {
    return (GlobalScriptUpdateNotification) super.clone();
  }
}
