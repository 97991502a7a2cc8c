package daltetec.licensing;

import java.io.Serializable;

import scanclient.model.auth.User;

/**
 * Represents a license entry with a name and description for a specific
 * system, along with information about the last user to update it.
 */
public class NamedLicenseEntry
implements Serializable,
           Cloneable {

  /** serial version UID */
  private final static long serialVersionUID = -2987308199513799087L;

  /** the name of the entry */
  private final String name;

  /** the description of the entry */
  private final String description;

  /** the system unique identifier for the system that uses the entry */
  private final String systemId;

  /** the system time when the entry was created */
  private final long createdAt;

  /** the ID of the last user to update the entry */
  private long lastUserId;

  /** the escapsulation of information about the last user to update the
   * entry
   */
  private UserInfo lastUser;

  /**
   * Only name, description, system ID and creation time are fixed here. The last user ID stays 0
   * and the last user stays null until their setters are called.
   */
  public NamedLicenseEntry(String name,
                           String description,
                           String systemId,
                           long createdAt)
  {
    this.name = name;
    this.description = description;
    this.systemId = systemId;
    this.createdAt = createdAt;
  }

  /**
   * Gets the name of this license entry.
   * @return the name of this license entry.
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Gets the description of this license entry.
   * @return the description of this license entry.
   */
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Gets the system ID that uniquely identifies the system that stores
   * this entry.
   * @return the system ID that uniquely identifies the system that
   *         stores this entry.
   */
  public String getSystemId()
  {
    return this.systemId;
  }

  /**
   * Gets the time when this entry was created.
   * @return the time when this entry was created.
   */
  public long getCreatedAt()
  {
    return this.createdAt;
  }

  /**
   * The last user ID and the last user are set on their own, and nothing keeps the two in step.
   */
  public long getLastUserId()
  {
    return this.lastUserId;
  }

  public void setLastUserId(long lastUserId)
  {
    this.lastUserId = lastUserId;
  }

  /**
   * This is null until setLastUser has been called.
   */
  public UserInfo getLastUser()
  {
    return this.lastUser;
  }

  /**
   * This copies the user's fields as they are now, so later changes to the User do not show here.
   * A null user throws NullPointerException.
   */
  public void setLastUser(User user)
  {
    this.lastUser = new UserInfo(user);
  }

  /**
   * This uses only name and system ID, the same fields equals compares, so entries that are equal
   * always hash alike.
   */
  @Override
   public int hashCode()
   {
     int hash = 5;
     hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
     hash = 79 * hash + (this.systemId != null ? this.systemId.hashCode() : 0);
     return hash;
   }

   /**
    * Entries with the same name and system ID are equal even if description, creation time or last
    * user differ. Two null names, or two null system IDs, count as a match.
    */
   @Override
   public boolean equals(Object obj)
   {
     if (obj == null) return false;
     if (getClass() != obj.getClass()) return false;
     final NamedLicenseEntry other = (NamedLicenseEntry) obj;
     if (this.name == null) {
       if (other.name != null) return false;

     } else if (!this.name.equals(other.name)) return false;
     if (this.systemId == null) {
       if (other.systemId != null) return false;

     } else if (!this.systemId.equals(other.systemId)) return false;

     return true;
   }

   /**
    * Creates a new object that is a copy of this object.  This method
    * performs a *SHALLOW COPY* (yes - even for the UserInfo
    * object).
    * 
    * @return The newly created copy of this object.
    */
   public NamedLicenseEntry getCopy()
   {
     try {
       // The copy shares the same UserInfo instance. Because setLastUser replaces the reference
       // and UserInfo fields are final, changing the copy's last user leaves the original
       // unchanged.
       NamedLicenseEntry result = (NamedLicenseEntry) super.clone();
       return result;
     }
     catch (CloneNotSupportedException cse) {
       // The class implements Cloneable, so this is not expected to be reached.
       throw new RuntimeException(cse);
     }
   }

  /**
   * This is an immutable copy of a User's details, which lets the entry be serialized without the
   * User type.
   */
  public static class UserInfo
    implements Serializable
  {
    private final static long serialVersionUID = 6435167289787381496L;

    private UserInfo(User user)
    {
      this.authenticator = user.getAuthenticator();
      this.userName      = user.getUserName();
      this.name          = user.getName();
      this.description   = user.getDescription();
      this.email         = user.getEmail();
      this.active        = user.isActive();
      this.deleted       = user.isDeleted();
    }

    public final String authenticator;

    public final String userName;

    public final String name;

    public final String description;

    public final String email;

    public final boolean active;

    public final boolean deleted;
  }

}
