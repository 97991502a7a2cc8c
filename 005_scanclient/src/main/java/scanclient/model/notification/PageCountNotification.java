/*
 * Immutable snapshot of page counters: the current count, the running total, the count since the
 * last reset and the time of that reset as a long. Unlike the other notifications, its constructor
 * sets no scope, and it writes no XML info.
 */
package scanclient.model.notification;

public class PageCountNotification extends UserNotification {

  private final int pageCount;

  private final int totalPageCount;

  private final int resetPageCount;

  private final long lastResetTime;

  public PageCountNotification(int pageCount, int totalPageCount, long lastResetTime, int resetPageCount) {
    this.pageCount = pageCount;
    this.totalPageCount = totalPageCount;
    this.lastResetTime = lastResetTime;
    this.resetPageCount = resetPageCount;
  }
  
  public int getPageCount() {
    return pageCount;
  }
  
  public int getTotalPageCount() {
    return totalPageCount;
  }
  
  public int getResetPageCount() {
    return resetPageCount;
  }

  public long getLastResetTime() {
    return lastResetTime;
  }
}
