/*
 * Exposes an already opened temp file as a read-only javax.activation DataSource. Every
 * getInputStream call wraps the same shared FileInputStream in a new TempFileInputStream, so the
 * bytes can be read only once in total, across all wrappers. Closing any wrapper closes that
 * stream and deletes the file.
 */
package scanserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

class TempFileDataSource implements DataSource {
			
			@Override
			public InputStream getInputStream() throws IOException {
				
				// A second wrapper continues wherever earlier reads of the shared stream stopped,
				// not at the file's start.
				return new TempFileInputStream(this);
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				
				return null;
			}

			@Override
			public String getContentType() {

				return contentType;
			}

			@Override
			public String getName() {

				return "";
			}

	/**
	 * The wrapper reads and closes input and then deletes file, so both must refer to the same
	 * temp file.
	 */
	TempFileDataSource(AdminServiceImpl adminservice, FileInputStream input, File file) {

		super();
		this.adminService = adminservice;
		this.input = input;
		this.file = file;
	}
	
	
	final AdminServiceImpl adminService;
	final FileInputStream input;
	final File file;
	private static final String contentType = decode(245,
			prepareChars(""));
	
	  private static char[] prepareChars(String xorMe)
	  {
	    char[] chars = xorMe.toCharArray();
	    if (chars.length < 2) chars[0] = ((char)(0x93 ^ chars[0]));
	    return chars;
	  }

	  private static String decode(int key, char[] ch) {
	      int x;
	      int i = 0;
	      while (i < ch.length) {
	         switch (i % 7) {
	            case 0: x = 92; break;
	                    case 1: x = 43; break;
	                    case 2: x = 117; break;
	                    case 3: x = 45; break;
	                    case 4: x = 204; break;
	                    case 5: x = 66; break;
	                    default: x = 147;
	         }
	          ch[i] = ((char)(ch[i] ^ (key ^ x)));
	         i++;
	      }
	      return new String(ch).intern();
	   }
}
