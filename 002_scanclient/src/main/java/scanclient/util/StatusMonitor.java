package scanclient.util;

/**
 * Generic progress status UI.
 *
 */
public interface StatusMonitor {
  
  /**
   * Updates current status of the process
   * @param msg the status text
   */
  public void setStatus(String msg);

}
