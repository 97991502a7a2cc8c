package scanclient.mobile;

/**
 * The client controller provides an interface to trigger
 * operations in the client.
 */
public interface ClientController {
	void start();
	void stop();
	void connect(String host, int port);
	void sendData(byte[] data);
	void scan();
	void setFrameSize(String size);
	void setJPEGQuality(float quality);
	void setTorchMode(String on);
	void setFlashMode(String on);
	void rotate(boolean left);
	void info(String action, String data);
}
