/*
 * A user group that owns a set of permissions and answers whether it grants a requested one,
 * either directly or through a permission that implies it. The set is created lazily by the
 * private collection getter, and every public mutator and query goes through that getter, so none
 * of them sees null. A shared static group is filled once with every known permission. Besides
 * name and description, a group carries a license group and principal match text, and clone,
 * backup and the field-by-field comparison all copy or compare the permission set as a whole.
 */
package scanclient.model.auth;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IDeletable;
import scanclient.model.auth.perm.AccessPermission;
import scanclient.model.auth.perm.GlobalPermission;
import scanclient.model.auth.perm.Permission;

public class Group extends AbstractVersionedEntity implements IDeletable {
	
	/**
	 * Built when the class loads; the static block below then fills its set through the lazy
	 * getter.
	 */
	public static Group AllPermGroup = new Group();
	static {
		// this group holds every known permission
		AllPermGroup.getPermCollection().addAll(Permission.getAllPermissions());
	}
	
	private boolean deleted = false;
	@Override
	public boolean isDeleted() {
		return deleted;
	}
	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	private Set<Permission> permissions;
	/**
	 * Raw field access without lazy creation, so this returns null until some other accessor has
	 * created the set.
	 */
	private Set<Permission> getPermSet() {
		return permissions;
	}
	private void setPermSet(Set<Permission> perms) {
		this.permissions = perms;
	}

	private Set<Permission> getPermCollection() {
		if (permissions == null)
			permissions = new HashSet<>();
		return permissions;
	}
	public Set<Permission> getPermissions() {
		// A read-only view over the live set: later changes made through the add and remove
		// methods show through it, but callers cannot change it.
		return Collections.unmodifiableSet(getPermCollection());
	}
	public boolean addPermission(Permission perm) {
		return getPermCollection().add(perm);
	}
	public boolean addPermissions(Collection<? extends Permission> perms) {
		return getPermCollection().addAll(perms);
	}
	public boolean removePermission(Permission perm) {
		return getPermCollection().remove(perm);
	}
	public boolean removePermissions(Collection<? extends Permission> perms) {
		return getPermCollection().removeAll(perms);
	}
	public void clearPermissions() {
		getPermCollection().clear();
	}

	/**
	 * Recursive: a group holding a permission that implies one that implies the requested
	 * permission also passes, at any depth.
	 */
	public boolean hasGlobalPermission(GlobalPermission perm) {
		if (getPermCollection().contains(perm))
			return true;
		for (GlobalPermission subPerm : perm.impliedBy()) {
			if (hasGlobalPermission(subPerm))
				return true;
		}
		return false;
	}
	
	/**
	 * Every requested permission must be held directly or through one permission that implies it,
	 * checked one level deep only; an empty argument list returns true.
	 */
	public boolean hasAccessPermissions(AccessPermission ... perms) {
		Set<Permission> permColl = getPermCollection();
		permsLoop:
		for (AccessPermission perm : perms) {
			if (permColl.contains(perm))
				continue;
			for (Permission subPerm : perm.impliedBy()) {
				if (permColl.contains(subPerm))
					continue permsLoop;
			}
			return false;
		}
		return true;
	}
	
	public boolean containsPermission(Permission perm) {
		return getPermCollection().contains(perm);
	}
	
	@Override
	public String toString() {
		// For example, name "Admins" with description "full access" gives "Admins (full access)",
		// and an empty or null description gives just "Admins".
		String desc = getDescription();
		if (desc == null || desc.isEmpty())
			return getName();
		return getName() + " ("+desc+")";
	}
	
	@Override
	public Group clone() {
		try {
			Group clone = (Group) super.clone();
			// The superclass copy shares the field, so a fresh set is made here; otherwise editing
			// one group's permissions would change the other's.
			clone.permissions = new HashSet<Permission>(getPermCollection());
			return clone;
		} catch (Exception ex) {
			return null;
		}
	}
	
	@Override
	public Group backup() {
		Group clone = (Group) super.backup();
		// Same reason as in clone: the backup gets its own set, while the permission objects
		// inside stay shared.
		clone.permissions = new HashSet<Permission>(getPermCollection());
		return clone;
	}
	
	private String name = "";
	private String description = "";
	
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
	
	protected LicenseGroup licenseGroup = null;
	public LicenseGroup getLicenseGroup() {
		return licenseGroup;
	}
	public void setLicenseGroup(LicenseGroup licenseGroup) {
		this.licenseGroup = licenseGroup;
	}
	
	private String principalMatchInfo = "";
	public String getPrincipalMatchInfo() {
		return principalMatchInfo;
	}
	public void setPrincipalMatchInfo(String principalMatchInfo) {
		this.principalMatchInfo = principalMatchInfo;
	}
	
	/**
	 * Null-tolerant, field-by-field comparison of the permission set, name, description, deleted
	 * flag, license group and match info; fields held by the superclass are not compared.
	 */
	public boolean equalsWithGroup(Group other) {
		if (other == null) return false;
		if (this.getPermCollection() != other.getPermCollection() && (this.getPermCollection() == null || !this.getPermCollection().equals(other.getPermCollection()))) return false;
		if (this.name != other.name && (this.name == null || !this.name.equals(other.name))) return false;
		if (this.description != other.description && (this.description == null || !this.description.equals(other.description))) return false;
		if (this.deleted != other.deleted) return false;
		if (this.licenseGroup != other.licenseGroup && (this.licenseGroup == null || !this.licenseGroup.equals(other.licenseGroup))) return false;
		if (this.principalMatchInfo != other.principalMatchInfo && (this.principalMatchInfo == null || !this.principalMatchInfo.equals(other.principalMatchInfo))) return false;
		return true;
	}
}
