package scanserver;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.model.UuidUtil;

import scanserver.model.NamedLicenseEntrySet;
import scanserver.model.ScanServerException;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Delegate class to perform named licensing tasks: creation and lookup of {@link NamedLicenseEntrySet} entries.
 *
 */
public class NamedLicensingDelegate {
    private static final String[] licenseStrings;
    private static final Logger LOG;

    public static final String MOBILE_LIC_DOMAIN;

    static {
        // Decodes the packed, XOR-masked string table (two blocks with different keys).
        String[] decoded = new String[9];
        int count = decodeBlock("", 48, 9, decoded, 0);
        decodeBlock("", 33, 53, decoded, count);
        licenseStrings = decoded;
        MOBILE_LIC_DOMAIN = licenseStrings[8];
        LOG = Logger.getLogger(licenseStrings[7]);
    }

    /**
     * Each chunk after the first one is prefixed by its length (as a char).
     */
    private static int decodeBlock(String packed, int firstChunkLength, int key, String[] target, int index) {
        int chunkLength = firstChunkLength;
        int pos = 0;
        while (true) {
            String chunk = packed.substring(pos, pos + chunkLength);
            target[index++] = xorDecode(key, toChars(chunk));
            pos += chunkLength;
            if (pos >= packed.length()) {
                return index;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    private static char[] toChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String xorDecode(int key, char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 7) {
                case 0:
                    mask = 162;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 245;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Registers a named licensing entry set with the given name and a newly generated UUID.
     *
     * @param name the entry set name; must not already be registered.
     * @param hibSess the Hibernate session used to look up and save the entry set.
     * @return The newly saved entry set.
     */
    public static NamedLicenseEntrySet createEntrySet(String name, Session hibSess) {
        NamedLicenseEntrySet previous = (NamedLicenseEntrySet) hibSess
                .createQuery(licenseStrings[0]).setString(licenseStrings[5], name)
                .uniqueResult();

        if (previous != null) {
            throw new RuntimeException(licenseStrings[3] + name);
        }

        String rawEntry = UuidUtil.generateUuid();
        NamedLicenseEntrySet nle = new NamedLicenseEntrySet(name, rawEntry);
        hibSess.save(nle);
        LOG.info(String.format(NamedLicensingDelegate.licenseStrings[6], name, rawEntry));
        return nle;
    }

    public static NamedLicenseEntrySet getEntrySet(String name) throws ScanServerException {
        Session hibSess = HibernateUtil.getThreadSession();
        if(hibSess == null) throw new RuntimeException(licenseStrings[1]);

        if (LOG.isDebugEnabled()) LOG.debug(licenseStrings[2] + name);
        NamedLicenseEntrySet nle = (NamedLicenseEntrySet) hibSess
                .createQuery(licenseStrings[0])
                .setString(licenseStrings[5], name).uniqueResult();

        if (nle == null) {
            String msg = String.format(licenseStrings[4], name);
            LOG.error(msg);
            throw new ScanServerException(msg, false);
        }

        return nle;
    }
}
