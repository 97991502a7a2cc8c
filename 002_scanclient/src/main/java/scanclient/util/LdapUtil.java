/*
 * Reads group names from an LDAP directory through JNDI. The constructor copies the connection
 * settings from a string table that the static block fills, so that block must finish first.
 * getGroups opens a context from those settings, runs one subtree search under the base DN, and
 * collects one attribute per result. The context lives for that single call only.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapUtil {
    private String ldapUrl;
    private String ldapUser;
    private String ldapBaseDn;
    private String ldapPass;

    public LdapUtil() {
        ldapBaseDn = strings[7];
        ldapUrl = strings[0];
        ldapUser = strings[1];
        ldapPass = strings[6];
    }

    /**
     * Builds a new environment on each call: the URL and password go in directly, and one entry
     * joins a table prefix, the user, another fragment and the base DN. InitialDirContext connects
     * with these settings and throws if that fails.
     */
    private DirContext getContext() throws Exception {
        Hashtable env = new Hashtable();
        env.put(strings[11], strings[15]);
        env.put(strings[12], ldapUrl);
        env.put(strings[2], strings[9]);
        env.put(strings[13], strings[4] + ldapUser + strings[8] + ldapBaseDn);
        env.put(strings[14], ldapPass);
        return new InitialDirContext(env);
    }

    public ArrayList<String> getGroups() throws Exception{
        // Opened before the try, so a failed connection leaves nothing to close and the exception
        // reaches the caller.
        DirContext ctx = this.getContext();
        ArrayList<String> groups = new ArrayList<String>();
        try {
            SearchControls ctls = new SearchControls();
            // Only the attribute read below is requested, and the search covers the base entry and
            // every level beneath it.
            ctls.setReturningAttributes(new String[]{strings[5]});
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String filter = strings[10];

            NamingEnumeration answer = ctx.search(strings[3] + this.ldapBaseDn, filter, ctls);
            while (answer.hasMoreElements()) {
                SearchResult rslt = (SearchResult) answer.next();
                Attributes attrs = rslt.getAttributes();
                // Attribute.get returns the first value, so a multi-valued result contributes just
                // one name.
                String groupName = attrs.get(strings[5]).get().toString();
                System.out.println(groupName);
                groups.add(groupName);
            }
        } finally {
            ctx.close();
        }
        // Names keep the order the directory returned them in; no matches gives an empty list.
        return groups;
    }

    public ArrayList<String> authenticate(String user, String pass){
        return null;
    }

    private static final String[] strings;

    // decodes the packed string table, stored in two parts with different keys
    static {
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0012';
        int pos = -1;
        int key = 183;
        boolean secondPart = false;
        // After each chunk, the char at the next position gives the next chunk's length, and the
        // pos++ at the top skips over it. When the first part runs out, the second starts with its
        // own key and length, and the loop ends after it.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 216;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 134;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 193;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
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
            chunkLength = ' ';
            pos = -1;
            key = 98;
            secondPart = true;
        }
        strings = decoded;
    }

}
