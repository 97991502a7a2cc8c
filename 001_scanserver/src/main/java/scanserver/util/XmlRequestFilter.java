/*
 * Servlet filter that gives the chain a request wrapper whose getInputStream returns an
 * XmlFilteringStream over the real body. The stream's constructor reads the start of the body
 * eagerly, in 100-byte chunks into a 500-byte array. It stops once ENVELOPE appears or the DOCTYPE
 * section is judged closed, and it overwrites the DOCTYPE bytes with spaces. Reads return this
 * prefix first and then continue from the underlying stream. The remote address is passed to the
 * stream only for the warning it logs.
 */
package scanserver.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;

// Wraps requests so that a DOCTYPE declaration ahead of the envelope is blanked out
public class XmlRequestFilter implements Filter {

	private FilterConfig filterConfig;
	private static final Logger LOG = Logger.getLogger(XmlRequestFilter.class);

	private static final String startupMessage = decrypt(205, toChars(""));
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		LOG.info(startupMessage);
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		filterChain.doFilter(new HttpServletRequestWrapper ((HttpServletRequest) servletRequest) {
			public ServletInputStream getInputStream () throws IOException {
				return new XmlFilteringStream(super.getInputStream(), getRemoteAddr());
			}
		}, servletResponse);
	}

	public void destroy() {
		
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x11;
		}
		return chars;
	}

	// Decodes an obfuscated string
	private static String decrypt(int key, char[] chars) {
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0: mask = 224; break;
				case 1: mask = 185; break;
				case 2: mask = 101; break;
				case 3: mask = 219; break;
				case 4: mask = 45; break;
				case 5: mask = 117; break;
				default: mask = 17; break;
			}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private static class XmlFilteringStream extends ServletInputStream {

		private final ServletInputStream stream;
		private final ByteArrayInputStream byteStream;
		private boolean bytesExhausted = false;

		private final static String DOCTYPE, ENVELOPE;
		private final static String TAG_OPEN = "", TAG_CLOSE = "";
		/**
		 * One less than the longer marker's length; that many trailing chars are carried into the
		 * next chunk, so a marker split across two reads is still found. A 9-char marker, for
		 * example, means 8 carried chars.
		 */
		private static final int CARRY_CHARS;
		/**
		 * 0x20 is an ASCII space, so blanked bytes keep the body's length and byte offsets.
		 */
		private final static byte NULL_BYTE = 0x20;
		private static final String[] messages;

		// Decodes the obfuscated string table
		static {
			String[] strings = new String[6];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u001e';
			int index = -1;
			outer:
			while (true) {
				int key = 203;
				index++;
				String chunk = data.substring(index, index + chunkLength);
				int pass = -1;
				while (true) {
					String decoded = decrypt(key, toChars(chunk));
					switch (pass) {
						case 0:
							strings[count++] = decoded;
							if ((index += chunkLength) < dataLength) {
								chunkLength = data.charAt(index);
								break;
							}
							messages = strings;
							ENVELOPE = messages[5];
							DOCTYPE = messages[1];
							CARRY_CHARS = Math.max(messages[1].length(), messages[5].length()) - 1;
							break outer;
						default:
							strings[count++] = decoded;
							if ((index += chunkLength) < dataLength) {
								chunkLength = data.charAt(index);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = 'Y';
							index = -1;
							break;
					}
					key = 179;
					index++;
					chunk = data.substring(index, index + chunkLength);
					pass = 0;
				}
			}
		}

		private XmlFilteringStream(ServletInputStream stream, String remoteAddr) {
            this.stream = stream;
			byte[] buffer = new byte[100];
			byte[] output = new byte[500];
			String prev = "";
			int ouptutBytes = 0, inDoctype = 0, inDoctypeQuantity = 0;
			
			try {
				while (true) {
					// Once the 500-byte array is exactly full and no stop condition has been met,
					// the constructor throws instead of reading more.
					if (ouptutBytes == output.length) {
						throw new RuntimeException(messages[2]);
					}
					int read = stream.read(buffer, 0, buffer.length);
					if (read == -1) {
						break;
					}
					// The window is the carried tail plus the new chunk, decoded with the charset
					// named by messages[3]. String positions map onto buffer bytes by subtracting
					// prevLength, which assumes one byte per char.
					String actual = prev + new String(buffer, 0, read, messages[3]); //decode
					int actLength = actual.length(), prevLength = prev.length();
					int envIndex = actual.indexOf(ENVELOPE);
					int doctypeStart = prevLength;
					if (inDoctype == 0) {
						int foundDoctype = actual.indexOf(DOCTYPE);
						if (foundDoctype != -1) {
							inDoctype = 1;
							doctypeStart = foundDoctype;
                            LOG.warn(String.format(messages[4], remoteAddr));
                        }
					}
					int doctypeEnd = actLength - 1;
					if (inDoctype != 0) {
						// Counts TAG_OPEN hits from doctypeStart up to the envelope, or up to the
						// last char when no envelope is in this window, adding to a total kept
						// across chunks.
						int open = doctypeStart - 1;
						int firstEnvelopeInArrayIndex = envIndex != -1 ? envIndex : actLength - 1;
						while ((open = actual.indexOf(TAG_OPEN, open + 1)) != -1 && open < firstEnvelopeInArrayIndex) ++inDoctypeQuantity;
						int internalOpen = doctypeStart;
						// A second scan starts one position later and uses up that count, moving
						// doctypeEnd to each hit; the section counts as closed when the count
						// reaches zero.
						while (inDoctypeQuantity > 0 && (internalOpen = actual.indexOf(TAG_OPEN, internalOpen + 1)) != -1 && internalOpen < firstEnvelopeInArrayIndex) {
							--inDoctypeQuantity;
							doctypeEnd = internalOpen;
						}
					}
					if (inDoctype != 0) {
						// The DOCTYPE began in the carried tail, whose bytes are already in
						// output, so they are blanked there. With prevLength 8 and doctypeStart 5,
						// the last 3 output bytes become spaces, and the buffer fill then starts
						// at index 0.
						if (doctypeStart < prevLength) {
							Arrays.fill(output, ouptutBytes - prevLength + doctypeStart, ouptutBytes, NULL_BYTE);
							doctypeStart = prevLength;
						}
						// The end index is inclusive, hence the +1: with prevLength 8,
						// doctypeStart 10 and doctypeEnd 20, buffer bytes 2 to 12 are blanked.
						Arrays.fill(buffer, doctypeStart - prevLength, doctypeEnd - prevLength + 1, NULL_BYTE);
					}
					System.arraycopy(buffer, 0, output, ouptutBytes, read);
					ouptutBytes+=read;
					// && binds tighter than ||, so the loop stops when the envelope was seen, or
					// when it is inside a DOCTYPE whose count is back to zero.
					if (envIndex != -1 || inDoctype != 0 && inDoctypeQuantity == 0) break;
					prev = actual.substring(actual.length() - CARRY_CHARS);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
            this.byteStream = new ByteArrayInputStream(output, 0, ouptutBytes);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
			int firstRead = 0;
			if (!bytesExhausted) {
				// Prefix bytes come first; once the prefix is empty, the rest of the same call is
				// filled from the underlying stream.
				firstRead = byteStream.read(b, off, len);
				if (firstRead == -1) { 
					firstRead = 0;
					bytesExhausted = true;
				}
			}
			int secondRead = stream.read(b, off + firstRead, len - firstRead);
			if (secondRead == -1) {
				return firstRead > 0 ? firstRead : -1;
			}
            return firstRead + secondRead;
        }

        @Override
        public int read() throws IOException {
			// Takes bytes from the prefix until it is empty, then from the underlying stream; this
			// path does not set bytesExhausted.
			int firstRead = byteStream.read();
			int secondRead = -1;
			if (firstRead == -1) {
				secondRead = stream.read();
			}
			return firstRead != -1 ? firstRead : secondRead;
        }

        @Override
        public boolean isFinished() {
            return bytesExhausted && stream.isFinished();
        }

        @Override
        public boolean isReady() {
            // Ready while prefix bytes remain, since they need no I/O.
            return !bytesExhausted || stream.isReady();
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            // Non-blocking reads are not supported, so every listener is refused.
            throw new IllegalStateException(messages[0]);
        }

		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 0x63;
			}
			return chars;
		}

		// Decodes an obfuscated string
		private static String decrypt(int key, char[] chars) {
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0: mask = 221; break;
					case 1: mask = 134; break;
					case 2: mask = 63; break;
					case 3: mask = 46; break;
					case 4: mask = 107; break;
					case 5: mask = 91; break;
					default: mask = 99; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}

    }
}
