package scanserver.restapi;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import scanclient.tc.model.generated.RestApiVersions;
import scanclient.tc.model.generated.XMLRestApiVersion;

import scanserver.clientapi.ApiVersionBase;
import scanserver.clientapi.RestCallContext;

public class ApiVersionsResource {
	
	private final static String versionSegment = xorDecode(13, 
			toXorChars(""));
		
	@Path("ApiVersions")
	@GET
	final public void getApiVersions(RestCallContext callContext) {
		
		HttpServletRequest req = callContext.getRequest();
		RestApiVersions apiVersions = new RestApiVersions();

		for (ApiVersionBase av: ApiVersionBase.getApiVersions()) {
			XMLRestApiVersion xmlAv = new XMLRestApiVersion();
			xmlAv.setVersion(av.getApiVersion());

			xmlAv.setBasePath(
					req.getContextPath() + req.getServletPath() 
					+ versionSegment + av.getApiVersion());

			xmlAv.setSchemaVersion(av.getSchemaVersion());

			apiVersions.getApiVersion().add(xmlAv);
		}

		callContext.setReturnObject(apiVersions);
	}
	
	private static char[] toXorChars(String in) {
		char[] out = in.toCharArray();
		if (out.length < 2) {
			out[0] ^= (char)0x0061;
		}

		return out;
	}

	// Decodes an obfuscated string constant with a 7-char rolling key.
	private static String xorDecode(int c0, char[] c) {

		for (int i = 0, len = c.length, i0 = c0; 
				i < len; 
				c[i] ^= (i0 ^ ((int) "\u006c\u00e0\u001a\u0029\u0004\u002b\u0061".charAt(i % 7))), i++) { }

		return new String(c).intern();
	}
}
