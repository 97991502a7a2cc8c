/*
 * Receives a client's session state transitions and each scanned image's bytes.
 */
package scanclient.mobile;

public interface IClientListener {
	void clientStateChanged(MobileScannerClient client, SessionState oldState, SessionState newState);
	void imageScanned(MobileScannerClient client, byte[] imageBytes);
}
