/*
 * Exposes an OCR engine as an RPC executor. initialize creates the engine once, and invoke checks
 * the method name. For the one recognized name, invoke passes args[0] and args[1] to authenticate,
 * and shutdown releases the engine. Log texts, error texts and the method name are read from
 * lookupStrings, which the static initializer builds once. initialize must run before
 * authenticate, which calls the engine directly, and invoke returns null in every case.
 */
package scanserver.rpc.impl;

import com.miriria.rpc.server.RpcContext;
import com.miriria.rpc.server.RpcException;
import com.miriria.rpc.server.RpcExecutor;

import org.apache.log4j.Logger;

import daltetec.google.GoogleOcrEngine;

public class GoogleOcrWsExecutor implements RpcExecutor {
	private static final Logger logger = Logger.getLogger(GoogleOcrWsExecutor.class);

	/**
	 * Null until initialize runs; shutdown sets it back to null so a later initialize builds a new
	 * engine.
	 */
	private GoogleOcrEngine engine = null;
		
	@Override
	public void initialize() throws RpcException {
		logger.debug(lookupStrings[6]);
		
		// Repeated initialize calls keep the existing engine instead of creating another.
		if (engine == null) {
			engine = new GoogleOcrEngine();
		}
	}

	@Override
	public void shutdown() {
		logger.debug(lookupStrings[4]);
		
		if (engine != null) {
			engine.shutdown();
			engine = null;
		}
	}

	@Override
	public Object invoke(RpcContext context, String method, Object[] args) throws RpcException {
		logger.debug(lookupStrings[5]);
		
		if (method == null) {
			throw new RpcException(lookupStrings[1]);
		}
	
		Object result = null;
		
		if (method.equalsIgnoreCase(lookupStrings[8])) {
			// Two elements are needed because index 0 is the user name and index 1 is the
			// password.
			if (args.length < 2) {
				throw new RpcException(lookupStrings[0]);
			}
			
			try {
				logger.debug(String.format(lookupStrings[7], (String)args[0], lookupStrings[3]));
				
				authenticate((String)args[0], (String)args[1]);
			}
			catch (Exception e) {
				// Only the message of the caught exception is kept; the exception itself is not
				// attached as the cause.
				throw new RpcException(lookupStrings[2] + e.getMessage());
			}
		} //end if
		
		return result;
	}
	
	public void authenticate(String userName, String password) throws Exception {
		engine.authenticate(userName, password);
	}
	
	// Decodes the string table: two packed strings, each made of chunks
	// where the character after a chunk gives the length of the next one.
	static {
		String[] part = new String[9];
		int i = 0;
		
		String str = "";
		
		int length = str.length();
		char ch = '<';
		int offset = 0;
		int n = offset-1;
		int xor = 138;
		boolean lastStr = false;
		
		String key;
		
		// Each pass cuts ch characters after n, decodes them and stores the result, then reads the
		// next chunk length from the character that follows. Once the first packed string is used
		// up, the loop switches to the second string, with its own length and xor, and stops when
		// that one ends too.
		while (true) {
			++n;
			key = str.substring(n, n + ch);
			
			n += ch;
			
			String decryptedStr = decodeString(xor, toXorChars(key));
			
			part[i++] = decryptedStr;
			if (n < length) {
				ch = str.charAt(n);
				continue;
			}
			
			if (lastStr) {
				break;
			}
			
			str = "";
			length = str.length();
			ch = '4';
			offset = 0;
			n = offset-1;
			xor = 183;
			lastStr = true;
		}
		
		lookupStrings = part;
	}
	
	private static final String[] lookupStrings;

	private static char[] toXorChars(String s) {
		char[] ca = s.toCharArray();

		// A one-character chunk gets an extra xor with 57 before decodeString runs.
		if (ca.length < 2) {
			ca[0]= (char)(ca[0] ^ 57);
		}
		
		return ca;
	}//end toXorChars
	
	private static String decodeString(int xor, char[] ca) {
		int len = ca.length;
		int i = 0;

		while (len > i) {
			// The key repeats every seven positions; for example index 8 gives 8 % 7 = 1, and
			// positions 6, 13 and so on take the default branch.
			switch (i % 7) {
				default: {
					ca[i] = (char)(ca[i] ^ (xor ^ 57));
					break;
				}
				case 0: {
					ca[i] = (char)(ca[i] ^ (xor ^ 124));
					break;
				}
				case 1: {
					ca[i] = (char)(ca[i] ^ (xor ^ 19)); 
					break;
				}
				case 2: {
					ca[i] = (char)(ca[i] ^ (xor ^ 170)); 
					break;
				}
				case 3: {
					ca[i] = (char)(ca[i] ^ (xor ^ 31)); 
					break;
				}
				case 4: {
					ca[i] = (char)(ca[i] ^ (xor ^ 201)); 
					break;
				}
				case 5: {
					ca[i] = (char)(ca[i] ^ (xor ^ 98)); 
					break;
				}
			} //end switch
			
			i++;
		} //end while
		
		return (new String(ca).intern());
	}//end decodeString
}
