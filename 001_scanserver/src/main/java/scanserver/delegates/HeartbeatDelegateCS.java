/*
 * Answers a heartbeat by first pinging the core service through the call's client API and then
 * reading the licence flags from the session's licensing. A failed ping throws before any flag is
 * read.
 */
package scanserver.delegates;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;
import com.miriria.scanserver.clientapi.UserSessionException_Exception;

import scanserver.AppScope;
import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.model.ScanServerException;

/**
 * Heartbeat of the client-server environment: keeps the session of the core service alive and answers the
 * licence state that the session's licensing holds.
 */
public class HeartbeatDelegateCS extends HeartbeatDelegate {

    @Override
    public HeartbeatResponse beat(ItwRestCallContext callContext) throws ScanServerException {
        HeartbeatResponse response = new HeartbeatResponse();
        try {
            callContext.getScanClientApi().clientHeartBeat();
        } catch (ScanServerException_Exception | UserSessionException_Exception e) {
            throw new ExceptionBuilder().cause(e).buildChecked();
        }

        LicensingDelegate licensing = LicensingDelegate.getInstance();
        response.isLicensed = licensing.isAllowed(callContext.getSessId());
        // Searchable PDF needs the basic licence and also a licence that checkLicense finds; the
        // && skips that lookup when the session is unlicensed.
        response.isLicensedForSearchablePdf = response.isLicensed && licensing.checkLicense(callContext.getSessId()).isPresent();
        // Search also needs isNuanceAvailable to hold on top of the searchable PDF licence.
        response.isLicensedForSearch = AppScope.getNuanceProperties().isNuanceAvailable() && response.isLicensedForSearchablePdf;
        return response;
    }
}
