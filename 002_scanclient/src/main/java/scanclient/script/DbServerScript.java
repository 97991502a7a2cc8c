/*
 * Exposes a Rhino scriptable object that runs named server queries against a stored data source
 * name. jsFunction_query either shows a lost-connection notice and yields an empty list, or runs
 * the query through the server connection. In the second case it moves the leading header row into
 * columnNames and converts the remaining rows to JavaScript. jsGet_columns returns the header from
 * the most recent query that returned rows, so it is null-based until such a query has run.
 */
package scanclient.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;

import scanclient.AppConfig;
import scanclient.gui.ServerCommunicationLostNotifier;

import daltetec.gui.GuiConfig;
import daltetec.scripting.ScriptUtils;

public class DbServerScript extends ScriptableObject {
	
	/**
	 * Index 1 is the scripting class name; indices 0 and 2 are passed to the translation lookup
	 * for the disconnect notice.
	 */
	private static final String resourceKeys[];
	static {
		// decode the length-prefixed, XOR-masked resource keys
		String[] keys = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '!';
		int index = -1;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 146;
						break;
					case 1:
						key = 77;
						break;
					case 2:
						key = 200;
						break;
					case 3:
						key = 240;
						break;
					case 4:
						key = 152;
						break;
					case 5:
						key = 195;
						break;
					default:
						key = 29;
						break;
				}
				chars[i] = (char) (chars[i] ^ (230 ^ key));
			}
			keys[count++] = new String(chars).intern();
			// After each segment the next char gives the length of the following segment; the loop
			// stops once the index reaches the end of the packed string.
			if ((index += segmentLength) < packedLength) {
				segmentLength = packed.charAt(index);
			} else {
				break;
			}
		}
		resourceKeys = keys;
	}
	
	private String dsn;
	private List columnNames;
	
	public DbServerScript(){
	}

	public DbServerScript(String dsn){
		this.dsn = dsn;
	}
	
	public String getDsn() {
		return dsn;
	}

	@Override
	public String getClassName() {
		return resourceKeys[1];
	}
	
	public Object jsFunction_query(String name) throws Exception {
		
		List retVal;
		
		// Either flag blocks the query. columnNames is left untouched, so columns keeps reporting
		// the previous result's header.
		if(AppConfig.isCommunicationLost() || AppConfig.isServerDisconnected()){
			ServerCommunicationLostNotifier.showNotification(GuiConfig.getTransMsg(resourceKeys[0],
					resourceKeys[2], new Object[0]));
			
			retVal = new ArrayList();
		} else { 
			// The named query runs with an empty parameter map and null as the last argument.
			retVal = AppConfig.getServerConnection().executeQueriesByName(getDsn(), name, new HashMap(), null);
			// the first row holds the column names
			if(retVal.size() > 0) {
				this.columnNames = (List)retVal.get(0);
				// Removing the header leaves only data rows. A query that returns just the header
				// yields an empty array but still updates columns.
				retVal.remove(0);
			}
		}
		
		return ScriptUtils.javaToJS(retVal, this.getParentScope());
	}
	
	/**
	 * columnNames is null until a query has returned at least one row.
	 */
	public Object jsGet_columns(){
		return ScriptUtils.javaToJS(this.columnNames, this.getParentScope());
	}
	
}
