/*
 * Answers GET requests on the info path. It sets a fixed header and returns an object saying
 * whether the environment named in the request matches the active one, together with the supported
 * web API versions. The header name, header value and parameter name come from constants unpacked
 * in a static block.
 */
package scanserver.restapi.itw;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import scanclient.comm.ConfigConst;

import scanserver.AppScope;
import scanserver.ItwRestCallContext;

@Path("info")
public class AppInfoResource extends WebClientResource
{
	// [0] header name, [1] header value, [2] environment parameter name
	private static final String[] constants;
	
	/**
	 * Splits one packed string into three constants. The first chunk's length is given directly,
	 * and each later chunk is preceded by a char holding its length, which the offset++ steps
	 * over.
	 */
	static
	{
		final String packed = "";
		final String[] strings = new String[3];
		int index = 0;
		final int length = "".length();
		int chunkLength = '\u001d';
		int offset = -1;
		while(true) {
			offset++;
			strings[index++] = decode(4, packed.substring(offset, offset + chunkLength).toCharArray());
			if((offset += chunkLength) >= length)
				break;
			// each further chunk is prefixed by its length
			chunkLength = packed.charAt(offset);
		}
		constants = strings;
	}
	
	static private class InfoResponse
	{
		public boolean compatibleModes;
		public String[] supportedApiVersions;
		
		public InfoResponse(boolean compatibleMode, String[] supportedApiVersions) {
			this.compatibleModes = compatibleMode;
			this.supportedApiVersions = supportedApiVersions;
		}
	}
	
	@GET
	public void apiVersion(final ItwRestCallContext callContext) {
		callContext.getResponse().setHeader(
			constants[0], constants[1]);
		
		// equals is called on this value, so the request must carry this parameter.
		final String requestedEnvironment = callContext.getParameter(constants[2]);
		
		// The match is made against the active environment's enum name, compared with case intact.
		callContext.setReturnObject(new InfoResponse(
			requestedEnvironment.equals(AppScope.getActiveEnvironment().name()),
			ConfigConst.SVC_HTML_WEB_API_VERSIONS));
	}
	
	// xor decoding of an encoded constant with a key and a rotating mask
	private static String decode(int key, char[] chars)
	{
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 33;
					break;
				default:
					mask = 65;
					break;
			}
			// The same key-and-seven-mask XOR scheme as the other resources, with its own mask
			// values.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
