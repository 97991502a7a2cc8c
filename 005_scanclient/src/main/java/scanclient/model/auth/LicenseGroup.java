/*
 * A licensing bucket with a name, description, user cap, active flag and soft-delete flag. Its
 * text form adds the cap only when one is set, and its comparison method checks just these own
 * fields, leaving the inherited versioning state to the superclass.
 */
package scanclient.model.auth;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IDeletable;

public class LicenseGroup extends AbstractVersionedEntity implements IDeletable {
	
	protected String name = "";
	protected String description = "";
	protected int maxUsers = 0; // 0 means unlimited
	private boolean active = true;
	/**
	 * Public, unlike the other fields, so it can also be set directly without the setter.
	 */
	public boolean deleted = false;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getMaxUsers() {
		return maxUsers;
	}
	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public boolean isDeleted() {
		return deleted;
	}
	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	@Override
	public String toString() {
		// A positive cap shows as, for example, "Sales (max: 5)"; zero and negative values show
		// only the name.
		if (getMaxUsers() > 0)
			return String.format("%s (max: %d)", getName(), getMaxUsers());
		return getName();
	}
	
	@Override
	public LicenseGroup backup() {
		LicenseGroup backup = (LicenseGroup) super.backup();
		return backup;
	}
	
	
	/**
	 * Strings are compared null-tolerantly, the numbers and flags with plain inequality.
	 */
	public boolean equalsWithLicenseGroup(LicenseGroup other) {
		if (other == null) return false;
		if (this.name != other.name && (this.name == null || !this.name.equals(other.name))) return false;
		if (this.description != other.description && (this.description == null || !this.description.equals(other.description))) return false;
		if (this.maxUsers != other.maxUsers) return false;
		if (this.active != other.active) return false;
		if (this.deleted != other.deleted) return false;
		return true;
	}
	
}
