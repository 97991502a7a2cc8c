package scanclient.ittc.licclient;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.ResourceSemaphore;

/**
 * The metered resource of a licence attribute as the licence service leases it. No caller shows how the service
 * leases a resource, so this grants no lease: every acquisition is refused.
 */
public class LSResourceSemaphore extends ResourceSemaphore {
    private final LicenseAttribute<Integer> attribute;
    private final LicenseClient licenseClient;

    public LSResourceSemaphore(LicenseAttribute<Integer> attribute, LicenseClient licenseClient) {
        this.attribute = attribute;
        this.licenseClient = licenseClient;
    }

    @Override
    public boolean tryAcquire(String requestId, String lease, int leaseTime) {
        return false;
    }

    @Override
    public void acquire(String requestId, String lease, int leaseTime) {
        throw new IllegalStateException("The licence service grants no lease of " + attribute.getId());
    }

    @Override
    public void cancelAcquire(String requestId, String lease) {
    }

    @Override
    public void renew(String requestId, String lease, int leaseTime) {
    }

    @Override
    public void release(String requestId, String lease) {
    }
}
