package daltetec.licensing;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@linkplain ResourceSemaphore} provides a sempahhore implementation of a
 * metered resource that can be used by a particular module within the system.
 */
public abstract class ResourceSemaphore {
  /** map of semaphores by attribute */
  private static final Map<LicenseAttribute,ResourceSemaphore> semaphoreMap;

  /*
   * Initialize the static fields.
   */
  static {
    // There is one registry for the whole class and it is shared by every caller. It is a plain
    // HashMap with no locking of its own.
    semaphoreMap = new HashMap<>();
  }

  /**
   * Registers the specified {@linkplain ResourceSemaphore} against the
   * specified {@linkplain LicenseAttribute}.
   *
   * @param attr The {@linkplain LicenseAttribute} to register the specifed
   *             {@linkplain ResourceSemaphore} for.
   * @param semaphore The {@linkplain ResourceSemaphore} to register for the
   *                  specified {@linkplain LicenseAttribute}.
   */
  public static void registerForAttribute(LicenseAttribute  attr,
                                          ResourceSemaphore semaphore)
  {
    // Registering again for the same attribute replaces the earlier semaphore without warning.
    semaphoreMap.put(attr, semaphore);
  }

  /**
   * Get the registered {@linkplain ResourceSemaphore} instance for this
   * specified {@linkplain LicenseAttribute}.
   *
   * @param attr The {@linkplain LicenseAttribute} for which the registered
   *             {@link ResourceSemaphore} is to be obtained.
   *
   * @return The {@linkplain ResourceSemaphore} registered for the specifed
   *         {@linkplain LicenseAttribute}, or <tt>null</tt> if not
   *         registered.
   */
  public static ResourceSemaphore getForAttribute(LicenseAttribute attr)
  {
    // This returns null for an attribute that has never been registered.
    return semaphoreMap.get(attr);
  }

  /**
   * Attempts to acquire the resource, returning <tt>true</tt> if successful
   * <tt>false</tt> if not acquired.
   *
   * @param requestId The identifier for the request.
   * @param lease The identifier for the lease.
   * @param leaseTime The lease time.
   *
   * @return <tt>true</tt> if the request was successful, otherwise
   *         <tt>false</tt>.
   */
  public abstract boolean tryAcquire(String requestId,
                                     String lease,
                                     int    leaseTime);

  /**
   * Acquires the resource if available, or blocks until it is acquired.
   *
   * @param requestId The identifier for the request.
   * @param lease The identifier for the lease.
   * @param leaseTime The lease time.
   */
  public abstract void acquire(String requestId, String lease, int leaseTime);

  /**
   * Cancels a previous call to <tt>acquire(...)</tt> with the specified
   * <tt>requestId</tt>.
   *
   * @param requestId The identifier for the request.
   * @param lease The lease identifier.
   */
  public abstract void cancelAcquire(String requestId, String lease);

  /**
   * Called to renew the prevously acquired lease with the specified
   * parameters.
   *
   * @param requestId The identifier for the request.
   * @param lease The identifier for the lease.
   * @param leaseTime The lease time.
   */
  public abstract void renew(String requestId, String lease, int leaseTime);

  /**
   * Called to release the previously acquired lease.
   *
   * @param requestId The identifier for the request.
   * @param lease The identifier for the lease.
   */
  public abstract void release(String requestId, String lease);

}
