/*
 * Base for notifications about one batch node, sent to the single session given at construction.
 * The node id is the only payload; it is written to the XML info as a one-element array and read
 * back as a Number, so any numeric type that parsing returns is converted to long.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

import scanserver.model.UserSession;

public abstract class BatchNotification extends UserNotification {

  protected long nodeId = 0L;

  /**
   * For Hibernate usage
   */
  protected BatchNotification() {
  }

  public BatchNotification(long nodeId, UserSession session) {
    super(NotificationScope.UNICAST);
    addTargetSesion(session);
    this.nodeId = nodeId;
  }

  @Override
  protected String getXmlInfo() {
    return ObjUtils.objToXml(new Object[] {
        getNodeId()
    });
  }

  @Override
  protected void setXmlInfo(String xmlInfo) {
    Object[] data = (Object[]) ObjUtils.objFromXml(xmlInfo);
    if (data != null) {
      this.setNodeId(((Number) data[0]).longValue());
    }
  }

  @Override
  public BatchNotification clone() {
    return (BatchNotification) super.clone();
  }

  public long getNodeId() {
    return nodeId;
  }

  public void setNodeId(long nodeId) {
    this.nodeId = nodeId;
  }

}
