package scanclient.mobile;

/** What is known of a mobile scanner found on the network. */
public enum ServiceStatus
{
    UNKNOWN
}
