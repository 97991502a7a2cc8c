package scanclient.admintool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ModeTest
{
    @Test
    void valueOfIgnoreCaseFindsModesInAnyCaseAndNothingElse()
    {
        assertEquals(Mode.Full, Mode.valueOfIgnoreCase("full"));
        assertEquals(Mode.ReleaseD, Mode.valueOfIgnoreCase("RELEASED"));
        assertEquals(Mode.TrxHtml, Mode.valueOfIgnoreCase("TrxHtml"));
        assertNull(Mode.valueOfIgnoreCase("server"));
        assertNull(Mode.valueOfIgnoreCase(null));
    }
}
