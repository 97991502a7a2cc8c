package scanclient.clientcomp;

import java.net.InetAddress;

/**
 * What a program that logs in to the server says about itself: its kind, its uuid, the host it
 * runs on and its working folder.
 */
public class ClientComponentInfo implements java.io.Serializable {

    public enum ComponentType {
        ImportDaemon, ServiceHtml, StandaloneClient
    }

    private ComponentType componentType;
    private String uuid;
    private String hostName;
    private String workingDir;
    private String description;
    private String password;
    private boolean localhost;

    public ClientComponentInfo() {
    }

    /** The host name is this machine's. */
    public ClientComponentInfo(ComponentType componentType, String uuid, String workingDir) {
        this.componentType = componentType;
        this.uuid = uuid;
        this.workingDir = workingDir;
        try {
            this.hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            this.hostName = "localhost";
        }
    }

    public ComponentType getComponentType() { return componentType; }

    public String getUuid() { return uuid; }

    public String getHostName() { return hostName; }

    public String getWorkingDir() { return workingDir; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /** Whether the program runs on the server's own machine. */
    public boolean isLocalhost() { return localhost; }
    public void setLocalhost(boolean localhost) { this.localhost = localhost; }
}
