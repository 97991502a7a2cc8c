/*
 * Holds one message's string properties, the files extracted from it and any embedded messages,
 * which are themselves instances of this class.
 */
package daltetec.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutlookMsgInfo {
	public Map<String,String> properties = null;
	public List<File> extractedFiles = null;
	public List<OutlookMsgInfo> embeddedEmails = null;
	
	public OutlookMsgInfo(Map<String,String> properties) {
		this.properties = properties;
		extractedFiles = new ArrayList<File>();
		embeddedEmails = new ArrayList<OutlookMsgInfo>();
	}
}
