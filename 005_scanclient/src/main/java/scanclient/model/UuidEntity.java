package scanclient.model;

/**
 * Identifies a cloneable entity that has a universal unique identification
 */
public interface UuidEntity extends java.lang.Cloneable {
    /**
     * @return The entity's UUID
     */
    public String getUuid();

    public UuidEntity clone();

    public boolean equals(Object o);

    public int hashCode();
}
