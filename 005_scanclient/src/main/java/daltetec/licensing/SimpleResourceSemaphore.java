/*
 * Counts held leases against a fixed cap under this object's monitor, ignoring the request and
 * lease identifiers; tryAcquire fails fast, acquire blocks, release frees a slot, renew does
 * nothing and cancelAcquire throws.
 */
package daltetec.licensing;

public class SimpleResourceSemaphore extends ResourceSemaphore {
  private final int max;

  private int acquired = 0;

  public SimpleResourceSemaphore(int max)
  {
    this.max = max;
  }

  @Override
  public boolean tryAcquire(String requestId, String lease, int leaseTime) {
    // acquire only if below the maximum
    synchronized (this) {
      if (this.acquired < max) {
        ++this.acquired;
        return true;
      }
    }

    return false;
  }

  @Override
  public void acquire(String requestId, String lease, int leaseTime) {
    // wait until the semaphore can be acquired
    synchronized (this) {
      // A loop rather than a single wait makes a woken thread recheck the count before taking a
      // slot; an interrupt becomes an unchecked exception.
      while (this.acquired >= max) {
        try {
          this.wait();
        }
        catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }

      ++this.acquired;
    }
  }

  @Override
  public void cancelAcquire(String requestId, String lease) {
    throw new UnsupportedOperationException(
        "cancelAcquire not supported");
  }

  @Override
  public void renew(String requestId, String lease, int leaseTime) {
    // do nothing
  }

  @Override
  public void release(String requestId, String lease) {
    // wake a waiting acquirer if the semaphore was full
    synchronized (this) {
      // Acquirers wait only while the count is at the cap, so a notify is needed just then.
      if (this.acquired == this.max) {
        this.notify();
      }

      --this.acquired;
    }
  }
}
