/*
 * Gives access to the servlet request, response and session, an internal session id, creating a
 * session and deleting its cookie.
 */
package scanserver.clientapi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface WebService {

    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    HttpSession getSession();

    String getInternalSessionId();

    HttpSession createSession();

    void deleteSessionCookie();
}
