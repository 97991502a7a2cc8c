package scanclient.model;

/**
 * Identifies an entity that carries a version number.
 */
public interface VersionedEntity {
    public int getVersion();
}
