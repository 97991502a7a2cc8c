/*
 * Holds a statistics snapshot of one client session: a user id, start and end times, the network
 * address, the computer and OS user names, and the session id. The public constructor copies these
 * values from a UserSession once. After that, each value is read or overwritten through its own
 * accessor and no longer follows the source session.
 */
package scanserver.model;

import java.util.Date;

import scanclient.model.AbstractUuidEntity;

public class StatsClientSession extends AbstractUuidEntity {

	protected long userId;
	protected Date startDate;
	protected Date endDate;
	protected String userAddress;
    protected String computerNetbiosName;
    protected String computerName;
    protected String osUserName;
    protected String sessionId;

    /**
     * Leaves userId at 0 and every other field null, since nothing is copied from a session.
     */
    StatsClientSession() {}

    /**
     * endDate takes the session's last contact time as it stands at this call, so later contacts
     * on the session do not move it. The session's user must be non-null, since its id is read
     * here.
     */
    public StatsClientSession(UserSession sess) {
    	this.userId = sess.getUser().getId();
    	this.startDate = sess.getCreated();
    	this.endDate = sess.getLastContact();
    	this.userAddress = sess.getUserAddress();
    	this.computerName = sess.getComputerName();
    	this.computerNetbiosName = sess.getComputerNetbiosName();
    	this.osUserName = sess.getOsUserName();
    	this.sessionId = sess.getSessionId();
    }

	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public String getComputerNetbiosName() {
		return computerNetbiosName;
	}
	public void setComputerNetbiosName(String computerNetbiosName) {
		this.computerNetbiosName = computerNetbiosName;
	}
	public String getComputerName() {
		return computerName;
	}
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
	public String getOsUserName() {
		return osUserName;
	}
	public void setOsUserName(String osUserName) {
		this.osUserName = osUserName;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
