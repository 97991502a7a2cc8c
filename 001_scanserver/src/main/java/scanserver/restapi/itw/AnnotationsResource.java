package scanserver.restapi.itw;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.util.SafeMethods;

import scanserver.AppScope;
import scanserver.ItwRestCallContext;
import scanserver.model.ScanServerException;
import scanserver.restapi.itw.datasources.PngStreamDataSource;

@SuppressWarnings("unused")
public class AnnotationsResource extends WebClientResource
{
	// [0] length header name, [1] image format name
	private static final String[] constants;
	
	static
	{
		final String packed = "";
		final String[] strings = new String[2];
		int index = 0;
		final int length = "".length();
		int chunkLength = '\u000e';
		int offset = -1;
		while(true) {
			offset++;
			strings[index++] = decode(124, packed.substring(offset, offset + chunkLength).toCharArray());
			if((offset += chunkLength) >= length)
				break;
			// each further chunk is prefixed by its length
			chunkLength = packed.charAt(offset);
		}
		constants = strings;
	}
	
	static Logger logger = LogManager.getLogger(AnnotationsResource.class);
	
	@Path("annotations/rubberstamps")
	@GET
	public void getRubberstamp(final ItwRestCallContext callContext)
	throws ScanServerException
	{
		final boolean metadata = WebApi.Params.metadata.readInt(callContext, 0) != 0;
		if(metadata) {
			callContext.setReturnObject(AppScope.getAnnotationImageResolver().getRubberstampInfo());
			return;
		}
		final String resId = WebApi.Params.resId.readNotNull(callContext);
		
		final int width = Math.max(WebApi.Params.width.readInt(callContext, 120), 0);
		
		final Image image = AppScope.getAnnotationImageResolver().getRubberstampImage(resId, width);
		
		ByteArrayOutputStream out = null;
		
		try {
			out = new ByteArrayOutputStream();
			
			ImageIO.write((BufferedImage)image, constants[1], out);
			
			final byte[] buffer = out.toByteArray();
			
			callContext.getResponse().addHeader(constants[0], Long.toString(buffer.length));
			
			callContext.setReturnObject(
				new PngStreamDataSource("", buffer));
		}
		catch(Exception ex) {
			throw new ScanServerException(ex);
		}
		finally {
			if(out != null)
				SafeMethods.invoke(out::close);
		}
	}
	
	// xor decoding of an encoded constant with a key and a rotating mask
	private static String decode(int key, char[] chars)
	{
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 19;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
