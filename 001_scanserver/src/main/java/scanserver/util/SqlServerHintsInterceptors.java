package scanserver.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;

public class SqlServerHintsInterceptors extends HintsInterceptors{
	
	static String identifier;
	static Pattern REGEX_WITHNOLOCK_PATTERN;
	private static final String []decodedStrings;
	
	// Unpacks the encoded string table, then builds the identifier and the pattern from it.
	static{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000e';
		int pos = -1;
		while (true) {
			pos++;
			String descrypted = decodeString(9, toCharArrayXor(packed.substring(pos, pos + partLength)));
			decoded[count++] = descrypted;
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		decodedStrings = decoded;
		identifier = decodedStrings[0];
		REGEX_WITHNOLOCK_PATTERN = Pattern.compile(String.format(decodedStrings[1], identifier, identifier));
    }
	
	public void doz() {
	    new EmptyInterceptor() {
			public void afterTransactionBegin(Transaction transaction) {
			}
	    };
	}
	
	public static String _addWithNoLock(String sql) {
		String result = sql;
		String []decodedStrings = SqlServerHintsInterceptors.decodedStrings;
		
       
        Matcher m = REGEX_WITHNOLOCK_PATTERN.matcher(sql);
        StringBuffer sb = new StringBuffer();
        
        // Check all occurrences
        while (m.find()) {
            m.appendReplacement(sb, m.group() + decodedStrings[2]);
        }
        m.appendTail(sb);
        result = sb.toString();
        return result;
	}

	
	@Override
	public Interceptor createFor_getBatch(){
		return new EmptyInterceptor() {
			public String onPrepareStatement(String sql) {
				String result = sql;

				String suffix = "";
				
				result += (suffix = decodeBatchString(249, toBatchCharArrayXor(suffix)));

	         	return result;
	        }
		};
	}
	
	private static char [] toCharArrayXor(String s) {
		char  []xor = s.toCharArray();
		if(xor.length<2) xor[0]^=0xAF;
		return xor;
	}

	private static String decodeString(int key, char[] xor) {
		for(int i=0,l=xor.length;i<l;i++){
			xor[i] ^= key^(((i%7)==0)?0x18:((i%7)==1)?0x50:((i%7)==2)?0x5F:((i%7)==3)?0x7C:((i%7)==4)?0x74:((i%7)==5)?0x26:0xAF);
		}

		return new String(xor).intern();
	}
	
	private static char [] toBatchCharArrayXor(String s) {
		char  []xor = s.toCharArray();
		if(xor.length<2) xor[0]^=0x70;
		return xor;
	}

	private static String decodeBatchString(int key, char[] xor) {
		for(int i=0,l=xor.length;i<l;i++){
			xor[i] ^= key^(((i%7)==0)?0x54:((i%7)==1)?0xA3:((i%7)==2)?0xB7:((i%7)==3)?0x60:((i%7)==4)?0x20:((i%7)==5)?0xAE:0x70);
		}

		return new String(xor).intern();
	}
}
