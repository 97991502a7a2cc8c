/*
 * Decides whether a web session holds a usable license record, and creates or deletes those
 * records using a remote license client and a set of pluggable helpers. The constructor builds the
 * license client from the primary and backup service URLs, registers a semaphore for the
 * maximum-users attribute, and loads every discovered helper implementation into a map keyed by
 * the helper's own id. getOrCreateLicensing first looks up the session's record and deletes it if
 * it is no longer a valid object; when nothing usable remains it calls createLicensing.
 * createLicensing may ask the selected helper for a license id through requestLicenseId before it
 * saves a new record. isAllowed, checkLicense and reset read or remove the same persisted record
 * by session id.
 */
package scanserver.delegates;

import com.miriria.itw.server.LicensingHelper;
import com.miriria.itw.server.ServerException;
import com.owlike.genson.GensonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.comm.Obf;
import scanclient.ittc.licclient.LSResourceSemaphore;
import scanclient.ittc.licclient.LicenseClient;
import scanclient.util.StringUtils;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.ResourceSemaphore;
import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.AppScope;
import scanserver.ExceptionBuilder;
import scanserver.ScanAppErrorCode;
import scanserver.ScanAppException;
import scanserver.functions.HelperScanner;
import scanserver.ittc.licserver.HttpPayload;
import scanserver.itw.model.Licensing;
import scanserver.itw.model.WSession;

@Obf
public class LicensingDelegateTC
    extends LicensingDelegate
{
    /**
     * Log and exception texts, indexed by position and filled once by the static block below
     * before any instance exists.
     */
    private static final String[] messages;

    // Strings are stored encoded in two blocks of length-prefixed segments
    static {
        String[] decoded = new String[10];
        // The first block fills slots starting at index 0 and returns the next free index, so the
        // second block appends after it; together they must fit the ten slots.
        int count = decodeSegments(decoded, 0, "", '#', 113);
        decodeSegments(decoded, count, "", '(', 78);
        messages = decoded;
    }

    private static final Logger logger2 = LogManager.getLogger(LicensingDelegateTC.class);
    /**
     * Two minutes, i.e. 120000 ms, passed with every session request to the license client.
     */
    private static final long timeoutMillis = TimeUnit.MINUTES.toMillis(2);

    private final LicenseClient licenseClient;

    /**
     * Maps a helper id to its helper instance; a later helper that reports the same id replaces
     * the earlier one.
     */
    private final Map<String, LicensingHelper> helpers = new HashMap<>();

    protected LicensingDelegateTC() {
        this.licenseClient = new LicenseClient(
                AppScope.getAppProperties().getLicenseServiceUrl(),
                AppScope.getAppProperties().getBackupLicenseServiceUrl()
        );

        LSResourceSemaphore lsResourceSemaphore = new LSResourceSemaphore(LicenseAttribute.NUANCE_MAX_USERS, this.licenseClient);
        // Registering the semaphore under the attribute lets usage of that attribute be counted
        // through the license client.
        ResourceSemaphore.registerForAttribute( LicenseAttribute.NUANCE_MAX_USERS, lsResourceSemaphore);

        for (Class<?> klass : HelperScanner.findImplementations(LicensingHelper.class)) {
            LicensingHelper plugin;
            // A class that cannot be instantiated, for example one without an accessible no-arg
            // constructor, is logged and skipped so the other helpers still load.
            try {
                plugin = (LicensingHelper) klass.newInstance();
            }
            catch (Exception e) {
                logger2.error(messages[9] + klass.getName(), e);
                continue;
            }

            String helperId = plugin.getLicensingHelperId();
            logger2.info(messages[5], klass.getName(), helperId);
            helpers.put(helperId, plugin);
        }
    }

    @Override
    public boolean isAllowed(String sessionId) {
        // True only when a record exists and passes both the object-validity and the
        // license-validity checks; a missing record gives false.
        return findLicensing(sessionId)
                .filter(Licensing::isValidObject)
                .filter(Licensing::isValidLicense)
                .isPresent();
    }

    @Override
    public void reset(String sessionId) {
        // The lookup and the delete run inside one unit of work, so the delete uses that work's
        // session.
        HbUtil.doWork( session -> {
            findLicensing(sessionId)
                    .ifPresent(session::delete);
        });
    }

    @Override
    public Optional<String> checkLicense(String sessionId) {
        // Returns the record's docBase only when the record is valid, its max-users count is above
        // zero, the service reports itself available and search is enabled; any failed condition
        // gives an empty result.
        Optional<Licensing> licensingOpt = getInstance().findLicensing(sessionId)
                .filter(Licensing::isValidObject)
                .filter(Licensing::isValidLicense);

        if (!licensingOpt.isPresent()) {
            return Optional.empty();
        }

        // A count of zero or below counts as having no such license.
        boolean hasNuanceLicense = licensingOpt.get().getNuanceMaxUsers() > 0;
        if ( AppScope.getNuanceProperties().isNuanceAvailable()
                && hasNuanceLicense
                && licensingOpt.get().isSearchEnabled()) {
            return Optional.of(licensingOpt.get().getDocBase());
        }

        return Optional.empty();
    }

    public Licensing getOrCreateLicensing(WSession wsession, String defaultDocBase, String userInfo, String licensingHelperId, String helperData)
            throws ScanAppException
    {
        // An invalid record is deleted as a side effect of this filter, so the creation branch
        // below runs with no stale record left behind.
        Optional<Licensing> licensingOpt = findLicensing(wsession.getSessionId())
                .filter( licensing -> {
                    boolean valid = licensing.isValidObject();
                    if (!valid) {
                        HbUtil.doWork(session -> {
                            session.delete(licensing);
                        });
                    }
                    return valid;
                });

        try {
            // createLicensing throws a checked exception, which orElseGet's supplier cannot throw;
            // it is wrapped so that it escapes as a RuntimeException whose cause is the original.
            return licensingOpt.orElseGet( () -> (Licensing) Errors.rethrow().wrap(
                    (Throwing.Supplier) () -> createLicensing(wsession.getSessionId(), defaultDocBase, userInfo, licensingHelperId, helperData)
            ).get());
        }
        catch (RuntimeException e) {
            // unwrap the checked exception raised while creating the licensing record
            if (e.getCause() != null)
                throw (ScanAppException) e.getCause();
            // A RuntimeException with no cause did not come from the wrap, so it is rethrown
            // unchanged.
            throw e;
        }
    }

    public Optional<LicenseClient.LicServerResponse> sendLicenseRequest(String sessionId, String userInfo, String clientIp, String clientMcid, HttpPayload.MessageType body)
            throws IOException
    {
        // Reorders the arguments to the client's signature and adds the fixed two-minute timeout.
        return licenseClient.sendSessionRequest(body, sessionId, userInfo, clientMcid, clientIp, timeoutMillis);
    }


    private String requestLicenseId(String defaultDocBase, String licensingHelperId, String... helperData)
            throws ScanAppException
    {
        String licenseId;
        LicensingHelper helper = helpers.get(licensingHelperId);
        // An unknown helper id is reported as OTHER_ERROR before any helper is called.
        if (helper == null) {
            String msg = String.format(messages[7], licensingHelperId);
            logger2.error(msg);
            throw new ExceptionBuilder()
                    .errorCode(ScanAppErrorCode.OTHER_ERROR)
                    .message(msg)
                    .buildChecked();
        }

        if (logger2.isDebugEnabled())
            logger2.debug(messages[6], helper.getClass().getName(), licensingHelperId);

        try {
            // The context hands the helper the caller's default docBase and lets it deserialize
            // the first helperData entry into whatever class it asks for, using Genson.
            licenseId = helper.getLicenseId(new LicensingHelper.LicensingHelperContext() {
                private static final String exceptionMessage;

                static {
                    char[] chars = "".toCharArray();
                    int[] mask = { 41, 88, 104, 82, 23, 63, 109 };
                    for (int j = 0; j < chars.length; j++) {
                        chars[j] = (char) (chars[j] ^ (91 ^ mask[j % 7]));
                    }
                    exceptionMessage = new String(chars).intern();
                }

                @Override public String getClientDocBase() {
                    return defaultDocBase;
                }

                @Override public <T> T getClientObject(Class<T> clazz)
                        throws ServerException {
                    // With no helper data there is nothing to deserialize, so the helper receives
                    // a ServerException instead.
                    if (helperData.length == 0)
                        throw new ServerException(exceptionMessage);

                    return new GensonBuilder().create()
                            .deserialize(helperData[0], clazz);
                }
            });

            if (logger2.isDebugEnabled())
                logger2.debug(messages[0], licenseId);
        }
        catch (Exception e) {
            // Any failure inside the helper, including the ServerException above, is logged with
            // the helper class, docBase and id, then rethrown as a checked exception that carries
            // it as the cause.
            logger2.error(String.format(messages[2], helper.getClass().getName(), defaultDocBase, licensingHelperId), e);
            throw new ExceptionBuilder()
                    .message(messages[3])
                    .cause(e)
                    .buildChecked();
        }

        // A null or empty id is rejected, so a successful return is always a non-empty license id.
        if (StringUtils.nullOrEmpty(licenseId)) {
            logger2.error(messages[4],
                    helper.getClass().getName(),
                    defaultDocBase,
                    helperData[0]);

            throw new ExceptionBuilder()
                    .errorCode(ScanAppErrorCode.OTHER_ERROR)
                    .message(messages[1])
                    .buildChecked();
        }

        return licenseId;
    }

    /**
     * With no helper id the default docBase is used directly and no helper is consulted; otherwise
     * the id returned by the helper becomes the docBase stored on the record.
     */
    private Licensing createLicensing(String sessionId, String defaultDocBase, String userInfo, String licensingHelperId, String helperData)
            throws ScanAppException
    {
        // Obtain docBase to register
        String docBase = StringUtils.nullOrEmpty(licensingHelperId)? defaultDocBase : requestLicenseId(defaultDocBase, licensingHelperId, helperData);

        // The record is created and saved inside one unit of work, and that same saved object is
        // returned.
        return HbUtil.doWork(session -> {
            if (logger2.isDebugEnabled())
                logger2.debug(messages[8], sessionId);

            Licensing licensing = new Licensing(sessionId, docBase)
                    .setUserInfo(userInfo);
            session.save(licensing);
            return licensing;
        });
    }

    /**
     * Each segment's chars are XORed with the key combined with a seven-entry mask cycled by
     * position. The first segment's length is passed in, and each later length is read from the
     * single char just before its segment. Returns the index after the last filled slot. Example:
     * for six chars of data with a first length of 3, chars 0–2 form one segment, char 3 holds the
     * next length 2, and chars 4–5 form the second, so two slots are filled.
     */
    private static int decodeSegments(String[] target, int index, String data, int segmentLength, int key) {
        int[] mask = { 124, 36, 48, 47, 94, 73, 49 };
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            // Interned, so equal decoded texts share one instance.
            target[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= data.length()) {
                return index;
            }
            segmentLength = data.charAt(pos);
            pos++;
        }
    }
}
