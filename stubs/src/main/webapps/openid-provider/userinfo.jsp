<%-- Stand-in for an OpenID provider: the user-info endpoint names the user of an access token and its groups. --%>
<%@ page contentType="application/json;charset=UTF-8" trimDirectiveWhitespaces="true" import="java.util.*" %>
<%!
    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
%>
<%
    String auth = request.getHeader("Authorization");
    Map<String, String[]> tokens = (Map<String, String[]>) application.getAttribute("tokens");
    String[] signedIn = auth == null || tokens == null ? null : tokens.get(auth.replaceFirst("(?i)^Bearer ", ""));
    if (signedIn == null) {
        response.setStatus(401);
        out.print("{\"error\":\"invalid_token\"}");
        return;
    }
    StringJoiner groups = new StringJoiner(",", "[", "]");
    for (String g : signedIn[1].split(",")) {
        if (!g.trim().isEmpty()) groups.add(json(g.trim()));
    }
%>
{"sub":<%= json(signedIn[0]) %>,"preferred_username":<%= json(signedIn[0]) %>,"groups":<%= groups %>}
