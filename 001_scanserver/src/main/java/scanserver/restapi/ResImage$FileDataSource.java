/*
 * Read-only activation DataSource over an image file. Each getInputStream call opens a new
 * FileInputStream, so the file can be read more than once, and the name is the file's own name.
 * The content type is one static string, built at class load.
 */
package scanserver.restapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

class ResImage$FileDataSource implements DataSource {
   final File imgFile;

   final ResImage resImage;

   private final static String contentType = decodeString(toChars(""));

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 235);
      }
      return chars;
   }

   private static String decodeString(char[] chars) {
      for (int i = chars.length, i0 = 0; i > i0; i0++) {
         // XORs each char with 138 combined with one of seven values chosen by position modulo 7.
         chars[i0] = (char)(chars[i0] ^ (138 ^ ((i0 % 7 == 0) ? 23 : ((i0 % 7 == 1) ? 'b' : ((i0 % 7 == 2) ? 'V' : (
                 (i0 % 7 == 3) ? '7' : ((i0 % 7 == 4) ? 215 : ((i0 % 7 == 5) ? 7 : 'ë'))))))));
      }
      return new String(chars).intern();
   }

   ResImage$FileDataSource(ResImage image, File file) {
      resImage = image;
      imgFile = file;
   }

   public InputStream getInputStream() throws IOException {
      // Opens a new stream per call, which the caller must close. A missing file fails here with
      // FileNotFoundException, an IOException.
      return new FileInputStream(imgFile);
   }

   public OutputStream getOutputStream() throws IOException {
      // No write support: null is returned rather than an exception.
      return null;
   }

   public String getContentType() {
      return contentType;
   }

   public String getName() {
      return imgFile.getName();
   }
}
