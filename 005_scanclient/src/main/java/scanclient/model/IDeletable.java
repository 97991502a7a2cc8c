package scanclient.model;

/**
 * Interface that can be used by entities in the system that may be marked as "deleted" functionally.
 * 
 */
public interface IDeletable {

    /**
     * Returns whether an object has been functionally deleted. Note that this is not a true deletion and effectively
     * just a mark of this object's status.
     *
     * @return true if deleted else false
     */
    public boolean isDeleted();

    /**
     * Mark an object as deleted.
     *
     * @param deleted true to mark as deleted else false
     */
    public void setDeleted(boolean deleted);

}
