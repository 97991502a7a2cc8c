package scanserver.dispatcher;

import java.util.Set;

/**
 * Tells the {@link Dispatcher} how to start its worker processes; its class is named by the property
 * {@value Dispatcher#PROP_WORKER_HELPER} and made with its public no-argument constructor.
 */
public interface WorkerHelper {

    Set<String> getClasspath();

    Set<String> getJnaLibraryPath();

    Set<String> getJvmOptions();

    String getHandlerClassName();
}
