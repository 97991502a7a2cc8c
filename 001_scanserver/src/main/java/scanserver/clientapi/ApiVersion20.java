package scanserver.clientapi;

import scanserver.restapi.MobileResourceV2;

public class ApiVersion20 extends ApiVersionBase {

    private static final String[] Strings;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeString(24, toDecodeChars(packed.substring(pos, pos + partLength)));
            if ((pos += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        Strings = decoded;
    }

    public ApiVersion20() {
        super(Strings[1], Strings[0], Strings[2]);
        addResourceClass(MobileResourceV2.class);
    }

    private static char[] toDecodeChars(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 164);
        }
        return charArray;
    }

    private static String decodeString(int key, char[] chars) {
        int index = 0;
        while (chars.length > index) {
            int slot = index % 7;
            int mask = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 164 : 103 : 205 : 137 : 218 : 224 : 73;
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        return new String(chars).intern();
    }
}
