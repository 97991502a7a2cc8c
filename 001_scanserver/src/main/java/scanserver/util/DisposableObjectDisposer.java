/*
 * Runs one process-wide daemon Timer that calls dispose() on each DisposableObject registered
 * through scheduleForDisposal when it reaches createdAt plus lifeTime. DisposableObject registers
 * itself from its constructor and from readResolve, and objects already past their time are
 * disposed at once on the caller's thread. getInstance and shutdown share the class lock. After
 * shutdown, tasks queued on the cancelled timer never run, and the next getInstance starts a fresh
 * timer.
 */
package scanserver.util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Dispose instances of {@link DisposableObject} in a given period.
 */
public class DisposableObjectDisposer {

//-------------------------------------------------------------------------------------------------
	private static Logger LOG = Logger.getLogger(DisposableObjectDisposer.class);

	/** singleton */
	private static DisposableObjectDisposer instance;
//-------------------------------------------------------------------------------------------------
	private final Timer timer;

	// Singleton
	private DisposableObjectDisposer() {
		// With the daemon flag set, pending disposals do not keep the JVM alive, and objects still
		// waiting at exit are simply never disposed.
		timer = new Timer(messages[1], true);
	}

	/**
	 * Schedules <code>dispose()</code> of the given object at
	 * <code>getCreatedAt()+getLifeTime()</code>, or disposes it at once if that time has passed.
	 *
	 * @param disposable the object to schedule for disposal
	 */
	public void scheduleForDisposal(final DisposableObject disposable) {
		// For example, createdAt 1000 and lifeTime 600000 give disposeAt 601000. A lifetime near
		// Long.MAX_VALUE overflows this sum to a negative value, which takes the immediate branch.
		long disposeAt = disposable.getCreatedAt() + disposable.getLifeTime(); //milliseconds

		// A zero or negative lifetime, or an object deserialized after its expiry, lands here.
		if (disposeAt <= System.currentTimeMillis()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(messages[4] + disposable
					+ messages[5]);
			}
			// This runs synchronously on the caller's thread, so a DisposableFile created already
			// expired is deleted inside its own constructor.
			disposable.dispose();
		} else {
			Date time = new Date(disposeAt);
			if (LOG.isDebugEnabled()) {
				LOG.debug(messages[2] + disposable
					+ messages[3] + time);
			}
			timer.schedule(
				new TimerTask() {

					// Built once for each task when the task is created, not when it fails.
					final private String message =
						decodeTaskString(249, toXoredTaskChars(""));
					public @Override void run() {
						// An exception escaping a TimerTask ends the Timer's thread and cancels
						// every later task, so catching Throwable here keeps the other disposals
						// running.
						try {
							disposable.dispose();
						} catch (Throwable xxx) {
							LOG.warn(message + disposable.toString(), xxx);
						}
					}
				}
				, time
			);
		}
	}

	/** Singleton pattern. */
	static public DisposableObjectDisposer getInstance() {
		// This uses the same lock as shutdown(), so lazy creation happens once and cannot
		// interleave with a release.
		synchronized (DisposableObjectDisposer.class) {
			if (instance == null) {
				instance = new DisposableObjectDisposer();
			}
			return instance;
		}
	}

	/** Release the singleton. */
	static public void shutdown() {
		synchronized (DisposableObjectDisposer.class) {
			if (instance != null) {
				// cancel() discards every queued task, so objects still pending at this point are
				// never disposed.
				instance.timer.cancel();
				instance = null;
				LOG.debug(messages[0]);
			}
		}
	}

//-------------------------------------------------------------------------------------------------
	private static final int[] _KEY_MASK =
		{ 227, 209, 50, 172, 183, 255, 110 };
	private static final int[] _TASK_KEY_MASK =
		{ 146, 30, 246, 165, 242, 182, 25 };

	/**
	 * This is assigned in the static block below, which comes after both key masks, so they are
	 * initialized before decoding reads them.
	 */
	private static final String[] messages;
	// The messages are stored encoded in packed strings: a sequence of chunks, each chunk
	// after the first prefixed by its length.
	static {
		String[] _result = new String[6];
		int _count = 0;
		String _packed = "";
		int _chunkLength = 38;
		int _pos = -1;
		do {
			_pos++;
			_result[_count++] = decodeString(188, toXoredChars(_packed.substring(_pos, _pos + _chunkLength)));
			_pos += _chunkLength;
			if (_pos < _packed.length()) {
				_chunkLength = _packed.charAt(_pos);
			}
		} while (_pos < _packed.length());

		_packed = "";
		_chunkLength = 19;
		_pos = -1;
		do {
			_pos++;
			_result[_count++] = decodeString(210, toXoredChars(_packed.substring(_pos, _pos + _chunkLength)));
			_pos += _chunkLength;
			if (_pos < _packed.length()) {
				_chunkLength = _packed.charAt(_pos);
			}
		} while (_pos < _packed.length());
		// Assigned only after both loops have filled all six slots.
		messages = _result;
	}
	private static char[] toXoredChars(String s) {
		char[] _chars = s.toCharArray();
		if (_chars.length < 2) {
			_chars[0] ^= 0x6e;
		}
		return _chars;
	}
	private static String decodeString(int key, char[] chars) {
		for (int _i = 0, _l = chars.length; _i < _l; _i++) {
			chars[_i] ^= key ^ _KEY_MASK[_i % 7];
		}
		return new String(chars).intern();
	}
	private static char[] toXoredTaskChars(String s) {
		char[] _chars = s.toCharArray();
		if (_chars.length < 2) {
			_chars[0] ^= 0x19;
		}
		return _chars;
	}
	/**
	 * Same scheme as decodeString, but with the mask that is kept for the task's failure message.
	 */
	private static String decodeTaskString(int key, char[] chars) {
		for (int _i = 0, _l = chars.length; _i < _l; _i++) {
			chars[_i] ^= key ^ _TASK_KEY_MASK[_i % 7];
		}
		return new String(chars).intern();
	}
}
