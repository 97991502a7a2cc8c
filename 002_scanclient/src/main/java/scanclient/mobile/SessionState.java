package scanclient.mobile;

/** The states of a client's session with a phone that its listeners are told of. */
public enum SessionState {
    PAIRING_ESTABLISHED, SCANNING_SESSION_ESTABLISHED, CONNECTION_TERMINATED
}
