package scanserver.model;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public abstract class EncryptedEntity {
	private static final String ALGO;
	private static final String KEY;
	private static final String TRANSFORMATION;
	static {
		// decode the obfuscated cipher parameters
		final String[] params = new String[3];
		int index = 0;
		final String encoded = "";
		final int length = "".length();
		char chunkLength = '\u0003';
		int start = -1;
		while (true) {
			start++;
			params[index++] = decode(49, toChars(encoded.substring(start, start + chunkLength)));
			if ((start += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(start);
		}
		ALGO = params[0];
		KEY = params[1];
		TRANSFORMATION = params[2];
	}

	protected EncryptedEntity() {
		super();
	}

	protected abstract byte[] getDataIntern();

	protected abstract void setDataIntern(final byte[] data);

	public final String getData() {
		try {
			final byte[] bytes = this.getDataIntern();

			final SecretKeySpec key = new SecretKeySpec(
					Base64.decodeBase64(KEY), ALGO);
			final IvParameterSpec iv = new IvParameterSpec(new byte[0]);
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			final byte[] encryptedBytes = cipher.doFinal(bytes);
			final String s = new String(
					Base64.encodeBase64URLSafeString(encryptedBytes));
			return s;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public final void setData(final String data) {
		try {
			final byte[] encryptedBytes = Base64.decodeBase64(data);

			final SecretKeySpec key = new SecretKeySpec(
					Base64.decodeBase64(KEY), ALGO);
			final IvParameterSpec iv = new IvParameterSpec(new byte[0]);
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			final byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

			this.setDataIntern(decryptedBytes);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1a;
		}
		return chars;
	}

	private static String decode(final int key, final char[] chars) {
		for (int j = 0; j < chars.length; j++) {
			final int mask;
			switch (j % 7) {
			case 0:
				mask = 165;
				break;
			case 1:
				mask = 227;
				break;
			case 2:
				mask = 164;
				break;
			case 3:
				mask = 134;
				break;
			case 4:
				mask = 52;
				break;
			case 5:
				mask = 86;
				break;
			default:
				mask = 26;
				break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
