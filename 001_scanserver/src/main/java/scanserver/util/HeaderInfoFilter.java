package scanserver.util;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class HeaderInfoFilter implements Filter
{
    private static final Logger LOG = Logger.getLogger(HeaderInfoFilter.class);
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        int count = unpack(decoded, 0, "", '\u000b', 11);
        unpack(decoded, count, "", '\u0005', 140);
        strings = decoded;
    }

    // after each packed string comes a char giving the length of the next one
    private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[index++] = decode(key, toChars(packed.substring(pos, pos + length)));
            pos += length;
            if (pos >= packed.length())
                return index;
            length = packed.charAt(pos);
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // strings shorter than two chars carry an extra mask
        if (chars.length < 2)
            chars[0] ^= 0x17;
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 241;
                    break;
                case 2:
                    mask = 141;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 6;
                    break;
                case 5:
                    mask = 186;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        Cookie[] cookies = httpRequest.getCookies();
        if (cookies != null && cookies.length > 0)
        {
            StringBuilder buf = new StringBuilder();
            buf.append(strings[2]).append(httpRequest.getRequestURI()).append(strings[3]);
            for (Cookie cookie : cookies)
                buf.append(cookie.getName()).append("").append(cookie.getValue()).append(strings[1]);

            LOG.debug(buf.substring(0, buf.length() - 2));
        }

        final Enumeration<String> headerNames = httpRequest.getHeaderNames();
        if (headerNames.hasMoreElements())
        {
            StringBuilder buf = new StringBuilder();
            buf.append(strings[2]).append(httpRequest.getRequestURI()).append(strings[0]);
            while (headerNames.hasMoreElements())
            {
                final String headerName = headerNames.nextElement();
                buf.append(headerName).append("").append(httpRequest.getHeader(headerName)).append(strings[1]);
            }

            LOG.debug(buf.substring(0, buf.length() - 2));
        }

        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }
}
