package scanserver.util.hibernate.dbupgradejobs;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;

import scanclient.model.ScanProfile;
import scanclient.util.ObjUtils;

import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateJob;

public class UpgradeJob2_10_1To2_11 extends HibernateJob {

    private static Logger logger;

    private static final String DB_VERSION_START;
    private static final String DB_VERSION_END;

    private static final String[] strings;

    static {
        // Decodes two encoded blobs; each entry is prefixed by its length.
        String[] decoded = new String[28];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0002';
        int pos = -1;
        int key = 210;
        boolean secondBlob = false;

        while (true) {
            pos++;
            String part = blob.substring(pos, pos + partLength);
            decoded[count++] = decodeString(key, toCharArray(part));
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            partLength = '\b';
            pos = -1;
            key = 157;
        }

        strings = decoded;
        DB_VERSION_START = strings[21];
        DB_VERSION_END = strings[3];

        logger = Logger.getLogger(UpgradeJob2_10_1To2_11.class);
    }

    protected void execute() {
        Session s = newSession();
        try {
            s.setFlushMode(FlushMode.MANUAL);
            s.beginTransaction();
            try {
                int updated = s.createSQLQuery(String.format(strings[16], DB_VERSION_START, DB_VERSION_START)).executeUpdate();
                if (updated != 1) {
                    throw new RuntimeException(strings[24]);
                }
                s.flush();

                Integer id;
                String xml;
                List<Object[]> queues;
                logger.debug(strings[18]);
                queues = (List<Object[]>) s.createSQLQuery(strings[6])
                        .addScalar(strings[12], Hibernate.INTEGER)
                        .addScalar(strings[9], Hibernate.STRING)
                        .addScalar(strings[20], Hibernate.STRING)
                        .list();

                for (Object[] arr : queues) {
                    id = ((Number) arr[0]).intValue();
                    String macAddress = (String) arr[1];
                    xml = (String) arr[2];

                    logger.debug(strings[27] + id);

                    //noinspection unchecked
                    try {
                        List<ScanProfile> sps = (ArrayList<ScanProfile>) ObjUtils.objFromXml(xml);
                        int counter = 0;
                        logger.debug(strings[19] + sps.size() + strings[11]);
                        for (ScanProfile sp : sps) {
                            if (sp.getSource() == null) {
                                logger.warn(strings[8]);
                                continue;
                            }

                            sp.setImageMode(null);
                            sp.setPageMode(null);
                            sp.setResolution(-1);

                            sp.setDeleted(false);
                            sp.setGlobal(false);

                            String newMac = macAddress.substring(0, macAddress.lastIndexOf(strings[0]));
                            sp.setMacAddress(newMac);
                            s.save(sp);
                            counter++;
                        }
                        logger.info(strings[7] + counter + strings[14] + id);
                        if (counter != sps.size()) {
                            logger.warn(strings[13] + (sps.size() - counter) + strings[26] + sps.size() + strings[10]);
                            logger.warn(strings[5] + id + strings[2] + macAddress + strings[23] + xml);
                        }
                    } catch (HibernateException e) {
                        logger.error(strings[25] + id, e);
                        throw e;
                    } catch (Exception e) {
                        logger.error(strings[4] + id + strings[2] + macAddress + strings[23] + xml, e);
                    } finally {
                        if (s.createSQLQuery(strings[15]).setInteger(strings[12], id).executeUpdate() != 1) {
                            throw new RuntimeException(strings[1] + id + strings[17]);
                        }
                        s.flush();
                    }
                }
                updated = s.createSQLQuery(String.format(strings[22], DB_VERSION_END, DB_VERSION_START)).executeUpdate();
                if (updated != 1) {
                    throw new RuntimeException(strings[24]);
                }
                s.flush();
                s.getTransaction().commit();
            } catch (Exception e) {
                SafeMethods.rollback(s.getTransaction());
                throw e;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            SafeMethods.close(s);
        }
    }

    private static char[] toCharArray(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xf6;
        }
        return chars;
    }

    private static String decodeString(int seed, char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0: key = 213; break;
                case 1: key = 192; break;
                case 2: key = 125; break;
                case 3: key = 63; break;
                case 4: key = 176; break;
                case 5: key = 41; break;
                default: key = 246; break;
            }

            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
