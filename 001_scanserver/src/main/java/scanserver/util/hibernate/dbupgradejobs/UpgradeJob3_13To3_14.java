/*
 * Adds a missing release parameter, made by ImagesReleaseCommon.createParamOcrMaxErrorPerc, to
 * each release destination and release configuration that two Hibernate queries return without it,
 * and logs every step to standard output. doUpgrade runs the destination pass and then the
 * configuration pass. The query texts, their bound parameter, the parameter name and the log
 * formats all come from STRINGS. A static initializer fills STRINGS once by decoding packed
 * character blocks.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Session;

import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.util.hibernate.BaseUpgradeJob;

/**
 * Upgrade konfiguracji wysyłki - dodanie brakującego parametru maksymalnego procentu błędów OCR do wysyłek i konfiguracji wysyłek.
 */
public class UpgradeJob3_13To3_14 extends BaseUpgradeJob {
    /**
     * The constructor, queries, bindings and log formats read fixed indexes here, so the fill
     * order of the initializer must not change.
     */
    private static final String[] STRINGS;

    static {
        // teksty są zapisane w dwóch zakodowanych blokach: [długość][znaki]...
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Sets the length of the first chunk only; each later length is read from the char that
        // follows the previous chunk.
        int chunkLength = '2';
        int key = 131;
        int pos = -1;
        boolean secondPart = false;
        // Each chunk of length L starts at pos. pos += L then lands on the next length char, and
        // the next pos++ steps past it.
        while (true) {
            pos++;
            decoded[count++] = decode(key, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop loads the second block with its own first
            // length and key. It stops when that block runs out too.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0017';
            key = 217;
            pos = -1;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public UpgradeJob3_13To3_14() {
        super(STRINGS[7], STRINGS[1]);
    }

    protected void doUpgrade(Session session) {
        upgradeDestinations(session);
        upgradeConfigurations(session);
    }

    private void upgradeDestinations(Session session) {
        // Both passes bind the same named parameter, entry 12, to the same value, entry 8.
        List<ReleaseDestination> dests =
                session.createQuery(STRINGS[3])
                .setString(STRINGS[12], STRINGS[8]).list();
        System.out.println(String.format(STRINGS[2], dests.size()));

        for (int i = 0; i < dests.size(); i++) {
            ReleaseDestination dest = dests.get(i);
            System.out.println(String.format(STRINGS[10], i + 1, dests.size(), dest.getId(), dest.getName()));
            ReleaseParam param = dest.getParamByName(STRINGS[5]);
            // Only entries without a parameter named by entry 5 get a new one. Existing parameters
            // are logged and left as they are, so a second run adds nothing.
            if (param == null) {
                dest.getParameters().add(ImagesReleaseCommon.createParamOcrMaxErrorPerc());
                System.out.println(STRINGS[11]);
            } else {
                System.out.println(String.format(STRINGS[6], param.getName(), param.getValue()));
            }
        }
    }

    private void upgradeConfigurations(Session session) {
        List<ReleaseConfiguration> configs = session.createQuery(
            STRINGS[4])
            .setString(STRINGS[12], STRINGS[8]).list();
        System.out.println(String.format(STRINGS[0], configs.size()));

        for (int i = 0; i < configs.size(); i++) {
            ReleaseConfiguration config = configs.get(i);
            // Each configuration needs a destination here, because the destination id is logged.
            System.out.println(String.format(STRINGS[9], i + 1, configs.size(), config.getId(), config.getName(), config.getDestination().getId()));
            ReleaseParam param = config.getParamByName(STRINGS[5]);
            if (param == null) {
                config.getParameters().add(ImagesReleaseCommon.createParamOcrMaxErrorPerc());
                System.out.println(STRINGS[11]);
            } else {
                System.out.println(String.format(STRINGS[6], param.getName(), param.getValue()));
            }
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character chunk gets an extra XOR before decode; longer chunks pass through
        // unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0xe6;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every 7 positions, so positions 0 and 7 are XORed with the same
            // key^mask.
            switch (i % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 129;
                    break;
                case 4:
                    mask = 185;
                    break;
                case 5:
                    mask = 25;
                    break;
                default:
                    mask = 230;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // intern makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

}
