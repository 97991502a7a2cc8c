package scanserver.restapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.activation.DataSource;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import scanserver.clientapi.RestCallContext;
import scanserver.model.ScanServerException;

public class RootResource
{
	private final String schemaResourcePath;
	private static final String resourceNotFoundPrefix = decode(221, toKeyedChars(""));
	
	// [0] content type, [1] message for the unsupported output stream
	private static final String[] dataSourceConstants;
	
	static
	{
		final String packed = "";
		final String[] strings = new String[2];
		int index = 0;
		final int length = "".length();
		int chunkLength = '\u000f';
		int offset = -1;
		while(true) {
			offset++;
			strings[index++] = decodeDataSourceConstant(172,
				toDataSourceChars(packed.substring(offset, offset + chunkLength)));
			if((offset += chunkLength) >= length)
				break;
			// each further chunk is prefixed by its length
			chunkLength = packed.charAt(offset);
		}
		dataSourceConstants = strings;
	}
	
	public RootResource(String schemaResourcePath)
	{
		this.schemaResourcePath = schemaResourcePath;
	}
	
	@Path("XmlSchema")
	@GET
	public final void getXmlSchema(final RestCallContext callContext)
	throws ScanServerException
	{
		final URL resource = getClass().getResource(schemaResourcePath);
		if(resource == null)
			throw new ScanServerException(resourceNotFoundPrefix + schemaResourcePath, false);
		
		callContext.setReturnObject(new DataSource() {

			@Override
			public InputStream getInputStream() throws IOException {
				return resource.openStream();
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				throw new IOException(dataSourceConstants[1]);
			}

			@Override
			public String getContentType() {
				return dataSourceConstants[0];
			}

			@Override
			public String getName() {
				return resource.getFile();
			}
		});
	}
	
	private static char[] toKeyedChars(String text)
	{
		final char[] chars = text.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 0x5d;
		return chars;
	}
	
	// xor decoding of an encoded constant with a key and a rotating mask
	private static String decode(int key, char[] chars)
	{
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 226;
					break;
				case 4:
					mask = 169;
					break;
				case 5:
					mask = 166;
					break;
				default:
					mask = 93;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	private static char[] toDataSourceChars(String text)
	{
		final char[] chars = text.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 0xb2;
		return chars;
	}
	
	private static String decodeDataSourceConstant(int key, char[] chars)
	{
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0:
					mask = 193;
					break;
				case 1:
					mask = 187;
					break;
				case 2:
					mask = 201;
					break;
				case 3:
					mask = 203;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 178;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
