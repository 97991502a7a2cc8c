package scanserver.util;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import scanclient.model.IAvailable;
import scanclient.model.IDeletable;
import scanclient.model.auth.User;

import scanserver.util.hibernate.HibernateUtil;

final class EntityByNameLookup implements HibernateUtil.HbAction {
    final Class entityClass;
    final String name;
    @Override
    public Object doAction(final Session session) throws Exception
    {
        Criteria criteria = session.createCriteria(entityClass);

        if (IDeletable.class.isAssignableFrom(entityClass)) {
            criteria = criteria.add(Restrictions.eq(strings[1], false));
        }

        if (IAvailable.class.isAssignableFrom(entityClass)) {
            criteria = criteria.add(Restrictions.eq(strings[0], true));
        }

        if (entityClass.equals(User.class)) {
            criteria = criteria.add(Restrictions.eq(strings[3], name));
        } else {
            criteria = criteria.add(Restrictions.eq(strings[2], name));
        }

        return criteria.uniqueResult();
    }

    EntityByNameLookup(final Class entityClass, final String name) {
        this.entityClass = entityClass;
        this.name = name;
    }
    private static final String[] strings;
    static {
        // decodes the string table: two packed blocks of length-prefixed chunks, each with its own key
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int offset = -1;
        int key = 82;
        boolean lastPart = false;
        while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            decoded[count++] = decode(key, toChars(chunk));
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            offset = -1;
            key = 218;
            lastPart = true;
        }
        strings = decoded;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 197;
                    break;
                case 1:
                    mask = 196;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 206;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
