package scanclient.util;

/**
 * Escapes text for HTML.
 */
public class HtmlEncoder {

    /**
     * Replaces the characters that HTML gives a meaning (&amp;, &lt;, &gt;, the quotes) by their
     * entities.
     */
    public static String encode(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
