/*
 * Replaces Tomcat's default error page with a minimal HTML page that shows only the status code
 * and the escaped message, with the stock report and server details turned off.
 */
package com.miriria.importd.box.skill;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ErrorReportValve;

public class TomcatErrorReportValve extends ErrorReportValve {

    public TomcatErrorReportValve() {
        setShowReport(false);
        setShowServerInfo(false);
    }

    @Override
    protected void report(Request request, Response response, Throwable throwable) {
        // Leaves responses below 400, and responses that already have a body, untouched, so an
        // application's own error output is kept.
        if (response.getStatus() < 400 || response.getContentWritten() > 0) {
            return;
        }
        String message = escapeHtml(response.getMessage());
        // For status 404 with message "Not found", this writes a title containing 404 and the body
        // "Not found".
        String html = String.format("<html><title>MiriRia - %d</title><body>%s</body></html>", response.getStatus(), message);
        try {
            response.getWriter().print(html);
            // Write failures are swallowed because the page is only best effort and the status
            // code has already been set.
            response.finishResponse();
        } catch (Throwable t) {
            //ignore
        }
    }

    // escapes characters with special meaning in HTML
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        // Each character is mapped once, so "a<b" becomes "a&lt;b" and "&lt;" in the input becomes
        // "&amp;lt;".
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
