/*
 * An InputStream that forwards every read, skip, mark, reset and availability call to the
 * FileInputStream held by its TempFileDataSource. On close it also removes the temp file behind
 * that stream.
 */
package scanserver;

import java.io.IOException;
import java.io.InputStream;

class TempFileInputStream extends InputStream {
					
					@Override
					public int available() throws IOException {
						return parent.input.available();
					}

					@Override
					public void close() throws IOException {
						try {
							// InputStream.close does nothing by itself, and any exception from it
							// is swallowed so the real stream still gets closed.
							super.close();
						} catch (Exception e) {
						}
						parent.input.close();
						// The file is deleted only after its stream is closed, since an open
						// handle can keep some platforms from removing it.
						parent.file.delete();
					}

					@Override
					public synchronized void mark(int readlimit) {
						parent.input.mark(readlimit);
					}

					@Override
					public boolean markSupported() {
						return parent.input.markSupported();
					}

					@Override
					public int read(byte[] b) throws IOException {
						return parent.input.read(b);
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return parent.input.read(b, off, len);
					}

					@Override
					public synchronized void reset() throws IOException {
						parent.input.reset();
					}

					@Override
					public long skip(long n) throws IOException {
						return parent.input.skip(n);
					}

					@Override
					public int read() throws IOException {
						return parent.input.read();
					}
			
	final TempFileDataSource parent;

					TempFileInputStream(TempFileDataSource source) {
					super();
					parent = source;
				}
}
