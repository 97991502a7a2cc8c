package scanserver.itw.model;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;

/**
 * Licence state of one web session (its id is the session's id), as the licence server last answered it.
 * The licence is valid while the server confirms it, and for a few failed pings after that (grace).
 */
public class Licensing implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Pings that may fail in a row before a granted licence lapses */
    public static final int FAILED_PINGS_ALLOWED = 3;
    /** How long the record stays valid without a licence check */
    public static final long VALIDITY_MILLIS = TimeUnit.MINUTES.toMillis(10);

    public enum LicenseState { UNLICENSED, LICENSED, GRACE, STOPPED }

    private String sessionId;
    private String docBase;
    private String userInfo;
    private LicenseState state = LicenseState.UNLICENSED;
    private License license;
    private int failedPingsLeft = FAILED_PINGS_ALLOWED;
    private Date validUntil;

    protected Licensing() {}

    public Licensing(String sessionId, String docBase) {
        this.sessionId = sessionId;
        this.docBase = docBase;
        updateValidity();
    }

    public String getSessionId() { return sessionId; }

    public String getDocBase() { return docBase; }

    public String getUserInfo() { return userInfo; }

    public Licensing setUserInfo(String userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public LicenseState getState() { return state; }

    public Licensing setState(LicenseState state) {
        if (state == LicenseState.LICENSED) {
            failedPingsLeft = FAILED_PINGS_ALLOWED;
        }
        this.state = state;
        return this;
    }

    public License getLicense() { return license; }

    public Licensing setLicense(License license) {
        this.license = license;
        return this;
    }

    public int getFailedPingsLeft() { return failedPingsLeft; }

    public void decreaseFailedPingsLeft() {
        if (failedPingsLeft > 0) { failedPingsLeft--; }
    }

    public void zeroFailedPingsLeft() {
        failedPingsLeft = 0;
    }

    public Date getValidUntil() { return validUntil; }

    /** Extends the record's validity after a licence check. */
    public void updateValidity() {
        validUntil = new Date(System.currentTimeMillis() + VALIDITY_MILLIS);
    }

    /** The record was checked recently enough to be used. */
    public boolean isValidObject() {
        return validUntil != null && validUntil.after(new Date());
    }

    /** The licence server granted a licence and it has not lapsed. */
    public boolean isValidLicense() {
        if (license == null) { return false; }
        return state == LicenseState.LICENSED || (state == LicenseState.GRACE && failedPingsLeft > 0);
    }

    public int getNuanceMaxUsers() {
        return license == null ? 0 : license.getAttribute(LicenseAttribute.NUANCE_MAX_USERS, 0);
    }

    public boolean isSearchEnabled() {
        return license != null && license.getAttribute(LicenseAttribute.SEARCH_ENABLED, false);
    }

    public boolean isRedactionEnabled() {
        return license != null && license.getAttribute(LicenseAttribute.REDACTION_ENABLED, false);
    }
}
