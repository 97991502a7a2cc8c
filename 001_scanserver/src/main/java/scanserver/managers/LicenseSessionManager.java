/*
 * Checks and ends a web session's license against a license server, and keeps a per-session
 * Licensing record in a small state machine. checkLicense loads or creates the record through the
 * delegate. It picks the message type from the record's current state and retries once with a
 * session start when the server answers NotAcceptable. The outcome is empty when the request threw
 * IOException; it goes to the handler for the current state, which may move the record between
 * UNLICENSED, LICENSED and GRACE, and the record is then saved through HbUtil. stopSession sends a
 * session end and marks the record STOPPED, a state whose handler changes nothing.
 */
package scanserver.managers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.comm.Obf;
import scanclient.ittc.licclient.LicenseClient;

import scanserver.HttpStatusCode;
import scanserver.ScanAppException;
import scanserver.delegates.LicensingDelegate;
import scanserver.delegates.LicensingDelegateTC;
import scanserver.ittc.licserver.HttpPayload;
import scanserver.itw.model.Licensing;
import scanserver.itw.model.WSession;

/**
 * Encapsulates operations with license server
 */
@Obf
public class LicenseSessionManager {

    private Logger logger = LogManager.getLogger(LicenseSessionManager.class);

    /**
     * Singleton instance
     */
    private static volatile LicenseSessionManager instance;

    /**
     * Cast from the shared LicensingDelegate in getInstance; it supplies record lookup and
     * creation and the HTTP calls to the license server.
     */
    private LicensingDelegateTC licensingDelegate;

    /**
     * checkLicense looks up the record's current state in both maps, so every state needs an
     * entry; a missing handler would throw NullPointerException at the accept call.
     */
    private Map<Licensing.LicenseState, HttpPayload.MessageType> stateMessages;
    private Map<Licensing.LicenseState, BiConsumer<Optional<Boolean>, Licensing>> stateHandlers;

    /**
     * Log message formats, stored encoded and decoded when the class is loaded
     */
    private static final String[] LOG_MESSAGES;

    static {
        // Eleven slots, matching LOG_MESSAGES indexes 0 to 10 read below.
        String[] messages = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The char literal is used for its numeric code as the length of the first chunk; later
        // lengths are read from the string itself.
        int chunkLength = '5';
        int offset = -1;
        int seed = 62;
        boolean secondPart = false;
        while (true) {
            // Steps over the one-character length prefix before each chunk; starting from -1 puts
            // the first chunk at index 0.
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Each character is XORed with seed XOR a key that repeats every seven positions,
                // so applying the same step again gives back the input.
                switch (i % 7) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 93;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ key));
            }
            messages[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < encodedLength) {
                // each following chunk is prefixed with its length
                chunkLength = encoded.charAt(offset);
            } else if (!secondPart) {
                // Once the first string is used up, the same loop runs over a second string with
                // its own first chunk length and seed, and the loop ends after that.
                encoded = "";
                encodedLength = encoded.length();
                chunkLength = '\r';
                offset = -1;
                seed = 117;
                secondPart = true;
            } else {
                break;
            }
        }
        LOG_MESSAGES = messages;
    }

    /**
     * Must be used to initialize singleton
     *
     * @param licensingDelegate that will be used to manage this.{@link Licensing}
     */
    private LicenseSessionManager(LicensingDelegateTC licensingDelegate) {
        this.licensingDelegate = licensingDelegate;

        stateMessages = new HashMap<>();
        stateMessages.put(Licensing.LicenseState.UNLICENSED, HttpPayload.MessageType.SessionStart);
        stateMessages.put(Licensing.LicenseState.LICENSED, HttpPayload.MessageType.SessionPing);
        stateMessages.put(Licensing.LicenseState.GRACE, HttpPayload.MessageType.SessionStart);
        stateMessages.put(Licensing.LicenseState.STOPPED, HttpPayload.MessageType.DoNotSend);

        stateHandlers = new HashMap<>();

        // Unlicensed: only a positive answer promotes to LICENSED; a negative answer or a failed
        // request leaves the state as it is.
        stateHandlers.put(Licensing.LicenseState.UNLICENSED, (optional, licensing) -> {
            optional.ifPresent(aBoolean -> {
                if (aBoolean) {
                    licensing.setState(Licensing.LicenseState.LICENSED);
                }
            });
        });

        // Licensed: a failed request (empty) drops to GRACE, a negative answer to UNLICENSED, and
        // a positive one keeps LICENSED.
        stateHandlers.put(Licensing.LicenseState.LICENSED, (optional, licensing) -> {
            if (!optional.isPresent()) {
                licensing.setState(Licensing.LicenseState.GRACE);
            } else {
                if (!optional.get()) {
                    licensing.setState(Licensing.LicenseState.UNLICENSED);
                }
            }
        });

        // Grace: a positive answer restores LICENSED; otherwise the record stays in GRACE until
        // isValidLicense reports false, then becomes UNLICENSED.
        stateHandlers.put(Licensing.LicenseState.GRACE, (optional, licensing) -> {
            if (optional.isPresent() && optional.get()) {
                licensing.setState(Licensing.LicenseState.LICENSED);
            } else {
                if (!licensing.isValidLicense()) {
                    licensing.setState(Licensing.LicenseState.UNLICENSED);
                }
            }
        });

        // Stopped: no transition, so a stopped record stays stopped whatever the server answers.
        stateHandlers.put(Licensing.LicenseState.STOPPED, (aBoolean, licensing) -> {

        });
    }

    /**
     * Returns singleton instance
     *
     * @return singleton instance
     */
    public static LicenseSessionManager getInstance() {
        //Check if instance is initialized
        LicenseSessionManager l = instance;
        // The volatile field makes a fully built instance visible to other threads; the second
        // check inside the lock stops two threads both constructing one.
        if (l == null) { //Double check pattern
            synchronized (LicenseSessionManager.class) {
                l = instance;
                if (l == null) {
                    // The cast requires the shared delegate to be a LicensingDelegateTC; otherwise
                    // ClassCastException is thrown here and instance stays null.
                    l = instance = new LicenseSessionManager((LicensingDelegateTC) LicensingDelegate.getInstance());
                }
            }
        }
        return l;
    }

    /**
     * Checks this.{@link Licensing} on the license server
     *
     * @return corresponding Licensing
     */
    public Licensing checkLicense(
            WSession wcomSession,
            String licenseToken,
            String postDocBaseUrl,
            String licenseArchiveName,
            String modeZip,
            String userInfo) throws ScanAppException {
        logger.trace(LOG_MESSAGES[8], wcomSession, licenseToken);

        // Existing or newly created record for this session; its state chooses the message type
        // sent below.
        Licensing licensing = licensingDelegate.getOrCreateLicensing(wcomSession, postDocBaseUrl, licenseArchiveName, modeZip, userInfo);

        // Stays null only if sendLicenseRequest throws IOException, which later becomes an empty
        // Optional.
        Boolean isLicensed = null;
        try {
            Optional<LicenseClient.LicServerResponse> response = licensingDelegate.sendLicenseRequest(
                    licenseToken,
                    licensing.getDocBase(),
                    licenseArchiveName,
                    wcomSession.getSessionId(),
                    stateMessages.get(licensing.getState())
            );

            // An empty response counts as not licensed (false), unlike an exception (null). A
            // license the server returns replaces the record's one even when the answer is
            // negative.
            isLicensed = response.map(r -> {
                if (r.license != null) {
                    licensing.setLicense(r.license);
                }
                return r.isLicensed();
            }).orElse(false);

            //when the license server answers NotAcceptable, a new session is requested
            if (!isLicensed && response.isPresent() &&
                    response.get().respCode == HttpStatusCode.NotAcceptable.getResponseCode()) {

                logger.warn(LOG_MESSAGES[2]);

                // The retry's answer replaces the first one; if the retry throws, isLicensed keeps
                // the false from the first attempt.
                isLicensed = licensingDelegate.sendLicenseRequest(
                        licenseToken,
                        licensing.getDocBase(),
                        licenseArchiveName,
                        wcomSession.getSessionId(),
                        HttpPayload.MessageType.SessionStart).map(r -> {
                    if (r.license != null) {
                        licensing.setLicense(r.license);
                    }
                    return r.isLicensed();
                }).orElse(false);
            }

            logger.trace(LOG_MESSAGES[9], isLicensed ? LOG_MESSAGES[1] : LOG_MESSAGES[10]);
        } catch (IOException e) {
            logger.error(LOG_MESSAGES[0], e.getMessage());
        }
        //Empty if the license server request failed
        Optional<Boolean> val = Optional.ofNullable(isLicensed);

        // Example: state LICENSED and the request threw, so val is empty; the handler moves the
        // record to GRACE and one failed ping is used up below.
        stateHandlers.get(licensing.getState()).accept(val, licensing);
        if (!val.isPresent()) {
            // Only a request that threw counts as a failed ping; negative or empty answers do not.
            licensing.decreaseFailedPingsLeft();
        }
        // Runs after the handler and the failed-ping count have changed the record.
        licensing.updateValidity();

        //Update in db
        HbUtil.doWork(session -> {
            session.update(licensing);
        });

        return licensing;

    }

    /**
     * Sends call that will stop session of this.{@link Licensing} on the license server
     *
     * @param wcomSession      that corresponds to this.{@link Licensing}
     * @param postDocBaseUrl the license server Url
     */
    public void stopSession(WSession wcomSession, String postDocBaseUrl) {
        logger.info(LOG_MESSAGES[5], wcomSession, postDocBaseUrl);
        Optional<Licensing> oLicensing = licensingDelegate.findLicensing(wcomSession.getSessionId());

        // No record for this session: there is nothing to end.
        if (!oLicensing.isPresent()) {
            logger.info(LOG_MESSAGES[6], wcomSession.getSessionId());
            return;
        }
        // Already stopped: no second SessionEnd is sent.
        if (oLicensing.get().getState() == Licensing.LicenseState.STOPPED) {
            logger.info(LOG_MESSAGES[3], wcomSession.getSessionId());
            return;
        }

        Licensing licensing = oLicensing.get();

        try {
            // Here postDocBaseUrl fills the first argument and the stored user info the third,
            // where checkLicense passes the token and the archive name; the response is not read.
            licensingDelegate.sendLicenseRequest(
                    postDocBaseUrl,
                    licensing.getDocBase(),
                    licensing.getUserInfo(),
                    wcomSession.getSessionId(),
                    HttpPayload.MessageType.SessionEnd
            );
        } catch (IOException e) {
            logger.error(LOG_MESSAGES[7], e.getMessage());
        }

        //Update state of Licensing in db
        licensing.setState(Licensing.LicenseState.STOPPED);
        licensing.updateValidity();
        HbUtil.doWork(session -> {
            session.update(licensing);
        });

        logger.debug(LOG_MESSAGES[4]);
    }
}
