/*
 * Content-type strings for HTTP, shared as interface constants.
 */
package daltetec.util;

public interface HttpConst {
	public String CT_JSON = "application/json";

	public String CT_JSON_UTF8 = "application/json;charset=UTF-8";
	
	public String CT_OCTETSTREAM = "application/octet-stream";

}
