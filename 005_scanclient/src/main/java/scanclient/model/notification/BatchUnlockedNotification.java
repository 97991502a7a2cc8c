/*
 * Batch notification that also says whether the unlocked batch may be relocked; the flag defaults
 * to true. Its XML info is a two-element array of node id and flag.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

import scanserver.model.UserSession;

/**
 * Notification sent to a session when a batch has been unlocked.
 */
public class BatchUnlockedNotification extends BatchNotification {
  
  protected boolean allowRelock = true;

  /**
   * For Hibernate usage
   */
  protected BatchUnlockedNotification() {
  }

  public BatchUnlockedNotification(long nodeId, UserSession session, boolean allowRelock) {
    super(nodeId, session);
    this.allowRelock = allowRelock;
  }

  public boolean isAllowRelock() {
    return allowRelock;
  }

  public void setAllowRelock(boolean allowRelock) {
    this.allowRelock = allowRelock;
  }

  @Override
  protected String getXmlInfo() {
    return ObjUtils.objToXml(new Object[] {getNodeId(), isAllowRelock()});
  }

  @Override
  protected void setXmlInfo(String xmlInfo) {
    Object[] data = (Object[]) ObjUtils.objFromXml(xmlInfo);
    if (data == null) {
      return;
    }
    setNodeId(((Number) data[0]).longValue());
    // A one-element array, as BatchNotification writes, leaves allowRelock at its current value,
    // which is true unless it was set.
    if (data.length > 1) {
      setAllowRelock((Boolean) data[1]);
    }
  }

}
