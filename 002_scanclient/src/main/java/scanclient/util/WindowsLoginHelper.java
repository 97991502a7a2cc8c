/*
 * Authenticates the current user through JAAS on Windows and returns the resulting Subject. On any
 * other platform, getSubject logs a warning and returns null. On Windows it installs a
 * process-wide Configuration whose anonymous class answers every application name with one
 * required login module entry, then creates a LoginContext, logs in and returns its Subject. Both
 * classes build their string tables once, when each class loads. Any exception is wrapped in
 * LoginHelperException, and callers are told to show a login dialog on failure.
 */
package scanclient.util;

import com.miriria.login.LoginHelper;
import com.miriria.login.LoginHelperException;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.log4j.Logger;

public class WindowsLoginHelper implements LoginHelper {
    private static final Logger LOG = Logger.getLogger(WindowsLoginHelper.class);
    /**
     * texts[0] is the login context name and texts[1] the warning logged off Windows.
     */
    private static final String[] texts = init();

    // Each encoded segment is followed by the length of the next one; the first length is fixed.
    static String[] init() {
        String[] strings = new String[2];
        String org = "";
        int c = 0;
        int segmentLength = 7;
        int i = -1;
        while (true) {
            i++;
            char[] array = org.substring(i, i + segmentLength).toCharArray();
            for (int y = 0; y < array.length; y++) {
                array[y] ^= 138 ^ new int[]{91, 11, 130, 120, 128, 60, 108}[y % 7];
            }
            strings[c++] = new String(array).intern();
            i += segmentLength;
            if (i >= org.length()) {
                return strings;
            }
            // The char right after a segment holds the next length: with the first length 7, chars
            // 0 to 6 form the segment, i becomes 7, charAt(7) gives the next length, and the next
            // pass starts at 8.
            segmentLength = org.charAt(i);
        }
    }

    @Override
    public Subject getSubject(Environment from) throws LoginHelperException {
        try {
            if (!OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                LOG.warn(texts[1]);
                return null;
            }
            // This replaces the JVM-wide JAAS configuration, so it must be set before the
            // LoginContext below is created, and it also applies to any other LoginContext in the
            // process.
            Configuration.setConfiguration(new Configuration() {
                // texts[0] is the login module class name and texts[1] the prefix of the debug
                // line.
                private static final String[] texts = init();

                // Each encoded segment is followed by the length of the next one; the first length is fixed.
                static String[] init() {
                    String[] strings = new String[2];
                    String org = "";
                    int c = 0;
                    int segmentLength = 42;
                    int i = -1;
                    while (true) {
                        i++;
                        char[] array = org.substring(i, i + segmentLength).toCharArray();
                        for (int y = 0; y < array.length; y++) {
                            array[y] ^= 70 ^ new int[]{138, 33, 112, 23, 210, 190, 251}[y % 7];
                        }
                        strings[c++] = new String(array).intern();
                        i += segmentLength;
                        if (i >= org.length()) {
                            return strings;
                        }
                        segmentLength = org.charAt(i);
                    }
                }

                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    LOG.debug(new StringBuilder().append(texts[1]).append(name).toString());
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Every name gets the same single entry with no options, and REQUIRED makes
                    // the login fail whenever this module fails.
                    return new AppConfigurationEntry[]{new AppConfigurationEntry(texts[0],
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, map)};
                }
            });
            LoginContext context = new LoginContext(texts[0]);
            // login throws a LoginException when authentication fails, and the catch below wraps
            // it.
            context.login();
            return context.getSubject();
        } catch (Exception ex) {
            throw new LoginHelperException(ex);
        }
    }

    @Override
    public boolean displayLoginDialogOnFailure(Environment from) {
        return true;
    }
}
