package scanserver.released;

/**
 * Exception indicating a wrong {@link ReleaseHandler} state for a method call.
 * Has fields indicating the current and (optionally) the target state. The latter is set for
 * state transition methods like {@link ReleaseHandler#start()} and {@link ReleaseHandler#stop()}.
 */
class ReleaseHandlerStateException extends RuntimeException {

    private final ReleaseHandlerState currentState;
    private final ReleaseHandlerState targetState;

    /**
     * Used by configure() and enqueueItem(), where no transition is requested, so targetState
     * stays null.
     */
    ReleaseHandlerStateException(ReleaseHandlerState state) {
        super("Cannot perform requested operation while in state " + state);
        currentState = state;
        targetState = null;
    }

    /**
     * Used by start() and stop(), with the state that call was moving to.
     */
    ReleaseHandlerStateException(ReleaseHandlerState current, ReleaseHandlerState target) {
        super("Illegal state transition from " + current + " to " + target);
        currentState = current;
        targetState = target;
    }

    ReleaseHandlerState getCurrentState() {
        return currentState;
    }

    ReleaseHandlerState getTargetState() {
        return targetState;
    }

}
