<%-- Stand-in for an OpenID provider (a sign-in service), deployed beside the auth server: the authorization
     endpoint asks for a user name and groups, then sends the browser back to the client with a one-time code. --%>
<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" import="java.util.*,java.net.URLEncoder" %>
<%
    String user = request.getParameter("user");
    if (user == null || user.isEmpty()) {
%>
<!DOCTYPE html>
<html><head><title>Sign in</title></head><body>
<form method="get" action="authorize.jsp">
  <input type="hidden" name="redirect_uri" value="<%= request.getParameter("redirect_uri").replace("\"", "&quot;") %>">
  <input type="hidden" name="state" value="<%= request.getParameter("state").replace("\"", "&quot;") %>">
  <p>User <input name="user"> Groups (comma separated) <input name="groups"> <button>Sign in</button></p>
</form>
</body></html>
<%
        return;
    }
    String groups = request.getParameter("groups");
    String code = UUID.randomUUID().toString();
    synchronized (application) {
        Map<String, String[]> codes = (Map<String, String[]>) application.getAttribute("codes");
        if (codes == null) application.setAttribute("codes", codes = new HashMap<>());
        codes.put(code, new String[] {user, groups == null ? "" : groups});
    }
    String target = request.getParameter("redirect_uri");
    response.sendRedirect(target + (target.contains("?") ? "&" : "?") + "code=" + code
        + "&state=" + URLEncoder.encode(request.getParameter("state"), "UTF-8"));
%>
