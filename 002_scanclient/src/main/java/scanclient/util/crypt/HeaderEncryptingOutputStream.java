/*
 * Encrypts everything written to it with the cipher of an EncryptionHeader made on the same output
 * stream, and counts the plaintext bytes passed through.
 */
package scanclient.util.crypt;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

import daltetec.util.SafeMethods;

public class HeaderEncryptingOutputStream extends OutputStream {
	long count = 0;

	private OutputStream target;
	private OutputStream cipherStream;
	EncryptionHeader header;

	public HeaderEncryptingOutputStream(OutputStream os, long length) throws IOException {
		header = new EncryptionHeader(os, length);
		// Encrypted output goes through a buffer before it reaches os.
		this.cipherStream = new CipherOutputStream(new BufferedOutputStream(os), header.getCipher());
		target = os;
	}

	@Override
	public void write(int b) throws IOException {
		cipherStream.write(b);
		count++;
	}
	public void write(byte[] b) throws IOException {
		cipherStream.write(b, 0, b.length);
		count += b.length;
	}
	public void write(byte[] b, int off, int len) throws IOException {
		cipherStream.write(b, off, len);
		count += len;
	}
	/**
	 * Closing the cipher stream writes the final cipher output; the target is still closed in
	 * finally if that throws.
	 */
	public void close() throws IOException {
		try {
			cipherStream.close();
		} finally {
			SafeMethods.close(target);
		}
		super.close();
	}
}
