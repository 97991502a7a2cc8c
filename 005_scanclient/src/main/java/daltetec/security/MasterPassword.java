package daltetec.security;

/**
 * The password that locally stored secrets are encrypted with: the system property
 * "daltetec.master.password" when it is set, else the built-in one.
 */
public class MasterPassword {
    public static final String PROPERTY = "daltetec.master.password";

    private static final String BUILT_IN = "scanapp-local-secrets";

    public static char[] get() {
        return System.getProperty(PROPERTY, BUILT_IN).toCharArray();
    }
}
