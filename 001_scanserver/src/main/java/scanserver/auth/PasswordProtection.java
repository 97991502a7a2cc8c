package scanserver.auth;

/** How a password handed to {@link AuthAuthority} is protected. */
public enum PasswordProtection {
    CLEARTEXT,
    HASHED,
    ENCRYPTED
}
