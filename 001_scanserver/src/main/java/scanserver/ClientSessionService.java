/*
 * Manages client sessions for a server that talks to clients through a web-service front. Logins
 * by password, by a serialized Subject or by a component descriptor pass a checksum or secret
 * check and a license check, then create an HTTP session and a database UserSession. Later calls
 * start with checkSession and work on the current UserSession: heartbeats, license features,
 * offline-session tokens, forced logouts, configuration edits, announcements, password changes and
 * entity-edit tracking. Most database work opens a thread-bound Hibernate session, commits or
 * rolls back, and closes it in finally; audit Actions are written through AuditLogKeeper after
 * commit. initWebService and initConfiguration set the shared fields and must run before requests
 * are served.
 */
package scanserver;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.clientcomp.ClientComponentInfo.ComponentType;
import scanclient.clientcomp.ClientComponentSecurity;
import scanclient.comm.UserSessionInfo;
import scanclient.model.EntityEditRequest;
import scanclient.model.EntityEditResponse;
import scanclient.model.UuidUtil;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.model.notification.Announcement;
import scanclient.model.notification.AnnouncementResponse;
import scanclient.model.notification.ForceLogoutNotification;
import scanclient.model.notification.PageCountNotification;
import scanclient.model.notification.SameUserLoginNotification;
import scanclient.model.notification.UserNotification;
import scanclient.util.GUtil;
import scanclient.util.MD5Checksum;
import scanclient.util.ObjUtils;

import daltetec.audit.Auditor;
import daltetec.audit.license.HeaderEntry;
import daltetec.audit.license.LicenseAuditor;
import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.LicensingException;
import daltetec.util.ConfigurationProperty;
import daltetec.util.SafeMethods;

import scanserver.auth.PasswordProtection;
import scanserver.clientapi.WebService;
import scanserver.licensing.Licensing;
import scanserver.model.EndUserMessageException;
import scanserver.model.OfflineSession;
import scanserver.model.PageCounter;
import scanserver.model.ScanServerException;
import scanserver.model.UserSession;
import scanserver.model.UserSession.Feature;
import scanserver.util.AuditLogKeeper;
import scanserver.util.AuditLogKeeper.Action;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;

public class ClientSessionService extends BaseServerService {
    /**
     * Assigned at the end of the static initializer rather than inline, because its name is an
     * entry of STRINGS and that table must be built first; getLogger hands it to other classes in
     * the package.
     */
    private static final Logger logger;
    
    /**
     * Set by initWebService and used by nearly every method to reach the current request, HTTP
     * session and response; methods called before it is set fail on the first access.
     */
    private WebService webService;
    
    /**
     * Turned on in initConfiguration when the license carries OFFLINE_SESSION_ACTIVE_HOURS;
     * heartbeat reads it to decide whether to refresh the lastContact time of the caller's offline
     * session.
     */
    private boolean offlineSessionsEnabled = false;
    /**
     * True only when the license gives a positive PAGE_COUNT_LIMIT; createSession then stores a
     * page-count snapshot in the HTTP session and heartbeat compares against it to send
     * PageCountNotification objects.
     */
    private boolean pageCountLimited = false;
    
    /**
     * Starts as a table entry and is replaced in initConfiguration by a resolved host address;
     * loginWithComponent and createComponentUser compare it with the request's remote address to
     * decide whether a component is calling from this machine.
     */
    private String localAddress = STRINGS[104];
    
    
    /**
     * Created by initAuditing only when a positive audit interval is configured, so it can stay
     * null; shutdown checks for null before cancelling it.
     */
    private Timer timer = null;
    
    /**
     * Filled once by the static initializer and read by index throughout the class for log texts,
     * exception messages, query texts, parameter names and attribute keys.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table
    static {
        // The table has 137 slots and index moves forward by one per decoded chunk; the highest
        // index read elsewhere in the class is 136.
        String[] decoded = new String[137];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Chunks are length-prefixed: this initial char gives the first chunk length, and after
        // each chunk the char at the new position gives the length of the next one, which the
        // following pos++ then skips.
        char chunkLength = '!';
        int pos = -1;
        // Decoding runs in two phases over two packed sources. In the first phase (stage -1, key
        // 167) each chunk goes through the default branch, which continues the outer loop while
        // the first source has data. When that source is exhausted the default branch switches to
        // the second source, resets pos and chunk length, and falls out to key 225 with stage 0;
        // case 0 then decodes the remaining chunks and leaves the outer loop once the second
        // source is used up.
        outer: while (true) {
            int key = 167;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                // toKeyedChars adjusts one-character chunks first, then decode applies the
                // position-dependent XOR with the current phase key.
                String value = decode(key, toKeyedChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        // Switching sources here leaves the first-phase key behind; the lines
                        // after the switch set key 225 and stage 0 so the inner loop takes case 0
                        // from now on.
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '\t';
                        pos = -1;
                        break;
                }
                key = 225;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        STRINGS = decoded;
        // Created only after STRINGS is assigned, since the logger name is one of the decoded
        // entries.
        logger = Logger.getLogger(STRINGS[129]);
    }

    /**
     * Package-private constructor that only logs; all real setup happens in initWebService and
     * initConfiguration.
     */
    ClientSessionService() {
        logger.debug(STRINGS[87]);
    }
    
    @Override
    public void initWebService(WebService webService) {
        logger.debug(STRINGS[48]);
        // The base class gets the web service first, then this class keeps its own reference for
        // request, session and response access.
        super.initWebService(webService);
        this.webService = webService;
    }

    @Override
    protected void initConfiguration(ConfigurationProperties configProps) {
        logger.debug(STRINGS[17]);
        super.initConfiguration(configProps);
        // Debug mode is on when the named system property equals the table value ignoring case; it
        // only matters later in initAuditing, where it allows a JNDI lookup to find the home
        // directory.
        boolean isDebugMode = STRINGS[132].equalsIgnoreCase(System.getProperty(STRINGS[12]));
        License license = Licensing.getLicense();
        
        if (license.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS) != null)
            offlineSessionsEnabled = true;
        
        // A missing or non-positive limit leaves pageCountLimited false; for example a license
        // value of 0 behaves the same as no attribute at all.
        Integer plcount = (Integer) license.getAttribute(LicenseAttribute.PAGE_COUNT_LIMIT);
        if (plcount != null && plcount > 0) {
            pageCountLimited = true;
        }
        
        // If the configured host name cannot be resolved the exception is dropped and localAddress
        // keeps its default, which the following debug line shows.
        try {
            localAddress = InetAddress.getByName(STRINGS[118]).getHostAddress();
        }
        catch (UnknownHostException e) {
        }
        logger.debug(STRINGS[46] + localAddress);
        
        // Auditing is set up last and initAuditing catches its own failures with a warning, so a
        // bad audit setup does not stop configuration from completing.
        initAuditing(configProps, isDebugMode);
    }
    
    @Override
    public void shutdown() {
        // Cancelling the timer first stops further scheduled license checks before
        // Auditor.shutdown runs; timer is null when auditing was disabled.
        if (timer != null)
            timer.cancel();
        
        Auditor.shutdown();
    }
    
    /**
     * The isEncrypted flag is passed into LoginRequest as isPwdHashed, so true here selects
     * PasswordProtection.HASHED in createSession and false selects ENCRYPTED.
     */
    public String loginWithPassword(String username, String password, boolean isEncrypted,
            String checksum, String ipOverride, String macAddr, String userName, boolean createOfflineToken)
            throws UserLoginException, ScanServerException
    {
        // Null credentials are rejected before the checksum step, which concatenates them.
        if (username == null || password == null) {
            throw new ScanServerException(STRINGS[91]);
        }
        
        // The checksum covers the plain concatenation of user name and password; for user "ann"
        // and password "x1" the hashed text is "annx1", so the client must build the same string.
        verifyMd5Checksum(username + password, webService.getRequest(), checksum);
        
        LoginRequest loginRequest = new LoginRequest(username, password, isEncrypted, createOfflineToken);
        // The override and machine fields are not part of the constructors; they are set
        // afterwards and passed through to StringTable.createSession.
        loginRequest.ipOverride = ipOverride;
        loginRequest.macAddr = macAddr;
        loginRequest.userName = userName;
        String userSession = createSession(loginRequest);
        return userSession;
    }
    
    /** Logs in with a serialized Subject. */
    public String loginWithSubject(String subjectXml, String checksum,
            String ipOverride, String macAddr, String usernameOverride, boolean createOfflineToken) 
        throws UserLoginException, ScanServerException
    {
        // The message appends the null value itself, so a missing Subject is reported with the
        // same prefix as an undecodable one below.
        if (subjectXml == null) {
            throw new ScanServerException(STRINGS[88] + subjectXml);
        }
        
        // The checksum is verified over the raw XML before ObjUtils.objFromXml parses it, so text
        // that fails the check is never deserialized.
        verifyMd5Checksum(subjectXml, webService.getRequest(), checksum);
        
        Object objData = ObjUtils.objFromXml(subjectXml);
        // The instanceof test also fails for null, so both a failed parse and an object of another
        // type end here with the decoded object in the message.
        if (objData == null || !(objData instanceof Subject)) {
            throw new ScanServerException(STRINGS[88] + objData);
        }
        
        // Subject logins use the Subject constructor, which sets doNotUseLicFeature, so
        // createSession decides the limit check from the user's canUseUnlicensedMode.
        LoginRequest lreq = new LoginRequest((Subject)objData, createOfflineToken);
        lreq.ipOverride = ipOverride;
        lreq.macAddr = macAddr;
        lreq.userName = usernameOverride;
        
        String userSession = createSession(lreq);
        return userSession;
    }
    
    /**
     * Component login checks a shared secret instead of a checksum: the secret must equal
     * ClientComponentSecurity.generateHash of the exact XML text, and only then is the XML parsed
     * into a ClientComponentInfo.
     */
    public String loginWithComponent(String componentInfoXml, String secret) throws ScanServerException {
        if (componentInfoXml == null || componentInfoXml.isEmpty()) {
            throw new UserLoginException(STRINGS[93]);
        }
        
        if (secret == null || secret.isEmpty()) {
            throw new UserLoginException(STRINGS[110]);
        }
        
        // String.equals makes the comparison exact; any change to the XML text, even whitespace,
        // gives a different hash and a rejected login with the remote host logged.
        String generatedSecret = ClientComponentSecurity.generateHash(componentInfoXml);
        if (!generatedSecret.equals(secret)) {
            logger.error(STRINGS[79] + webService.getRequest().getRemoteHost());
            throw new UserLoginException(STRINGS[103]);
        }
        
        logger.debug(STRINGS[53] + webService.getRequest().getRemoteAddr());
        ClientComponentInfo componentInfo = (ClientComponentInfo) ObjUtils.objFromXml(componentInfoXml);
        // Requests from another address are marked non-local and must carry a non-empty component
        // password; calls from localAddress keep the localhost flag the XML carried and need no
        // password.
        if (!localAddress.equals(webService.getRequest().getRemoteAddr())) {
            componentInfo.setLocalhost(false);
            if (componentInfo.getPassword() == null || componentInfo.getPassword().isEmpty()) {
                logger.error(STRINGS[124] + webService.getRequest().getRemoteHost());
                throw new UserLoginException(STRINGS[90]);
            }
        }
        
        // Component sessions never request an offline token, and the component constructor leaves
        // doNotUseLicFeature false, so the license limit is checked unless the component type says
        // otherwise in createSession.
        String userSession = createSession(new LoginRequest(componentInfo, false));
        return userSession;
    }
    
    /**
     * Computes a digest of a fixed table prefix followed by the checked text, renders it as hex
     * with MD5Checksum.getHexString and requires it to equal the client checksum. The algorithm
     * name and the byte encoding come from the string table.
     */
    private void verifyMd5Checksum(String checked, HttpServletRequest request, String checksum)
        throws UserLoginException
    {
        MessageDigest digest;
        byte[] hash3;
        try {
            // An unavailable digest algorithm is treated as a server configuration error and
            // raised as an unchecked RuntimeException rather than a login failure.
            digest = MessageDigest.getInstance(STRINGS[5]);
            hash3 = null;
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(STRINGS[15], e);
        }
        try {
            // update feeds the prefix and digest(bytes) appends the checked text and finishes, so
            // the result is the hash of prefix plus text in one pass.
            digest.update(STRINGS[58].getBytes(STRINGS[109]));
            hash3 = digest.digest(checked.getBytes(STRINGS[109]));
        }
        catch (UnsupportedEncodingException ignored) {
        }
        String generatedChecksum = MD5Checksum.getHexString(hash3);
        
        if (logger.isDebugEnabled())
            logger.debug(String.format(STRINGS[43], checksum, generatedChecksum));
        
        // The comparison is case-sensitive, so the client must send hex in the same letter case
        // that getHexString produces.
        if (!generatedChecksum.equals(checksum)) {
            throw new UserLoginException(STRINGS[83]);
        }
    }
    
    /**
     * Carries one kind of credential per login: user name and password, a ClientComponentInfo, or
     * a Subject. createSession tests subject first, then clientComponentInfo, and otherwise treats
     * the request as a password login. doNotUseLicFeature is true for password and Subject logins
     * and false for component logins; it seeds createSession's limit check as its negation.
     */
    static class LoginRequest {
        final private String username;
        final private String password; //either hashed or encrypted
        final private boolean isPwdHashed;
        final private boolean doNotUseLicFeature;
        final private ClientComponentInfo clientComponentInfo;
        final private Subject subject;
        
        /**
         * These three fields stay mutable because the public login methods fill them after
         * construction; component logins leave them null.
         */
        private String ipOverride;
        private String macAddr;
        private String userName;
        
        private boolean createOfflineToken;
        
        private LoginRequest(String username, String password, boolean isPwdHashed, boolean createOfflineToken) {
            this.username = username;
            this.password = password;
            this.isPwdHashed = isPwdHashed;
            this.doNotUseLicFeature = true;
            this.clientComponentInfo = null;
            this.subject = null;
            this.createOfflineToken = createOfflineToken;
        }
        
        private LoginRequest(ClientComponentInfo clientComponentInfo, boolean createOfflineToken) {
            this.username = null;
            this.password = null;
            this.isPwdHashed = false;
            this.doNotUseLicFeature = false;
            this.clientComponentInfo = clientComponentInfo;
            this.subject = null;
            this.createOfflineToken = createOfflineToken;
        }
        
        private LoginRequest(Subject subject, boolean createOfflineToken) {
            this.username = null;
            this.password = null;
            this.isPwdHashed = false;
            this.doNotUseLicFeature = true;
            this.clientComponentInfo = null;
            this.subject = subject;
            this.createOfflineToken = createOfflineToken;
        }
    }

    /**
     * Builds a logged-in session for any LoginRequest. It refuses to run when an HTTP session
     * already exists, checks the license expiry date, authenticates the user inside a database
     * transaction, then creates the HTTP session, the database UserSession and the response header
     * carrying the new uuid. It returns the user serialized as a DTO.
     */
    private String createSession(LoginRequest loginRequest)
        throws UserLoginException, ScanServerException
    {
        HttpSession existingSession = webService.getSession();
        // A login must start without an HTTP session; a request that already has one is rejected
        // and its session id logged.
        if (existingSession != null) {
            logger.error(String.format(STRINGS[86], existingSession.getId()));
            throw new UserLoginException(STRINGS[33]); 
        }
        
        String userSession = null;
        try {
            // License expiry is checked before any database work, and its failure is logged and
            // wrapped as ScanServerException rather than reported as a login failure.
            checkLicenseValidity();
        }
        catch (LicensingException e) {
            logger.error(STRINGS[23] + e);
            throw new ScanServerException(e);
        }
        
        // Opened outside the try so the outer finally can close it on every path, including
        // rollbacks.
        Session s = HibernateUtil.openThreadSession();
        
        try {
            s.beginTransaction();
            
            HttpSession newSession = null;
            try {
                // Check the user session limit:
                boolean checkLimit = !loginRequest.doNotUseLicFeature;
                
                User user;
                // Example of the limit decision: a password or Subject login starts with
                // checkLimit false, and stays false only when user.canUseUnlicensedMode() is true;
                // such a session is later stored with Feature.NoLicense instead of being counted.
                if (loginRequest.subject != null) {
                    user = UserLogin.loginFromSubject(loginRequest.subject);
                    if (!user.canUseUnlicensedMode())
                        checkLimit = true;
                }
                else if (loginRequest.clientComponentInfo != null) {
                    // create or retrieve a component user
                    user = ClientComponentDelegate.getCreateComponentUser(loginRequest.clientComponentInfo, false);
                    // For components the type alone decides: ServiceHtml components skip the
                    // concurrent-user check and get Feature.NoLicense, every other type is
                    // counted.
                    checkLimit = loginRequest.clientComponentInfo.getComponentType() != ComponentType.ServiceHtml;
                }
                else {
                    user = UserLogin.login(
                            loginRequest.username,
                            loginRequest.password,
                            loginRequest.isPwdHashed ? PasswordProtection.HASHED : PasswordProtection.ENCRYPTED //plain is not supported
                    );
                    if (!user.canUseUnlicensedMode())
                        checkLimit = true;
                }
                
                // The HTTP session is created inside the inner try so that any later failure
                // reaches the catch below, which invalidates it again.
                newSession = webService.createSession();
    
                //close old sessions
                StringTable.logoutAllSessions(user);
                
                // The limit check runs after the user's old sessions have been passed to
                // logoutAllSessions and inside the same transaction, so a rejected login also
                // rolls back that step.
                if (checkLimit) {
                    StringTable.checkConcurrentUserLimit(user);
                }
    
                //notify others of same user logging in at other host
                StringTable.notifySameUserLogin(user, webService.getRequest());
                
                //check group-related license limit
                StringTable.checkLicenseGroupLimit(user);
                
                //create
                String uuid = UuidUtil.generateUuid();
                // The generated uuid identifies the new session in three places: the database
                // UserSession created here, the HTTP session via storeUserInSession, and the
                // response header added below; the last argument is null for counted sessions and
                // Feature.NoLicense otherwise.
                StringTable.createSession(user, uuid, 60,
                    webService.getRequest().getRemoteAddr(),
                    loginRequest.ipOverride, loginRequest.macAddr, loginRequest.userName,
                    checkLimit ? null : Feature.NoLicense);
    
                // Store original page count in the HttpSession:
                Integer origPageCount = null;
                // The page count is read inside the transaction but stored in the HTTP session
                // only after commit; heartbeat later compares the current count with this
                // snapshot.
                if (pageCountLimited) {
                    origPageCount = PageCounterDelegate.getCounter().getPageCount();
                }
    
                // Committing before the HTTP session is populated means the session attributes and
                // header are written only once the database session exists.
                s.getTransaction().commit();
                
                StringTable.storeUserInSession(newSession, user, uuid);
                
                if (origPageCount != null) {
                    // A null snapshot, which happens when page counting is not limited, is not
                    // stored, so the attribute stays absent.
                    newSession.setAttribute(STRINGS[119], origPageCount);
                }
                
                webService.getResponse().addHeader(STRINGS[29], uuid);
                
                // return user info
                userSession = serialize(HbHelpers.toDTO(user));
            }
            catch (Exception e) {
                // On any failure the transaction is rolled back and the half-built HTTP session is
                // invalidated before the exception moves to the outer handlers.
                SafeMethods.rollback(s.getTransaction());
                
                if (newSession != null)
                    newSession.invalidate();
                
                throw e;
            }
        }
        catch (UserLoginException e) {
            // Login failures are logged as warnings and passed up unchanged; any other exception,
            // including a ScanServerException thrown inside, is logged as an error and wrapped in
            // a new ScanServerException.
            logger.warn(STRINGS[8], e);
            throw e;
        }
        catch (Exception e) {
            logger.error(STRINGS[107], e);
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
        
        return userSession;
    }
    
    /**
     * checkSession runs first, so an id is returned only after the session check has passed.
     */
    public String getSessionId() throws ScanServerException {
        checkSession();
        return webService.getSession().getId();
    }
    
    /**
     * Takes the user from getUser2, sets its password to the empty string and serializes its DTO,
     * so the returned text carries no password value; this method does not call checkSession
     * itself.
     */
    public String isJsonSerialization() {
        User user = super.getUser2();
        user.setPassword(""); //clear the password before serialization
        return serialize(HbHelpers.toDTO(user));
    }
    
    /** Create an offline session for offline feature. */
    public String isSimpleJsonSerialization() throws OfflineSessionException, ScanServerException {
        checkSession();
        
        final License license = Licensing.getLicense();
        
        // Both limits are license attributes; if either is missing the offline feature counts as
        // unlicensed and the call fails before the database is touched.
        final Integer maxSessions =
            (Integer) license.getAttribute(LicenseAttribute.OFFLINE_MAX_SESSIONS);
        final Integer activeSessionHours =
            (Integer) license.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS);
        
        if (maxSessions == null || activeSessionHours == null) {
            throw new ScanServerException(STRINGS[127], false);
        }
        
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            
            // Check the count of active sessions
            if (maxSessions > 0) { // maxSessions <= 0 means unlimited
                // Example: with maxSessions 5 and five offline sessions counted as active within
                // activeSessionHours, a sixth request fails with OfflineSessionException; with
                // maxSessions 0 the count is not checked.
                if (OfflineSessionDelegate.getActiveSessionsCount(activeSessionHours) >= maxSessions) {
                    throw new OfflineSessionException(STRINGS[99]);
                }
            }
            
            // The new offline session is linked to the current user and UserSession; its token is
            // what the client later passes to prepareKey, isOfflineSessionValid and
            // deleteOfflineSession.
            OfflineSession os = OfflineSessionDelegate.createOfflineSession(super.getUser2(), getUserSession());
            
            session.getTransaction().commit();
            
            return os.getToken();
        }
        catch (Exception e) {
            logger.error(STRINGS[11], e);
            SafeMethods.rollback(session.getTransaction());
            // ScanServerException instances are rethrown as they are so their message and flags
            // survive; other exceptions are wrapped.
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    /** Binds the offline session identified by the token to the current user session.
     *  @param salt The offline session token
     */
    public boolean prepareKey(String salt) throws ScanServerException {
        // Returns true when the token's offline session was bound to the current UserSession and
        // false when the token is unknown or belongs to a different user session context; both
        // outcomes commit the transaction.
        checkSession();
        
        final License license = Licensing.getLicense();
        final Integer activeSessionHours =
            (Integer) license.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS);
        if (activeSessionHours == null) {
            throw new ScanServerException(STRINGS[127], false);
        }
        
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            
            boolean done = false;
            
            // The two-argument lookup passes false as its second argument; isOfflineSessionValid
            // and deleteOfflineSession use the one-argument form.
            OfflineSession os = OfflineSessionDelegate.getOfflineSession(salt, false);
            if (os != null) {
                UserSession origUserSess = null;
                UserSession newUserSess = getUserSession();
                
                // A user session id of 0 is treated as not linked; session.get returns null when
                // the linked row no longer exists, so a stale link also counts as unbound and the
                // token can be rebound.
                if (os.getUserSessionId() != 0L) {
                    origUserSess = (UserSession) session.get(UserSession.class, os.getUserSessionId());
                }
                
                // Rebinding is refused only when a linked session exists and differs in user,
                // computer name or OS user name; for example the same user on another computer
                // name gets a warning and false.
                if (origUserSess != null &&
                        !(origUserSess.getUser().equals(newUserSess.getUser()) &&
                            origUserSess.getComputerName().equals(newUserSess.getComputerName()) &&
                            origUserSess.getOsUserName().equals(newUserSess.getOsUserName())))
                {
                    logger.warn(String.format(STRINGS[72],
                        salt, super.getUser2().getFullUserName(),
                        origUserSess.getSessionId()));
                }
                else {
                    os.setUserSessionInfo(getUserSession());
                    // lastContact uses database time rather than the server clock, matching the
                    // time source used by isOfflineSessionValid.
                    os.setLastContact(HibernateUtil.getDbTime().getTime());
                    done = true;
                }
            }
            
            session.getTransaction().commit();
            return done;
        }
        catch (Exception e) {
            logger.error(STRINGS[65] + salt, e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    /** Check whether an offline token is still valid for the current user.
     *  This method doesn't update the lastContact.
     *  @param salt The offline session token
     */
    public boolean isOfflineSessionValid(String salt) throws ScanServerException {
        checkSession();
        
        final License license = Licensing.getLicense();
        final Integer activeSessionHours =
            (Integer) license.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS);
        
        // Unlike the other offline methods, this message is raised with the one-argument
        // ScanServerException constructor.
        if (activeSessionHours == null) {
            throw new ScanServerException(STRINGS[127]);
        }
        
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            
            boolean valid = false;
            OfflineSession os = OfflineSessionDelegate.getOfflineSession(salt);
            // Only a token whose offline session belongs to the calling user can be valid; another
            // user's token yields false without an exception.
            if (os != null && os.getUser().equals(super.getUser2())) {
                // A token is valid while database time is before lastContact plus the active hours
                // in milliseconds. Example: with 24 hours the window is 24 * 60 * 60 * 1000 =
                // 86,400,000 ms after lastContact. The 60L literal makes the product a long, so
                // large hour values do not overflow int arithmetic.
                valid = HibernateUtil.getDbTime().getTime() <
                    os.getLastContact() + activeSessionHours * 60L * 60 * 1000;
            }
            
            session.getTransaction().commit();
            return valid;
        }
        catch (Exception e) {
            // ScanServerException instances are passed on without an error log; other exceptions
            // are logged with the token before being wrapped.
            if (!(e instanceof ScanServerException))
                logger.error(STRINGS[69] + salt, e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }

    /** Deletes the offline sessions for the specified token. */
    public void deleteOfflineSession(String salt) throws ScanServerException {
        // Requires only a checked session; the offline session is found by token with the
        // one-argument lookup and deleted inside a single transaction.
        checkSession();
        
        Session session = HibernateUtil.openThreadSession();
        try {
            session.beginTransaction();
            
            OfflineSession os = OfflineSessionDelegate.getOfflineSession(salt);
            session.delete(os);
            
            session.getTransaction().commit();
        }
        catch (Exception e) {
            logger.error(STRINGS[57] + salt, e);
            SafeMethods.rollback(session.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    /** Deletes multiple offline sessions with the specified tokens and emits
     *  an audit log record about the deleted session.
     *  Returns a list of tokens where the deletion succeeded. */
    public String removeOfflineSessions(String userInfoStr) throws ScanServerException {
        // Only user administrators may remove offline sessions, and the deleting administrator's
        // id is recorded in each audit entry.
        checkSession();
        requireUserAdministrator(super.getUser2());
        User currentUser = super.getUser2();
        
        @SuppressWarnings("unchecked")
        List<UserSessionInfo> userInfos = (List<UserSessionInfo>) ObjUtils.objFromXml(userInfoStr);
        
        // Both lists are sized to the input; deletedSalts becomes the XML result and auditEntries
        // is written only after the loop finishes.
        List<String> deletedSalts = new ArrayList<>(userInfos.size());
        List<Action> auditEntries = new ArrayList<>(userInfos.size());
        
        // Uses a plain session from HibernateUtil.getSession, closed with SafeMethods.close,
        // instead of the thread-bound session used elsewhere.
        Session session = HibernateUtil.getSession();
        try {
            for (UserSessionInfo usi : userInfos) {
                try {
                    // Each entry runs in its own transaction, so deletions committed before a
                    // failing entry stay committed while the failing one is rolled back and the
                    // exception ends the call.
                    session.beginTransaction();
                    
                    // The query matches both the token and the version sent by the client; a row
                    // whose version differs is not found, is skipped, and its token is left out of
                    // the result.
                    OfflineSession os = (OfflineSession) session.createQuery(STRINGS[51])
                            .setString(STRINGS[6], usi.getOfflineToken())
                            .setInteger(STRINGS[94], usi.getVersion())
                            .uniqueResult();
                    
                    if (os != null) {
                        logger.info(String.format(STRINGS[126], usi.getOfflineToken(),
                            usi.getUser().getFullUserName()));
                        
                        session.delete(os);
                        
                        deletedSalts.add(usi.getOfflineToken());
                        // The audit record keeps the administrator, the owner of the offline
                        // session, its creation time, its last contact converted to a Date and the
                        // owner's address.
                        auditEntries.add(new Action(STRINGS[97],
                            currentUser.getId(), null, os.getUser().getId(),
                            os.getCreated(), new Date(os.getLastContact()), os.getUserAddress()));
                    }
                    
                    session.getTransaction().commit();
                }
                catch (Exception e) {
                    logger.error(STRINGS[52] + usi.getOfflineToken(), e);
                    SafeMethods.rollback(session.getTransaction());
                    throw e;
                }
            }
        }
        catch (Exception e) {
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            SafeMethods.close(session);
        }
        
        // Audit entries are written only when every entry was processed; a failure mid-way throws
        // before this point, so no audit is recorded for the deletions already committed.
        AuditLogKeeper.logActions(auditEntries);
        
        return ObjUtils.objToXml(deletedSalts);
    }
    
    /** Saves configuration properties to the DB. Stored properties that are
     *  missing from \c props are deleted. */
    @SuppressWarnings("unchecked")
    public void saveConfigurationProperties(String propsXml) throws ScanServerException {
        // Only admins may replace configuration; the incoming list replaces the whole stored set,
        // with changes, additions and deletions audited after commit.
        checkSession();
        final User user = super.getUser2();
        requireAdmin(user);
        
        Session s = null;
        List<Action> auditEntries = null;
        
        s = HibernateUtil.openThreadSession();
        try {
            List<ConfigurationProperty> props = (List<ConfigurationProperty>) ObjUtils.objFromXml(propsXml);
            auditEntries = new ArrayList<Action>(props.size());
            
            // Get old props to log the changes
            ConfigurationProperties oldConfigProps = ConfigurationProperties.loadFromDb(null, null, s);
            
            s.beginTransaction();
            
            // Process properties returned by the client
            for (final ConfigurationProperty p : props) {
                final String propName = p.getName();
                final String propValue = p.getValue();
                // An entry with an empty name or a null value aborts the whole save; the exception
                // reaches the catch and rolls back writes already made in this call.
                if (propName == null || propName.isEmpty() || propValue == null) {
                    throw new ScanServerException(STRINGS[35]);
                }
                
                // Names and values are converted with NullSafeString.writeDbString before
                // comparison and storage, so the lookup and the equality test use the stored form.
                final String propNameDb = NullSafeString.writeDbString(propName);
                final String propValueDb = NullSafeString.writeDbString(propValue);
                
                final ConfigurationProperty oldProp = oldConfigProps.get(propNameDb);
                boolean update = false;
                if (oldProp != null) {
                    // Example: stored value "a" and incoming "a" only logs; incoming "b" writes
                    // the new value and audits old "a" and new "b"; a name not stored yet is
                    // written and audited with a null old value.
                    if (propValueDb.equals(oldProp.getValue())) {
                        logger.info(String.format(STRINGS[117], propNameDb, oldProp.getValue()));
                    }
                    else {
                        logger.info(String.format(STRINGS[74], propNameDb, oldProp.getValue(), p.getValue()));
                        update = true;
                    }
                }
                else {
                    logger.info(String.format(STRINGS[68], propNameDb, propValueDb, p.getDescription()));
                    update = true;
                }
                
                if (update) {
                    ConfigurationProperties.saveOrUpdateToDb(propNameDb, propValueDb, p.getDescription(), s);
                    
                    auditEntries.add(new Action(STRINGS[21],
                            user.getId(), null, propNameDb,
                            oldProp != null ? oldProp.getValue() : null, propValueDb));
                }
            }
            
            // We need to synchronize the DB, so it doesn't contain properties not
            // returned by the client
            
            for (ConfigurationProperty oldConfProp
                    : (Collection<ConfigurationProperty>) (Collection) oldConfigProps.values()) {
                
                final String propName = oldConfProp.getName();
                boolean delete = true;
                
                for (final ConfigurationProperty p : props) {
                    // Names match ignoring case, so an incoming "Foo" keeps a stored "foo" from
                    // being deleted.
                    if (propName.equalsIgnoreCase(p.getName())) {
                        delete = false;
                        break;
                    }
                }
                
                if (delete) {
                    logger.info(String.format(STRINGS[54], propName, oldConfProp.getValue()));
                    
                    int deleted = s.createSQLQuery(STRINGS[63])
                            .setString(STRINGS[70], NullSafeString.writeDbString(propName)).executeUpdate();
                    // The delete must affect exactly one row; zero or several rows raise an
                    // exception that rolls back the entire save, including the updates of the
                    // first pass.
                    if (deleted != 1) {
                        throw new ScanServerException(String.format(STRINGS[100], propName, deleted));
                    }
                    
                    auditEntries.add(new Action(STRINGS[2],
                            user.getId(), null, propName));
                }
            }
            
            s.getTransaction().commit();
        }
        catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
        
        // Audit entries are written only after a successful commit.
        AuditLogKeeper.logActions(auditEntries);
    }
    
    /**
     *  @return first element a collection of {@link ConfigurationProperty},
     *          second element a collection of {@link ConfigurationProperty}
     *          with default property values
     */
    @SuppressWarnings("unchecked")
    public String getConfigurationProperties() throws ScanServerException {
        checkSession();
        requireAdmin(super.getUser2());
        
        // The two-argument loadFromDb is used here, unlike the save path which passes its own
        // session.
        ConfigurationProperties props = ConfigurationProperties.loadFromDb(null, null);
        
        ArrayList<ConfigurationProperty> propList =
                new ArrayList<ConfigurationProperty>((Collection<ConfigurationProperty>) (Collection) props.values());
        ArrayList<ConfigurationProperty> defaultPropsList =
                new ArrayList<ConfigurationProperty>(ServerProperties.DEFAULT_PROPERTIES.values());
        logger.debug(STRINGS[19] + propList);
        // Returns a two-element array: stored properties first, defaults from
        // ServerProperties.DEFAULT_PROPERTIES second, so the client can show both.
        return serialize(new Object[]{propList, defaultPropsList});
    }
    
    /** Returns the server configuration properties. */
    public String getServerProperties() throws ScanServerException {
        // Any logged-in user may read these, unlike getConfigurationProperties which requires
        // admin rights; the property scope key comes from the table.
        checkSession();
        
        List<ConfigurationProperty> props = ServerProperties.getServerConfigurationProperties(STRINGS[75]);
        logger.debug(STRINGS[1] + props);
        return serialize(props);
    }
    
    /** Looks up a String using JNDI */
    public String lookupJndiString() {
        // A NamingException is turned into a null result, so callers cannot tell a missing entry
        // from a lookup failure; this method does not check the session.
        try {
            return (String) InitialContext.doLookup(STRINGS[130]);
        }
        catch (NamingException e) {
            return null;
        }        
    }
    
    // ----------------------------------------------------------------

    private void checkLicenseValidity() throws LicensingException {
        // A license without a valid-through date never expires here; with a date, the server clock
        // decides, so a date of yesterday fails and today's date passes until its time of day has
        // gone by.
        License license = Licensing.getLicense();
        Date validTo = (Date) license.getAttribute(LicenseAttribute.LICENSE_VALID_THROUGH);
        if (validTo != null && validTo.before(new Date()))
            throw new LicensingException(String.format(STRINGS[16], validTo));
    }
    
    public void logout() throws ScanServerException {
    	// Logging out without an HTTP session is a no-op, which makes repeated logout calls
    	// harmless.
    	HttpSession httpSession = webService.getSession();

        // do nothing if there is no session
        if (httpSession == null) {
        	logger.debug(STRINGS[20]);
            return;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(STRINGS[102], httpSession.getId()));
        }
    	Session s = HibernateUtil.openThreadSession();
    	try {
    		s.beginTransaction();
    		
    		try {
                UserSession userSession = getUserSession();
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(STRINGS[78],
                        userSession.getSessionId(),
                        userSession.getUser().getUserName(),
                        userSession.getUser().getAuthenticator()));
                }
                
                // The UserSession row is deleted inside a transaction; any failure rolls back and
                // is wrapped as ScanServerException.
                StringTable.deleteSession(userSession);
                s.getTransaction().commit();
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
    	}
    	catch (Exception e) {
    	    logger.error(STRINGS[38], e);
    		throw new ScanServerException(e);
    	}
    	finally {
    		// The finally block closes the database session, removes the session cookie and
    		// invalidates the HTTP session even when the database delete failed, so the client is
    		// logged out locally in every case; a cookie failure is only warned about.
    		HibernateUtil.closeThreadSession();
    		try {
    			webService.deleteSessionCookie();
    		}
    		catch (Exception e) {
    			logger.warn(STRINGS[28] + e);
    		}
    		httpSession.invalidate();
    	}
    }
    
    /** Forces log out of the specified users */
    public void forceLogoutUser(String userArrayXml, String message) throws ScanServerException {
        // Queues a ForceLogoutNotification with the given message for each session of each listed
        // user, all in one transaction; the sessions themselves are not deleted here.
        checkSession();
        final User currentUser = super.getUser2();
        requireUserAdministrator(currentUser);
        
        @SuppressWarnings("unchecked")
        final List<UserSessionInfo> userInfos =
            (List<UserSessionInfo>) ObjUtils.objFromXml(userArrayXml);
        
        final List<Action> auditEntries = new ArrayList<Action>(userInfos.size());
        
        final Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            
            for (final UserSessionInfo usi : userInfos) {
                // Sessions are found per user and each is re-read by its uuid; a null result from
                // that lookup gets no notification.
                final List<UserSession> userSessions = StringTable.findSessionsByUser(usi.getUser());
                for (UserSession userSession : userSessions) {
                    UserSession currentSession = StringTable.findSessionByUuid(userSession.getSessionId());
                    if (currentSession != null) {
                        StringTable.addNotificationTargets(s, new ForceLogoutNotification(message),
                            Arrays.asList(new UserSession[]{currentSession}));
                    }
                }
                
                User usr = usi.getUser();
                // One audit entry per user records the number of sessions found, including any
                // that received no notification.
                auditEntries.add(new Action(STRINGS[114],
                    currentUser.getId(), null,
                    usr.getUserName(), usr.getId(),
                    userSessions.size()));
            }
            
            s.getTransaction().commit();
        }
        catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            logger.error(STRINGS[40], e);
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }

        // Audit entries are written only after a successful commit.
        AuditLogKeeper.logActions(auditEntries);
    }

    /** Forces log out of the specified user sessions, if the sessions exist. */
    public void forceLogoutSessions(String userSessionArrayXml, String message) throws ScanServerException {
        // Works on session uuids instead of users; uuids with no matching session are skipped and
        // produce neither a notification nor an audit entry.
        checkSession();
        final User currentUser = super.getUser2();
        requireUserAdministrator(currentUser);
    
        @SuppressWarnings("unchecked")
        final List<String> uuidArray = (List<String>) ObjUtils.objFromXml(userSessionArrayXml);
        final List<Action> auditEntries = new ArrayList<Action>(uuidArray.size());
        
        final Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            
            for (final String uuid : uuidArray) {
                final UserSession rUs = StringTable.findSessionByUuid(uuid);
                if (rUs != null) {
                    // The log and audit entry record session id, user name, user id and client
                    // address of each session that is notified.
                    logger.info(String.format(STRINGS[49],
                        rUs.getSessionId(), rUs.getUser().getUserName(), rUs.getUser().getId(), rUs.getUserAddress()));
                    
                    StringTable.addNotificationTargets(s, new ForceLogoutNotification(message),
                            Arrays.asList(new UserSession[]{rUs}));
                    
                    auditEntries.add(new Action(STRINGS[56],
                        currentUser.getId(), null,
                        rUs.getUser().getUserName(), rUs.getUser().getId(), rUs.getSessionId(), rUs.getUserAddress()));
                }
            }
            
            s.getTransaction().commit();
        }
        catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            logger.error(STRINGS[89], e);
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
        
        AuditLogKeeper.logActions(auditEntries);
    }
    
    /** Updates the last contact time of the current user session and returns
     *  the notifications pending for it. */
    @SuppressWarnings("unchecked")
    public String heartbeat() throws UserSessionException, ScanServerException {
        // Heartbeat updates the session's last contact time, collects its pending notifications,
        // acts on same-user login notices, refreshes offline and page-count state, and returns the
        // remaining notifications as XML. The database and HTTP session must both still exist,
        // which checkSession verifies first.
        checkSession();
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            
            UserSession userSession;
            try {
                userSession = getUserSession();
                // Last contact time comes from the database clock of this session so all session
                // timestamps share one time source.
                userSession.setLastContactTime(HibernateUtil.getDbTime(s));
                
                if (logger.isDebugEnabled())
                    logger.debug(String.format(STRINGS[116],
                        webService.getRequest().getRemoteAddr(),
                        webService.getSession() != null ? webService.getSession().getId() : null,
                        webService.getInternalSessionId(),
                        userSession.getUser() != null ? userSession.getUser().getId() : null,
                        userSession.getUser() != null ? userSession.getUser().getUserName() : null));
       
                List<UserNotification> notificationList = StringTable.refreshSessionNotifications(userSession);
                
                // Filter the result
                //
                // If there's an (internal) notification about login of the same user, we will also check
                // if this is not the user who was just logged in.
                // If it is, then we will close his session.
                Set<String> loginNotificationsUuids = new HashSet<>(16);
                // Notifications are matched by exact class, so a subclass of
                // SameUserLoginNotification is not treated as a login notice.
                for (UserNotification un : notificationList) {
                    if (un.getClass().equals(SameUserLoginNotification.class)) {
                        // When a login notice targets this session, the session is deleted and the
                        // HTTP session invalidated, and the loop stops; notices after it are not
                        // added to the filter set.
                        if (un.hasTargetSession(userSession.getSessionId())) {
                            StringTable.deleteSession(userSession);
                            webService.getSession().invalidate(); //possibly twice
                            
                            break;
                        }
                        else {
                            // Login notices aimed at other sessions are remembered by uuid so they
                            // can be removed from the reply after commit.
                            loginNotificationsUuids.add(un.getUuid());
                        }
                    }
                }
                
                //clear targets from notifications
                StringTable.removeSessionFromNotifications(notificationList, userSession);
    
                notificationList = HbHelpers.toDTOs(notificationList);
                
                // Propagate session-level information to the client 
    
                if (offlineSessionsEnabled) {
                    // Update last contact time for offline sessions.
                    
                    OfflineSession os = OfflineSessionDelegate.getOfflineSession(userSession.getId());
                    if (os != null) {
                        os.setLastContact(HibernateUtil.getDbTime().getTime());
                    }
                }
                
                if (pageCountLimited) {
                    // We store the page count in the HttpSession and check its value on every poll.
    
                    Integer origPageCount = (Integer) webService.getSession()
                        .getAttribute(STRINGS[119]);
                    PageCounter pageCounter = PageCounterDelegate.getCounter();
                    
                    // Example: a stored count of 120 with a current count of 125 sends a
                    // PageCountNotification and stores 125; a missing stored value also sends one,
                    // and equal values send nothing.
                    if (origPageCount == null || pageCounter.getPageCount() != origPageCount) {
                        // No orig. page count exists or it changed -- notify the client
                        UserNotification pageCountNotif = new PageCountNotification(
                            pageCounter.getPageCount(), pageCounter.getTotalPageCount(),
                            pageCounter.getLastResetTime(), pageCounter.getResetPageCount());
                        notificationList.add(pageCountNotif);
                        
                        // store the new page count
                        webService.getSession().setAttribute(STRINGS[119],
                            new Integer(pageCounter.getPageCount()));
                    }
                }
                
                // Commit happens before filtering so the database changes above persist even
                // though the login notices are hidden from the client.
                s.getTransaction().commit();
    
                // Now filter out the login notifications
                
                List<UserNotification> filteredNotifList = new ArrayList<>();
                // Login notices are removed by uuid, so the client receives none of them, whether
                // they targeted this session or another.
                for (UserNotification un : notificationList) {
                    if (!loginNotificationsUuids.contains(un.getUuid()))
                        filteredNotifList.add(un);
                }
                
                notificationList = filteredNotifList;
                
                if (logger.isDebugEnabled() && notificationList.size() > 0) {
                    logger.debug(String.format(STRINGS[67],
                        notificationList.size(), webService.getRequest().getRemoteAddr(), userSession.getSessionId()));
                }
                
                // Notification targets are cleared before serialization, so the XML carries no
                // session targets.
                notificationList = StringTable.clearNotificationTargets(notificationList);
                return ObjUtils.objToXml(notificationList);
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        }
        catch (Exception e) {
            // Failures are logged only at debug level with the request's address and session ids,
            // then wrapped in ScanServerException.
            logger.debug(String.format(STRINGS[96],
                webService.getRequest().getRemoteAddr(),
                webService.getSession() != null ? webService.getSession().getId(): null,
                webService.getInternalSessionId()));
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    public String getLicense() throws ScanServerException {
        checkSession();
        // The license is returned in the form produced by ObjUtils.objToSer, not the XML used by
        // the other methods.
        return ObjUtils.objToSer(Licensing.getLicense());
    }
    
    /** Registers the feature in the current session and checks the feature limit.
     *  If the feature is already acquired for this session, it does nothing.
     *  @featureName Name of an UserSession.Feature enum value
     *  @return true if the feature is successfully acquired; false if no license is present
     *      or feature limit is reached */
    public boolean acquireFeature(String featureName) throws UserSessionException, ScanServerException {
        // Feature names must match a Feature enum constant exactly; an unknown name is reported as
        // a ScanServerException carrying the name.
        checkSession();
        Feature feature;
        try {
            feature = Feature.valueOf(featureName);
        }
        catch (IllegalArgumentException e) {
            throw new ScanServerException(STRINGS[80] + featureName, e);
        }
        
        Boolean featureEnabled = null;
        Integer featureLimit = null;
        // Stays true for every feature except NoLicense, where the user's canUseUnlicensedMode
        // decides.
        Boolean canUseUnlicensed = true; //features where this value is irrelevant
        License license = Licensing.getLicense();
        
        // HighVolumeScanning reads its switch and user limit from the license; NoLicense is
        // enabled with a limit of 1000000; any other feature leaves featureEnabled null and ends
        // in the disabled branch.
        switch (feature) {
        case HighVolumeScanning:
            featureEnabled = (Boolean) license.getAttribute(LicenseAttribute.HVS_ENABLED);
            featureLimit = (Integer) license.getAttribute(LicenseAttribute.HVS_MAX_USERS);
            break;
        case NoLicense:
            featureEnabled = true;
            featureLimit = 1000000;
            canUseUnlicensed = super.getUser2().canUseUnlicensedMode();
            break;
        default:
            break;
        }

        // A feature is granted only when enabled and with a positive limit; a null or non-positive
        // limit is refused with a warning.
        if (featureEnabled != null && featureEnabled) {
            if (featureLimit != null && featureLimit > 0) {
                // Limit is set in the license; check limit before acquiring the feature
                if (!canUseUnlicensed) {
                    logger.warn(String.format(STRINGS[36], feature.name(), super.getUser2().getUserName()));
                    return false;
                }
                
                Session s = HibernateUtil.openThreadSession();
                try {
                    s.beginTransaction();
                    
                    UserSession us = getUserSession();
                    // A session that already uses the feature gets true without counting again;
                    // this return skips the commit and the finally block closes the thread
                    // session.
                    if (us.isUsingFeature(feature)) {
                        if (logger.isDebugEnabled())
                            logger.debug(String.format(STRINGS[108], us.getUser().getUserName(), feature.name()));
                            
                        return true;
                    }
                    
                    // Example: with a limit of 3 and three sessions already using the feature, a
                    // fourth session gets false; the count runs inside the same transaction as the
                    // registration.
                    if (StringTable.countSessionsUsingFeature(feature) >= featureLimit) {
                        logger.warn(String.format(STRINGS[50], feature.name(), featureLimit));
                        return false;
                    }
                    
                    us.startUsingFeature(feature);
                    logger.info(String.format(STRINGS[60], us.getUser().getUserName(), feature));
                    
                    s.getTransaction().commit();
                    
                    // return true, meaning the feature is acquired
                    return true;
                }
                catch (Exception e) {
                    SafeMethods.rollback(s.getTransaction());
                    throw new ScanServerException(e);
                }
                finally {
                    HibernateUtil.closeThreadSession();
                }
            }
            else {
                logger.warn(String.format(STRINGS[105], feature.name()));
                return false;
            }
        }
        else {
            logger.warn(String.format(STRINGS[136], feature.name(), super.getUser2().getUserName()));
            return false;
        }
    }
    
    /** Unregisters a previously acquired license feature. It logs a warning if
     *  the feature wasn't acquired.
     *  @featureName Name of an UserSession.Feature enum value
     */
    public void releaseFeature(String featureName) throws UserSessionException, ScanServerException {
        // The feature name is validated the same way as in acquireFeature.
        checkSession();
        Feature feature;
        try {
            feature = Feature.valueOf(featureName);
        }
        catch (IllegalArgumentException e) {
            throw new ScanServerException(STRINGS[80] + featureName, e);
        }
        
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            UserSession us = getUserSession();
            // Releasing a feature that was not acquired only logs a warning; stopUsingFeature is
            // still called and the transaction committed.
            if (!us.isUsingFeature(feature)) {
                logger.warn(String.format(STRINGS[98], us.getUser().getUserName(), feature.name()));
            }
            
            us.stopUsingFeature(feature);
            logger.info(String.format(STRINGS[14], us.getUser().getUserName(), feature.name()));
            s.getTransaction().commit();
        }
        catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    @SuppressWarnings("unchecked")
    public String getSessionsForUser() throws ScanServerException {
        checkSession();
        if (logger.isDebugEnabled())
            logger.debug(STRINGS[22] + webService.getRequest().getRemoteAddr());
        
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            List<UserSession> rList;
            
            try {
                UserSession callingSession = getUserSession();
                // Returns DTOs of every session belonging to the caller's user, including the
                // calling session itself.
                rList = HbHelpers.toDTOs(StringTable.findSessionsByUser(callingSession.getUser()));
                
                s.getTransaction().commit();    
                // The debug log runs after commit and only for a non-empty list.
                if (logger.isDebugEnabled() && rList.size() > 0) {
                    logger.debug(STRINGS[134] + rList.size() + STRINGS[81] + webService.getRequest().getRemoteAddr());
                }
                
                return ObjUtils.objToXml(rList);
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        }
        catch (Exception e) {
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    // ----------------------------------------------------------------
    //                public part of announcement support
    // ----------------------------------------------------------------
    
    /**
     * @return The properly updated announcement */
    public String saveAnnouncement(String ann) throws ScanServerException {
        checkSession();
        final User user = super.getUser2();
        // The caller needs the create permission for any save; deleting additionally requires
        // requireCanDeleteAnnouncement for that announcement.
        requireCanCreateAnnouncement(user);
        
        if (logger.isDebugEnabled())
            logger.debug(STRINGS[3] + webService.getRequest().getRemoteAddr());
        
        Action logAction = null;
        Session session = HibernateUtil.openThreadSession();
        try {
            Object entity = ObjUtils.objFromXml(ann);
            // Non-announcement input, including a failed parse, is rejected before the transaction
            // starts.
            if (entity == null || !(entity instanceof Announcement)) {
                throw new ScanServerException(STRINGS[115] + entity);
            }
            final Announcement a = (Announcement) entity;
            
            if (a.isDeleted()) {
                requireCanDeleteAnnouncement(user, a);
            }
            
            session.beginTransaction();
            
            try {
                StringTable.saveAnnouncement(a);
                
                // The audit entry is built only when audit logging is enabled; otherwise logAction
                // stays null and nothing is logged after commit.
                if (AuditLogKeeper.isAuditLoggingEnabled()) {
                    // Construct a separated string of group IDs
                    final Set<Group> groups = a.getTargetGroups();
                    String groupIds = null;
                    StringBuilder sb = new StringBuilder();
                    // Each group id is followed by the table separator; when the text has at least
                    // two characters its last two are removed, and with no target groups the text
                    // stays empty.
                    for (Group g : groups) {
                        sb.append(g.getId()).append(STRINGS[10]);
                    }
                    if (sb.length() >= 2)
                        sb.delete(sb.length() - 2, sb.length());
                    groupIds = sb.toString();
                    // Deleted announcements and saved ones get different action names; the body is
                    // audited by its length, not its text.
                    logAction = new Action(a.isDeleted() ? STRINGS[61] : STRINGS[66],
                            user.getId(), null,
                            a.getId(), a.getSubject(), a.getStartTime(), a.getEndTime(),
                            a.getDisplayType().name(),
                            a.getPriority(), a.getScope().name(), groupIds,
                            a.getBody().length());
                }
                
                session.getTransaction().commit();
                
                if (logAction != null)
                    AuditLogKeeper.logAction(logAction);
                
                // The ObjectScanner walks the saved announcement and picks the entities selected
                // by UniqueUuidEntities.picker; their state is what the client receives as the
                // updated announcement.
                ObjectScanner objScanner = new ObjectScanner(a, UniqueUuidEntities.picker(false));
                objScanner.scan();
    
                return ObjUtils.objToXml(objScanner.getPickedObjectsState(UniqueUuidEntities.getter()));
            }
            catch (Exception e) {
                SafeMethods.rollback(session.getTransaction());
                throw e;
            }
        }
        catch (Exception e) {
            // Errors go through handleError with the table message instead of a plain wrap.
            throw handleError(STRINGS[112], e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    /** The announcements that the calling user may edit, with their targets. */
    public String getAnnouncementsForEdit() throws ScanServerException {
        checkSession();
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            try {
                // Returns DTOs of the announcements StringTable.getAnnouncementsForUser gives for
                // the calling session's user.
                List<Announcement> rList = HbHelpers.toDTOs(StringTable.getAnnouncementsForUser(getUserSession().getUser()));
                s.getTransaction().commit();
                return ObjUtils.objToXml(rList);
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        }
        catch (Exception e) {
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }

    @SuppressWarnings("unchecked")
    public String getAnnouncementsForDisplay() throws ScanServerException {
        checkSession();
        if (logger.isDebugEnabled())
            logger.debug(STRINGS[4] + webService.getRequest().getRemoteAddr());
        
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            List<Announcement> rList;
            
            try {
                final UserSession callingSession = getUserSession();
                
                // Active announcements are selected for the calling session, converted to DTOs,
                // and have their targets cleared after commit before serialization.
                rList = StringTable.findActiveAnnouncements(callingSession);
                rList = HbHelpers.toDTOs(rList);
                
                s.getTransaction().commit();    
                if (logger.isDebugEnabled() && rList.size() > 0) {
                    logger.debug(STRINGS[134] + rList.size() + STRINGS[81] + webService.getRequest().getRemoteAddr());
                }
                
                rList = StringTable.clearNotificationTargets(rList);
                return ObjUtils.objToXml(rList);
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        }
        catch (Exception e) {
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    /**
     * @param string XML-serialized list of AnnouncementResponse objects */
    @SuppressWarnings("unchecked")
    public void submitAnnouncementResponses(String string) throws ScanServerException {
        checkSession();
        if (logger.isDebugEnabled())
            logger.debug(STRINGS[120] + webService.getRequest().getRemoteAddr());
        
        Session s = HibernateUtil.openThreadSession();
        try {
            Object xmlObj = ObjUtils.objFromXml(string);
            // Input must decode to a List; the element type is not checked here, so the cast below
            // relies on the client sending AnnouncementResponse objects.
            if (xmlObj == null || !(xmlObj instanceof List<?>)) {
                throw new ScanServerException(STRINGS[41] + xmlObj);
            }
            final List<AnnouncementResponse> responses = (List<AnnouncementResponse>) xmlObj;
            // An empty list returns without starting a transaction; the finally block still closes
            // the thread session.
            if (responses.isEmpty()) {
                return;
            }
            
            s.beginTransaction();
            
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug(STRINGS[13] + responses.size() + STRINGS[121]);
                }
                
                for (AnnouncementResponse resp : responses) {
                    // Every response is saved in the same transaction, so a failing one rolls back
                    // those saved before it.
                    StringTable.saveAnnouncementResponse(resp);
                }
                
                s.getTransaction().commit();
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        }
        catch (ScanServerException e) {
            // ScanServerException passes through unchanged, keeping the message from the type
            // check above.
            throw e;
        }
        catch (Exception e) {
            throw new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    // ---------------------------------------------------
    //     Person management support
    // ---------------------------------------------------
    
    /** Changes the user's password. The caller must be either this user,
     *  or an admin user.
     *
     *  @param password The current password
     *
     *  @param newPassword The new password */
    public void changePassword(long userId, String password, String newPassword)
        throws ScanServerException, EndUserMessageException 
    {
        checkSession();
        
        Session s = HibernateUtil.openThreadSession();
        try {
            // s.load is used to get the target user by id; the caller from getUser2 is compared
            // with it to decide whether this is a self-change or an admin change.
            final User user = (User) s.load(User.class, userId);
            final User caller = super.getUser2();
            AuditLogKeeper.Action action;
            String actionReason;
            String oldPwd = null;
            
            final boolean isAdminChange = !user.equals(caller);
            // Changing another user's password requires user-administrator rights; the audit
            // reason records which kind of change it was.
            if (isAdminChange) {
                requireUserAdministrator(caller);
                actionReason = STRINGS[25];
            }
            else {
                actionReason = STRINGS[9];
            }
            
            action = new AuditLogKeeper.Action(STRINGS[101],
                            caller.getId(), actionReason, user.getUserName());

            oldPwd = user.getPassword();
            
            // A non-empty current password is hashed with getSHA256ChecksumStringUTF8 before
            // comparison; an empty or null one is compared as given, and the audit action records
            // which case applied.
            if (password != null && !password.isEmpty()) {
                password = MD5Checksum.getSHA256ChecksumStringUTF8(password);
                action.addItem(STRINGS[85]);
            }
            else {
                action.addItem(STRINGS[64]);
            }
            
            // The hashed current password must equal the stored one even for an admin change, so
            // the caller has to know the target user's current password.
            if (!oldPwd.equals(password)) {
                throw new EndUserMessageException(
                    STRINGS[77], STRINGS[113]);
            }
        	
            // The new password is hashed when non-empty; otherwise it is stored as given.
            if (newPassword != null && !newPassword.isEmpty()) {
                newPassword = MD5Checksum.getSHA256ChecksumStringUTF8(newPassword);
                action.addItem(STRINGS[39]);
            }
            else {
                action.addItem(STRINGS[59]);
            }
            
            if (isAdminChange)
                action.addItem(caller.getUserName());
    
            // The transaction begins only now, so the checks above run outside it; the audit
            // action is written after the update commits.
            s.beginTransaction();            
            try {
                user.setPassword(newPassword);
                s.update(user);            
                s.getTransaction().commit();
                AuditLogKeeper.logAction(action);
            }
            catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        }
        catch (Exception e) {
            // handleError gets a message formatted with the user id.
            throw handleError(String.format(STRINGS[7], userId), e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }    
    }
    
    /** Registers edit requests for the given entities; each entity is identified
     *  by its class and id. The result lists, per entity, the users of other
     *  sessions that are editing it; the requesting session is never included. */
    @SuppressWarnings("unchecked")
    public String requestEntityEdit(String listXml) throws ScanServerException {
        checkSession();
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
            
            List<EntityEditResponse> resp = new ArrayList<>();
            
            final UserSession userSession = getUserSession();
            // All requests in one call share this server-clock timestamp.
            final Timestamp ts = new Timestamp(System.currentTimeMillis());
            List<EntityEditRequest> requests = (List<EntityEditRequest>) ObjUtils.objFromXml(listXml);
            
            for (final EntityEditRequest r : requests) { 
                final String ec = r.getEntityClass();
                final long eid = r.getEntityId();
                final List<EntityEditRequest> editors = StringTable.findRecentEditRequests(s, ec, eid);
                
                logger.debug(STRINGS[45] + editors.size() + STRINGS[27] + ec + STRINGS[26] + eid);
                
                // With no recent edit requests for the entity, this session's request is stored
                // with its session and timestamp and nothing is returned for it.
                if (editors.isEmpty()) {
                    logger.debug(STRINGS[31]);
                    r.setUserSession(userSession);
                    r.setCreated(ts);
                    s.save(r);
                }
                else {
                    EntityEditResponse rEditors = new EntityEditResponse(eid, ec);
                    // When editors exist, this session's own request is refreshed and other
                    // sessions are reported. Example: session B asking for an entity that A is
                    // editing gets a response listing A's user, and no request for B is stored in
                    // that call.
                    for (EntityEditRequest editerRequest : editors) {
                        final UserSession editorUserSession = editerRequest.getUserSession();
                        if (editorUserSession.equals(userSession)) {
                            // No need to create new request, just update the time
                            editerRequest.setCreated(ts);
                        }
                        else {
                            rEditors.addUser(editorUserSession.getUser());
                        }
                    }
                    
                    // Entities whose only recent editor is the calling session produce no response
                    // entry.
                    if (!rEditors.getEditingUsers().isEmpty()) {
                        logger.debug(STRINGS[111] + eid + STRINGS[95] + rEditors.getEditingUsers().size() + STRINGS[82]);
                        resp.add(rEditors);
                    }
                }        
            }
            
            s.getTransaction().commit();
            return ObjUtils.objToXml(HbHelpers.toDTO(resp));
        }
        catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            logger.error(STRINGS[47], e);
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    public void releaseEntityEdit(String listXml) throws ScanServerException {
        checkSession();
        Session s = HibernateUtil.openThreadSession();
        try {
            s.beginTransaction();
    
            final UserSession userSession = getUserSession();
            
            //noinspection unchecked
            List<EntityEditRequest> requests = (List<EntityEditRequest>) ObjUtils.objFromXml(listXml);
            
            for (EntityEditRequest r : requests) { 
                final String ec = r.getEntityClass();
                final long eid = r.getEntityId();
                //noinspection unchecked
                List<EntityEditRequest> editors = s.createQuery(STRINGS[84])
                    .setString(STRINGS[73], ec)
                    .setLong(STRINGS[32], eid)
                    .setLong(STRINGS[135], userSession.getId())
                    .list();
                
                logger.debug(STRINGS[45] + editors.size() + STRINGS[27] + ec + STRINGS[26] + eid);
                
                for (EntityEditRequest editRequest : editors) {
                    s.delete(editRequest);
                }
            }
            
            s.getTransaction().commit();
        }
        catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            logger.error(STRINGS[128], e);
            throw (e instanceof ScanServerException) ? (ScanServerException) e : new ScanServerException(e);
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
    
    /** Verifies a time-based checksum, accepting the current 30-second period
     *  and the neighbouring ones, and returns a value read from the database;
     *  otherwise, an exception is thrown. */
    public String getTimedValue(String checksum) throws ScanServerException {
        // A missing checksum and a wrong one produce the same error text.
        if (checksum == null || checksum.isEmpty()) {
            throw new ScanServerException(STRINGS[42]);
        }
        
        // The period index is whole seconds divided by 30. Example: at 1,000,000 seconds the index
        // is 33,333, and checksums for 33,332, 33,333 and 33,334 are accepted.
        final long value =
            (System.currentTimeMillis() / 1000) / 30;
        boolean verified = false;
        
        // The checksum is the hash of the table prefix followed by the decimal period index;
        // accepting the neighbours means one checksum is accepted while the current period is its
        // own or an adjacent one, a span of up to 90 seconds.
        if (MD5Checksum.getMD5ChecksumStringUTF8(STRINGS[92] + value).equals(checksum)) {
            // the current period
            verified = true;
        }
        else {
            // Let's check plus/minus one:
            if (MD5Checksum.getMD5ChecksumStringUTF8(STRINGS[92] + (value + 1)).equals(checksum) ||
                    MD5Checksum.getMD5ChecksumStringUTF8(STRINGS[92] + (value - 1)).equals(checksum))
            {
                // It is +/-1 -- a good value, no further action needed
                verified = true;
            }
        }
        
        if (!verified) {
            throw new ScanServerException(STRINGS[42]);
        }
        
        // No session check guards this method; a plain session runs the table's SQL query and
        // returns its single scalar column as a String, and the session is closed in finally.
        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();
            String result;
            result = (String) session.createSQLQuery(STRINGS[18])
                .addScalar(STRINGS[24], Hibernate.STRING)
                .uniqueResult();
            session.getTransaction().commit();
            
            return result;
        }
        finally {
            SafeMethods.close(session);
        }
    }
    
    /** Creates or updates component user information using the component's password
     *  derived from the server secret.
     *  @param secret A server password for creating new component user 
     *  @param componentInfoXml Info about the component and its storage locations */
    public void createComponentUser(String secret, String componentInfoXml)
        throws ScanServerException
    {
        // The secret is not compared here; it is turned into the component password by
        // generateClientComponentCreatePasswordHash and stored on the component info.
        if (secret == null || secret.isEmpty()) {
            throw new ScanServerException(STRINGS[133]);
        }
        
        ClientComponentInfo componentInfo =
            (ClientComponentInfo) ObjUtils.objFromXml(componentInfoXml);
        
        componentInfo.setPassword(
            ClientComponentSecurity.generateClientComponentCreatePasswordHash(secret));
        // Components registered from another address are marked non-local, matching the rule used
        // in loginWithComponent.
        if (!localAddress.equals(webService.getRequest().getRemoteAddr())) {
            componentInfo.setLocalhost(false);
        }
        
        Session session = HibernateUtil.openThreadSession();;
        try {
            session.beginTransaction();
            
            // Update the user, if exists
            ClientComponentDelegate.getCreateComponentUser(componentInfo, true);
            
            session.getTransaction().commit();
        }
        catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            // Only the failure message is carried into the new ScanServerException.
            throw new ScanServerException(e.getMessage());
        }
        finally {
            HibernateUtil.closeThreadSession();
        }
    }
                                            
    // ------------------------------------------------
    //                 audit log support
    // ------------------------------------------------
    
    private void initAuditing(final ConfigurationProperties configProps, final boolean isDebugMode) {
        try {
            int intervalSec = 0;
            // An absent or empty interval disables audit checking; a value that fails to parse, is
            // negative, or lies between 1 and 59 seconds is logged with a warning and also
            // disables it. Example: "30" is rejected, "300" schedules a check every 300 seconds.
            String sInterval = configProps.getPropertyValue(STRINGS[0]);
            if (sInterval == null || sInterval.equals("")) {
                // no checking
            }
            else {
                try {
                    intervalSec = Integer.parseInt(sInterval);
                    if (intervalSec < 0) {
                        throw new IllegalArgumentException(STRINGS[122]);
                    }
                    
                    if (intervalSec > 0 && intervalSec < 60) {
                        throw new IllegalArgumentException(STRINGS[37]);
                    }
                }
                catch (Exception e) {
                    intervalSec = 0;
                    logger.warn(String.format(STRINGS[125], sInterval, STRINGS[0], e));
                }
            }
            
            if (intervalSec == 0) {
                logger.info(STRINGS[44]);
                return;
            }
            else {
                logger.info(String.format(STRINGS[62], intervalSec));
            }

            Properties props = new Properties();
            // The home directory is taken from the environment first, then from a system property
            // of the same name; only when both are missing does debug mode fall back to JNDI, and
            // otherwise an empty path is used.
            String homeDir = System.getenv(STRINGS[71]);
            if (homeDir == null || homeDir.isEmpty()) {
                homeDir = System.getProperty(STRINGS[71]);
                if (homeDir == null) {
                    // Try JNDI
                    if (isDebugMode) {
                        String appJar = (String) InitialContext.doLookup(STRINGS[123]);
                        // The home directory is two levels above the application jar; for a jar at
                        // /opt/app/lib/app.jar this gives /opt/app.
                        homeDir = new File(appJar).getParentFile().getParent();
                    }
                    else {
                        homeDir = "";
                    }
                }
            }

            props.setProperty(STRINGS[55], homeDir);
            props.setProperty(STRINGS[131], STRINGS[34]);
            // Auditor is initialized with the home directory and a second table setting before
            // LicenseAuditor, which depends on it.
            Auditor.initialize(props);
            LicenseAuditor.initialize();
            
            final String licSerial =
                (String) Licensing.getLicense().getAttribute(LicenseAttribute.LICENSE_SERIAL);

            try {
                // The header record combines the base64 MAC address, the license serial and the
                // license attributes; failing to write it is logged and does not stop the timer
                // from being scheduled.
                LicenseAuditor.addHeaderRecord(
                    new HeaderEntry(
                        GUtil.getMACAddressBase64(),
                        new String[] {licSerial},
                        new Map[] {
                            Licensing.getLicense().getLicenseAttributes()
                        }
                    )
                );
            }
            catch (IOException e) {
                logger.error(STRINGS[76], e);
            }
            
            final int startDelayMsec = 10 * 1000;
            final int intervalMsec = intervalSec * 1000;
            
            // The timer thread is a daemon, so it does not keep the JVM alive; the first check
            // runs after 10 seconds and then every intervalSec seconds.
            timer = new Timer(STRINGS[30], true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        LicenseAuditor.checkSession(webService);
                    }
                    catch (Throwable e) {
                        logger.error(STRINGS[2], e);
                    }
                }
            }, startDelayMsec, intervalMsec);
        }
        catch (Exception e) {
            // Any failure during setup is only warned about, so the service starts without
            // auditing.
            logger.warn(STRINGS[106], e);
        }
    
    }
    
    /**
     * Package-level access to the class logger for helpers in the same package.
     */
    static Logger getLogger() {
        return logger;
    }

    /**
     * Single-character chunks are XORed with a fixed constant before the shared decode step;
     * longer chunks are passed through unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key combined with a mask chosen by its position modulo 7,
     * so positions 0 and 7 share a mask, as do 1 and 8. The result is interned, so equal table
     * entries share one String instance.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
