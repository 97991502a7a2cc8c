package scanclient.model;

/**
 * Identifies an entity that has a unique identification number
 *
 */
public interface Unique {
    public long getId();
}
