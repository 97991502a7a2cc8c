package scanclient.model.notification;

import scanserver.model.UserSession;

/**
 * Notification sent to a session when a batch has been deleted.
 */
public class BatchDeletedNotification extends BatchNotification {

  /**
   * For Hibernate usage
   */
  protected BatchDeletedNotification() {
  }

  /**
   * Carries only the node id and targets the given session alone.
   */
  public BatchDeletedNotification(long nodeId, UserSession session) {
    super(nodeId, session);
  }

}
