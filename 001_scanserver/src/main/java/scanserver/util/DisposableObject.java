package scanserver.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * An object wrapper, which drops the wrapped object after a given life time (default 10 minutes).
 */
public class DisposableObject implements Serializable {

	static private final long serialVersionUID = 1L;
//-------------------------------------------------------------------------------------------------
	private static Logger LOG = Logger.getLogger(DisposableObject.class);

	public static final long DEFAULT_LIFETIME_MS = 600000L; //10x60x1000ms i.e. 10 minutes
//-------------------------------------------------------------------------------------------------
	private final long createdAt;
	private final long lifeTime;
	private Serializable object;

	/**
	 * Default life time of 10 minutes
	 * @param object to hold
	 */
	public DisposableObject(Serializable object) {
		this(object, DEFAULT_LIFETIME_MS);
	}

	/**
	 * @param object to hold
	 * @param lifeTime in milliseconds
	 */
	public DisposableObject(Serializable object, long lifeTime) {
		this.createdAt = System.currentTimeMillis();
		this.lifeTime = lifeTime;
		this.object  = object;
		DisposableObjectDisposer.getInstance().scheduleForDisposal(this);
	}

	/**
	 * This method ensures, that deserialized instances are scheduled for disposal.
	 * @return this
	 * @throws java.io.ObjectStreamException
	 */
	protected Object readResolve() throws ObjectStreamException {
		DisposableObjectDisposer.getInstance().scheduleForDisposal(this);
		return this;
	}

	public long getCreatedAt() {
		return createdAt;
	}
	public long getLifeTime () {
		return lifeTime;
	}
	public Object getObject() {
		return object;
	}

	public void dispose() {
		if (object == null) {
			LOG.debug(messages[0]);
		} else {
			if (LOG.isDebugEnabled()) LOG.debug(messages[1] + object);
			object = null; //GC
		}
	}

//-------------------------------------------------------------------------------------------------
	private static final int[] _KEY_MASK =
		{ 79, 182, 69, 1, 176, 118, 92 };

	private static final String[] messages = decodeMessages();

	/**
	 * The messages are stored encoded in a packed string: a sequence of chunks, each chunk
	 * after the first prefixed by its length.
	 */
	private static String[] decodeMessages() {
		String[] _result = new String[2];
		int _count = 0;
		String _packed = "";
		int _chunkLength = 26;
		int _pos = -1;
		do {
			_pos++;
			_result[_count++] = decodeString(248, toXoredChars(_packed.substring(_pos, _pos + _chunkLength)));
			_pos += _chunkLength;
			if (_pos < _packed.length()) {
				_chunkLength = _packed.charAt(_pos);
			}
		} while (_pos < _packed.length());
		return _result;
	}
	private static char[] toXoredChars(String s) {
		char[] _chars = s.toCharArray();
		if (_chars.length < 2) {
			_chars[0] ^= 0x5c;
		}
		return _chars;
	}
	private static String decodeString(int key, char[] chars) {
		for (int _i = 0, _l = chars.length; _i < _l; _i++) {
			chars[_i] ^= key ^ _KEY_MASK[_i % 7];
		}
		return new String(chars).intern();
	}
}
