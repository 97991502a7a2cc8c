/*
 * Tests that Licensing.initialize refuses a folder with no licensing settings and refuses a
 * licence signed by a freshly generated RSA key. After either refusal, getLicense throws
 * IllegalStateException instead of returning a licence.
 */
package scanserver.licensing;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignedObject;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.LicensingException;

/** The server starts only with a licence that its root certificate signed. */
class LicensingTest {

    @TempDir
    Path dir;

    @Test
    void folderWithoutLicensingSettingsIsRefused() {
        assertThrows(LicensingException.class,
            () -> Licensing.initialize(LicenseAttribute.LicenseType.MIRIRIA_WEB_SERVER, dir.toFile()));
        assertThrows(IllegalStateException.class, Licensing::getLicense);
    }

    @Test
    void licenceSignedByAnotherKeyIsRefused() throws Exception {
        Properties data = new Properties();
        data.setProperty(LicenseAttribute.LICENSE_SERIAL.getId(), "S-1");
        // A new key pair on each run, so the signature cannot match the key that Licensing checks
        // against.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        SignedObject signed = new SignedObject(data, keys.getPrivate(), Signature.getInstance("SHA1withRSA"));
        // The constructor is reached by reflection with setAccessible, so it does not need to be
        // public.
        Constructor<License> make = License.class.getDeclaredConstructor(SignedObject.class);
        make.setAccessible(true);
        // Java serialization writes the License object as the licence file named in the settings.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir.toFile(), "site.lic")))) {
            out.writeObject(make.newInstance(signed));
        }
        // The settings file names site.lic under the licence property, so the file is present and
        // the refusal has to come from its signature.
        Files.writeString(dir.resolve(Licensing.CONFIG_FILE_NAME), Licensing.CONFIG_PROP_LICENSE + "=site.lic\n");

        assertThrows(LicensingException.class,
            () -> Licensing.initialize(LicenseAttribute.LicenseType.MIRIRIA_WEB_SERVER, dir.toFile()));
        // A failed initialize leaves no licence behind.
        assertThrows(IllegalStateException.class, Licensing::getLicense);
    }
}
