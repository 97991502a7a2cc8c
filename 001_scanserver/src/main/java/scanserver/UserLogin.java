/*
 * Authenticates a user name and password through AuthAuthority and maps the resulting Subject to a
 * persisted User in the thread's Hibernate session. login adds authentication and turns failure
 * causes into specific messages, while loginFromSubject starts from a Subject that is already
 * authenticated. resolveUser takes the User from a ScanserverPrincipal or queries the database,
 * then refreshes groups or creates the user as the authenticator's flags allow. refreshGroups
 * merges groups matched from the Subject's principals with the authenticator's configured groups.
 * All log texts, query strings and property names come from the messages table built in the static
 * initializer.
 */
package scanserver;

import com.sun.security.auth.NTSid;
import com.sun.security.auth.NTSidGroupPrincipal;
import com.sun.security.auth.NTSidPrimaryGroupPrincipal;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountException;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.CredentialException;
import javax.security.auth.login.CredentialExpiredException;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

import scanclient.model.auth.Group;
import scanclient.model.auth.GroupPrincipal;
import scanclient.model.auth.User;
import scanclient.util.StringUtils;

import scanserver.auth.AuthAuthority;
import scanserver.auth.AuthAuthority.AuthInfo;
import scanserver.auth.AuthException;
import scanserver.auth.PasswordProtection;
import scanserver.auth.ScanserverPrincipal;
import scanserver.model.ScanServerException;
import scanserver.util.hibernate.HibernateUtil;

public final class UserLogin {
    /**
     * Assigned at the end of the static initializer, after messages, because its name is
     * messages[0].
     */
    private static final Logger logger;

    private UserLogin() {
    }

    /**
     * Authenticates and then resolves the user; any AuthException becomes a UserLoginException
     * whose message depends on the type of its cause.
     */
    public static User login(final String usr, final String pwd, PasswordProtection pwdProtection) throws UserLoginException, ScanServerException {
        String msg;
        try {
            final Subject subject = AuthAuthority.authenticate(usr, pwd, pwdProtection);
            return resolveUser(subject, AuthAuthority.getAuthInfo(subject));
        } catch (final AuthException e) {
            // Default message, kept when the cause is null or of an unlisted type;
            // loginFromSubject uses the same one.
            msg = messages[25];
            Throwable cause = e.getCause();
            if(cause != null) {
                // The three account subtypes extend AccountException and
                // CredentialExpiredException extends CredentialException, so the specific tests
                // must come before the general ones or their messages would never be chosen.
                if(cause instanceof AccountNotFoundException) {
                    msg = messages[20];
                }else if(cause instanceof AccountExpiredException) {
                    msg = messages[18];
                }else if(cause instanceof AccountLockedException) {
                    msg = messages[1];
                }else if(cause instanceof AccountException) {
                    msg = messages[5];
                }else if(cause instanceof CredentialExpiredException) {
                    msg = messages[26];
                }else if(cause instanceof CredentialException) {
                    msg = messages[2];
                }
            }
            throw new UserLoginException(msg, e);
        }
    }

    /**
     * Skips authentication and only maps the given Subject, so failures get the generic message
     * without cause mapping.
     */
    public static User loginFromSubject(final Subject subject) throws UserLoginException, ScanServerException {
        try {
            return resolveUser(subject, AuthAuthority.getAuthInfo(subject));
        } catch (final AuthException e) {
            throw new UserLoginException(messages[25], e);
        }
    }

    private static User resolveUser(Subject subject, AuthInfo authInfo) throws UserLoginException, ScanServerException {
        User user = null;
        // When the authenticator's identifier equals messages[27], the User already travels inside
        // the Subject and no database lookup is made.
        if(authInfo.getAuthenticator().getIdentifier().equals(
                messages[27])) {
            // the user was already found while authenticating
            try {
                // Takes whichever ScanserverPrincipal the set yields first; an empty set makes
                // next() throw, which is handled below.
                user = subject
                    .getPrincipals(ScanserverPrincipal.class)
                    .iterator()
                    .next()
                    .getUser();
            } catch (NoSuchElementException e) {
                logger.error(messages[23], e);
                // The original exception is only logged; the thrown ScanServerException carries no
                // cause.
                throw new ScanServerException(messages[14]);
            }
        } else {
            // the user hasn't already been found, search in database
            Session session = HibernateUtil.getThreadSession();
            // The lookup uses the lowercased user name plus the authenticator identifier;
            // uniqueResult expects at most one matching row.
            user = (User) session.createQuery(
                            messages[10])
                        .setString(messages[9],
                                authInfo.getUsername().toLowerCase())
                        .setString(messages[13],
                                authInfo.getAuthenticator().getIdentifier())
                        .uniqueResult();
            if (user != null) {
                // user was found, we may need to update the group data
                if (authInfo.getAuthenticator().isRefreshGroups()) {                      
                    // refreshGroups throws when no groups are found, so an existing user can be
                    // refused here even after successful authentication.
                    refreshGroups(user, subject, authInfo);
                }
            } else {
                // user was not found, create new if we are allowed to do so
                if (authInfo.getAuthenticator().isCreateUsers()) {
                    // Groups are refreshed before save, so a new user with no groups is never
                    // persisted because refreshGroups throws first.
                    user = new User();
                    user.setAuthenticator(authInfo.getAuthenticator().getIdentifier());
                    user.setUserName(authInfo.getUsername());
                    refreshGroups(user, subject, authInfo);
                    HibernateUtil.getThreadSession().save(user);
                } else {
                    // user not allowed to login
                    throw new UserLoginException(messages[20]);
                }
            }
        }
        // Logging only, with no effect on the returned user.
        if(logger.isDebugEnabled()) {
            if(user != null) {
                logger.debug(String.format(
                        messages[24],
                        user.getUserName(), user.getId(), user.getVersion(), 
                        user.getAuthenticator(),
                        StringUtils.groupsToString("", user.getGroups())));
            }
        }
        return user;
    }

    @SuppressWarnings("unchecked")
    private static void refreshGroups(User user, Subject subject, AuthInfo info) throws UserLoginException {
        // A set, so a group reached through both a principal and the authenticator is stored once.
        Set<Group> allGroups = new HashSet<Group>();
        // check if there are GroupPrincipals with Groups we know about in the subject
        List<Group> principalGroups = collectPrincipalGroups(subject);
        if (!principalGroups.isEmpty()) {
            logger.debug(messages[21]
                    + principalGroups.size() + messages[16]);
            allGroups.addAll(principalGroups);
        }
        // check groups from the info object
        Set<Group> infoGroups = info.getAuthenticator().getUserGroups();
        logger.debug(messages[19]
                + info.getAuthenticator().getIdentifier()
                + messages[6] + infoGroups);
        for (Group g : infoGroups) {
            // load ties each configured group to the current thread session by id, rather than
            // storing the authenticator's own instances.
            allGroups.add((Group) HibernateUtil.getThreadSession().load(
                    Group.class, g.getId()));
        }
        // On an empty result the login is refused and the user's existing groups stay untouched.
        if (allGroups.isEmpty()) {
            throw new UserLoginException(messages[8]);
        } else {
           // Updating in place gives exactly allGroups while keeping the existing collection: with
           // user groups {A,B} and allGroups {B,C}, retainAll leaves {B} and addAll gives {B,C}.
           user.getGroups().retainAll(allGroups); // remove obsolete groups
           user.getGroups().addAll(allGroups);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Group> collectPrincipalGroups(final Subject subject) {
        // Names from both GroupPrincipal types go into one set and NT group SIDs into another,
        // each matched against a different Group property.
        Set<String> unixGroupNames = new HashSet<String>();
        Set<String> windowsGroupSids = new HashSet<String>();
        Set<Principal> principals = subject.getPrincipals();
        if (principals != null) {
            logger.debug(messages[4]
                    + principals.size() + messages[17]);
            for (Principal principal : principals) {
                if (principal instanceof GroupPrincipal) {
                    GroupPrincipal gp = (GroupPrincipal) principal;
                    // The database name comes from getMatchingGroupName, so it can differ from the
                    // principal's own name logged next to it.
                    String dbName = gp.getMatchingGroupName();
                    unixGroupNames.add(dbName);
                    logger.debug(String
                            .format(
                                    messages[28],
                                    gp.getName(), dbName));
                } else if (principal instanceof scanserver.auth.model.GroupPrincipal) {
                    scanserver.auth.model.GroupPrincipal gp = (scanserver.auth.model.GroupPrincipal) principal;
                    String dbName = gp.getName();
                    unixGroupNames.add(dbName);
                    logger.debug(String.format(messages[7], gp
                            .getName(), dbName));
                } else if (principal instanceof NTSidPrimaryGroupPrincipal || 
                        principal instanceof NTSidGroupPrincipal) {
                    // Both NT group principal classes extend NTSid, so this cast holds for either.
                    NTSid nts = (NTSid) principal;
                    // store the windows sid of the group
                    String dbName = nts.getName();
                    windowsGroupSids.add(dbName);
                    logger.debug(String
                            .format(
                                    messages[29],
                                    nts.toString(), dbName));
                }
            }
        }
        // An empty set yields no criterion, so no IN clause with an empty list is ever built.
        Criterion query1 = !unixGroupNames.isEmpty() ? Restrictions.in(
                messages[11], unixGroupNames) : null;
        Criterion query2 = !windowsGroupSids.isEmpty() ? Restrictions.in(
                messages[22], windowsGroupSids)
                : null;
        if (query1 == null && query2 == null) {
            logger.debug(messages[3]);
            return Collections.emptyList();
        }
        // Both criteria are joined with OR; otherwise the single non-null one is used, for example
        // only SIDs gives query2 alone.
        Criterion query = query1 != null ? (query2 != null ? Restrictions.or(
                query1, query2) : query1) : query2;
        // only groups whose flag property is false are returned
        Criteria crit = HibernateUtil.getThreadSession().createCriteria(
                Group.class).setResultTransformer(
                Criteria.DISTINCT_ROOT_ENTITY).add(query).add(
                Restrictions.eq(messages[12],
                        false));
        // DISTINCT_ROOT_ENTITY removes duplicate Group rows that the joined criteria can return.
        List<Group> returnGroups = crit.list();
        logger.debug(messages[15]
                + returnGroups.toString());
        return returnGroups;
    }

    /**
     * Thirty entries, filled in order by the two decoding loops below and read by index everywhere
     * else in the class.
     */
    private static final String[] messages;

    static {
        // count rises once per chunk, so the chunks in both packed strings together must total at
        // most thirty.
        String[] strings = new String[30];
        int count = 0;
        // each chunk is followed by a char holding the length of the next chunk
        String packed = "";
        int length = packed.length();
        // The first chunk's length is given here and each later length is the char right after its
        // chunk: pos goes from -1 to 0, reads chars 0 to 11, moves to 12, reads the next length L
        // there, then starts at 13 for L chars.
        int chunkLength = '\f';
        int pos = -1;
        do {
            pos++;
            strings[count++] = decryptString(15, prepareKey(packed.substring(pos, pos + chunkLength)));
            pos += chunkLength;
            if (pos < length) {
                chunkLength = packed.charAt(pos);
            }
        } while (pos < length);
        packed = "";
        length = packed.length();
        chunkLength = '/';
        pos = -1;
        do {
            pos++;
            strings[count++] = decryptString(245, prepareKey(packed.substring(pos, pos + chunkLength)));
            pos += chunkLength;
            if (pos < length) {
                chunkLength = packed.charAt(pos);
            }
        } while (pos < length);
        messages = strings;
        logger = Logger.getLogger(messages[0]);
    }

    /**
     * Turns an encrypted chunk into a char array; a single char is
     * pre-xored with 0xf6.
     */
    private static char[] prepareKey(String encryptedString) {
        char[] encChars = encryptedString.toCharArray();
        if (encChars.length < 2)
            encChars[0] ^= 0xf6;
        return encChars;
    }

    /**
     * @param namespaceCrc
     *            used as the start key
     * @param encChars
     *            the chars to decrypt, modified in place
     * @return the decrypted, interned string
     */
    private static String decryptString(final int namespaceCrc,
            final char[] encChars) {
        // The key is fixed for the whole string; only the value from getNextKey's seven-step cycle
        // changes with position.
        char key = (char) (namespaceCrc);
        for (int i = 0; i < encChars.length; i++) {
            // Decrypts in place, so the array from prepareKey ends up holding the plain chars.
            encChars[i] ^= getNextKey(key, i);
        }
        // Interned so equal decoded strings share one instance.
        return new String(encChars).intern();
    }

    /**
     * @param key
     *            the given key
     * @param i
     *            the index of the current char
     * @return a value that changes depending on the given key and the char
     *         number
     */
    private static char getNextKey(final char key, final int i) {
        // Position i uses entry i mod 7 of the cycle; for example i equal to 9 gives 9 mod 7 equal
        // to 2, so with key 15 the char is xored with 15 ^ 12 = 3.
        return (char) (key ^ ((i % 7 == 0) ? 58 : ((i % 7 == 1) ? 93
                : ((i % 7 == 2) ? 12 : ((i % 7 == 3) ? 69 : ((i % 7 == 4) ? 224
                        : ((i % 7 == 5) ? 128 : 246)))))));
    }
}
