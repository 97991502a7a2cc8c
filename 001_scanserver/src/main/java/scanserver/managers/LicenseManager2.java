/*
 * Runs per-session licensing against a license server through a delegate, moving each Licensing
 * record through a small state machine. checkLicense picks the request type from the record's
 * current state, sends it, turns the reply into an optional boolean, applies that state's
 * transition, updates the failed-ping count and validity, and persists the record through HbUtil.
 * endSession sends a session-end message, marks the record STOPPED and persists it. Log texts come
 * from the messages table built in the static initializer, and getInstance creates one shared
 * instance.
 */
package scanserver.managers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;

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
import scanserver.itw.model.Licensing.LicenseState;
import scanserver.itw.model.WSession;

@Obf
public class LicenseManager2 {

    private Logger logger = LogManager.getLogger(LicenseManager2.class);

    private static volatile LicenseManager2 instance;
    private LicensingDelegateTC delegate;

    /**
     * UNLICENSED and GRACE open a new session, LICENSED only pings, and STOPPED sends nothing.
     */
    private Map<Licensing.LicenseState, HttpPayload.MessageType> messageTypes;
    /**
     * Transition per current state; the Optional is empty when the server could not be reached,
     * otherwise it holds the licensed flag.
     */
    private Map<Licensing.LicenseState, BiConsumer<Optional<Boolean>, Licensing>> stateActions;

    private static final String[] messages;

    // decodes the string table, read in two parts of length-prefixed chunks
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk length comes from this char; after each chunk, the char right after it
        // gives the next length and is skipped by pos++. Each of the two data parts has its own
        // key and starting length, and the loop ends when the second part runs out.
        char chunkLength = ';';
        int pos = -1;
        int key = 98;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask picked by
                // position modulo 7.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 'V';
            pos = -1;
            key = 45;
            secondPart = true;
        }
        messages = decoded;
    }

    private LicenseManager2(LicensingDelegateTC delegate) {

        this.delegate = delegate;

        messageTypes = new HashMap<>();
        messageTypes.put(LicenseState.UNLICENSED, HttpPayload.MessageType.SessionStart);
        messageTypes.put(LicenseState.LICENSED, HttpPayload.MessageType.SessionPing);
        messageTypes.put(LicenseState.GRACE, HttpPayload.MessageType.SessionStart);
        messageTypes.put(LicenseState.STOPPED, HttpPayload.MessageType.DoNotSend);

        stateActions = new HashMap<>();
        // Only an explicit true moves to LICENSED; false or no answer leaves the state unchanged.
        stateActions.put(LicenseState.UNLICENSED, (res, licning) -> res.ifPresent(isLicensed -> {
            if (isLicensed) {
                licning.setState(LicenseState.LICENSED);
            }
        }));
        // Loss of contact drops to GRACE, while an explicit refusal drops straight to UNLICENSED.
        stateActions.put(LicenseState.LICENSED, (res, licning) -> {
            if (!res.isPresent()) { // no response at all
                licning.setState(LicenseState.GRACE);
            } else if (!res.get()) { // explicit "not licensed" response
                licning.setState(LicenseState.UNLICENSED);
            }
        });
        // While in GRACE and without a positive answer, the state holds only as long as
        // isValidLicense reports true.
        stateActions.put(LicenseState.GRACE, (res, licning) -> {
            if (res.isPresent() && res.get()) {
                licning.setState(LicenseState.LICENSED);
                return;
            }
            if (!licning.isValidLicense()) {
                licning.setState(LicenseState.UNLICENSED);
            }
        });
        // A stopped session never changes state here.
        stateActions.put(LicenseState.STOPPED, (res, licning) -> {

        });
    }

    public static LicenseManager2 getInstance() {
        LicenseManager2 result = LicenseManager2.instance;
        if (result == null) {
            synchronized (LicenseManager2.class) {
                result = LicenseManager2.instance;
                if (result == null) {
                    // The cast fails with ClassCastException unless LicensingDelegate.getInstance
                    // returns a LicensingDelegateTC.
                    LicenseManager2.instance = result = new LicenseManager2((LicensingDelegateTC) LicensingDelegate.getInstance());
                }
            }
        }
        return result;
    }

    @SneakyThrows
    public Licensing checkLicense(WSession session, String docBase, String clientId, String userInfo, String productName, String featureName) throws ScanAppException {

        logger.trace(messages[6], session, docBase);

        // The record is loaded or created first because its current state selects the message type
        // sent.
        Licensing l = delegate.getOrCreateLicensing(session, clientId, userInfo, productName, featureName);
        Boolean isLicensed = null;
        try {
            Optional<LicenseClient.LicServerResponse> resp = delegate.sendLicenseRequest(
                    docBase, l.getDocBase(), userInfo, session.getSessionId(), messageTypes.get(l.getState())
            );
            // A reply yields its licensed flag and stores any license it carries; an empty reply
            // becomes false, so isLicensed stays null only if an IOException is thrown on the
            // first send.
            isLicensed = resp.map(r -> {
                if (r.license != null) {
                    l.setLicense(r.license);
                }
                return r.isLicensed();
            }).orElse(false);
            // A not-licensed reply carrying NotAcceptable gets one retry as SessionStart whatever
            // the state, for example a rejected LICENSED ping; if the retry throws, the earlier
            // false is kept.
            if (!isLicensed && resp.isPresent() && resp.get().respCode == HttpStatusCode.NotAcceptable.getResponseCode()) {
                logger.warn(messages[4]);
                isLicensed = delegate.sendLicenseRequest(
                        docBase, l.getDocBase(), userInfo, session.getSessionId(), HttpPayload.MessageType.SessionStart
                ).map(r -> {
                    if (r.license != null) {
                        l.setLicense(r.license);
                    }
                    return r.isLicensed();
                }).orElse(false);
            }
            logger.trace(messages[10], isLicensed ? messages[1] : messages[3]);

        } catch (IOException e) {
            logger.error(messages[8], e.getMessage());
        }
        // Only the IOException path gives an empty response, so a LICENSED record moves to GRACE
        // when the send throws but to UNLICENSED when the delegate returns no reply, since that
        // became false.
        Optional<Boolean> response = Optional.ofNullable(isLicensed);
        stateActions.get(l.getState()).accept(response, l);
        // Failed pings are counted only when no answer could be obtained at all.
        if (!response.isPresent()) {
            l.decreaseFailedPingsLeft();
        }
        // Validity is recomputed after the transition and the counter update so the persisted
        // record reflects both.
        l.updateValidity();

        HbUtil.doWork(dataSession -> {
            dataSession.update(l);
        });

        return l;
    }

    @SneakyThrows
    public void endSession(WSession session, String docBase) {
        logger.info(messages[0], session, docBase);

        Optional<Licensing> res = delegate.findLicensing(session.getSessionId());
        // With no record, or with one already STOPPED, nothing is sent, so ending the same session
        // twice sends SessionEnd only once.
        if (!res.isPresent()) {
            logger.info(messages[2], session.getSessionId());
            return;
        } else if (res.get().getState() == LicenseState.STOPPED) {
            logger.info(messages[5], session.getSessionId());
            return;
        }

        Licensing l = res.get();

        // A send failure is only logged; the record is still stopped and persisted locally.
        try {
            delegate.sendLicenseRequest(docBase, l.getDocBase(), l.getUserInfo(), session.getSessionId(), HttpPayload.MessageType.SessionEnd);
        } catch (IOException e) {
            logger.error(messages[9], e.getMessage());
        }

        l.setState(LicenseState.STOPPED);
        l.updateValidity();

        HbUtil.doWork(dataSession -> {
            dataSession.update(l);
        });
        logger.debug(messages[7]);
    }
}
