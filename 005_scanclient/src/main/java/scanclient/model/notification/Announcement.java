package scanclient.model.notification;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.IDeletable;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.util.translate.Translator;

/**
 * Model class for an announcement. An announcement can be restricted to a
 * specific set of Users/Groups or sent to the
 * entire system.
 */
public class Announcement extends UserNotification implements IDeletable {
  // Content of Announcement

  private String subject = "";
  private String body = "";

  private int priority = 0;
  private boolean deleted = false;

  // Each Announcement available for viewing immediately
  private Timestamp startTime = null;
  // Optional end time for each Announcement
  private Timestamp endTime = null;
  private DisplayType displayType;

  // Which user created this
  private User creator = null;

  /**
   * Target user groups. Note: If nothing is given then everyone will receive
   * this Announcement.
   */
  private Set<Group> targetGroups = new HashSet<>();

  protected Announcement() {
    // for hibernate
  }

  /**
   * Starts visible from creation: the start time copies the created timestamp, which is set only
   * once the superclass constructor has run.
   */
  public Announcement(DisplayType displayType, User creator) {
    // Every Announcement starts as UNICAST. Broadcast scopes can be set later through setScope,
    // and only Announcements accept them.
    super(NotificationScope.UNICAST);
    priority = 0;
    deleted = false;
    startTime = getCreated();
    this.displayType = displayType;
    this.creator = creator;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String title) {
    this.subject = title;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String desc) {
    this.body = desc;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public boolean isDeleted() {
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public Timestamp getStartTime() {
    return startTime;
  }

  public void setStartTime(Timestamp startTime) {
    // A null start time is rejected, while a null end time is allowed and means no end.
    if (startTime == null) {
      throw new IllegalArgumentException("Announcement cannot have null start time");
    }
    this.startTime = startTime;
  }

  public Timestamp getEndTime() {
    return endTime;
  }

  public void setEndTime(Timestamp endTime) {
    this.endTime = endTime;
  }

  public DisplayType getDisplayType() {
    return displayType;
  }

  public void setDisplayType(DisplayType displayType) {
    this.displayType = displayType;
  }

  /** For Hibernate usage */
  @SuppressWarnings("unused")
  private String getDisplayTypeStr() {
    // Stored by constant name, so renaming a constant breaks rows already persisted.
    return displayType.name();
  }

  /** For Hibernate usage */
  @SuppressWarnings("unused")
  private void setDisplayTypeStr(String type) {
    // An unknown or renamed name throws IllegalArgumentException on load.
    this.displayType = DisplayType.valueOf(type);
  }

  public User getCreator() {
    return creator;
  }

  public void setCreator(User creator) {
    this.creator = creator;
  }

  /**
   * Target user groups. Note: If nothing is given then everyone will receive this
   * Announcement.
   */
  public Set<Group> getTargetGroups() {
    // Returns the live set, so adding to it changes the targets directly. An empty set means
    // everyone.
    return targetGroups;
  }

  /** For Hibernate usage */
  @SuppressWarnings("unused")
  private void setTargetGroups(Set<Group> targetGroups) {
    this.targetGroups = targetGroups;
  }

  public void addTargetGroup(Group group) {
    targetGroups.add(group);
  }

  @Override
  public void removeAllTargets() {
    // The superclass clears sessions and users, and this also drops groups. Afterwards the
    // Announcement has no restriction at all.
    super.removeAllTargets();
    targetGroups.clear();
  }

  @Override
  public void setScope(NotificationScope scope) {
    // The superclass clears target users for USER_BROADCAST. Clearing groups as well leaves a user
    // broadcast with no group restriction.
    super.setScope(scope);
    if (scope == NotificationScope.USER_BROADCAST) {
      this.targetGroups.clear();
    }
  }

  @Override
  public Announcement clone() {
    Announcement copy = (Announcement) super.clone();
    copy.targetGroups = new HashSet<>(targetGroups);
    return copy;
  }

  public enum DisplayType {
    EVERY_LOGIN, DAILY_LOGIN, SINGLE_LOGIN;

    public static Translator translator = null;

    @Override
    public String toString() {
      // Falls back to the constant name until a translator is assigned. The translator is static,
      // so one is shared by all display types.
      if (translator == null) {
        return super.toString();
      }
      return translator.enumToString(this);
    }
  }

}
