/*
 * Writes and reads the unencrypted header that comes before encrypted data, and builds the
 * matching Cipher. The write constructor emits the header and prepares an encrypting cipher. The
 * read constructor parses the header, storing the original length and copying the key bytes into
 * the static keyData array that all instances share, then prepares a decrypting cipher. readLength
 * reads only the length field, straight from a file. Lengths are stored as 8 big-endian bytes.
 */
package scanclient.util.crypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import scanclient.util.FileType;

import daltetec.util.SafeMethods;

// Unencrypted file header: magic number, version, original length and key data.
public class EncryptionHeader {
	public static final byte VERSION = (byte) 1;
	public static final byte[] keyData = new byte[32];
	public long length = 0;
	private static final int magicLength = FileType.ITENC.getMagicNumber().length;
	/**
	 * With a 4-byte magic number the header is 45 bytes: version at 4, length at 5 to 12 and key
	 * at 13 to 44.
	 */
	public static int headerLength = magicLength + /* version */ 1 + /* length */ 8 + /* key */  32;
	private static final int lengthOffset = magicLength + 1;
	private static final int keyOffset = lengthOffset + 8;

	private static final String[] strings = init();

	static String[] init() {
		String[] array = new String[4];
		// Two tables decode into the same four-slot array, and the count returned by the first
		// call is where the second call starts writing.
		int count = decode(array, 0, "", 3, 228);
		decode(array, count, "", 20, 110);
		return array;
	}

	// Each encoded segment is followed by the length of the next one; the first length is fixed.
	private static int decode(String[] array, int count, String org, int segmentLength, int base) {
		int i = -1;
		while (true) {
			i++;
			char[] array2 = org.substring(i, i + segmentLength).toCharArray();
			for (int y = 0; y < array2.length; y++) {
				array2[y] ^= base ^ new int[]{249, 160, 218, 72, 55, 79, 77}[y % 7];
			}
			array[count++] = (new String(array2)).intern();
			i += segmentLength;
			if (i >= org.length()) {
				return count;
			}
			segmentLength = org.charAt(i);
		}
	}
	Cipher cipher;

	public EncryptionHeader(BufferedInputStream bis) throws IOException {
		readHeader(bis);
		initCipher(false);
	}

	/**
	 * strings[0] names the key algorithm and strings[1] the cipher transformation. The flag picks
	 * encrypt or decrypt mode, and any setup failure becomes an unchecked RuntimeException.
	 */
	void initCipher(boolean encrypt) {
		try {
			SecretKeySpec sks = new SecretKeySpec(new byte[]{}, strings[0]);
			IvParameterSpec iv = new IvParameterSpec(new byte[]{});
			cipher = Cipher.getInstance(strings[1]);
			cipher.init((encrypt? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), sks, iv);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	public EncryptionHeader(OutputStream os, long originalFileLength) throws IOException {
		writeHeader(os, originalFileLength);
		initCipher(true);
		length = originalFileLength;
	}

	public Cipher getCipher() {
		return cipher;
	}

	public long getLength() {
		return length;
	}

	public void writeHeader(OutputStream os, long originalFileLength) throws IOException {
		for(int i = 0; i < FileType.ITENC.getMagicNumber().length; i++) {
			os.write(FileType.ITENC.getMagicNumber()[i]);
		}
		os.write(VERSION);
		os.write(longToBytes(originalFileLength));
		os.write(keyData);
	}

	public void readHeader(BufferedInputStream bis) throws IOException {
		// Streams whose magic number does not match are rejected before the header is parsed.
		if (FileType.detect(bis) != FileType.ITENC) {
			throw new IOException(strings[3]);
		}
		byte[] headerBuffer = new byte[headerLength];
		bis.read(headerBuffer);
		// The version byte sits right after the magic number.
		if (headerBuffer[magicLength] != VERSION) {
			throw new IOException(strings[2]);
		}
		byte[] temp = new byte[8];
		System.arraycopy(headerBuffer, lengthOffset, temp, 0, 8);
		length = bytesToLong(temp);
		System.arraycopy(headerBuffer, keyOffset, keyData, 0, 32);
	}

	public static long readLength(File file) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "");
			// A file no longer than the header reports 0 instead of reading the field.
			if (raf.length() <= headerLength) {
				return 0;
			}
			raf.seek(lengthOffset);
			byte[] temp = new byte[8];
			raf.read(temp);
			return bytesToLong(temp);
		} finally {
			SafeMethods.close(raf);
		}
	}
	private static long bytesToLong(byte[] data) throws IOException {
		// Big-endian. Only the first byte is left unmasked, so its sign fills the top bits, while
		// the others are masked to 0 to 255. For example, bytes 0,0,0,0,0,0,1,0 give 256.
		return ((long) data[0] << 56) + ((long) (data[1] & 0xff) << 48) + ((long) (data[2] & 0xff) << 40) + ((long) (data[3] & 0xff) << 32) + ((long) (data[4] & 0xff) << 24) + ((data[5] & 0xff) << 16) + ((data[6] & 0xff) << 8) + ((data[7] & 0xff) << 0);
	}
	private static byte[] longToBytes(long l) throws IOException {
		// Most significant byte first, so 256 becomes 0,0,0,0,0,0,1,0, which bytesToLong turns
		// back into 256.
		return new byte[]{(byte) (l >>> 56), (byte) (l >>> 48), (byte) (l >>> 40), (byte) (l >>> 32),
		                        (byte) (l >>> 24), (byte) (l >>> 16), (byte) (l >>> 8), (byte) (l >>> 0),};
	}
}
