package scanserver.util.hibernate.dbupgradejobs;

import org.hibernate.Session;

import scanserver.PageCounterDelegate;
import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_78_1To2_79 extends BaseUpgradeJob {

    public UpgradeJob2_78_1To2_79()        { super(decodedStrings[0], decodedStrings[1]); }

    protected void doUpgrade(Session iHibernateSession) {
        PageCounterDelegate.createCounter(iHibernateSession);
    }



    private static final String[] decodedStrings;

    static { // String Decoder: the packed string holds length-prefixed chunks
        String[] strings = new String[2];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        while (true) {
            pos++;
            String decoded = decode(88, prepareChars(encoded.substring(pos, pos + chunkLength)));
            strings[index++] = decoded;
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        decodedStrings = strings;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 232;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 180;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
