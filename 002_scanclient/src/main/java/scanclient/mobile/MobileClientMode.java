package scanclient.mobile;

/** Why the client connects to the phone: to pair with it, to scan with a pairing kept, or to scan once. */
public enum MobileClientMode {
    PAIRING, SCANNING, EPHEMERAL_SCANNING
}
