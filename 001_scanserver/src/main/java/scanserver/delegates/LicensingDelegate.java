/*
 * Lazily creates one shared licensing delegate, picking the subclass by the active environment,
 * and gives every subclass a database lookup of a scope's Licensing record plus a move from
 * STOPPED to UNLICENSED. Subclasses supply the permission, reset and license-check rules.
 */
package scanserver.delegates;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.HbUtil;

import scanclient.comm.Obf;

import scanserver.AppScope;
import scanserver.itw.Environment;
import scanserver.itw.model.Licensing;

@Obf
public abstract class LicensingDelegate
{
   private static final Logger logger = LogManager.getLogger(LicensingDelegate.class);
   private static final String logMessage = decodeMessage("");

   /**
    * Volatile so the double-checked read in getInstance sees a fully built delegate.
    */
   private static volatile LicensingDelegate instance;

   public static LicensingDelegate getInstance() {
      LicensingDelegate result = instance;
      if (result == null) {
         synchronized (LicensingDelegate.class) {
            result = instance;
            if (result == null) {
               // Any other environment leaves instance null, so getInstance returns null and later
               // calls try again.
               if (AppScope.getActiveEnvironment() == Environment.CLIENTSERVER) {
                  instance = instance = result = new StorageLicensingDelegate();
               } else if (AppScope.getActiveEnvironment() == Environment.TRANSACTIONAL) {
                  instance = instance = result = new LicensingDelegateTC();
               }
            }
         }
      }

      return result;
   }

   public void unlicenseIfStopped(String scopeId)
   {
      findLicensing(scopeId).ifPresent(licensing -> {
         // Only STOPPED records change; every other state, or no record, leaves the database
         // alone.
         if(licensing.getState() == Licensing.LicenseState.STOPPED)
         {
            logger.info(logMessage, scopeId);
            // Zeroed before the update so the persisted row carries both the new state and the
            // cleared counter.
            licensing.zeroFailedPingsLeft();
            HbUtil.doWork(session -> { session.update(licensing.setState(Licensing.LicenseState.UNLICENSED)); });
         }
      });
   }

   public abstract boolean isAllowed(String scopeId);

   public Optional<Licensing> findLicensing(String scopeId)
   {
      // Optional.ofNullable turns a null from the session into an empty Optional.
      return Optional.ofNullable((Licensing) HbUtil.getSession().get(Licensing.class, scopeId));
   }

   public abstract void reset(String scopeId);

   public abstract Optional<String> checkLicense(String scopeId);

   // Decodes the XOR-encoded log message
   private static String decodeMessage(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int mask;
         switch (index % 7)
         {
            case 0:
               mask = 16;
               break;
            case 1:
               mask = 93;
               break;
            case 2:
               mask = 79;
               break;
            case 3:
               mask = 3;
               break;
            case 4:
               mask = 43;
               break;
            case 5:
               mask = 1;
               break;
            default:
               mask = 51;
               break;
         }
         // Each char is XORed with 6 XOR a mask picked by index mod 7; for example index 8 gives
         // mask 93, so the char is XORed with 91.
         chars[index] = (char) (chars[index] ^ (6 ^ mask));
      }
      return new String(chars).intern();
   }
}
