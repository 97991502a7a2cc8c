/*
 * System notice to one user that someone else has logged in with the same account, which forces a
 * logout. The other login's info is kept in its own field and is also written into the description
 * text.
 */
package scanclient.model.notification;

import scanclient.model.auth.User;

public class SameUserLoginNotification extends SystemUserNotification {

  private String otherUserInfo;
  
  protected SameUserLoginNotification() {
  }

  public SameUserLoginNotification(User user, String otherUserInfo) {
    super(user, "Force-logout by another person logging-in with this User and information [" + otherUserInfo + "]");
    this.otherUserInfo = otherUserInfo;
  }

  public String getOtherUserInfo() {
    return otherUserInfo;
  }

  private void setOtherUserInfo(String otherUserInfo) {
    this.otherUserInfo = otherUserInfo;
  }

  @Override
  public SameUserLoginNotification clone() {
    return (SameUserLoginNotification) super.clone();
  }

}
