/*
 * Tests how LicensingMgmt turns licensing-script properties into LicenseInfo entries, and how
 * rate() sets a configuration's status and cause from its licenses and a given date.
 * scriptProperties builds the shared input. It holds license 0 with five scanapp.license
 * attributes, license 1 with two, a license at index 3 after a gap at index 2, and one unrelated
 * key.
 */
package scanclient.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LicensingMgmtTest
{
    /** Properties as the licensing script hands them on: license 0 server, license 1 client. */
    private static Map<String, String> scriptProperties()
    {
        Map<String, String> p = new HashMap<String, String>();
        p.put("license.0.file", "server.lic");
        p.put("license.0.scanapp.license.display_name", "Server");
        p.put("license.0.scanapp.license.serial", "S-1");
        p.put("license.0.scanapp.license.key", "K-1");
        p.put("license.0.scanapp.license.license_type", "MIRIRIA_WEB_SERVER");
        p.put("license.0.scanapp.license.valid_through", "1/31/30");
        p.put("license.1.file", "client.lic");
        p.put("license.1.scanapp.license.serial", "S-2");
        p.put("license.1.scanapp.license.license_type", "STANDALONE_CLIENT");
        // Index 2 is absent, so this entry lies past the first gap and must not be read.
        p.put("license.3.file", "after-a-gap.lic");
        // A key without a license prefix; it appears in no license's attributes.
        p.put("ant.version", "1.10");
        return p;
    }

    @Test
    void readsEachLicenseUpToTheFirstGap()
    {
        LicensingMgmt.LicenseInfo[] infos = LicensingMgmt.getLicenseInfo(scriptProperties());
        // Only indices 0 and 1 are read; reading stops at the missing index 2.
        assertEquals(2, infos.length);
        assertEquals("server.lic", infos[0].file);
        assertEquals("Server", infos[0].name);
        assertEquals("K-1", infos[0].key);
        assertEquals(LicensingMgmt.SystemType.MiriRia, infos[0].systemType);
        // The five scanapp.license keys count as attributes, while license.0.file does not.
        assertEquals(5, infos[0].attributes.size());
        assertEquals(LicensingMgmt.SystemType.Standalone, infos[1].systemType);
        // License 1 has no valid_through key, so its expiry stays null.
        assertNull(infos[1].expiry);
    }

    @Test
    void ratesNoLicenseValidExpiredAndOfAnotherSystemType()
    {
        LicensingMgmt.LicensingConfiguration config = new LicensingMgmt.LicensingConfiguration();
        config.systemType = LicensingMgmt.SystemType.MiriRia;
        config.licenses = new LicensingMgmt.LicenseInfo[0];
        // An empty license array rates as NoLicense.
        LicensingMgmt.rate(config, new Date());
        assertEquals(LicensingMgmt.LicensingStatus.NoLicense, config.status);

        LicensingMgmt.LicenseInfo[] infos = LicensingMgmt.getLicenseInfo(scriptProperties());
        config.licenses = new LicensingMgmt.LicenseInfo[] { infos[0] };
        Date expiry = infos[0].expiry;
        // One millisecond before its expiry the server license rates Valid.
        LicensingMgmt.rate(config, new Date(expiry.getTime() - 1));
        assertEquals(LicensingMgmt.LicensingStatus.Valid, config.status);

        // At the exact expiry instant the license already counts as expired, so that instant
        // itself is not valid.
        LicensingMgmt.rate(config, expiry);
        assertEquals(LicensingMgmt.LicensingStatus.LicenseError, config.status);
        assertEquals("License S-1 has expired on " + expiry, config.invalidCause);

        // With a valid date and both licenses, the standalone license 1 fails the MiriRia system
        // type, and the cause names its serial.
        config.licenses = infos;
        LicensingMgmt.rate(config, new Date(expiry.getTime() - 1));
        assertEquals(LicensingMgmt.LicensingStatus.LicenseError, config.status);
        assertEquals("License S-2 is not for the Web Server", config.invalidCause);
    }
}
