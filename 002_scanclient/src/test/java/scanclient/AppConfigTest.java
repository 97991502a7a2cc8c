package scanclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AppConfigTest
{
    @Test
    void losingTheServerTellsListenersOnceAndMarksCommunicationLost()
    {
        List<String> told = new ArrayList<>();
        AppConfig.addConnectionStateChangeListener((was, now) -> told.add(was + ">" + now));

        AppConfig.setConnected(true);
        AppConfig.setConnected(true);
        assertFalse(AppConfig.isDisconnected());
        AppConfig.setConnected(false);

        assertTrue(AppConfig.isCommunicationLost());
        assertFalse(AppConfig.isServerDisconnected());
        assertEquals(List.of("false>true", "true>false"), told);
    }
}
