/*
 * Registers the running instance with a remote core service and saves a locally generated password
 * to a properties file in the custom config directory. registerWithCoreService skips the work when
 * the core-service address is local or the credentials file already exists; otherwise it starts a
 * background thread. That thread borrows an API client from AppScope, sends a random 128-character
 * password together with an XML description of this component, and then writes the encrypted
 * password to the file. The API client goes back to the pool whether or not this succeeds.
 */
package scanserver.functions;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.comm.Obf;
import scanclient.util.EncryptUtils;
import scanclient.util.GUtil;
import scanclient.util.ObjUtils;

import daltetec.util.SafeMethods;

import scanserver.AppScope;

/** Registers this instance with a remote core service and stores the generated credentials. */
@Obf
public final class ClientRegistrar {

   private static Logger logger;

   private static final String[] strings;

   static {
      // The array has 13 slots, and the two blocks must fill them between them, since the code
      // below reads every index from 0 to 12.
      String[] decoded = new String[13];
      int count = 0;
      // The index returned by the first block is where the second block starts writing, so its
      // strings follow on in the same array.
      count = decodeBlock(decoded, count, "", '\u001b', 59);
      decodeBlock(decoded, count, "", 'I', 17);
      strings = decoded;
      logger = LogManager.getLogger(ClientRegistrar.class);
   }

   /**
    * Decodes length-prefixed XOR-encoded strings from the given blob into the target array,
    * starting at the given index. Returns the index after the last decoded string.
    */
   private static int decodeBlock(String[] target, int count, String blob, int firstLength, int key) {
      int pos = 0;
      int length = firstLength;
      // Each string is read as length characters; the character after it gives the next string's
      // length, and the loop ends once the position reaches the end of the blob.
      while (true) {
         char[] chars = blob.substring(pos, pos + length).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            // The table position restarts at zero for each string, because i counts within the
            // current string only.
            chars[i] = (char) (chars[i] ^ (key ^ keyAt(i)));
         }
         target[count++] = new String(chars).intern();
         pos += length;
         if (pos >= blob.length()) {
            return count;
         }
         length = blob.charAt(pos);
         pos++;
      }
   }

   /**
    * The seven values repeat every seven positions, so position 9 gets the same value as position
    * 2, which is 101.
    */
   private static int keyAt(int index) {
      switch (index % 7) {
         case 0:
            return 5;
         case 1:
            return 107;
         case 2:
            return 101;
         case 3:
            return 9;
         case 4:
            return 116;
         case 5:
            return 3;
         default:
            return 114;
      }
   }

   public static void registerWithCoreService() {
      String coreService = AppScope.getCoreServiceUrl();
      // An existing file is what marks registration as done, so deleting it makes the next call
      // register again.
      File credentialsFile = AppScope.getCustomConfigDirPath().resolve(strings[1]).toFile();

      if (GUtil.isAddressLocal(coreService)) {
         logger.trace(strings[5], coreService);
         return;
      }

      if (credentialsFile.exists()) {
         logger.trace(strings[6]);
         return;
      }

      logger.debug(strings[9], coreService);

      // The thread is started and never joined, so the caller returns before registration ends and
      // learns of failures only through the log.
      Thread t = new Thread(() -> {
         ScanClientApi api = AppScope.getBareScanClientApi();
         try {
            writeCredentialsFile(api, credentialsFile);
         } catch (Exception ex) {
            logger.warn(strings[10], ex.getMessage(), ex);
            return;
         } finally {
            // This finally also runs after the return in the catch, so the client is returned on
            // both paths.
            AppScope.returnScanClientApiToPool(api);
         }
      });
      t.start();
   }

   private static void writeCredentialsFile(ScanClientApi api, File newCredentialsFile)
      throws ScanServerException_Exception, IOException {
      logger.debug(strings[4], Thread.currentThread());

      ClientComponentInfo compInfo = new ClientComponentInfo(ClientComponentInfo.ComponentType.ServiceHtml,
         AppScope.getAppProperties().getInstanceName(), AppScope.getWebAppPath().toString());
      compInfo.setDescription(strings[7] + AppScope.getAppProperties().getInstanceName());
      String xml = ObjUtils.objToXml(compInfo);
      String pwd = CryptoHelper.randomString(128);

      logger.debug(strings[11]);
      // The server receives the password before the file is written, so a failed write leaves no
      // file and a later call registers again with a new password.
      api.createClientComponentPassword(pwd, xml);
      logger.debug(strings[3]);

      // The stream is opened before the try, so a failure to open it throws straight to the caller
      // with nothing to close.
      FileOutputStream fos = new FileOutputStream(newCredentialsFile);
      try {
         Properties creds = new Properties();
         creds.setProperty(strings[0], EncryptUtils.encryptString(pwd));
            creds.store(fos, strings[12]);
            logger.debug(strings[8], newCredentialsFile.getAbsolutePath());
      } finally {
         SafeMethods.close(fos);
      }

      logger.debug(strings[2], Thread.currentThread());
   }
}
