/*
 * Keeps idle instances of T for reuse, so callers need not build a new object each time. Borrowing
 * takes an idle instance from a concurrent queue, or asks the wrapper to create one when the queue
 * is empty, and the wrapper then prepares it with the caller's arguments. Returning has the
 * wrapper clean the instance and puts it back in the queue. The wrapper supplies all type-specific
 * behaviour, and the log texts come from a static table filled when the class loads.
 */
package scanserver.itw;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectPool<T> {

	static Logger logger;

	/**
	 * Idle instances. The concurrent queue lets threads borrow and return without locking, and it
	 * has no size limit.
	 */
	protected Queue<T> pool;
	PooledObjectWrapper<T> pooledObjectWrapper;

	/** Log messages, stored encoded and decoded once at class initialization. */
	private static final String[] messages;

	static {
		String[] decoded = new String[5];
		// Each block call fills entries starting at count and returns the next free index, so the
		// second block continues where the first one stopped.
		int count = decodeBlock("", '\u0018', 6, decoded, 0);
		decodeBlock("", ',', 37, decoded, count);
		messages = decoded;
		logger = LogManager.getLogger(ObjectPool.class);
	}

	/**
	 * Decodes a block of length-prefixed encoded strings into the given array.
	 * The first entry's length is given, every following entry is preceded by
	 * a char holding its length.
	 * @return The number of entries filled in the array so far.
	 */
	private static int decodeBlock(String data, char firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			// Since pos starts at -1, the first entry starts at 0. With a length of 3, entry 0..3
			// is read, pos becomes 3, the char at 3 gives the next length, and the next entry
			// starts at 4, just past that length char.
			out[count++] = decode(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 102;
					break;
			}
			// The XOR value combines the key with a mask that repeats every seven positions.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public interface PooledObjectWrapper<E> {
		E create();
		void prepare(E reused, Object... args);
		void clean(E reused);
		String objectToString(E reused);
	}

	public ObjectPool(PooledObjectWrapper<T> pooledObjectWrapper) {
		logger.debug(messages[3] + pooledObjectWrapper.getClass().toString() );
		this.pool = new ConcurrentLinkedQueue<>();
		this.pooledObjectWrapper = pooledObjectWrapper;
	}

	public T borrowObject(Object... args) {
		T objectToReuse = pool.poll();
		if (objectToReuse == null) {
			if (logger.isTraceEnabled()) logger.trace(messages[1]);
			// A new object is created only when no idle one is queued.
			objectToReuse = pooledObjectWrapper.create();
		} else {
			if (logger.isTraceEnabled()) logger.trace(messages[2]);
		}
		// Prepare runs for new and reused objects alike, so create need not set any per-use state.
		pooledObjectWrapper.prepare(objectToReuse, args);
		return objectToReuse;
	}

	public void returnObject(T object) {
		if (logger.isTraceEnabled()) logger.trace(messages[0]+pooledObjectWrapper.objectToString( object ));
		try {
			pooledObjectWrapper.clean(object);
		} catch (Exception e) {
			// A failed clean is logged and not rethrown, and the object is still queued.
			logger.error(messages[4], e);
		}
		pool.add(object);
	}
}
