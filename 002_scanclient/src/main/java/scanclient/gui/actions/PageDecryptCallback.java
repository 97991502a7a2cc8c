/*
 * Decrypts one page when the encrypted-file import dialog hands it a source file and certificate
 * bytes, logging the attempt and any failure through the logger of DecryptPagesAction. The message
 * formats for these logs are built once, in the static initializer, from a packed string.
 */
package scanclient.gui.actions;

import java.io.File;

import scanclient.gui.EncryptedFileImportDialog;
import scanclient.model.PageEDoc;

/**
 * implementation of the callback for the decryption
 */
class PageDecryptCallback implements EncryptedFileImportDialog.DecryptFileCallback {
  
  final PageEDoc page;
  
  final DecryptPagesAction action;

  /**
   * Two format strings: index 1 logs the start of a decryption with the file name, and index 0
   * logs a failure with the file name and the exception.
   */
  private static final String[] logMessages;

  // decodes the obfuscated log message formats
  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk is 30 characters long. After each chunk, the next character gives the length
    // of the chunk that follows it, which is why offset is advanced by one at the top of the loop.
    // The loop stops once the offset reaches the end of the packed string.
    int chunkLength = '\u001e';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 19;
            break;
          case 1:
            key = 237;
            break;
          case 2:
            key = 44;
            break;
          case 3:
            key = 188;
            break;
          case 4:
            key = 182;
            break;
          case 5:
            key = 216;
            break;
          default:
            key = 137;
            break;
        }
        // Each character is XORed with 185 XORed with a key chosen by its position modulo 7, so
        // the seven keys repeat every seven characters.
        chars[i] = (char) (chars[i] ^ (185 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
      } else {
        break;
      }
    }
    logMessages = decoded;
  }
  
  PageDecryptCallback(final DecryptPagesAction action, final PageEDoc page) {
    this.action = action;
    this.page = page;
  }
  
  /**
   * decrypts the PageEDoc or throws an exception in case of 
   * failed decryption
   */
  public void decrypt(File src, byte[] cert) throws Exception {
    try {
      // Logged before decrypting, with only the file's name and not its full path.
      DecryptPagesAction.logger.debug(String.format(logMessages[1], src.getName()));
      page.decrypt(cert);
    } catch (Exception e) {
      DecryptPagesAction.logger.error(String.format(logMessages[0], src.getName(), e));
      // The exception is rethrown after logging, so the dialog that called this method learns that
      // the decryption failed.
      throw e;
    }  
  }	
}
