/*
 * Adapts a `LicenseGroup` to the `ILicenseGroup` interface by forwarding its name, description and
 * maximum user count.
 */
package scanserver.util;

import com.miriria.tc.model.object.ILicenseGroup;

import scanclient.model.auth.LicenseGroup;

public class ILicenseGroupImpl implements ILicenseGroup
{
    private final LicenseGroup lgroup;

    /**
     * The group is held as given; each getter reads it at call time.
     */
    public ILicenseGroupImpl(LicenseGroup lg) {
        lgroup = lg;
    }

    @Override
    public String getName() {
        return lgroup.getName();
    }

    @Override
    public String getDescription() {
        return lgroup.getDescription();
    }

    @Override
    public int getMaxUsers() {
        return lgroup.getMaxUsers();
    }
}
