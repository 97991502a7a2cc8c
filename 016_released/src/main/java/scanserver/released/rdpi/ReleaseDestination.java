package scanserver.released.rdpi;

/**
 * Each implementation sets its own concurrency limit through getMaxConcurrentThreads(). release()
 * must cope with that many calls at once.
 */
public interface ReleaseDestination {

	/** configure the destination, receive configuration data and log reference */
	void configure( ReleaseDestinationConfiguration cfg, ReleaseLog log ) throws ConfigurationException;

	
	/** get max number of concurrent invocations of release() allowed */ 
	int getMaxConcurrentThreads();
	
	/** open any resources belonging to this destination, prepare protocols etc. */
	void start() throws LifecycleException;
	
	/** release an object, in general does work like copying, http request etc. */
    void release( ReleaseContext context ) throws ReleaseException;
	
    /** close any resources belonging to this destination etc. */
    void stop() throws LifecycleException;
    
    
}
