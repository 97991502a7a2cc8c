/*
 * Unchecked exception that carries only a message.
 */
package daltetec.freeimage;

public class UnsupportedImageException extends RuntimeException {
  public UnsupportedImageException(String msg) {
    super(msg);
  }
}
