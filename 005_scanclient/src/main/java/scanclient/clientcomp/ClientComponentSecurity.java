package scanclient.clientcomp;

import scanclient.util.MD5Checksum;

public final class ClientComponentSecurity {
    private static final String CLIENT_COMPONENT_GENERIC_SALT;

    private static final String CLIENT_COMPONENT_CREATE_PASSWORD_SALT;

    // @formatter:off
    private static final String[] strings = new String[] {
    	"~}JMUU\u00607;5xTYiWwib\u007fMGD2\";wZ\u007fUtml|<~I_H6\"*Un_H00SRg[^HY[WWpho\u007f`",
    	"zKJ<~t\u0017tx$Ea{RZ}G~[v\u007f:S\u0010PqK{q/b}kW{m&sK~:J{u{qi}hX_|^~u~     \u0019ZaXY^Yir)u_pp.R`>h]s.yTd|\u0013ODp||8\u007fKw\u007fyuK\u007fM>~DJ+qez}UpQ|`zo?OR^qgK},-ac:Ap~?rHea@IN^MD_ADHD3%+.[_9%IT=Fpxd\u0003Jd&ktgYX}[{5V",
    	"}MD{\u0015",
    	"zKJ<~t\u0017tx$Ea{RZ}G~[v\u007f:S\u0010PqK{q/b}kW{m&sK~:J{u{qi}hX_|^~u~     \u0019ZaXY^Yir)u_pp.R`>h]s.yTd|\u0013ODp||8\u007fKw\u007fyuK\u007fM>"
    };
    // @formatter:on

    /**
     * Generates SHA256 hash for a client component. It uses a constant value and the current hour as a salt.
     */
    public static String generateHash(String str) {
        long currentTimeMilis = System.currentTimeMillis();

        // 1 hour accuracy
        long currentHour = currentTimeMilis / 1000 / 60 / 60;

        // @formatter:off
        return MD5Checksum.getSHA256ChecksumStringUTF8(strings[2]
                                                               + currentHour
                                                               + str);
        // @formatter:on
    }

    /**
     * Generates SHA256 hash of a client component create password. It uses a constant value as a salt.
     */
    public static String generateClientComponentCreatePasswordHash(String str) {
        return MD5Checksum.getSHA256ChecksumStringUTF8(strings[0] + str);
    }

    static {
        // @formatter:off
        CLIENT_COMPONENT_GENERIC_SALT = strings[1];
        CLIENT_COMPONENT_CREATE_PASSWORD_SALT = strings[3];
        // @formatter:on
    }

}
