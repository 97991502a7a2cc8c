/*
 * Tells one recipient that it is being logged out and carries a message, which is stored in the
 * XML info as a one-element array.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

public class ForceLogoutNotification extends UserNotification {

  protected String message;
  
  /**
   * For Hibernate usage
   */
  protected ForceLogoutNotification() {
  }
  
  public ForceLogoutNotification(String message) {
    super(NotificationScope.UNICAST);
    this.message = message;
  }
  
  public String getMessage() {
    return message;    
  }
  
  @Override
  protected String getXmlInfo() {
    return ObjUtils.objToXml(new Object[] {
            message
    });
  }
  
  @Override
  protected void setXmlInfo(String xmlInfo) {
    // If parsing returns null, the message stays as it was; otherwise element 0 must be a String.
    Object[] data = (Object[]) ObjUtils.objFromXml(xmlInfo);
    if (data != null) {
      this.message = (String)data[0];
    }
  }
  
  @Override
  public ForceLogoutNotification clone() {
    return (ForceLogoutNotification) super.clone();
  }

}
