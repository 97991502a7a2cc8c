package scanserver;

import java.io.File;
import java.io.FilenameFilter;

class TrxFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {

		if (name.startsWith(fileFilters[2]) || name.startsWith(fileFilters[1]) || name.endsWith(fileFilters[0])) {

			return false;
		}
		
		return true;
	}
	
	TrxFileFilter(AdminServiceImpl adminservice) {

		super();
		this.adminService = adminservice;
	}
	

	final AdminServiceImpl adminService;

	private static final String[] fileFilters;

	// decodes the obfuscated string constants
	  static {
	    	String[] s = new String[3];
	    	int i = 0;
	     String packed = "";
	     int packedLength = "".length();
	     char chunkLength = '\u0005';
	     int pos = -1;
	     while (true) {
	    	 pos++;
	    	 String value = decode(37, prepareChars(packed.substring(pos, pos + chunkLength)));
	    	 s[i++] = value;
	    	 if ((pos += chunkLength) >= packedLength) {
	    		 break;
	    	 }
	    	 chunkLength = packed.charAt(pos);
	     }
	     
	     fileFilters = s;
	  }

	  private static char[] prepareChars(String xorMe)
	  {
	    char[] chars = xorMe.toCharArray();
	     if (chars.length < 2) chars[0] = ((char)(0x76 ^ chars[0]));
	    return chars;
	    
	  }

	  private static String decode(int key, char[] ch) {
	      int x;
	      int i = 0;
	      while (i < ch.length) {
	    	  switch (i % 7) {
	    	  case 0: x = 217; break;
	    	  case 1: x = 56; break;
	    	  case 2: x = 152; break;
	    	  case 3: x = 33; break;
	    	  case 4: x = 234; break;
	    	  case 5: x = 64; break;
	    	  default: x = 118;
	    	  }
	    	  ch[i] = ((char)(ch[i] ^ (key ^ x)));
	    	  i++;
	      }
	      return new String(ch).intern();
	      }
}
