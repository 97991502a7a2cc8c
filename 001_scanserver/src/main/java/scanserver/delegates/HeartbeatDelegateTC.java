/*
 * Answers a heartbeat in the transactional environment. It reads a HeartbeatRequestTC from the
 * call context and checks the license through LicenseManager2 using the session, client IP and the
 * request's fields. It then turns the result into the response's license flags.
 */
package scanserver.delegates;

import scanserver.AppScope;
import scanserver.ItwRestCallContext;
import scanserver.itw.model.Licensing;
import scanserver.managers.LicenseManager2;
import scanserver.model.ScanServerException;

public class HeartbeatDelegateTC extends HeartbeatDelegate {

    public static class HeartbeatRequestTC extends HeartbeatRequest {
        public String docBase;
        public String userInfo;
        public String licenseHelperId;
        public String licenseHelperData;
    }

    @Override
    public HeartbeatResponse beat(ItwRestCallContext callContext) throws ScanServerException {
        HeartbeatResponse response = new HeartbeatResponse();
        HeartbeatRequestTC request = callContext.readObjectInRequest(HeartbeatRequestTC.class);

        Licensing licensing = LicenseManager2.getInstance().checkLicense(
                callContext.getSession(), callContext.getClientIp(),
                request.docBase, request.userInfo, request.licenseHelperId, request.licenseHelperData);

        response.isLicensed = licensing.isValidLicense();
        boolean nuanceAvailable = AppScope.getNuanceProperties().isNuanceAvailable();

        // The flags build on each other: searchable PDF needs a Nuance user limit above 0, search
        // also needs Nuance available and search enabled, and auto-redact needs search plus
        // redaction enabled; with limit 5, Nuance down, PDF is true but search and auto-redact are
        // false.
        if (licensing.getLicense() != null) {
            response.isLicensedForSearchablePdf = licensing.getNuanceMaxUsers() > 0;
            response.isLicensedForSearch = nuanceAvailable && response.isLicensedForSearchablePdf && licensing.isSearchEnabled();
            response.isLicensedForAutoRedact = response.isLicensedForSearch && licensing.isRedactionEnabled();
        } else {
            response.isLicensedForSearch = false;
            response.isLicensedForAutoRedact = false;
            response.isLicensedForSearchablePdf = false;
        }

        return response;
    }

}
