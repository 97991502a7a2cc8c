/*
 * Prepends an email header block (From, Sent, To, Cc, Subject) to a message body, taking its
 * values from a property map keyed by the EMAIL_ constants. Plain-text bodies get header lines
 * followed by a blank line; HTML and RTF bodies get a div of paragraphs inserted just after the
 * opening body tag, with each value passed through escapeHtml. Map values of the wrong type are
 * treated as missing, and a missing sender, date or subject is printed as the text "null".
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class HtmlUtils {

    static Logger logger = Logger.getLogger(HtmlUtils.class);

    /**
     * Keys read from the customProps map given to addMailHeaderToBody.
     */
    public static final String EMAIL_SENDER_NAME  = "EmailSenderName";
    public static final String EMAIL_SENDER_ADDRESS = "EmailSenderAddress";
    public static final String EMAIL_SENT_DATE      = "EmailSentDate";
    public static final String EMAIL_SUBJECT        = "EmailSubject";
    /**
     * The value for this key and the Cc key is an ArrayList of String arrays, each holding a name
     * at index 0 and an address at index 1.
     */
    public static final String EMAIL_RECIPIENTS_TO  = "EmailrecipientTo";
    public static final String EMAIL_RECIPIENTS_CC  = "EmailrecipientCc";

    public enum BodyTypes {HTML, TEXT, RTF};

    /**
     * Returns the body with the header added. A null bodyType makes the switch throw a
     * NullPointerException.
     */
    public static String addMailHeaderToBody (BodyTypes bodyType, String body, Map<String,Object> customProps) {

        String strStart = "";
        String strEnd = "";

        // instanceof is false for null as well as for other types, so both cases leave the value
        // null.
        String userName = (customProps.get(EMAIL_SENDER_NAME) instanceof String) ? customProps.get(EMAIL_SENDER_NAME).toString() : null;
        String fromAddr = (customProps.get(EMAIL_SENDER_ADDRESS) instanceof String) ? customProps.get(EMAIL_SENDER_ADDRESS).toString() : null;
        Date sentDateTime = (customProps.get(EMAIL_SENT_DATE) instanceof Date) ? (Date)customProps.get(EMAIL_SENT_DATE) : null;
        String subject  = (customProps.get(EMAIL_SUBJECT) instanceof String) ? customProps.get(EMAIL_SUBJECT).toString() : null;
        // Only ArrayList instances are accepted; any other List type is treated as absent. Each
        // element is cast to String[] and read at indexes 0 and 1 without checks.
        List <String[]> toList =  (customProps.get(EMAIL_RECIPIENTS_TO) instanceof ArrayList) ? (ArrayList<String[]>)customProps.get(EMAIL_RECIPIENTS_TO) : null;
        List <String[]> ccList =  (customProps.get(EMAIL_RECIPIENTS_CC) instanceof ArrayList) ? (ArrayList<String[]>)customProps.get(EMAIL_RECIPIENTS_CC) : null;


        int ixs =-1;
        int ixe =-1;

        switch (bodyType) {
        case TEXT:
            String headerLine = "";
            String toStr = "";
            String ccStr = "";
            headerLine = "From: \"" + userName + "\" <" + fromAddr + ">\n";
            // The date is printed with Date.toString, in the JVM's default time zone.
            headerLine += "Sent: " + sentDateTime + "\n";

            if (toList != null  && toList.size()  > 0 ) {
                for (String[] p : toList) {
                    // Each recipient becomes a quoted name plus an address in angle brackets,
                    // followed by "; ", so two recipients give two such segments, the last ending
                    // in "; ".
                    toStr += "\"" + p[0] + "\" <" + p[1] + ">; ";
                }
                headerLine += "To: " + toStr + "\n";
            }
            if (ccList != null && ccList.size() > 0) {
                for (String[] p : ccList) {
                    ccStr += "\"" + p[0] + "\" <" + p[1] + ">; ";
                }
                if (!ccStr.isEmpty()) {
                    headerLine += "Cc: " + ccStr + "\n";
                }
            }
            // The double newline leaves a blank line between the header and the original text.
            headerLine += "Subject: " + subject + "\n\n";
            body  = headerLine + body;
            break;
        case HTML:
        case RTF:
            // insert the header block right after the opening body tag
            ixs = body.indexOf("<body");
            // Searching for the first '>' after "<body" keeps any attributes of the tag in
            // strStart. For example, "<html><body class=x>Hi" splits into "<html><body class=x>"
            // and "Hi".
            ixe = body.indexOf(">", ixs);
            strStart = body.substring(0, ixe + 1);
            strEnd = body.substring(ixe + 1);

            strStart += "<div>";

            // The address appears twice, once in the mailto link and once as visible text, and is
            // escaped in both places.
            String senderFrom = "\"" + escapeHtml(userName) + "\" &lt;<a href=\"mailto:" + escapeHtml(fromAddr) + "\">" + escapeHtml(fromAddr) + "</a>&gt;";
            strStart += "<p class=\"MsoNormal\"><strong>From</strong>: " + senderFrom  + "</p>";
            strStart += "<p class=\"MsoNormal\"><strong>Sent</strong>: " + sentDateTime + "</p>";

            if (toList != null  && toList.size()  > 0 ) {
                String toUsers = "";
                for (String[] p : toList) {
                    toUsers += "\"" + escapeHtml(p[0]) + "\" &lt;<a href=\"mailto:" + escapeHtml(p[1]) + "\">" + escapeHtml(p[1]) + "</a>&gt;; ";
                }
                strStart += "<p class=\"MsoNormal\"><strong>To</strong>: " + toUsers + "</p>";
            }
            if (ccList != null && ccList.size() > 0) {

                ccStr = "";
                for (String[] p : ccList) {
                    ccStr += "\"" + escapeHtml(p[0]) + "\" &lt;<a href=\"mailto:" + escapeHtml(p[1]) + "\">" + escapeHtml(p[1]) + "</a>&gt;; ";
                }
                if (!ccStr.isEmpty()) {
                    strStart += "<p class=\"MsoNormal\"><strong>Cc</strong>: " + ccStr + "</p>";
                }
            }

            strStart += "<p class=\"MsoNormal\"><strong>Subject</strong>: " + escapeHtml(subject)  + "</p>";
            // A paragraph holding only a non-breaking space separates the header from the message
            // text.
            strStart += "<p class=\"MsoNormal\">&nbsp;</p>";
            // The div is closed ahead of the original content, so only the inserted paragraphs sit
            // inside it.
            strEnd = "</div>" + strEnd;
            body = strStart + strEnd;
        default:
        }

        return(body);
    }

    /**
     * Escapes the five HTML-special characters, for example a<b becomes a&lt;b. A null input
     * becomes the text "null".
     */
    private static String escapeHtml(String s) {
        String text = String.valueOf(s);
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
