/*
 * Exposes a scan profile's name, scan source and custom data through IScanProfile, returning each
 * value as the wrapped ScanProfile gives it.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IScanProfile;
import com.miriria.tc.model.object.ScanSource;

import scanclient.model.ScanProfile;

public class TCScanProfile extends TCObject<ScanProfile> implements IScanProfile {
    private final ScanProfile scanProfile;

    TCScanProfile(ScanProfile pScanProfile, TCContext pCtx) {
        super(pCtx);
        this.scanProfile = pScanProfile;
    }

    public ScanProfile getWrappedObject() {
        return this.scanProfile;
    }

    public String getName() {
        return this.scanProfile.getName();
    }

    public ScanSource getSource() {
        return this.scanProfile.getSource();
    }

    /**
     * The byte array is passed on exactly as the wrapped profile returns it.
     */
    public byte[] getCustomData() {
        return this.scanProfile.getCustomData();
    }
}
