/*
 * Wraps a File so that disposal deletes it from disk before the superclass drops the reference.
 * Disposal is scheduled by the superclass constructor through DisposableObjectDisposer, so
 * dispose() normally runs later on the disposer's timer thread. dispose() tells four cases apart:
 * no file held, file already gone, deletion failed (logged as a warning) and deletion succeeded.
 * Log text comes from a message table that is built once at class load.
 */
package scanserver.util;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * <p>A file, which is automatically deleted on dispose().</p>
 */
public class DisposableFile extends DisposableObject {

	static private final long serialVersionUID = 1L;
//-------------------------------------------------------------------------------------------------
	private final static Logger LOG;

static {
	LOG = Logger.getLogger(DisposableFile.class);
}

	/**
	 * @param object the file to be deleted on disposal
	 */
	public DisposableFile(File object) {
		// The superclass constructor applies the default lifetime and registers this instance with
		// the disposer at once; if that lifetime has already expired, dispose() runs inside this
		// call.
		super(object);
	}

	@Override
	public void dispose() {
		// The value is null after an earlier dispose(), because the superclass clears it, so a
		// second call takes the first branch and deletes nothing.
		File object = (File)getObject();
		if (object == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(messages[0]);
			}
		} else if ( ! object.exists()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(messages[4]
					+ object.getAbsolutePath() + messages[1]);
			}
		} else if ( ! object.delete()) {
			// A failed delete only logs; nothing is thrown, and super.dispose() still drops the
			// reference, so the deletion is never tried again.
			LOG.warn(messages[3]
				+ object.getAbsolutePath() );
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug(messages[2]
					+ object.getAbsolutePath() );
			}
		}
		// This has to come after the deletion, because it clears the reference that getObject()
		// returns.
		super.dispose();
	}

//-------------------------------------------------------------------------------------------------
	private static final int[] _KEY_MASK2 =
		{ 189, 239, 158, 109, 184, 152, 167 };

	/**
	 * Static initializers run in text order, so this must stay below _KEY_MASK2; declared above
	 * it, decodeString5 would read a null mask.
	 */
	private static final String[] messages = decodeMessages3();

	/**
	 * The messages are stored encoded in packed strings: a sequence of chunks, each chunk
	 * after the first prefixed by its length.
	 */
	private static String[] decodeMessages3() {
		String[] _result = new String[5];
		int _count = 0;
		String _packed = "";
		int _chunkLength = 26;
		int _pos = -1;
		do {
			_pos++;
			_result[_count++] = decodeString5(150, toXoredChars2(_packed.substring(_pos, _pos + _chunkLength)));
			_pos += _chunkLength;
			if (_pos < _packed.length()) {
				_chunkLength = _packed.charAt(_pos);
			}
		} while (_pos < _packed.length());

		_packed = "";
		_chunkLength = 32;
		_pos = -1;
		do {
			_pos++;
			_result[_count++] = decodeString5(32, toXoredChars2(_packed.substring(_pos, _pos + _chunkLength)));
			_pos += _chunkLength;
			if (_pos < _packed.length()) {
				_chunkLength = _packed.charAt(_pos);
			}
		} while (_pos < _packed.length());
		return _result;
	}
	private static char[] toXoredChars2(String s) {
		char[] _chars = s.toCharArray();
		if (_chars.length < 2) {
			_chars[0] ^= 0xa7;
		}
		return _chars;
	}
	/**
	 * Each char is XORed with key and the mask entry at index i mod 7, so the pattern repeats
	 * every seven chars: index 8 uses mask entry 1. The result is interned.
	 */
	private static String decodeString5(int key, char[] chars) {
		for (int _i = 0, _l = chars.length; _i < _l; _i++) {
			chars[_i] ^= key ^ _KEY_MASK2[_i % 7];
		}
		return new String(chars).intern();
	}
}
