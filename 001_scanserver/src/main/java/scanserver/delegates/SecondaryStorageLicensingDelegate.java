package scanserver.delegates;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import scanclient.comm.Obf;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.util.Errors;

import scanserver.AppScope;
import scanserver.functions.CryptoHelper;
import scanserver.storage.ObjectStorage;
import scanserver.storage.StorageException;
import scanserver.storage.StorageFactory;
import scanserver.storage.StorageVO;

@Obf
public class SecondaryStorageLicensingDelegate extends ScopedStorageLicensingDelegate
{
   private final Genson genson2 = new GensonBuilder().create();
   private final ObjectStorage storage2 = StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE);
   private final static String[] keyTemplates;
   private final static String keyTemplate;

   static
   {
      String[] decoded = new String[4];
      int count = decodeSegments("", '\u0006', 56, decoded, 0);
      decodeSegments("", '\u0006', 92, decoded, count);
      keyTemplates = decoded;
      keyTemplate = keyTemplates[3];
   }

   protected SecondaryStorageLicensingDelegate()
   {
   }

   @Override
   public boolean isAllowed(String scopeId)
   {
      return true;
   }

   public void reset(String scopeId)
   {
   }

   public Optional<String> checkLicense(String scopeId)
   {
      Optional<Map<String, String>> attributes = Errors.rethrow().wrap(() -> loadLicenseAttributes(scopeId)).get();

      if (!attributes.isPresent())
      {
         return Optional.empty();
      }

      Map<String, String> licenseAttributes = attributes.get();
      if (licenseAttributes.containsKey(LicenseAttribute.NUANCE_MAX_USERS.getId()))
      {
         if (licenseAttributes.containsKey(LicenseAttribute.SEARCH_ENABLED.getId()))
         {
            int nuanceUsers = LicenseAttribute.NUANCE_MAX_USERS.parseAttribute(licenseAttributes.get(LicenseAttribute.NUANCE_MAX_USERS.getId()));
            boolean search = AppScope.getNuanceProperties().isNuanceAvailable() && 
               (nuanceUsers > 0) &&LicenseAttribute.SEARCH_ENABLED.parseAttribute(licenseAttributes.get(LicenseAttribute.SEARCH_ENABLED.getId()));

            if (search)
            {
               // lic is content(empty)
               return Optional.of("");
            }
         }
      }

      return Optional.empty();
   }

   @Override
   void storeLicense(String envId, License license) throws StorageException
   {
      String contents = genson2.serialize(license.getLicenseAttributes());
      storage2.store(keyTemplates[1].replace(keyTemplates[2], envId), contents, CryptoHelper.encodeToHex(contents), Optional.empty());
   }

   @Override
   Optional<Map<String, String>> loadLicenseAttributes(String envId) throws StorageException
   {
      List<StorageVO> storageVos = storage2.read(keyTemplates[3].replace(keyTemplates[0], envId));
      if (storageVos.size() == 0)
      {
         return Optional.empty();
      }
      else
      {
         StorageVO vo = storageVos.get(0);
         return Optional.of(genson2.deserialize(vo.value, Map.class));
      }
   }

   // Splits a packed string of length-prefixed segments and decodes each one into target
   private static int decodeSegments(String packed, int firstLength, int key, String[] target, int index)
   {
      int position = 0;
      int length = firstLength;
      while (true)
      {
         target[index++] = decodeSegment(packed.substring(position, position + length), key);
         position += length;
         if (position >= packed.length())
         {
            return index;
         }
         length = packed.charAt(position);
         position++;
      }
   }

   private static String decodeSegment(String segment, int key)
   {
      char[] chars = segment.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int mask;
         switch (index % 7)
         {
            case 0:
               mask = 43;
               break;
            case 1:
               mask = 40;
               break;
            case 2:
               mask = 121;
               break;
            case 3:
               mask = 49;
               break;
            case 4:
               mask = 126;
               break;
            case 5:
               mask = 57;
               break;
            default:
               mask = 16;
               break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      return new String(chars).intern();
   }
}
