/*
 * A serializable, mutable holder for one component instance record. Its six string fields are
 * either set together through the public constructor or one at a time through setters, and are
 * read back through getters. Identity handling is inherited from AbstractUniqueEntity.
 */
package scanserver.model;

import java.io.Serializable;

import scanclient.model.AbstractUniqueEntity;

/**
 * A program that works with the server (an import or release daemon): its name, its uuid and
 * where it runs.
 */
public class ComponentInstance extends AbstractUniqueEntity implements Serializable {

    /**
     * The serial version is fixed, so serialized instances stay readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String uuid;
    private String hostName;
    private String workingDir;
    private String info;

    /**
     * Lets subclasses create an empty instance; all six fields stay null until they are set.
     */
    protected ComponentInstance() {
    }

    /**
     * Stores each argument exactly as given, with no checks, so null values are kept.
     */
    public ComponentInstance(String name, String description, String uuid, String hostName, String workingDir,
            String info) {
        this.name = name;
        this.description = description;
        this.uuid = uuid;
        this.hostName = hostName;
        this.workingDir = workingDir;
        this.info = info;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }

    public String getWorkingDir() { return workingDir; }
    public void setWorkingDir(String workingDir) { this.workingDir = workingDir; }

    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
}
