package scanclient.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A simple DataSource backed only by an InputStream.
 */
public class InputStreamDataSource implements DataSource {

	/**
	 * The stream is neither copied nor closed here, so the caller owns it.
	 */
	protected final InputStream is;
	protected final String contentType;
	protected final String name;

	/**
	 * Creates a data source for the given stream. If no content type is given,
	 * application/octet-stream is used, a generic content type.
	 * 
	 * If no name is given, the constant name InputStreamDataSource is used.
	 * 
	 * @param is the input stream containing the actual data
	 * @param contentType a MIME type
	 * @param name the name of the data
	 */
	public InputStreamDataSource(InputStream is, String contentType, String name) {
		// Nulls are stored as given; the defaults are applied only by the getters.
		this.is = is;
		this.contentType = contentType;
		this.name = name;
	}

	/**
	 * Directly pass in arguments for {@link #InputStreamDataSource(InputStream, String, String)}.
	 * 
	 * @param is the input stream containing the actual data
	 * @param contentType a MIME type
	 */
	public InputStreamDataSource(InputStream is, String contentType) {
		this(is, contentType, null);
	}
	
	/**
	 * Directly pass in arguments for {@link #InputStreamDataSource(InputStream, String, String)}.
	 * 
	 * @param is the input stream containing the actual data
	 */
	public InputStreamDataSource(InputStream is) {
		this(is, null);
	}

	/**
	 * The same stream is returned on every call, so the data can be read only once and all readers
	 * share its position.
	 */
	public InputStream getInputStream() throws IOException {
		return is;
	}

	public OutputStream getOutputStream() throws IOException {
		return null; // intentionally
	}

	public String getContentType() {
		if (contentType == null) {
			return "application/octet-stream";
		}
		return contentType;
	}

	/**
	 * Returns the name given for the stream, or InputStreamDataSource if none was given.
	 */
	public String getName() {
		if (name == null) {
			return "InputStreamDataSource";
		}
		return name;
	}
	
}
