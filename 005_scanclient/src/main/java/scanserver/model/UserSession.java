/*
 * Represents a logged-in user's session: who the user is, where they connect from, when the
 * session began, when it was last contacted and when it expires, plus a bitmask of features in
 * use. Expiry is derived as lastContact plus expirySecs, and both the constructor and
 * setLastContactTime recompute it through a shared calendar. createUserSessionInfo turns the
 * session into a UserSessionInfo that holds copies of these values.
 */
package scanserver.model;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import scanclient.comm.UserSessionInfo;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.VersionedEntity;
import scanclient.model.auth.User;

public class UserSession extends AbstractUuidEntity implements VersionedEntity {

   /**
    * One Calendar is shared by all instances, and Calendar is mutable and not thread-safe, so
    * updateExpiresAt holds this object's lock while it sets the time, adds the seconds and reads
    * the result.
    */
   private static final Calendar EXP_CAL = Calendar.getInstance();

   /**
    * Each constant owns one distinct bit of featuresUsed (1 and 2 here), so a new constant needs
    * an unused power of two.
    */
   public static enum Feature {
      HighVolumeScanning(1),
      NoLicense(1 << 1),
      ;

      public final int bit;

      private Feature(int bit) {
         this.bit = bit;
      }
   }

   private String sessionId;

   private User user;

   private Timestamp created;

   private String userAddress;

   private Timestamp lastContact;

   private Timestamp expiresAt;

   private int expirySecs;

   private int version;

   private int featuresUsed;

   protected String computerNetbiosName;
   protected String computerName;
   protected String osUserName;

   UserSession() {
   }

   /**
    * lastContact starts equal to created, so a session created at 10:00:00 with expirySecs 1800
    * expires at 10:30:00.
    */
   public UserSession(String sessionId, User user, String userAddress,
         String computerNetbiosName, String computerName, String osUserName,
         Timestamp created, int expirySecs) {
      this.sessionId = sessionId;
      this.user = user;
      this.userAddress = userAddress;
      this.computerNetbiosName = computerNetbiosName;
      this.computerName = computerName;
      this.osUserName = osUserName;
      this.created = created;
      this.lastContact = created;
      this.expirySecs = expirySecs;
      updateExpiresAt();
   }

   /**
    * lastContact must be non-null here, because the calendar reads its time.
    */
   private void updateExpiresAt() {
      synchronized (EXP_CAL) {
         EXP_CAL.setTime(lastContact);
         EXP_CAL.add(Calendar.SECOND, expirySecs);
         expiresAt = new Timestamp(EXP_CAL.getTimeInMillis());
      }
   }

   public String getSessionId() {
      return sessionId;
   }

   private void setSessionId(String sessionId) {
      this.sessionId = sessionId;
   }

   public Timestamp getCreated() {
      return created;
   }

   private void setCreated(Timestamp created) {
      this.created = created;
   }

   public User getUser() {
      return user;
   }

   private void setUser(User user) {
      this.user = user;
   }

   public Timestamp getLastContact() {
      return lastContact;
   }

   /**
    * This setter changes lastContact without recomputing expiresAt, whereas setLastContactTime
    * below does both.
    */
   private void setLastContact(Timestamp lastContact) {
      this.lastContact = lastContact;
   }

   public void setLastContactTime(Timestamp time) {
      this.lastContact = time;
      updateExpiresAt();
   }

   public Timestamp getExpiresAt() {
      return expiresAt;
   }

   private void setExpiresAt(Timestamp expiresAt) {
      this.expiresAt = expiresAt;
   }

   public int getExpirySecs() {
      return expirySecs;
   }

   private void setExpirySecs(int expirySecs) {
      this.expirySecs = expirySecs;
   }

   public String getUserAddress() {
      return userAddress;
   }

   private void setUserAddress(String userAddress) {
      this.userAddress = userAddress;
   }

   @Override
   public int getVersion() {
      return version;
   }

   private void setVersion(int version) {
      this.version = version;
   }

   /**
    * @return the computerNetbiosName
    */
   public String getComputerNetbiosName() {
      return computerNetbiosName;
   }

   /**
    * @param computerNetbiosName the computerNetbiosName to set
    */
   public void setComputerNetbiosName(String computerNetbiosName) {
      this.computerNetbiosName = computerNetbiosName;
   }

   /**
    * @return the computerName
    */
   public String getComputerName() {
      return computerName;
   }

   /**
    * @param computerName the computerName to set
    */
   public void setComputerName(String computerName) {
      this.computerName = computerName;
   }

   /**
    * @return the osUserName
    */
   public String getOsUserName() {
      return osUserName;
   }

   /**
    * @param osUserName the osUserName to set
    */
   public void setOsUserName(String osUserName) {
      this.osUserName = osUserName;
   }

   private int getFeaturesUsed() {
      return featuresUsed;
   }

   private void setFeaturesUsed(int featuresUsed) {
      this.featuresUsed = featuresUsed;
   }

   /**
    * True when the feature's bit is set in the mask; other bits do not affect the result.
    */
   public boolean isUsingFeature(Feature feature) {
      return (feature.bit & featuresUsed) != 0;
   }

   /**
    * Setting a bit that is already set leaves the mask as it was.
    */
   public void startUsingFeature(Feature feature) {
      featuresUsed |= feature.bit;
   }

   /**
    * Clears only this feature's bit: with featuresUsed 3, stopping NoLicense leaves 3 & ~2 = 1.
    */
   public void stopUsingFeature(Feature feature) {
      featuresUsed &= ~feature.bit;
   }

   /**
    * The timestamps are copied into new Date objects, so created and lastContact must be non-null.
    * The user is passed by reference, and the feature mask is passed as it stands.
    */
   public UserSessionInfo createUserSessionInfo() {
      UserSessionInfo info = new UserSessionInfo();
      info.id = getId();
      info.computerName = computerName;
      info.computerNetbiosName = computerNetbiosName;
      info.created = new Date(created.getTime());
      info.lastContact = new Date(lastContact.getTime());
      info.osUserName = osUserName;
      info.sessionId = sessionId;
      info.user = user;
      info.userAddress = userAddress;
      info.featuresUsed = featuresUsed;
      return info;
   }
}
