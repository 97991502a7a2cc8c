package scanclient.mobile;

public interface IClientListener {
	void clientStateChanged(MobileScannerClient client, SessionState newState, SessionState oldState);
	void imageScanned(MobileScannerClient client, byte[] imageBytes);
}
