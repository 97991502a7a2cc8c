package scanserver.released;

/**
 * State-values of a {@link ReleaseHandler}.
 */
enum ReleaseHandlerState {
    INITIAL,
    /**
     * ReleaseHandler never assigns this state. configure(), start(), stop() and enqueueItem()
     * reject it.
     */
    TERMINATED,
    /** An error occurred during initialization or configuration, the instance is not in effect
     * and may only be reconfigured or started. */
    ERROR,
    CONFIGURING,
    STOPPED,
    STOPPING,
    STARTING,
    STARTED
}
