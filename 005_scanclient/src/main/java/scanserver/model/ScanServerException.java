/*
 * Checked exception for scan server failures that records whether the failed operation may be
 * retried. Constructors without a canRetry argument set it to true.
 */
package scanserver.model;

public class ScanServerException extends Exception {

  /**
   * Fixed at construction, with no setter.
   */
  private final boolean canRetry;

  public ScanServerException(Throwable cause) {
    super(cause);
    canRetry = true;
  }

  public ScanServerException(Throwable cause, boolean canRetry) {
    super(cause);
    this.canRetry = canRetry;
  }

  public ScanServerException(String message, Throwable cause) {
    super(message, cause);
    canRetry = true;
  }

  public ScanServerException(String message, Throwable cause, boolean canRetry) {
    super(message, cause);
    this.canRetry = canRetry;
  }
  
  public ScanServerException(String message) {
    super(message);
    canRetry = true;
  }

  public ScanServerException(String message, boolean canRetry) {
    super(message);
    this.canRetry = canRetry;
  }

  public boolean isCanRetry() {
    return canRetry;
  }
  
}
