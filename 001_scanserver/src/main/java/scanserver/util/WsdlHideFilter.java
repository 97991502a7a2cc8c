/*
 * Servlet filter that compares each request's query string with a suffix computed once when the
 * class loads. On a match the response gets status 404, its writer is flushed and closed, and the
 * chain is not called. Any exception during the check is printed, and the request then goes down
 * the chain as usual.
 */
package scanserver.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Answers 404 to requests whose query string ends with the hidden suffix
public class WsdlHideFilter implements Filter {

	/**
	 * decrypt changes the array returned by toChars in place and interns the result.
	 */
	private static final String hiddenQuerySuffix = decrypt(73, toChars(""));

    public void  init(FilterConfig filterConfig) throws ServletException {

    }

    public void doFilter(ServletRequest srequest, ServletResponse sresponse,  final FilterChain chain) throws IOException, ServletException {

        try {
            final HttpServletRequest  request = (HttpServletRequest) srequest;
            final HttpServletResponse response = (HttpServletResponse) sresponse;

            String query = request.getQueryString();
            // A request with no query string gives null and always passes; the comparison is
            // case-sensitive.
            if (query != null && query.endsWith(hiddenQuerySuffix)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                response.getWriter().flush();
                response.getWriter().close();
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        chain.doFilter(srequest, sresponse);
    }

    public void destroy() {

    }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x89;
		}
		return chars;
	}

	// Decodes an obfuscated string
	private static String decrypt(int key, char[] chars) {
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0: mask = 148; break;
				case 1: mask = 22; break;
				case 2: mask = 23; break;
				case 3: mask = 109; break;
				case 4: mask = 176; break;
				case 5: mask = 76; break;
				default: mask = 137; break;
			}
			// Each char is XORed with key ^ mask, with the mask cycling by position modulo 7; with
			// key 73 the first char uses 73 ^ 148 = 221.
			chars[k] = (char) (chars[k] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
