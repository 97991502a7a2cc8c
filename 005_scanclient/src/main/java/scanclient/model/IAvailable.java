package scanclient.model;

/**
 * Something that may not be able to support its functionality and so may need to be disabled.
 * 
 */
public interface IAvailable {

    /**
     * Whether this can be used for its specified functionality
     *
     * @return true if available else false
     */
    public boolean isAvailable();

}
