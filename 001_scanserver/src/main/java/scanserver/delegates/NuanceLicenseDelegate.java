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
import daltetec.util.Throwing;

import scanserver.AppScope;
import scanserver.functions.CryptoUtils;
import scanserver.storage.ObjectStorage;
import scanserver.storage.StorageException;
import scanserver.storage.StorageFactory;
import scanserver.storage.StorageVO;

@Obf
public class NuanceLicenseDelegate extends LicensingDelegate {

    private static final String keyPrefix;

    private final Genson genson = new GensonBuilder().create();

    private final ObjectStorage storage = StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE);

    private static final String[] STRINGS;

    // decodes the obfuscated string constants of this class
    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0006';
        int key = 11;
        int position = -1;
        boolean secondSource = false;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = '!';
            key = 117;
            position = -1;
        }
        STRINGS = decoded;
        keyPrefix = STRINGS[3];
    }

    protected NuanceLicenseDelegate() {}

    @Override
    public boolean isAllowed(String licenseId) {
        return true;
    }

    @Override
    public void reset(String licenseID) {
        // nothing to remove here
    }

    @Override
    public Optional<String> checkLicense(String licenseId) {
        Optional<Map<String, String>> licenseAttributes = Errors.rethrow()
                .wrap((Throwing.Supplier<Optional<Map<String, String>>>) () -> loadLicenseAttributes(licenseId)).get();
        return licenseAttributes.map(attributes -> {
            if(attributes.containsKey(LicenseAttribute.NUANCE_MAX_USERS.getId()) && attributes.containsKey(LicenseAttribute.SEARCH_ENABLED.getId())) {
                final int maxNuanceUsers = (Integer) LicenseAttribute.NUANCE_MAX_USERS.parseAttribute(attributes.get(LicenseAttribute.NUANCE_MAX_USERS.getId()));
                final boolean hasNuanceUsers = maxNuanceUsers > 0;
                if(AppScope.getNuanceProperties().isNuanceAvailable() && hasNuanceUsers
                        && (Boolean) LicenseAttribute.SEARCH_ENABLED.parseAttribute(attributes.get(LicenseAttribute.SEARCH_ENABLED.getId()))) { // check if the max users permit Nuance
                    return "";
                }
            }
            return null;
        });
    }

    void storeLicense(String uuid, License license) throws StorageException {
        String serialized = genson.serialize(license.getLicenseAttributes());
        String hash = CryptoUtils.hashToHex(serialized);

        storage.store(keyPrefix.replace(STRINGS[0], uuid), serialized, hash, Optional.empty());
    }

    Optional<Map<String, String>> loadLicenseAttributes(String licenseId) throws StorageException {
        List<StorageVO> data = storage.read(new String[] { STRINGS[2].replace(STRINGS[1], licenseId) });
        if(data.size() == 0) {
            return Optional.empty();
        }
        StorageVO storageVO = data.get(0);
        return Optional.of(genson.deserialize(storageVO.value, Map.class));
    }
}
