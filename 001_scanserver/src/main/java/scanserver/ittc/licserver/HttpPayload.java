package scanserver.ittc.licserver;

/**
 * The body of a request to the licence server: the kind of message, salted before it is sent.
 */
public class HttpPayload {
    /** The licence messages of a session. */
    public enum MessageType {
        SessionStart,
        SessionPing,
        SessionEnd,
        DoNotSend
    }

    private String salt;

    public void setSalt(String salt) {
        this.salt = salt;
    }
}
