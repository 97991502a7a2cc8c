package scanclient.mobile;

import java.io.Serializable;

/**
 * What pairing with a phone leaves behind: the client's id, the phone's service id and the shared
 * secret, and the phone's name. Kept serialized in the scan profile's custom data.
 */
public class MobilePairingRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String clientID;
    private final String serviceID;
    private final String pairingSecret;
    private String deviceName;

    public MobilePairingRecord(String clientID, String serviceID, String pairingSecret) {
        this.clientID = clientID;
        this.serviceID = serviceID;
        this.pairingSecret = pairingSecret;
    }

    public String getClientID() {
        return clientID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getPairingSecret() {
        return pairingSecret;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
