/*
 * Base for notifications: it holds the creation time, a scope, a set of target sessions and a set
 * of target users, plus an XML info hook that subclasses override to serialize their own payload.
 * Only Announcement may take a broadcast scope, and setting one empties the matching target set.
 * hasTargets and hasTargetSession let callers check who is addressed.
 */
package scanclient.model.notification;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.auth.User;

import scanserver.model.UserSession;

public abstract class UserNotification extends AbstractUuidEntity {

  private Timestamp created;

  private NotificationScope scope;

  private String xmlInfo = null;

  private Set<UserSession> targetSessions = new HashSet<>();

  private Set<User> targetUsers = new HashSet<>();

  /**
   * For Hibernate usage
   */
  protected UserNotification() {
  }

  /**
   * setScope runs while a subclass is still being built, but its instanceof check already sees the
   * real class, so only Announcement can start with a broadcast scope.
   */
  protected UserNotification(NotificationScope scope) {
    setScope(scope);
    this.created = new Timestamp(System.currentTimeMillis());
  }

  public Timestamp getCreated() {
    return created;
  }

  public void setCreated(Timestamp created) {
    this.created = created;
  }

  public void setScope(NotificationScope scope) {

    // Any other subclass that asks for SESSION_BROADCAST or USER_BROADCAST gets an
    // IllegalArgumentException before the scope changes.
    if ((scope == NotificationScope.SESSION_BROADCAST) || (scope == NotificationScope.USER_BROADCAST)) {
      if (!(this instanceof Announcement)) {
        throw new IllegalArgumentException("Broadcast can only be used on Announcements");
      }
    }

    this.scope = scope;

    // Only the set for the chosen broadcast kind is cleared: SESSION_BROADCAST drops sessions but
    // keeps users, USER_BROADCAST does the reverse, and UNICAST clears nothing.
    if (scope == NotificationScope.SESSION_BROADCAST) {
      this.targetSessions.clear();
    }
    if (scope == NotificationScope.USER_BROADCAST) {
      this.targetUsers.clear();
    }
  }

  public NotificationScope getScope() {
    return scope;
  }

  /**
   * For Hibernate usage
   *
   * @return The String representation of the notification scope
   */
  public String getScopeStr() {
    return scope.name();
  }

  /**
   * For Hibernate usage
   *
   * @param scopeStr The String representation of the notification scope
   */
  @SuppressWarnings("unused")
  private void setScopeStr(String scopeStr) {
    this.scope = NotificationScope.valueOf(scopeStr);
  }

  /**
   * Fetch XML information for this notification
   */
  protected String getXmlInfo() {
    // The base carries no payload; subclasses return their fields as XML here and must read them
    // back in setXmlInfo in the same order.
    return null;
  }

  /**
   * For hibernate usage
   *
   * @param xmlInfo The serialized XML info
   */
  protected void setXmlInfo(String xmlInfo) {
    // do nothing
  }

  private Set<UserSession> getTargetSessions() {
    return targetSessions;
  }

  private void setTargetSessions(Set<UserSession> targetSessions) {
    this.targetSessions = targetSessions;
  }

  private Set<User> getTargetUsers() {
    return targetUsers;
  }

  private void setTargetUsers(Set<User> targetUsers) {
    this.targetUsers = targetUsers;
  }

  public void addTargetSesion(UserSession target) {
    this.targetSessions.add(target);
  }

  public void removeTargetSesion(UserSession session) {
    this.targetSessions.remove(session);
  }

  public void addTargetUser(User user) {
    this.targetUsers.add(user);
  }

  public void removeTargetUser(User user) {
    this.targetUsers.remove(user);
  }

  public boolean hasTargets() {
    return !(targetSessions.isEmpty() && targetUsers.isEmpty());
  }

  public boolean hasTargetSession(String sessionId) {
    // Matches on the session id string, not object identity, so a different UserSession object
    // with the same id also counts.
    for (UserSession session : targetSessions) {
      if (session.getSessionId().equals(sessionId)) {
        return true;
      }
    }
    return false;
  }

  public void removeAllTargets() {
    this.targetSessions.clear();
    this.targetUsers.clear();
  }

  public enum NotificationScope {
    UNICAST, SESSION_BROADCAST, USER_BROADCAST
  }
}
