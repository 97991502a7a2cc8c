/*
 * Authenticates a user for JAAS against user records loaded through the thread's Hibernate
 * session, then publishes the result as a principal on the subject. The login context calls
 * initialize first, then login, then commit or abort, and later logout. Login takes credentials
 * either from the shared state or from a name and password callback. Authenticate does the digest,
 * the lookup and the account checks. A successful match is held in authUser until commit moves it
 * into the subject. Keys, messages and query text come from a string table built in the static
 * initializer.
 */
package scanserver.auth;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.AccountException;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.CredentialNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.model.auth.User;
import scanclient.util.MD5Checksum;

import scanserver.util.hibernate.HibernateUtil;

public class ScanserverLoginModule implements LoginModule {

    private static final Logger LOG = Logger.getLogger(ScanserverLoginModule.class);
    /**
     * Option and shared-state keys, assigned from the string table at the end of the static
     * initializer.
     */
    private static final String FIRST_PASS_TRY;
    private static final String FIRST_PASS_USE;
    private static final String STATE_ID_NAME;
    private static final String STATE_ID_PASSWORD;
    /**
     * Matched user, held between a successful authenticate and commit; commit and abort clear it,
     * so a repeated commit returns false.
     */
    private User authUser = null;
    /**
     * Set on a successful match and never reset in this class, so abort reports true for any
     * instance that has once succeeded.
     */
    private boolean loginSuccess = false;
    private Subject subject;
    private CallbackHandler callbackHandler;
    private Map<String, ?> sharedState;
    private Map<String, ?> options;

    @Override
    public void initialize(Subject subject,
            CallbackHandler callbackHandler,
            Map<String, ?> sharedState,
            Map<String, ?> options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    @Override
    public boolean login() throws LoginException {
        boolean tryFirstPass;
        Object tmp;
        boolean useFirstPass;
        String username;
        String password;
        NameCallback nc;
        ScanserverPasswordCallback sc;
        // An option counts as true only if its string form parses as true with Boolean.valueOf; a
        // missing option is false.
        tmp = options.get(FIRST_PASS_TRY);
        tryFirstPass = tmp != null && Boolean.valueOf(tmp.toString());
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[6] + tryFirstPass);
        }
        tmp = options.get(FIRST_PASS_USE);
        useFirstPass = tmp != null && Boolean.valueOf(tmp.toString());
        if (LOG.isDebugEnabled()) {
            LOG.debug(strings[2] + useFirstPass);
        }
        username = null;
        password = null;
        // With either flag, credentials already in the shared state are tried first. A failure
        // there is rethrown only with useFirstPass; with only tryFirstPass, login falls through to
        // the callbacks. If either shared value is missing, the callbacks are used under both
        // flags.
        if (tryFirstPass || useFirstPass) {
            username = (String) sharedState.get(STATE_ID_NAME);
            password = (String) sharedState.get(STATE_ID_PASSWORD);
            if (username != null && password != null) {
                try {
                    return authenticate(username, password);
                } catch (LoginException ex) {
                    if (useFirstPass) {
                        throw ex;
                    }
                }
            }
        }
        // With no handler and no usable shared credentials, login fails here with
        // CredentialNotFoundException.
        if (callbackHandler == null) {
            throw new CredentialNotFoundException(strings[8]);
        }

        nc = new NameCallback(strings[4]);
        sc = new ScanserverPasswordCallback();
        // Any handler failure, including an unsupported callback, surfaces as an unchecked
        // RuntimeException rather than a LoginException.
        try {
            callbackHandler.handle(new Callback[]{nc, sc});
        } catch (Exception ex) {
            throw new RuntimeException(strings[16], ex);
        }
        username = null;
        password = null;
        username = nc.getName();
        // The callback holds an MD5 hash of the typed password, or an empty string when nothing
        // was typed.
        password = sc.getHashedPassword();

        if (username != null && password != null) {
            return authenticate(username, password);
        } else {
            throw new CredentialNotFoundException(strings[15]);
        }
    }

    private boolean authenticate(String username, String password) throws LoginException {
        // An empty password is left empty, so it can only match a stored password that is empty or
        // null. Any other value is digested again and hex-encoded before the comparison. If the
        // algorithm is unavailable, a warning is logged and the value is compared undigested.
        if (!password.equals("")) {
            try {
                password = MD5Checksum.getHexString(MessageDigest.getInstance(strings[10]).digest(password.getBytes(strings[11])));
            } catch (NoSuchAlgorithmException ex) {
                LOG.warn(strings[3], ex);
            } catch (UnsupportedEncodingException ex) {
            }
        }

        // Uses the session bound to the current thread. The name is lowercased before binding, and
        // uniqueResult throws if the query returns more than one row.
        final Session session = HibernateUtil.getThreadSession();
        User u = (User) session.createQuery(strings[19]).setString(strings[9], username.toLowerCase()).setString(strings[14], strings[0]).uniqueResult();
        // Checks run in a fixed order: a missing user, then an inactive one, then one with no
        // groups. Each gets its own AccountException subtype, and the password is looked at only
        // after all three pass.
        if (u == null) {
            throw new AccountNotFoundException(strings[13] + username + "");
        }
        if (!u.isActive()) {
            throw new AccountLockedException(strings[17] + username + strings[7]);
        }
        if (u.getGroups().size() == 0) {
            throw new AccountException(strings[17] + username + strings[18]);
        }
        // A null stored password is treated as empty, so such an account accepts an empty
        // password.
        String pw = u.getPassword();
        if (pw == null) {
            pw = "";
        }
        if (pw.equals(password)) {
            authUser = u;
            loginSuccess = true;
            return true;
        } else {
            throw new FailedLoginException();
        }

    }

    @Override
    public boolean commit() throws LoginException {
        // Adds a principal only when authenticate succeeded since the last commit or abort;
        // clearing the reference makes a second commit return false.
        if (authUser != null) {
            subject.getPrincipals().add(new ScanserverPrincipal(authUser));
            authUser = null;
            return (true);
        } else {
            return (false);
        }
    }

    @Override
    public boolean abort() throws LoginException {
        authUser = null;
        return (loginSuccess);
    }

    @Override
    public boolean logout() throws LoginException {
        // Removes every ScanserverPrincipal, including ones added by other module instances. A
        // read-only subject is left untouched, and true is still returned.
        if (!subject.isReadOnly()) {
            subject.getPrincipals().removeAll(subject.getPrincipals(ScanserverPrincipal.class));
        }

        return (true);
    }
    /**
     * Decoded keys, log and exception messages, query text and digest names, indexed by the
     * methods above and filled when the class is initialized.
     */
    private static final String[] strings = new String[21];

    // Decodes the string table from two encoded blocks; each entry is prefixed by its length.
    static {
        String tmp = "";
        int noname = 93;
        int nonameStart = -1;
        int nonameLen = 19;
        int count = 0;
        boolean secondBlock = false;
        while (true) {
            strings[count++] = decodeString(noname,
                    toKeyedChars(tmp.substring(++nonameStart, nonameStart + nonameLen)));
            // After each entry, the next character gives the following entry's length. When the
            // first block is used up, the loop switches to the second block with its own key, and
            // it stops after that block.
            if ((nonameStart = nonameStart + nonameLen) < tmp.length()) {
                nonameLen = tmp.charAt(nonameStart);
            } else if (!secondBlock) {
                secondBlock = true;
                tmp = "";
                noname = 74;
                nonameStart = -1;
                nonameLen = 'X';
            } else {
                break;
            }
        }
        // The key constants are read from the table here, so they exist only once decoding has
        // finished.
        STATE_ID_NAME = strings[20];
        STATE_ID_PASSWORD = strings[5];
        FIRST_PASS_TRY = strings[12];
        FIRST_PASS_USE = strings[1];
    }

    private static char[] toKeyedChars(String value) {
        final char[] array = value.toCharArray();
        // A one-character value gets an extra XOR with 42 before decodeString applies the key.
        if (array.length < 2) {
            array[0] ^= 42;
        }
        return array;
    }

    private static String decodeString(int noname, char[] nonameChars) {
        // Each character is XORed with the block key combined with one of seven fixed values,
        // chosen by its position modulo 7; the resulting string is interned.
        for (int idx = 0, len = nonameChars.length, key = noname; len > idx; ++idx) {
            nonameChars[idx] = (char) (nonameChars[idx] ^ (key ^ (idx % 7 != 0 ? (idx % 7 != 1 ? (idx % 7 != 2 ? (idx % 7 != 3 ? (idx % 7 != 4 ? (idx % 7 != 5 ? 42 : 45) : 140) : 217) : 7) : 235) : 100)));
        }
        return (new String(nonameChars)).intern();

    }

}
