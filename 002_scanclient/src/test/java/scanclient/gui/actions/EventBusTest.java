/*
 * Checks that the event bus tells listeners registered with high priority before normal ones,
 * whatever order they were added in.
 */
package scanclient.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventBusTest
{
    @Test
    void listenersOfHighPriorityAreToldFirst()
    {
        List<String> told = new ArrayList<>();
        EventBus bus = EventBus.getInstance();
        // The normal listener is added first, so only its priority can put the high one ahead of
        // it.
        bus.addInternalBatchStructureListener(e -> told.add("normal"));
        bus.addInternalBatchStructureListener(e -> told.add("high"), EventBus.ListenerPriority.HIGH);

        bus.fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.NODES_DELETED, null));

        assertEquals(Arrays.asList("high", "normal"), told);
    }
}
