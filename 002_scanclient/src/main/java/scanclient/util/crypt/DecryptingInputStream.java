/*
 * Turns an encrypted stream into plaintext: the constructor consumes the header, and every read
 * then goes through a CipherInputStream over the remaining bytes.
 */
package scanclient.util.crypt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

import daltetec.util.SafeMethods;

public class DecryptingInputStream extends InputStream {
	private InputStream cipherStream;
	private InputStream source;

	public DecryptingInputStream(BufferedInputStream bis) throws IOException {
		// Reading the header moves bis past it, so the cipher stream starts at the first encrypted
		// byte.
		EncryptionHeader header = new EncryptionHeader(bis);
		cipherStream = new CipherInputStream(bis, header.getCipher());
		this.source = source;
	}

	@Override
	public int read() throws IOException {
		return cipherStream.read();
	}
	public int read(byte[] b) throws IOException {
		return cipherStream.read(b, 0, b.length);
	}
	public int read(byte[] b, int off, int len) throws IOException {
		return cipherStream.read(b, off, len);
	}
	public void close() throws IOException {
		// The cipher stream is closed first, then source, then the base stream.
		SafeMethods.close(cipherStream);
		SafeMethods.close(source);
		super.close();
	}
}
