/*
 * Records one user's reply to an Announcement, either OK or REMIND_ME_LATER, with the moment it
 * was made. The public constructor stamps responseTime with the current clock, and the string
 * accessors let the response enum be stored by name. Equality and hashing use only the
 * announcement and the user, so two replies from the same user to the same announcement are equal
 * whatever their type or time.
 */
package scanclient.model.notification;

import java.io.Serializable;
import java.sql.Timestamp;

import scanclient.model.auth.User;

public class AnnouncementResponse implements Serializable {

  private Announcement announcement = null;

  private User user = null;

  private ResponseType response;

  private Timestamp responseTime = null;

  /** For Hibernate usage */
  protected AnnouncementResponse() {
  }

  public AnnouncementResponse(Announcement announcement, User user, ResponseType response) {
    super();
    this.announcement = announcement;
    this.user = user;
    this.response = response;
    this.responseTime = new Timestamp(System.currentTimeMillis());
  }

  public Announcement getAnnouncement() {
    return announcement;
  }

  public void setAnnouncement(Announcement announcement) {
    this.announcement = announcement;
  }

  public User getUser() {
    return user;
  }

  /** For Hibernate usage */
  @SuppressWarnings("unused")
  private void setUser(User user) {
    this.user = user;
  }

  public ResponseType getResponse() {
    return response;
  }

  public void setResponse(ResponseType response) {
    this.response = response;
  }

  /** For Hibernate usage */
  public String getResponseStr() {
    return response.name();
  }

  /** For Hibernate usage */
  @SuppressWarnings("unused")
  private void setResponseStr(String responseStr) {
    this.response = ResponseType.valueOf(responseStr);
  }

  public Timestamp getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(Timestamp responseTime) {
    this.responseTime = responseTime;
  }

  @Override
  public final boolean equals(Object o) {
    // A failed cast, a null argument or a null field all end in the catch and return false, so
    // comparing with null or another type never throws.
    try {
      AnnouncementResponse other = (AnnouncementResponse) o;
      return (user.equals(other.user)) && (announcement.equals(other.announcement));
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals; a null field adds 0, so a response missing either one
    // can still be hashed.
    int hash = 7;
    hash = 83 * hash + (announcement != null ? announcement.hashCode() : 0);
    hash = 83 * hash + (user != null ? user.hashCode() : 0);
    return hash;
  }

  public enum ResponseType {
    OK, REMIND_ME_LATER
  }

}
