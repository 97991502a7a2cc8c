/*
 * Adds an ordered list of login modules to the base authenticator settings. clone and backup copy
 * this list module by module, and equalsWithAuthenticator compares it position by position. A
 * factory builds a preset Active Directory authenticator from the string constants, which hold a
 * principal class name, a login module class name and option keys.
 */
package scanclient.model.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Authenticator extends AuthenticatorBase {

    public static final String AD_AUTHENTICATOR_NAMING_PRINCIPAL = "com.sun.security.auth.UserPrincipal";
    public static final String AD_LOGIN_MODULE_CLASS = "scanserver.auth.ADLoginModule";
    public static final String AD_USER_PROVIDER = "userProvider";
    public static final String AD_USER_FILTER = "userFilter";
    public static final String AD_SECURITY_USER = "java.naming.security.principal";
    public static final String AD_SECURITY_PASSWORD = "java.naming.security.credentials";
    public static final String AD_SSL = "useSSL";
    public static final String AD_DEBUG = "debug";

    private List<AuthenticatorLoginModule> loginModules;

    Authenticator() {
    }

    public Authenticator(String identifier, int priority, String namingPrincipal, Set<Group> groups) {
        super(identifier, priority, namingPrincipal, groups);
    }

    /**
     * Creates the list on first use and returns the live list rather than a copy, so callers,
     * including the factory below, add modules to it directly.
     */
    public List<AuthenticatorLoginModule> getLoginModules() {
        if (loginModules == null) {
            this.loginModules = new ArrayList<>();
        }

        return loginModules;
    }

    private void setLoginModules(List<AuthenticatorLoginModule> loginModules) {
        this.loginModules = loginModules;
    }

    @Override
    public Authenticator clone() {
        Authenticator clone = (Authenticator) super.clone();

        // Gives the copy its own list holding a clone of each module, so changing the modules of
        // either object leaves the other untouched. Calling getLoginModules here also gives this
        // object an empty list if it had none.
        clone.loginModules = new ArrayList<>();
        for (AuthenticatorLoginModule loginModule : getLoginModules()) {
            clone.loginModules.add(loginModule.clone());
        }

        return clone;
    }

    @Override
    public Authenticator backup() {
        Authenticator backup = (Authenticator) super.backup();

        backup.loginModules = new ArrayList<>();
        for (AuthenticatorLoginModule loginModule : getLoginModules()) {
            backup.loginModules.add(loginModule.backup());
        }

        return backup;
    }

    /**
     * The base check runs first and requires both objects to have the same runtime class, which
     * makes the cast below valid.
     */
    public boolean equalsWithAuthenticator(AuthenticatorBase obj) {
        if (!super.equalsWithAuthenticatorBase(obj)) {
            return false;
        }

        Authenticator other = (Authenticator) obj;

        // A null list equals only another null list, so a null list and an empty one compare
        // unequal even though getLoginModules treats them alike. Modules are matched by position,
        // so [A, B] and [B, A] differ.
        if (loginModules == other.loginModules) {
            // same
        } else if (loginModules == null || other.loginModules == null) {
            return false;
        } else if (loginModules.size() != other.loginModules.size()) {
            return false;
        } else {
            for (int i = 0; i < loginModules.size(); i++) {
                AuthenticatorLoginModule o1 = loginModules.get(i);
                AuthenticatorLoginModule o2 = other.loginModules.get(i);

                if (o1 == o2) {
                    continue;
                } else if (o1 == null || o2 == null) {
                    return false;
                } else if (!o1.equalsWithAuthenticatorLoginModule(o2)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds an authenticator with priority 0 and an empty group set. It holds one SUFFICIENT
     * login module for AD_LOGIN_MODULE_CLASS, with useSSL set to "false" and debug set to "true".
     */
    public static Authenticator createActiveDirectoryAuthenticator(String identifier) {
        Authenticator authenticator = new Authenticator(identifier,
                0,
                AD_AUTHENTICATOR_NAMING_PRINCIPAL,
                null);

        AuthenticatorLoginModule loginModule = new AuthenticatorLoginModule(AD_LOGIN_MODULE_CLASS,
                AuthenticatorLoginModule.LoginModuleControlFlag.SUFFICIENT,
                null);

        AuthenticatorLoginModule.LoginModuleOption useSSL = new AuthenticatorLoginModule.LoginModuleOption(AD_SSL, "false", false);
        AuthenticatorLoginModule.LoginModuleOption debug = new AuthenticatorLoginModule.LoginModuleOption(AD_DEBUG, "true", false);

        loginModule.addLoginModuleOption(useSSL);
        loginModule.addLoginModuleOption(debug);

        authenticator.getLoginModules().add(loginModule);
        return authenticator;
    }

}
