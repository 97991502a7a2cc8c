/*
 * Keeps a file's lines in memory and reads or edits name=value entries among them, leaving comment
 * lines and order intact; set only changes the list, so update must follow to write it back to the
 * same file.
 */
package scanclient.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleProperties {
	List<String> lines = new ArrayList<String>();
	File file;
	
	public SimpleProperties(File file) throws IOException {
		this.file = file;
		
		lines = FileUtils.readFile(this.file);
	}
	
	public String get(String name) {
		return get(name, null);
	}
	
	public String get(String name, String defaultValue) {
		int index = indexOf(name);
		if(index<0) return defaultValue;
		
		return valueOf(lines.get(index));
	}
	
	private int indexOf(String name) {
		for(int i=0; i<lines.size(); i++) {
			String s = lines.get(i).trim();
			if(s.startsWith("#")) continue;
			
			// Trimmed lines starting with # are skipped, and the first line whose text before its
			// first '=' equals name wins, so a line without '=', or one starting with '=', never
			// matches.
			if(name.equals(nameOf(s))) {
				return i;
			}
		}
		
		return -1;
	}
	
	private String nameOf(String s) {
		int pos = s.indexOf('=');
		return pos>0 ? s.substring(0, pos) : null;
	}
	
	private String valueOf(String s) {
		int pos = s.indexOf('=');
		return pos>0 ? s.substring(pos+1) : null;
	}
	
	public void set(String name, String value) {
		int index = indexOf(name);
		if(index>=0)
			lines.set(index, name + "=" + value);
		else
			lines.add(name + "=" + value);
	}
	
	public void update() throws IOException {
		FileUtils.writeFile(file, lines);
	}
	
}
