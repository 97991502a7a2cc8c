/*
 * Unicast notification with a free-text description, sent either to a user or to a single session,
 * depending on which constructor is used. Each constructor adds exactly one target, and since the
 * description's setter is private, callers can't change it after construction.
 */
package scanclient.model.notification;

import scanclient.model.auth.User;

import scanserver.model.UserSession;

/**
 * System notification carrying a description, sent to a single user or
 * session.
 */
public class SystemUserNotification extends UserNotification {

  private String description;

  /**
   * For Hibernate usage
   */
  protected SystemUserNotification() {
  }

  public SystemUserNotification(User user, String description) {
    super(NotificationScope.UNICAST);
    this.addTargetUser(user);
    this.description = description;
  }

  public SystemUserNotification(UserSession session, String description) {
    super(NotificationScope.UNICAST);
    this.addTargetSesion(session);
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  private void setDescription(String description) {
    this.description = description;
  }

  @Override
  public SystemUserNotification clone() {
    return (SystemUserNotification) super.clone();
  }
}
