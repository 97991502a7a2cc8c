/*
 * Carries the password from a callback handler to the login module as an MD5 hash, so the callback
 * keeps no plain text.
 */
package scanserver.auth;

import javax.security.auth.callback.Callback;

import scanclient.util.MD5Checksum;

public class ScanserverPasswordCallback implements Callback {

	private String passwordHash;

	public void setPassword(String password) {
		// An empty password stays empty instead of being hashed; a null password throws.
		this.passwordHash = password.equals("") ? password : MD5Checksum.getMD5ChecksumStringUTF8(password);
	}
	public void setHashedPassword(String passwordHash) {
		this.passwordHash = passwordHash;
	}
	public String getHashedPassword() {
		return passwordHash;
	}
}
