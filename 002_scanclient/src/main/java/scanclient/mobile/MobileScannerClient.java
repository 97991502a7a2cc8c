package scanclient.mobile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.ServiceInfo;

import org.apache.log4j.Logger;

/**
 * Stand-in for the client of the phone scanning app: the app and the protocol it speaks are not
 * part of this project, so no phone answers here. The client keeps what it is given (its mode, id,
 * pairing code or secret, the phone's service) and, when asked to connect, tells its listeners
 * that the session ended; the commands to a phone do nothing.
 */
public class MobileScannerClient implements ClientController {
    private static final Logger logger = Logger.getLogger(MobileScannerClient.class);

    private final List<IClientListener> listeners = new CopyOnWriteArrayList<>();
    private MobileClientMode mode;
    private String clientID;
    private String pairingSecret;
    private String pairingCode;
    private ServiceInfo serviceInfo;
    private ImageView imageView;
    private SessionState state;

    public void setMode(MobileClientMode mode) {
        this.mode = mode;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getPairingSecret() {
        return pairingSecret;
    }

    public void setPairingSecret(String pairingSecret) {
        this.pairingSecret = pairingSecret;
    }

    public void setPairingCode(String pairingCode) {
        this.pairingCode = pairingCode;
    }

    /** The code the pairing was asked with. */
    public String getPairingID() {
        return pairingCode;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /** The phone's service id: the name it announces. */
    public String getServiceID() {
        return serviceInfo == null ? null : serviceInfo.getName();
    }

    public String getDeviceName() {
        return getServiceID();
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void addClientListener(IClientListener l) {
        listeners.add(l);
    }

    /** No phone answers here: the listeners hear that the session ended. */
    @Override
    public void connect(String host, int port) {
        logger.info("No phone scanning app to connect to at " + host + ":" + port + " (" + mode + ")");
        setState(SessionState.CONNECTION_TERMINATED);
    }

    private void setState(SessionState newState) {
        SessionState old = state;
        state = newState;
        for (IClientListener l : listeners) {
            l.clientStateChanged(this, old, newState);
        }
    }

    public void close() {
        stop();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        if (state != null && state != SessionState.CONNECTION_TERMINATED) {
            setState(SessionState.CONNECTION_TERMINATED);
        }
    }

    @Override
    public void sendData(byte[] data) {
    }

    @Override
    public void scan() {
    }

    @Override
    public void setFrameSize(String size) {
    }

    @Override
    public void setJPEGQuality(float quality) {
    }

    @Override
    public void setTorchMode(String on) {
    }

    @Override
    public void setFlashMode(String on) {
    }

    @Override
    public void rotate(boolean left) {
    }

    @Override
    public void info(String action, String data) {
    }
}
