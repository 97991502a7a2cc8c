package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Session;

import daltetec.model.release.ScriptingReleaseCommon;

import scanserver.util.hibernate.BaseUpgradeJob;

/**
 * Upgrade konfiguracji wysyłki - dodanie wysyłki skryptowej, gdy zapytanie nie zwróci żadnego wyniku.
 */
public class UpgradeJob3_15To3_16 extends BaseUpgradeJob {
    private static final String[] STRINGS;

    static {
        // teksty są zapisane w dwóch zakodowanych blokach: [długość][znaki]...
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = 'Q';
        int key = 66;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            pos++;
            decoded[count++] = decode(key, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0004';
            key = 112;
            pos = -1;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public UpgradeJob3_15To3_16 () {
        super(STRINGS[6], STRINGS[5]);
    }

    protected void doUpgrade(Session session) {
        List<?> list =
                session.createQuery(STRINGS[2])
                .setString(STRINGS[3], STRINGS[1]).list();
        System.out.println(String.format(STRINGS[4], list.size()));

        if (list.isEmpty()) {
            System.out.println(STRINGS[7]);
            session.save(ScriptingReleaseCommon.createScriptingReleaseDestination());
        } else {
            System.out.println(STRINGS[0]);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xb1;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 231;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 251;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 104;
                    break;
                default:
                    mask = 177;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
