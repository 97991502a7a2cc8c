package scanserver;

import java.util.TimerTask;

import daltetec.audit.license.LicenseAuditor;
import daltetec.audit.license.RowEntry;

import scanserver.util.hibernate.HibernateUtil;

/**
 * Scheduled task that adds a licence audit record with the current session count.
 */
class UserManager$1 extends TimerTask {

    final String licSerial;
    final ClientSessionService clientSessionService;
    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk's length is stored in the character preceding it
    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u000e';
        int pos = -1;
        while (true) {
            pos++;
            strings[index++] = decode(191, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
    }

    UserManager$1(ClientSessionService clientSessionService, String licSerial) {
        this.clientSessionService = clientSessionService;
        this.licSerial = licSerial;
    }

    @Override
    public void run() {
        HibernateUtil.openThreadSession();

        try {
            int sessions = StringTable.countNoLicenseSessions();
            String msg = String.format(STRINGS[0], licSerial, sessions);

            RowEntry entry = new RowEntry(new int[]{sessions});

            LicenseAuditor.addAuditRecord(entry);
            ClientSessionService.getLogger().debug(String.format(STRINGS[1], msg));
        } catch (Exception e) {
            ClientSessionService.getLogger().error(STRINGS[2], e);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 184;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 130;
                    break;
                case 5:
                    key = 107;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
