package scanserver.functions;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.xml.ws.BindingProvider;

import persistence.HbUtil;

import scanserver.itw.model.Token;
import scanserver.itw.model.WSession;

/**
 * The cookies of a web client's session, one pair for each client instance: the token cookie that
 * identifies the work session, and the session cookie ({@code <token>:<remember-me token>}) that
 * lets the client sign in again. Also sets the HTTP headers of the server's own SOAP calls.
 */
public final class RequestHeaders {

    private static final String TOKEN_COOKIE_PREFIX = "itwToken_";
    private static final String SESSION_COOKIE_PREFIX = "itwSession_";
    private static final char VALUE_SEPARATOR = ':';

    private RequestHeaders() {
    }

    public static Token generateToken(WSession wSession) {
        return new Token(wSession);
    }

    /** The stored token that the cookie value names. */
    public static Optional<Token> parseToken(String cookieValue) {
        String value = tokenFromCookieValue(cookieValue);
        return Optional.ofNullable(HbUtil.doWork(session -> (Token) session.createQuery("from Token where value = :value")
            .setString("value", value).uniqueResult()));
    }

    /** The token part (before the separator) of a cookie value. */
    public static String tokenFromCookieValue(String cookieValue) {
        int separator = cookieValue.indexOf(VALUE_SEPARATOR);
        return separator < 0 ? cookieValue : cookieValue.substring(0, separator);
    }

    public static String cookieName(String clientInstanceId) {
        return TOKEN_COOKIE_PREFIX + clientInstanceId;
    }

    public static String sessionCookieName(String clientInstanceId) {
        return SESSION_COOKIE_PREFIX + clientInstanceId;
    }

    public static Cookie tokenCookie(Token token, String contextPath, String clientInstanceId) {
        return newCookie(cookieName(clientInstanceId), token.getValue(), contextPath, -1);
    }

    /** The token cookie of the client instance, emptied and expired. */
    public static Cookie cookie(String contextPath, String clientInstanceId) {
        return createExpiredCookie(contextPath, cookieName(clientInstanceId));
    }

    public static Cookie createSessionCookie(Token token, String contextPath, String clientInstanceId) {
        String value = token.getRememberMeToken() == null ? token.getValue() : token.getValue() + VALUE_SEPARATOR + token.getRememberMeToken();
        return newCookie(sessionCookieName(clientInstanceId), value, contextPath, -1);
    }

    public static Cookie createExpiredCookie(String contextPath, String name) {
        return newCookie(name, "", contextPath, 0);
    }

    private static Cookie newCookie(String name, String value, String contextPath, int maxAge) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
        cookie.setHttpOnly(true);
        cookie.setMaxAge(maxAge);
        return cookie;
    }

    /** Sets an HTTP header of the calls made through the SOAP port. */
    public static void setHeader(BindingProvider port, String name, List<String> values) {
        HelperScanner.setHeaderValues(port, name, values);
    }
}
