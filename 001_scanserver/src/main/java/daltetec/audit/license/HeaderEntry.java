package daltetec.audit.license;

import java.util.Arrays;
import java.util.Map;

/** The head of the licence audit: the machine and the serials and attributes of its licences. */
public class HeaderEntry {

    private final String machineId;
    private final String[] licenseSerials;
    private final Map<String, String>[] licenseAttributes;

    public HeaderEntry(String machineId, String[] licenseSerials, Map<String, String>[] licenseAttributes) {
        this.machineId = machineId;
        this.licenseSerials = licenseSerials;
        this.licenseAttributes = licenseAttributes;
    }

    @Override
    public String toString() {
        return "machine=" + machineId + " serials=" + Arrays.toString(licenseSerials) + " attributes=" + Arrays.toString(licenseAttributes);
    }
}
