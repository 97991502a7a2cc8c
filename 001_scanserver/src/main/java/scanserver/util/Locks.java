/*
 * Serializes work per key: each LockKey maps to a reentrant lock that stays in a shared concurrent
 * map while some thread holds it or waits for it. Each doAtomically variant takes the key's lock
 * through lock(), runs the callback, and releases the lock through unlock() in a finally block.
 * lock() and unlock() update a per-lock count under one global fair lock, and unlock() drops the
 * map entry when that count reaches zero. The doAtomicallyExc variants let callbacks throw checked
 * exceptions by wrapping them inside the locked region and rethrowing the cause afterwards.
 */
package scanserver.util;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import daltetec.util.Throwing;

import scanserver.itw.model.WBlob;

public final class Locks {
  /**
   * Global fair lock that guards lookup, creation and removal of map entries together with the
   * permit counts. Because of it, an entry cannot be removed between one thread finding it and
   * counting itself in. Fairness grants it in arrival order.
   */
  private static Lock permitLock = new ReentrantLock(true);

  /**
   * Passes every Lock call to the wrapped lock. It also keeps the key it is stored under, so
   * removal needs no map scan, and a usage count.
   */
  private static class KeyedLock implements Lock {
    private Lock lock;
    private LockKey key;
    /**
     * Counts threads that have passed lock() for this key and not yet finished unlock(), holders
     * and waiters alike; it changes only while permitLock is held.
     */
    private AtomicInteger permits;

    private KeyedLock(Lock lock, LockKey key) {
      this.lock = lock;
      this.key = key;
      this.permits = new AtomicInteger();
    }

    @Override
    public void lock() {
      lock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
      lock.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
      return lock.tryLock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
      return lock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
      lock.unlock();
    }

    @Override
    public Condition newCondition() {
      return lock.newCondition();
    }
  }

  /**
   * Equality and hash come from internalKey alone, so keys built from equal strings or equal File
   * objects share one lock; two keys with null internal keys are equal.
   */
  public static final class LockKey {
    private final Object internalKey;

    public LockKey(Object internalKey) {
      this.internalKey = internalKey;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (!(o instanceof LockKey))
        return false;

      LockKey lockKey = (LockKey) o;

      return internalKey != null ? internalKey.equals(lockKey.internalKey) : lockKey.internalKey == null;
    }

    @Override
    public int hashCode() {
      return internalKey != null ? internalKey.hashCode() : 0;
    }
  }

  /**
   * Builds a key from a File, or else from string parts appended in call order; a set file wins
   * and the string parts are then ignored. Parts are joined with no separator, so resId "a1" with
   * page 2 and resId "a" with page 12 both give "a12" and share one lock.
   */
  public static class LockKeyBuilder {
    private File fileKey;
    private StringBuilder stringKey = new StringBuilder();

    public LockKeyBuilder combineFile(final File fileKey) {
      this.fileKey = fileKey;
      return this;
    }

    public LockKeyBuilder combineResId(final WBlob blob) {
      stringKey.append(blob.getUuid());
      return this;
    }

    public LockKeyBuilder combineResId(final String resId) {
      stringKey.append(resId);
      return this;
    }

    public LockKeyBuilder combinePageNum(final int pageNum) {
      stringKey.append(pageNum);
      return this;
    }

    public LockKeyBuilder combineBatchUuid(final String batchUuid) {
      stringKey.append(batchUuid);
      return this;
    }

    public LockKeyBuilder combineBatchId(final String batchId) {
      stringKey.append(batchId);
      return this;
    }

    public LockKey buildKey() {
      if (fileKey != null) {
        return new LockKey(fileKey);
      } else {
        return new LockKey(stringKey.toString());
      }
    }
  }

  private static final Map<LockKey, KeyedLock> lockMap = new ConcurrentHashMap<>();

  /**
   * Finds or creates the key's entry and counts the caller in while holding permitLock. It then
   * releases permitLock before blocking on the key's own lock, so a thread waiting on a busy key
   * does not stop other keys from being locked or released.
   */
  private static Lock lock(final LockKey key) {
    permitLock.lock();
    KeyedLock lock = lockMap.get(key);
    if (lock == null) {
      lock = new KeyedLock(new ReentrantLock(), key);
      if (lockMap.putIfAbsent(key, lock) != null) {
        lock = lockMap.get(key);
      }
    }
    // count holders and waiters so the map entry is dropped only when nobody uses it
    lock.permits.incrementAndGet();
    permitLock.unlock();
    lock.lock();
    return lock;
  }

  /**
   * Releases the key's lock first, then decrements its count under permitLock. At zero nobody
   * holds or waits, so the entry is removed and the next lock() creates a fresh one. Example: A
   * holds and B waits, count 2; A unlocks to 1 and the entry stays; B unlocks to 0 and the entry
   * is removed.
   */
  private static void unlock(final Lock lock) {
    lock.unlock();
    permitLock.lock();
    if (lock instanceof KeyedLock) {
      KeyedLock keyedLock = (KeyedLock) lock;
      if (keyedLock.permits.decrementAndGet() == 0) {
        remove(lock);
      }
    }
    permitLock.unlock();
  }

  /**
   * A KeyedLock is removed by its own key; any other Lock is found by scanning the map for an
   * entry holding that exact instance.
   */
  private static void remove(final Lock lock) {
    if (lock instanceof KeyedLock) {
      lockMap.remove(((KeyedLock) lock).key);
    } else {
      findKey(lock).ifPresent(lockMap::remove);
    }
  }

  private static Optional<LockKey> findKey(final Lock lock) {
    for (Map.Entry<LockKey, KeyedLock> entry : lockMap.entrySet()) {
      if (entry.getValue() == lock) {
        return Optional.of(entry.getKey());
      }
    }
    return Optional.empty();
  }

  public static <T> T doAtomically(final LockKey key, final Function<Lock, T> what) {
    Lock lock = lock(key);
    try {
      return what.apply(lock);
    } finally {
      unlock(lock);
    }
  }

  /**
   * A throwable from the callback is wrapped in a RuntimeException and carried out through the
   * finally block that releases the lock. It is then unwrapped and rethrown as E by an unchecked
   * cast.
   */
  public static <E extends Throwable, T> T doAtomicallyExc(final LockKey key, Throwing.Specific.Function<Lock, T, E> what) throws E {
    try {
      return doAtomically(key, (lock)-> {
        try {
          return what.apply(lock);
        } catch (Throwable throwable) {
          throw new RuntimeException(throwable);
        }
      });
    } catch (RuntimeException e) {
      throw (E)e.getCause();
    }
  }

  public static void doAtomically(final LockKey key, final Consumer<Lock> what) {
    Lock lock = lock(key);
    try {
      what.accept(lock);
    } finally {
      unlock(lock);
    }
  }

  /**
   * A key given twice is locked twice, which the reentrant lock allows. Its count rises to 2, so
   * the entry survives until both releases.
   */
  public static void doAtomically(final Collection<LockKey> keys, final Consumer<Collection<Lock>> what) {
    // take the locks in one fixed order, so that callers naming the same keys in other orders cannot deadlock
    Collection<Lock> locks = keys.stream()
        .sorted(Comparator.comparingInt(LockKey::hashCode).thenComparing(key -> String.valueOf(key.internalKey)))
        .map(Locks::lock).collect(Collectors.toList());
    try {
      what.accept(locks);
    } finally {
      // Releases the locks in the order they were taken, each release updating its own count.
      locks.forEach(Locks::unlock);
    }
  }

  public static <E extends Throwable> void doAtomicallyExc(final LockKey key, Throwing.Specific.Consumer<Lock, E> what) throws E {
    try {
      doAtomically(key, (lock)-> {
        try {
          what.accept(lock);
        } catch (Throwable throwable) {
          throw new RuntimeException(throwable);
        }
      });
    } catch (RuntimeException e) {
      throw (E)e.getCause();
    }
  }

  public static <E extends Throwable> void doAtomicallyExc(final Collection<LockKey> keys, Throwing.Specific.Consumer<Collection<Lock>, E> what) throws E {
    try {
      doAtomically(keys, (locks)-> {
        try {
          what.accept(locks);
        } catch (Throwable throwable) {
          throw new RuntimeException(throwable);
        }
      });
    } catch (RuntimeException e) {
      throw (E)e.getCause();
    }
  }

  public static <T> T doAtomically(final LockKey key, final Supplier<T> what) {
    Lock lock = lock(key);
    try {
      return what.get();
    } finally {
      unlock(lock);
    }
  }

  public static <T, E extends Throwable> T doAtomicallyExc(final LockKey key, Throwing.Specific.Supplier<T, E> what) throws E {
    try {
      return doAtomically(key, ()-> {
        try {
          return what.get();
        } catch (Throwable throwable) {
          throw new RuntimeException(throwable);
        }
      });
    } catch (RuntimeException e) {
      throw (E)e.getCause();
    }
  }

  public static void doAtomically(final LockKey key, final Runnable what) {
    Lock lock = lock(key);
    try {
      what.run();
    } finally {
      unlock(lock);
    }
  }

  public static <E extends Throwable> void doAtomicallyExc(final LockKey key, Throwing.Specific.Runnable<E> what) throws E {
    try {
      doAtomically(key, ()-> {
        try {
          what.run();
        } catch (Throwable throwable) {
          throw new RuntimeException(throwable);
        }
      });
    } catch (RuntimeException e) {
      throw (E)e.getCause();
    }
  }
}
