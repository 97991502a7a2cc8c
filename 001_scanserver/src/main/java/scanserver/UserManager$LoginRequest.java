/*
 * Carries one login attempt in one of three forms, username and password, a JAAS Subject, or a
 * ClientComponentInfo, each set by its own constructor, which leaves the other forms' fields null
 * or false. The unlicensed flag is kept in every form. Computer NetBIOS name, computer name and OS
 * user name start null and are filled in afterwards through static setters that take the request
 * as their first argument, and every field is read back through matching static accessors.
 */
package scanserver;

import javax.security.auth.Subject;

import scanclient.clientcomp.ClientComponentInfo;

/**
 * Holds the parameters of a login request for use by the rest of the
 * login protocol.
 */
class UserManager$LoginRequest {
    private final String username;
    private final String password;
    /**
     * True when the password field already holds a hashed value rather than plain text; it is
     * always false in the Subject and ClientComponentInfo forms.
     */
    private final boolean passwordIsHashed;
    private final Subject subject;
    private final ClientComponentInfo cci;
    private final boolean unlicensed;
    /**
     * These three fields are the only mutable state, and each stays null until its setter is
     * called.
     */
    private String computerNetbiosName = null;
    private String computerName = null;
    private String osUserName = null;

    private UserManager$LoginRequest(String username, String password, boolean passwordIsHashed, boolean unlicensed) {
        this.username = username;
        this.password = password;
        this.passwordIsHashed = passwordIsHashed;
        this.subject = null;
        this.cci = null;
        this.unlicensed = unlicensed;
    }

    private UserManager$LoginRequest(Subject subject, boolean unlicensed) {
        this.subject = subject;
        this.username = null;
        this.password = null;
        this.passwordIsHashed = false;
        this.cci = null;
        this.unlicensed = unlicensed;
    }

    private UserManager$LoginRequest(ClientComponentInfo cci, boolean unlicensed) {
        this.cci = cci;
        this.password = null;
        this.username = null;
        this.passwordIsHashed = false;
        this.subject = null;
        this.unlicensed = unlicensed;
    }

    /**
     * The UserManager$1 argument is never read; it only gives this constructor a signature
     * distinct from the private one it forwards to, and the same holds for the other two such
     * constructors.
     */
    UserManager$LoginRequest(String username, String password, boolean passwordIsHashed, boolean unlicensed,
            UserManager$1 syntheticMarker) {
        this(username, password, passwordIsHashed, unlicensed);
    }

    /**
     * Returns the value it stored, so the call can be used inside an expression.
     */
    static String setComputerNetbiosName(UserManager$LoginRequest request, String computerNetbiosName) {
        request.computerNetbiosName = computerNetbiosName;
        return computerNetbiosName;
    }

    static String setComputerName(UserManager$LoginRequest request, String computerName) {
        request.computerName = computerName;
        return computerName;
    }

    static String setOsUserName(UserManager$LoginRequest request, String osUserName) {
        request.osUserName = osUserName;
        return osUserName;
    }

    UserManager$LoginRequest(Subject subject, boolean unlicensed, UserManager$1 syntheticMarker) {
        this(subject, unlicensed);
    }

    UserManager$LoginRequest(ClientComponentInfo info, boolean unlicensed, UserManager$1 syntheticMarker) {
        this(info, unlicensed);
    }

    static boolean isUnlicensed(UserManager$LoginRequest request) {
        return request.unlicensed;
    }

    static Subject getSubject(UserManager$LoginRequest request) {
        return request.subject;
    }

    static ClientComponentInfo getClientComponentInfo(UserManager$LoginRequest request) {
        return request.cci;
    }

    /**
     * Null unless the request was built by the username and password constructor.
     */
    static String getUsername(UserManager$LoginRequest request) {
        return request.username;
    }

    static String getPassword(UserManager$LoginRequest request) {
        return request.password;
    }

    static boolean isPasswordHashed(UserManager$LoginRequest request) {
        return request.passwordIsHashed;
    }

    static String getComputerNetbiosName(UserManager$LoginRequest request) {
        return request.computerNetbiosName;
    }

    static String getComputerName(UserManager$LoginRequest request) {
        return request.computerName;
    }

    static String getOsUserName(UserManager$LoginRequest request) {
        return request.osUserName;
    }
}
