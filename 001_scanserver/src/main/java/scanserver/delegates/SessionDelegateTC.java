/*
 * Sets up and tears down user work sessions for REST calls. initializeUserSession reads the
 * client's ucid and mcid from the request and hex-encodes a non-empty ucid. It then reuses that
 * user's existing work session or creates a new one, generates a token, resolves any earlier
 * machine context, records the new mcid and saves the session with its token. On an IO or storage
 * failure it erases the session it obtained. endUserSession ends the license session and then
 * erases the work session.
 */
package scanserver.delegates;

import com.miriria.scanserver.clientapi.ScanClientApi;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.util.StringUtils;

import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.functions.CryptoHelper;
import scanserver.functions.RequestHeaders;
import scanserver.itw.model.Token;
import scanserver.itw.model.WSession;
import scanserver.managers.LicenseManager2;
import scanserver.model.ScanServerException;
import scanserver.storage.StorageException;

public class SessionDelegateTC
        extends SessionDelegate {

    private Logger logger = LogManager.getLogger(SessionDelegateTC.class);

    protected SessionDelegateTC() {}

    @Override
    public Token initializeUserSession(ItwRestCallContext context)
            throws ScanServerException
    {
        // The client provides this structure with extra metadata for the session
        SessionCreation sessionCreation = context.readObjectInRequest(SessionCreation.class);

        // A null or empty ucid is kept as it is; any other value is stored hex-encoded, so later
        // lookups use the encoded form.
        sessionCreation.ucid = StringUtils.nullOrEmpty(sessionCreation.ucid)? sessionCreation.ucid : CryptoHelper.encodeToHex(sessionCreation.ucid);

        // Declared outside the try so that the catch can roll back a session obtained before the
        // failure.
        WSession wSession = null;
        try {
            wSession = getAWorkSession(sessionCreation.ucid);
            // An effectively final copy, needed because the lambda below captures it.
            WSession workSession = wSession;
            Token sessionToken = RequestHeaders.generateToken(workSession);

            // The session's previous mcid is read here, before the next line overwrites it with
            // the client's value.
            resolvePreexistingMachineContext(workSession.getMcid(), sessionCreation.mcid, sessionCreation.ucid);
            workSession.setMcid(sessionCreation.mcid);

            // The token is attached to the session and saved in one unit of work.
            HbUtil.doWork(session -> {
                session.save(workSession.setSessionToken(sessionToken));
            });

            return sessionToken;
        }
        catch (IOException | StorageException e) {
            logger.error(messages[0], e.getMessage());

            // If the failure came before a session was obtained, wSession is still null and
            // nothing is erased.
            rollbackOnSessionInitFailure(wSession, sessionCreation.mcid);
            throw new ExceptionBuilder().cause(e).buildChecked();
        }
    }

    @Override
    public void addSessionInitResponse(ItwRestCallContext context, final Token sessionToken) throws ScanServerException {
        // Sets an anonymous, empty SessionInitResponse as the call's return object.
        context.setReturnObject(new SessionDelegate.SessionInitResponse(){});
    }

    @Override
    public boolean sessionIsMandatory(String sessionId) {
        return super.sessionIsMandatory(sessionId);
    }

    @Override
    public boolean csrfMandatory(String sessionId) {
        return super.csrfMandatory(sessionId);
    }

    @Override
    public WSession recreateSvcCoreSession(ScanClientApi clientApiImpl,
            WSession wSessionId) {
        return null;
    }

    @Override
    public void endUserSession(ItwRestCallContext context) {
        // Ends the license session for the context's session and client IP before the work session
        // itself is erased.
        LicenseManager2.getInstance()
                .endSession(context.getSession(), context.getClientIp());

        eraseWSession(context.getSession());
    }

    /**
     * A failed lookup is logged and treated as no session found, so a fresh session is created; a
     * null or empty ucid skips the lookup entirely.
     */
    private WSession getAWorkSession(String ucid) throws IOException {
        Optional<WSession> wSessionOpt = Optional.empty();

        if (!StringUtils.nullOrEmpty(ucid)) {
            try {
                wSessionOpt = findSessionOfUser(ucid);
            }
            catch (Exception e) {
                logger.error(messages[1]);
            }
        }

        return wSessionOpt.isPresent()?
                wSessionOpt.get() :
                createSession(ucid)
                ;
    }

    /**
     * A null session means nothing was found or created, so there is nothing to erase.
     */
    private void rollbackOnSessionInitFailure(WSession wSession, String clientSuppliedMcid) {
        if (wSession == null)
            return;

        if (wSession != null)
            eraseWSession(wSession);
    }

    /**
     * Shape of the request body; its fields are filled by deserialization through the no-arg
     * constructor.
     */
    private static class SessionCreation {
        String ucid;
        String mcid;

        public SessionCreation() {}
    }

    private static final String[] messages;

    // Strings are stored encoded as length-prefixed segments
    static {
        // Uses the same length-prefixed scheme: the first segment's length is fixed by the char
        // '*' (42), each later length is read from the char before its segment, and each char is
        // XORed with 14 combined with a cycled mask.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int[] mask = { 123, 43, 35, 32, 97, 78, 124 };
        int segmentLength = '*';
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (14 ^ mask[j % 7]));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= data.length()) {
                break;
            }
            segmentLength = data.charAt(pos);
            pos++;
        }
        messages = decoded;
    }

}
