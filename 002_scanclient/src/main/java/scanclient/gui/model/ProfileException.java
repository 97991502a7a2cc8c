/*
 * Checked exception with a message, a profile name and the scan profile; name and profile may be
 * null.
 */
package scanclient.gui.model;

import scanclient.model.ScanProfile;

public class ProfileException extends Exception {

	private String name = null;
	private ScanProfile profile = null;

	

	public ProfileException(String msg, String name, ScanProfile profile) {
		super(msg);
		this.name = name;
		this.profile = profile;

	}

	public String getName() {
		return name;
	}

	public ScanProfile getProfile() {
		return profile;
	}

}
