/*
 * Checked licensing error, thrown by License.checkExpiration when the license has expired.
 */
package daltetec.licensing;

public class LicensingException extends Exception {
  public LicensingException(Throwable cause) {
    super(cause);
  }
  
  public LicensingException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public LicensingException(String message) {
    super(message);
  }
}
