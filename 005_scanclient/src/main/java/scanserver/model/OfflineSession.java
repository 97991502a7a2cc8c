/*
 * Records an offline login session derived from a live UserSession: the offline token, the user,
 * client machine details and the time of last contact. A checksum over token, user id, session id
 * and last contact is kept in hash, and isHashValid recomputes it to detect changes to those
 * values. getUserSessionInfo exports the state as a UserSessionInfo.
 */
package scanserver.model;

import java.util.Date;

import scanclient.comm.UserSessionInfo;
import scanclient.model.AbstractVersionedEntity;
import scanclient.model.auth.User;
import scanclient.util.MD5Checksum;

public class OfflineSession extends AbstractVersionedEntity{
    
    private String token;
    private String hash;
    private String userAddress;
    private String computerNetbiosName;
    private String computerName;
    private String osUserName;
    private User user;
    private long userSessionId;
    private long lastContact;
    private Date created;

    OfflineSession() {
    }
    
    /**
     * The creation time is taken from the session's last contact rather than the current time, so
     * created and lastContact start out equal.
     */
    public OfflineSession(String offlineToken, UserSession us) {
        token = offlineToken;
        user = us.getUser();
        lastContact = us.getLastContact().getTime();
        created = new Date(lastContact);
        setUserSessionInfo(us);
    }
    
    /**
     * Copies the session id and machine details but not the user or the last contact. It can be
     * called again with another session, after which the stored hash no longer matches until
     * getHash runs.
     */
    public final void setUserSessionInfo(UserSession us){
       userSessionId = us.getId();
       userAddress = us.getUserAddress();
       computerName = us.getComputerName();
       computerNetbiosName = us.getComputerNetbiosName();
       osUserName = us.getOsUserName();
    }
    
    public String getToken() {
        return token;
    }

    private void setToken(String token) {
        this.token = token;
    }
    
    /**
     * Recomputes the checksum from the current values and stores it in hash, so reading it is also
     * what refreshes the stored value. The input is a fixed prefix followed by the token, user
     * uuid, session id and last contact, joined without separators. user must be non-null.
     */
    private String getHash() {
        hash = MD5Checksum.getMD5ChecksumStringUTF8("<offline-session-hash-salt>" + token + user.getUuid() + userSessionId + lastContact);
        return hash;
    }

    private void setHash(String hash) {
        this.hash = hash;
    }
    
    /**
     * Compares a fresh checksum with the stored one. Returns false when hash was never set, or
     * when any of the four inputs changed since hash was last stored, for example after
     * setLastContact with a new time.
     */
    public boolean isHashValid(){
        String reHash = MD5Checksum.getMD5ChecksumStringUTF8("<offline-session-hash-salt>" + token + user.getUuid() + userSessionId + lastContact);
        return reHash.equals(hash);
    }
    
    public User getUser() {
        return user;
    }

    private void setUser(User user) {
        this.user = user;
    }

    public long getUserSessionId() {
        return userSessionId;
    }

    private void setUserSessionId(long userSessionId) {
        this.userSessionId = userSessionId;
    }

    public long getLastContact() {
        return lastContact;
    }

    /**
     * Changes an input of the checksum, so isHashValid returns false until getHash stores a new
     * hash.
     */
    public void setLastContact(long lastContact) {
        this.lastContact = lastContact;
    }

    public Date getCreated() {
        return created;
    }

    private void setCreated(Date created) {
        this.created = created;
    }

    public String getUserAddress() {
        return userAddress;
    }

    private void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getComputerNetbiosName() {
        return computerNetbiosName;
    }

    private void setComputerNetbiosName(String computerNetbiosName) {
        this.computerNetbiosName = computerNetbiosName;
    }

    public String getComputerName() {
        return computerName;
    }

    private void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public String getOsUserName() {
        return osUserName;
    }

    private void setOsUserName(String osUserName) {
        this.osUserName = osUserName;
    }
    
    /**
     * Last contact is converted back from epoch milliseconds to a Date. The session id and hash
     * are not exported, but the entity version is.
     */
    public UserSessionInfo getUserSessionInfo(){
        UserSessionInfo usi = new UserSessionInfo();
        usi.setComputerName(computerName);
        usi.setComputerNetbiosName(computerNetbiosName);
        usi.setCreated(created);
        usi.setLastContact(new Date(lastContact));
        usi.setOfflineToken(token);
        usi.setOsUserName(osUserName);
        usi.setUser(user);
        usi.setUserAddress(userAddress);
        usi.setVersion(getVersion());
        return usi;
    }
}
