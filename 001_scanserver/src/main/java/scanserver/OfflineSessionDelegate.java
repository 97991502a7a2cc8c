package scanserver;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.DistinctRootEntityResultTransformer;

import scanclient.model.UuidUtil;
import scanclient.model.auth.User;
import scanclient.util.MD5Checksum;

import scanserver.model.OfflineSession;
import scanserver.model.ScanServerException;
import scanserver.model.UserSession;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Работа с offline сессиями пользователей.
 */
public class OfflineSessionDelegate {
    private static final Logger LOG;

    /**
     * Создание новой сессии для пользователя.
     * @param user пользователь, от лица которого будет работать offline сессия.
     * @param session обычная сессия пользователя.
     */
    public static OfflineSession createOfflineSession(final User user, UserSession session) {
        final String token = MD5Checksum.getMD5ChecksumStringUTF8(strings[8] + user.getFullUserName() + user.getId() + UuidUtil.generateUuid());
        LOG.info(String.format(strings[12], token, user.getFullUserName()));
        OfflineSession offlineSession = new OfflineSession(token, session);
        HibernateUtil.getThreadSession().save(offlineSession);
        return offlineSession;
    }

    /**
     * Возвращает текущую сессию по токену сессии.
     *
     * @param key уникальный ключ сессии.
     * @return найденная пользовательская сессия.
     */
    public static OfflineSession getOfflineSession(String key) throws ScanServerException {
        return getOfflineSession(key, true);
    }

    public static OfflineSession getOfflineSession(String key, boolean lockRelatewdUserSession) throws ScanServerException {
        Session threadSession = HibernateUtil.getThreadSession();
        OfflineSession session = (OfflineSession) threadSession.createQuery(strings[2]).setString(strings[14], key).uniqueResult();
        if (lockRelatewdUserSession && session != null && !session.isHashValid()) {
            throw new ScanServerException(strings[0], false);
        }
        return session;
    }

    /**
     * Возвращает текущую сессию по идентификатору сессии.
     *
     * @param sessionId идентификатор сессии.
     * @return найденная пользовательская сессия.
     */
    public static OfflineSession getOfflineSession(long sessionId) throws ScanServerException {
        Session threadSession = HibernateUtil.getThreadSession();
        OfflineSession session = (OfflineSession) threadSession.createQuery(strings[5]).setLong(strings[9], sessionId).uniqueResult();
        if (session != null && !session.isHashValid()) {
            throw new ScanServerException(strings[0], false);
        }
        return session;
    }

    /**
     * Возвращает активные, относящиеся к валидным призарным сессиям, offline сессии.
     * @param activePeriodHours время активности сессии в часах
     * @return найденные пользовательские сессии.
     */
    public static List<OfflineSession> getActiveOfflineSessions(int activePeriodHours) {
        Session threadSession = HibernateUtil.getThreadSession();
        long last = HibernateUtil.getDbTime().getTime() - activePeriodHours * 60 * 60 * 1000; //активные за последние N часов
        List<OfflineSession> sessions = threadSession.createCriteria(OfflineSession.class)
                .add(Restrictions.gt(strings[4], last))
                .setFetchMode(strings[7], FetchMode.JOIN)
                .setResultTransformer(DistinctRootEntityResultTransformer.INSTANCE)
                .list();        
        // удаляем все "битые" сессии
        for (Iterator<OfflineSession> it = sessions.iterator(); it.hasNext();) {
            OfflineSession session = it.next();
            if (!session.isHashValid()) {                
                LOG.info(strings[13] + session.getToken());
                threadSession.delete(session);
                it.remove();
            }
        }
        
        return sessions;
    }

    /**
     * Возвращает число активных сессий
     * @param activePeriodHours время активности сессии в часах
     */
    public static int getActiveSessionsCount(int activePeriodHours) {
        long last = HibernateUtil.getDbTime().getTime() - activePeriodHours * 60 * 60 * 1000; //активные за последние N часов
        Session threadSession = HibernateUtil.getThreadSession();
        Number num = (Number) threadSession.createQuery(strings[10])
                .setLong(strings[6], last)
                .uniqueResult();
        return num.intValue();
    }

    /**
     * Возвращает просроченные offline сессии.
     *
     * @param activePeriodHours время активности сессии в часах
     * @return найденные пользовательские сессии.
     */
    public static List<OfflineSession> getExpiredOfflineSessions(int activePeriodHours) {
        Session threadSession = HibernateUtil.getThreadSession();
        List<OfflineSession> sessions = threadSession.createQuery(strings[3])
                .setLong(strings[15], activePeriodHours * 60 * 60 * 1000).setLong(strings[11], HibernateUtil.getDbTime().getTime())
                        .list();

        return sessions;
    }

    private static final String[] strings;

    // Декодирование строковых констант класса.
    static {
        String[] decoded = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '-';
        int offset = -1;
        outer: while (true) {
            int key = 83;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                String value = XOR(key, rawConvert(part));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += partLength) < encodedLength) {
                            partLength = encoded.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        LOG = Logger.getLogger(strings[1]);
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < encodedLength) {
                            partLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = '\u0005';
                        offset = -1;
                        break;
                }
                key = 232;
                offset++;
                part = encoded.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

    private static char[] rawConvert(final String str) {
        char[] raw = str.toCharArray();
        if (raw.length < 2) {
            raw[0] ^= 0x5f;
        }
        return raw;
    }

    private static String XOR(final int b, char[] raw) {
        int step = 0, len = 0, idx = -1;
        while (raw.length > ++idx) {
            step = idx % 7;

            if (step == 0) {
                len = b ^ 0x92;
            } else if (step == 1) {
                len = b ^ 0x20;
            } else if (step == 2) {
                len = b ^ 0xF7;
            } else if (step == 3) {
                len = b ^ 0x3C;
            } else if (step == 4) {
                len = b ^ 0xC9;
            } else if (step == 5) {
                len = b ^ 0xE7;
            } else {
                len = b ^ 0x5F;
            }
            step = idx;
            raw[step] ^= len;
        }
        return new String(raw).intern();
    }

}
