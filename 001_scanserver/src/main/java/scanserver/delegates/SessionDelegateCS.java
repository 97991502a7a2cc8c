/*
 * Starts and ends web sessions for the client-server environment. initializeUserSession reuses the
 * stored session of the hex-encoded user id when there is one, or else creates one. It then issues
 * a token, records the machine id and saves the session with its token. An IO or storage failure
 * erases the session and rethrows. endUserSession logs out of the core service first, when a core
 * session id is set, and then erases the web session.
 */
package scanserver.delegates;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.util.StringUtils;

import daltetec.util.SafeMethods;

import scanserver.ExceptionBuilder;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppException;
import scanserver.functions.CryptoHelper;
import scanserver.functions.RequestHeaders;
import scanserver.itw.model.Token;
import scanserver.itw.model.WSession;
import scanserver.model.ScanServerException;
import scanserver.storage.StorageException;

/**
 * Sessions of the client-server environment: each web session is tied to a session of the core service.
 */
public class SessionDelegateCS
        extends SessionDelegate {

    private Logger logger = LogManager.getLogger(SessionDelegateCS.class);

    protected SessionDelegateCS() {}

    @Override
    public Token initializeUserSession(ItwRestCallContext context)
            throws ScanServerException
    {
        // The client provides this structure with extra metadata for the session
        SessionCreation sessionCreation = context.readObjectInRequest(SessionCreation.class);

        // A null or empty ucid is kept as it is; any other value is replaced by its hex encoding,
        // so lookups and new sessions both use the encoded form.
        sessionCreation.ucid = StringUtils.nullOrEmpty(sessionCreation.ucid)? sessionCreation.ucid : CryptoHelper.encodeToHex(sessionCreation.ucid);

        WSession wSession = null;
        try {
            // Without a ucid no stored session can be found, so a new one is created.
            wSession = StringUtils.nullOrEmpty(sessionCreation.ucid) ? null : findSessionOfUser(sessionCreation.ucid).orElse(null);
            if (wSession == null) {
                wSession = createSession(sessionCreation.ucid);
            }
            // Effectively final copy so the lambda below can capture it.
            WSession workSession = wSession;
            Token sessionToken = RequestHeaders.generateToken(workSession);

            // Runs with the session's previous machine id, which the next line then overwrites
            // with the new one.
            resolvePreexistingMachineContext(workSession.getMcid(), sessionCreation.mcid, sessionCreation.ucid);
            workSession.setMcid(sessionCreation.mcid);

            HbUtil.doWork(session -> {
                session.save(workSession.setSessionToken(sessionToken));
            });

            return sessionToken;
        }
        catch (IOException | StorageException e) {
            logger.error(e.getMessage(), e);

            // wSession is still null when the lookup or the creation itself threw, and then there
            // is nothing to erase.
            if (wSession != null) {
                eraseWSession(wSession);
            }
            throw new ExceptionBuilder().cause(e).buildChecked();
        }
    }

    @Override
    public void addSessionInitResponse(ItwRestCallContext context, final Token sessionToken) throws ScanServerException {
        // Answers an init response with no fields of its own.
        context.setReturnObject(new SessionDelegate.SessionInitResponse(){});
    }

    /** Ties the web session to the core service session that the given client is logged in with. */
    @Override
    public WSession recreateSvcCoreSession(ScanClientApi client, WSession wSession) throws ScanAppException {
        try {
            wSession.setCoreSessionId(client.getSessionId());
        }
        catch (ScanServerException_Exception e) {
            throw new ExceptionBuilder().cause(e).buildChecked();
        }
        HbUtil.doWork(session -> {
            session.update(wSession);
        });
        return wSession;
    }

    @Override
    public void endUserSession(ItwRestCallContext context) {
        WSession wSession = context.getSession();
        // The core service logout runs only when a core session id is set; the web session is
        // erased in either case.
        if (!StringUtils.nullOrEmpty(wSession.getCoreSessionId())) {
            SafeMethods.invoke(() -> context.getScanClientApi().logout());
        }
        eraseWSession(wSession);
    }

    private static class SessionCreation {
        String ucid;
        String mcid;

        public SessionCreation() {}
    }
}
