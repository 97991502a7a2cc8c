package scanclient.admintool;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;

class ServiceMgmtTest
{
    @Test
    void noServiceManagementOutsideWindows()
    {
        assumeFalse(System.getProperty("os.name").startsWith("Windows"));
        ServiceMgmt.initialize();
        assertNull(ServiceMgmt.getInstance());
    }
}
