/*
 * Moves stored data-source passwords from one encryption scheme to another as an upgrade job. A
 * static initializer rebuilds the message table and the DES decrypter from packed character
 * blocks, using toChars and decode. doUpgrade then loads every DataSourceDef through the Hibernate
 * session. It decrypts each non-empty password with that decrypter, sets the EncryptUtils result
 * back on the entity and reports progress for each record.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Session;

import scanclient.comm.Obf;
import scanclient.model.DataSourceDef;
import scanclient.model.auth.DesEncrypter;
import scanclient.util.EncryptUtils;

import scanserver.util.hibernate.BaseUpgradeJob;

public class DataSourcePasswordUpgrade extends BaseUpgradeJob {

   private static final String[] messages;

   @Obf
   private static DesEncrypter decrypter;

   static {
      // Each packed block holds length-prefixed chunks, XOR-decoded with the block's key.
      String[] decoded = new String[6];
      int count = 0;

      String packed = "";
      int length = packed.length();
      int chunkLength = 30;
      int index = -1;
      while (true) {
         index++;
         // Index starts at -1 and is bumped past the length char. In the first block, chars 0 to
         // 29 form a chunk; index then lands on 30, whose char value gives the next chunk length,
         // read from 31.
         decoded[count++] = decode(83, toChars(packed.substring(index, index + chunkLength)));
         if ((index += chunkLength) >= length) {
            break;
         }
         chunkLength = packed.charAt(index);
      }

      packed = "";
      length = packed.length();
      chunkLength = 21;
      index = -1;
      while (true) {
         index++;
         // count carries over from the first block, so these entries follow the first block's
         // entries in messages.
         decoded[count++] = decode(135, toChars(packed.substring(index, index + chunkLength)));
         if ((index += chunkLength) >= length) {
            break;
         }
         chunkLength = packed.charAt(index);
      }

      messages = decoded;
      // Must run after both blocks are decoded, since the key is messages[0].
      decrypter = new DesEncrypter(messages[0]);
   }

   public DataSourcePasswordUpgrade() {
      super(messages[3], messages[5]);
   }

   @SuppressWarnings("unchecked")
   @Override
   protected void doUpgrade(Session session) {
      List<DataSourceDef> dataSources = session.createCriteria(DataSourceDef.class).list();
      System.out.println(String.format(messages[4], dataSources.size()));
      for (int i = 0; i < dataSources.size(); i++) {
         DataSourceDef dataSourceDef = dataSources.get(i);
         try {
            String password = dataSourceDef.getPassword();
            // Null or empty passwords are left untouched but are still reported as processed.
            if (password != null && !password.isEmpty()) {
               dataSourceDef.setPassword(EncryptUtils.encryptString(decrypter.decrypt(password)));
            }
            System.err.println(String.format(messages[2], i + 1, dataSources.size(),
                                             dataSourceDef.getId(), dataSourceDef.getName()));
         } catch (Exception e) {
            System.err.println(String.format(messages[1], i + 1, dataSources.size(),
                                             dataSourceDef.getId(), dataSourceDef.getName(), e));
            e.printStackTrace();
         }
      }
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 0xef;
      }
      return chars;
   }

   private static String decode(int key, char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 85;
               break;
            case 1:
               mask = 252;
               break;
            case 2:
               mask = 197;
               break;
            case 3:
               mask = 155;
               break;
            case 4:
               mask = 97;
               break;
            case 5:
               mask = 218;
               break;
            default:
               mask = 239;
               break;
         }
         // Each char is XORed with key ^ mask, the mask cycling by position modulo 7; at position
         // 0 with key 83 that is 83 ^ 85 = 6.
         chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      // Interning makes equal decoded strings share one instance.
      return new String(chars).intern();
   }
}
