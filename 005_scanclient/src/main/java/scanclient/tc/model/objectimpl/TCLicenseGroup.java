/*
 * Wraps a LicenseGroup as an ILicenseGroup and passes its name, description and user limit
 * straight through. Equality and hashing come from TCObject and follow the group returned by
 * getWrappedObject.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.ILicenseGroup;

import scanclient.model.auth.LicenseGroup;

public class TCLicenseGroup extends TCObject<LicenseGroup> implements ILicenseGroup {

	private final LicenseGroup licenseGroup;

	public TCLicenseGroup(LicenseGroup licenseGroup, TCContext ctx) {
		super(ctx);
		this.licenseGroup = licenseGroup;
	}

	@Override
	public LicenseGroup getWrappedObject() {
		return licenseGroup;
	}

	@Override
	public String getName() {
		return licenseGroup.getName();
	}

	@Override
	public String getDescription() {
		return licenseGroup.getDescription();
	}

	@Override
	public int getMaxUsers() {
		return licenseGroup.getMaxUsers();
	}
}
