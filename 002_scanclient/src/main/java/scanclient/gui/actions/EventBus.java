/*
 * Hands batch-structure change events to registered listeners through one shared, eagerly created
 * instance. Listeners registered as HIGH are all called before the NORMAL ones, each group in
 * registration order, synchronously on the firing thread.
 */
package scanclient.gui.actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the changes the batch tree actions make to the views that show the batch.
 */
public class EventBus
{
    private static final EventBus instance = new EventBus();

    /** Listeners of high priority are told before the others. */
    public enum ListenerPriority { HIGH, NORMAL }

    private final List<InternalBatchStructureChangeListener> highListeners = new CopyOnWriteArrayList<>();
    private final List<InternalBatchStructureChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance()
    {
        return instance;
    }

    public void addInternalBatchStructureListener(InternalBatchStructureChangeListener l)
    {
        addInternalBatchStructureListener(l, ListenerPriority.NORMAL);
    }

    public void addInternalBatchStructureListener(InternalBatchStructureChangeListener l, ListenerPriority priority)
    {
        (priority == ListenerPriority.HIGH ? highListeners : listeners).add(l);
    }

    /**
     * An exception from a listener leaves this method, so the listeners after it are not called. A
     * listener added during firing is not seen by the pass in progress.
     */
    public void fireInternalBatchStructureModified(InternalBatchStructureModifiedEvent event)
    {
        for (InternalBatchStructureChangeListener l : highListeners)
            l.batchStructureModified(event);
        for (InternalBatchStructureChangeListener l : listeners)
            l.batchStructureModified(event);
    }
}
