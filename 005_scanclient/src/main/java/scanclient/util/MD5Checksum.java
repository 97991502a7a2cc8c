/*
 * Computes MD5 digests of files, streams and strings, optionally with a prefix digested ahead of
 * the data, plus a SHA-256 digest of strings, and renders them as lowercase hex through
 * getHexString. The String-returning file and stream methods encode the prefix as UTF-8 and
 * delegate to the matching createChecksum overload. The failure behaviour differs by path: the
 * File digest returns an empty array (hex ""), the stream digest throws a RuntimeException, and
 * the string digests print the trace and return "".
 */
package scanclient.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import daltetec.util.SafeMethods;

public class MD5Checksum {
  static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f' };

  public static String getHexString(byte[] raw) {
    try {
      byte[] hex = new byte[2 * raw.length];
      int index = 0;
      for (byte b : raw) {
        // Masking with 0xFF stops a negative byte from sign-extending into an out-of-range table
        // index; for example 0xFF gives v=255, so v>>>4 and v&0xF are both 15 and the pair "ff" is
        // written.
        int v = b & 0xFF;
        hex[index++] = HEX_CHAR_TABLE[v >>> 4];
        hex[index++] = HEX_CHAR_TABLE[v & 0xF];
      }
      return new String(hex, "ASCII");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static byte[] createChecksum(InputStream fis) {
    return createChecksum(fis, null);
  }

  /**
   * The digest covers the pretext bytes followed by every stream byte. The stream is read to its
   * end but is not closed here, so the caller stays responsible for closing it.
   */
  public static byte[] createChecksum(InputStream fis, byte[] pretext) {
    try {
      InputStream is = new BufferedInputStream(fis);
      // Create byte array to read data in chunks
      byte[] buffer = new byte[16384];
      // Create MessageDigest instance for MD5
      MessageDigest complete = MessageDigest.getInstance("MD5");
      // Read file data and update in message digest
      if (pretext != null) complete.update(pretext);

      int numRead;
      do {
        numRead = is.read(buffer);
        // Only positive counts are digested, so the final -1 read is excluded from the hash.
        if (numRead > 0) {
          complete.update(buffer, 0, numRead);
        }
      } while (numRead != -1);

      // Get the hash's bytes
      return complete.digest();

    } catch (RuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      // Checked failures such as a missing algorithm or an I/O error are wrapped, so callers see
      // only unchecked exceptions.
      throw new RuntimeException(ex);
    }
  }

  public static byte[] createChecksum(File file) {
    return createChecksum(file, null);
  }

  public static byte[] createChecksum(File file, byte[] pretext) {
    try {
      // Get MD5 instance
      MessageDigest md = MessageDigest.getInstance("MD5");
      // Get file input stream for reading the file content
      ByteBuffer buffer = ByteBuffer.allocateDirect(16384);
      // This runs inside the outer try, so a file that cannot be opened also ends with an empty
      // array.
      FileChannel fc = new FileInputStream(file).getChannel();
      try {
        // Read file data and update in message digest
        try {
          if (pretext != null) md.update(pretext);
        } catch (Exception ex) {
          throw toException(ex);
        }

        try {
          // clear() resets the buffer before each read and flip() limits the update to the bytes
          // just read; read returns -1 at end of file, which ends the loop.
          while (fc.read(buffer.clear()) >= 0) {
            md.update(buffer.flip());
          }
        } catch (Exception ex) {
          throw toException(ex);
        }
        // Get the hash's bytes
        return md.digest();
      } finally {
        // This runs on every path after the open succeeds, so the channel is passed to
        // SafeMethods.close whether hashing completes or fails.
        SafeMethods.close(fc);
      }
    } catch (Exception ex) {
      // An empty digest makes getHexString return "", which is what getMD5Checksum(File) then
      // gives on failure.
      return new byte[0];
    }
  }

  public static String getMD5Checksum(File file) {
    return getMD5Checksum(file, null);
  }

  public static String getMD5Checksum(File file, String pretext) {
    try {
      try {
        byte[] pt = null;
        try {
          pt = pretext != null ? pretext.getBytes("UTF-8") : null;
        } catch (RuntimeException ex) {
          throw toRuntimeException(ex);
        } catch (UnsupportedEncodingException ex) {
          // An encoding failure is caught again below, wrapped in a RuntimeException, and then
          // rethrown unchanged by rethrow.
          throw toException(ex);
        }
        byte[] b = createChecksum(file, pt);
        return getHexString(b);
      } catch (UnsupportedEncodingException ex) {
        throw new RuntimeException(ex);
      }
    } catch (Throwable ex) {
      // rethrow throws its argument as it is, so the throw here only satisfies the compiler.
      throw rethrow(ex);
    }
  }

  public static String getMD5Checksum(InputStream fis) {
    return getMD5Checksum(fis, null);
  }

  public static String getMD5Checksum(InputStream fis, String pretext) {
    try {
      try {
        byte[] pt = null;
        try {
          pt = pretext != null ? pretext.getBytes("UTF-8") : null;
        } catch (RuntimeException ex) {
          throw toRuntimeException(ex);
        } catch (UnsupportedEncodingException ex) {
          throw toException(ex);
        }
        byte[] b = createChecksum(fis, pt);
        return getHexString(b);
      } catch (UnsupportedEncodingException ex) {
        throw new RuntimeException(ex);
      }
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public static String getMD5ChecksumStringUTF8(String text) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] input = text.getBytes("utf8");
      md5.update(input);
      byte[] digest = md5.digest();
      return getHexString(digest);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String getSHA256ChecksumStringUTF8(String text) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("SHA-256");
      byte[] digest = md5.digest(text.getBytes("UTF-8"));
      // The result is 64 hex characters, while an MD5 digest gives 32.
      return getHexString(digest);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  private static Exception toException(final Exception ex) {
    return ex;
  }

  private static RuntimeException toRuntimeException(final RuntimeException ex) {
    return ex;
  }

  // Rethrows any throwable unchanged without declaring it as checked
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
