package scanclient.gui.actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the changes the batch tree actions make to the views that show the batch.
 */
public class EventBus
{
    private static final EventBus instance = new EventBus();

    private final List<InternalBatchStructureChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance()
    {
        return instance;
    }

    public void addInternalBatchStructureListener(InternalBatchStructureChangeListener l)
    {
        listeners.add(l);
    }

    public void fireInternalBatchStructureModified(InternalBatchStructureModifiedEvent event)
    {
        for (InternalBatchStructureChangeListener l : listeners)
            l.batchStructureModified(event);
    }
}
