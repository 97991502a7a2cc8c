/*
 * REST endpoints that start, reset and end client sessions. initSession creates a token through
 * SessionDelegate, unlicenses the session if it was stopped, writes the init response, sets a
 * session cookie and a header holding a hash of the token, and then expires incoming session
 * cookies that no longer map to a web session. endSession, invalidateSession and logout2 each
 * expire the request's session cookie for this client instance; endSession also ends the user
 * session in the delegate, and logout2 first logs out through the scan client API. Header names,
 * messages and the query text come from a table decoded during class initialization.
 */
package scanserver.restapi.itw;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.comm.Obf;

import scanserver.ItwRestCallContext;
import scanserver.delegates.SessionDelegate;
import scanserver.delegates.LicensingDelegate;
import scanserver.functions.CryptoHelper;
import scanserver.functions.RequestHeaders;
import scanserver.itw.model.Token;
import scanserver.model.ScanServerException;

@Obf
public class SessionResource extends WebClientResource {

    /**
     * Declared before logger and filled once during class initialization; every endpoint reads
     * from it.
     */
    private static final String[] STRINGS = decodeStrings();

    private static Logger logger = LogManager.getLogger(SessionResource.class);

    @POST
    @Path("session/init")
    public void initSession(ItwRestCallContext context) throws ScanServerException {

        context.getResponse().setHeader(STRINGS[4], STRINGS[0]);

        Token token = SessionDelegate.get().initializeUserSession(context);

        // Uses the web session id of the token that was just created.
        LicensingDelegate.getInstance().unlicenseIfStopped(token.getwSession().getSessionId());

        // Add relevant info to the response body

        SessionDelegate.get().addSessionInitResponse( context, token );

        // The cookie is scoped to the request's context path and tied to the client instance id.
        context.getResponse().addCookie(
                RequestHeaders.createSessionCookie(token, context.getRequest().getContextPath(), context.getClientInstanceId()));

        // The header carries a hash of the token, never the token itself.
        context.getResponse().setHeader(STRINGS[1], CryptoHelper.hashValue(token.getToken()));

        // Runs last and only checks the cookies that came in with the request, so the cookie added
        // above is not expired.
        clearStaleCookies(context);
    }

    /**
     * Cleans up the session's web session and returns a reset reply.
     *
     * @throws ScanServerException
     */
    @POST
    @Path("session/reset")
    public void resetSession(ItwRestCallContext context) throws ScanServerException {

        SessResetReply reply = new SessResetReply();

        SessionDelegate.get().cleanupWSession(context.getSession());

        context.setReturnObject(reply);
    }

    @DELETE
    @Path("session")
    public void endSession(ItwRestCallContext context) {
        // The delegate ends the user session before the cookie is expired.
        SessionDelegate.get().endUserSession(context);

        // getCookies returns null when the request carries no cookies, so an empty array stands
        // in. findFirst means only the first cookie matching this client instance's name is
        // expired.
        Arrays.stream(Optional.ofNullable(context.getRequest().getCookies()).orElse(new Cookie[0]))
                .filter(c -> c.getName().equals(RequestHeaders.sessionCookieName(context.getClientInstanceId())))
                .findFirst()
                .ifPresent(cookie -> context.getResponse().addCookie(
                        RequestHeaders.createExpiredCookie(context.getRequest().getContextPath(), cookie.getName())
                ));
    }

    @DELETE
    @Path("session/invalidate")
    public void invalidateSession(ItwRestCallContext context) {
        // Unlike endSession, the server-side session is left untouched and only the cookie is
        // expired.
        Arrays.stream(Optional.ofNullable(context.getRequest().getCookies()).orElse(new Cookie[0]))
                .filter(c -> c.getName().equals(RequestHeaders.sessionCookieName(context.getClientInstanceId())))
                .findFirst()
                .ifPresent(cookie -> context.getResponse().addCookie(
                        RequestHeaders.createExpiredCookie(context.getRequest().getContextPath(), cookie.getName())
                ));
    }

    /*
    Logs out through the scan client API and expires the session cookie.
     */
    @DELETE
    @Path("srv/session")
    public void logout2( ItwRestCallContext context )
    {
        try {
            // If logout throws, the cookie step is skipped and the error is only logged with the
            // session's ucid; the request still completes normally.
            context.getScanClientApi().logout();

            Arrays.stream(Optional.ofNullable(context.getRequest().getCookies()).orElse(new Cookie[0]))
                    .filter(c -> c.getName().equals(RequestHeaders.sessionCookieName(context.getClientInstanceId())))
                    .findFirst()
                    .ifPresent(cookie -> context.getResponse().addCookie(
                            RequestHeaders.createExpiredCookie(context.getRequest().getContextPath(), cookie.getName())
                    ));
        } catch (ScanServerException_Exception e)
        {
            logger.error( STRINGS[3], context.getSession().getUcid() );
        }
    }

    /*
    Returns the logged user from the scan client API.
    */
    @GET
    @Path("srv/session/loggeduser")
    public void getLoggedUser2( ItwRestCallContext context )
    {
        // Whatever the scan client API returns becomes the reply body.
        context.setReturnObject( context.getScanClientApi().getLoggedUser() );
    }

    private static class SessResetReply
    {
        long maxResId;
    }

    // Expires the request's session cookies whose token is unknown or has no web session
    private void clearStaleCookies(ItwRestCallContext context)
    {
        // With no incoming session cookies the method returns early, so no query runs.
        final Cookie[] requestSessionCookies = context.getRequestSessionCookies();

        if (requestSessionCookies.length == 0)
            return;

        // Left part(hash part) of the cookie
        String[] tokenVals = Arrays.stream(requestSessionCookies)
                .map(c -> RequestHeaders.tokenFromCookieValue(c.getValue()))
                .toArray(s -> new String[s]);

        // A single query fetches all tokens named by the cookies, rather than one query per
        // cookie.
        HbUtil.doWork(sess -> {

            List<Token> cookies = sess.createQuery(STRINGS[2])
                    .setParameterList(STRINGS[5], tokenVals)
                    .list();

            for (Cookie cookie : requestSessionCookies)
            {
                // Each cookie's token is extracted again and compared with Token.getValue to find
                // its record.
                Optional<Token> first = cookies.stream()
                        .filter(oldCookie -> oldCookie.getValue().equals(RequestHeaders.tokenFromCookieValue(cookie.getValue())))
                        .findAny();

                // A cookie is expired when no token record matches it or the record has no web
                // session. For example, with one cookie backed by a live web session and one
                // unknown, only the unknown cookie is expired.
                if (!first.isPresent() || first.get().getwSession() == null)
                {
                    context.getResponse().addCookie(
                            RequestHeaders.createExpiredCookie(context.getRequest().getContextPath(), cookie.getName()));
                }
            }
        });
    }

    private static String[] decodeStrings()
    {
        int[] mask = {79, 40, 10, 109, 123, 3, 47};
        String[] strings = new String[6];
        // The first call fills slots from index 0 and returns the next free index; the second
        // continues from there to fill the remaining slots.
        int count = decodeInto(strings, 0, "", (char) 11, 5, mask);
        decodeInto(strings, count, "", (char) 29, 99, mask);
        return strings;
    }

    /**
     * Decodes the chunks of {@code encoded} into {@code target} starting at {@code index}.
     * Every chunk after the first is preceded by a char holding its length.
     *
     * @return the index after the last decoded string
     */
    private static int decodeInto(String[] target, int index, String encoded, char firstLength, int key, int[] mask)
    {
        // position walks through the encoded text; length is the size of the current chunk.
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = encoded.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length())
                return index;
            // The length char is consumed, so the next chunk starts right after it.
            length = encoded.charAt(position++);
        }
    }
}
