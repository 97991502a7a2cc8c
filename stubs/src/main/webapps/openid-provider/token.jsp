<%-- Stand-in for an OpenID provider: the token endpoint trades a one-time code for an access token. --%>
<%@ page contentType="application/json;charset=UTF-8" trimDirectiveWhitespaces="true" import="java.util.*" %>
<%
    String[] signedIn;
    String token = UUID.randomUUID().toString();
    synchronized (application) {
        Map<String, String[]> codes = (Map<String, String[]>) application.getAttribute("codes");
        signedIn = codes == null ? null : codes.remove(request.getParameter("code"));
        if (signedIn != null) {
            Map<String, String[]> tokens = (Map<String, String[]>) application.getAttribute("tokens");
            if (tokens == null) application.setAttribute("tokens", tokens = new HashMap<>());
            tokens.put(token, signedIn);
        }
    }
    if (signedIn == null) {
        response.setStatus(400);
        out.print("{\"error\":\"invalid_grant\"}");
        return;
    }
%>
{"access_token":"<%= token %>","token_type":"Bearer","expires_in":3600}
