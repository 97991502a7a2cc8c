package com.miriria.itw.server;

/**
 * A plug-in that finds the licence id (document base) of a session from what its client sends; the server finds
 * its implementations on the class path and picks one by its id.
 */
public interface LicensingHelper {
    /** What the client of the session hands the helper. */
    interface LicensingHelperContext {
        String getClientDocBase();

        <T> T getClientObject(Class<T> clazz) throws ServerException;
    }

    String getLicensingHelperId();

    String getLicenseId(LicensingHelperContext context) throws ServerException;
}
