/*
 * Carries the details of one user session: ids, the user, creation and last-contact times, client
 * address, version, machine and OS user names, an offline token, and a bit mask of features in
 * use. The class declares Cloneable and Serializable. isUsingFeature answers feature queries by
 * testing one UserSession.Feature bit against the mask.
 */
package scanclient.comm;

import java.io.Serializable;
import java.util.Date;

import scanclient.model.auth.User;

import scanserver.model.UserSession;

public class UserSessionInfo implements Cloneable, Serializable {
	public long id;
	public String sessionId;
	public User user;
	public Date created;
	public String userAddress;
	public Date lastContact;
	public int version;
	public String computerNetbiosName;
	public String computerName;
	public String osUserName;
	/**
	 * A bit mask in which each UserSession.Feature in use contributes its bit value.
	 */
	public int featuresUsed;
	public String offlineToken;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public Date getLastContact() {
		return lastContact;
	}

	public void setLastContact(Date lastContact) {
		this.lastContact = lastContact;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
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

	public int getFeaturesUsed() {
		return featuresUsed;
	}

	public void setFeaturesUsed(int featuresUsed) {
		this.featuresUsed = featuresUsed;
	}

	/**
	 * True when the feature's bit is set in the mask. For example, a bit of 4 with featuresUsed 6
	 * gives 4 & 6 = 4, so true, while featuresUsed 3 gives 4 & 3 = 0, so false.
	 */
	public boolean isUsingFeature(UserSession.Feature feature) {
		return (feature.bit & this.featuresUsed) != 0;
	}

	public String getOfflineToken() {
		return offlineToken;
	}

	public void setOfflineToken(String offlineToken) {
		this.offlineToken = offlineToken;
	}
}
