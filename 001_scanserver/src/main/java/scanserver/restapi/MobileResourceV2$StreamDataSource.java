/*
 * Read-only activation DataSource over an image stream that is already open. Callers read the
 * stream given at construction, while the name comes from the given file rather than from the
 * stream. The content type is one static string, built once at class load.
 */
package scanserver.restapi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

class MobileResourceV2$StreamDataSource implements DataSource {
   final InputStream stream;

   final File imgFile;

   final MobileResourceV2 resource;

   private final static String contentType = decodeString(toChars(""));

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 233);
      }
      return chars;
   }

   private static String decodeString(char[] chars) {
      for (int i = chars.length, i0 = 0; i > i0; i0++) {
         // Each char is XORed with 99 combined with one of seven values picked by position modulo
         // 7, so positions 0, 7, 14 and so on share a key.
         chars[i0] = (char)(chars[i0] ^ (99 ^ ((i0 % 7 == 0) ? 237 : ((i0 % 7 == 1) ? 'Ö' : ((i0 % 7 == 2) ? '^' : (
                 (i0 % 7 == 3) ? 'ê' : ((i0 % 7 == 4) ? 28 : ((i0 % 7 == 5) ? '+' : 'é'))))))));
      }
      // Interning returns the JVM's canonical copy of any equal string.
      return new String(chars).intern();
   }

   MobileResourceV2$StreamDataSource(MobileResourceV2 mrv2, InputStream inputstream, File file) {
      resource = mrv2;
      stream = inputstream;
      imgFile = file;
   }

   public InputStream getInputStream() throws IOException {
      // Returns the same stream instance on every call, not a fresh one, so a second reader sees
      // only what the first left unread.
      return stream;
   }

   public OutputStream getOutputStream() throws IOException {
      // Writing is unsupported: callers get null instead of an exception.
      return null;
   }

   public String getContentType() {
      return contentType;
   }

   public String getName() {
      return imgFile.getName();
   }
}
