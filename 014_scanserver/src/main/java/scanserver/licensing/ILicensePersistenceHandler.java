package scanserver.licensing;

/**
 * Keeps the token buckets of the volume licences in step with a store that all servers of a
 * cluster share: new periods for the buckets due for renewal, and each server's consumption
 * added to the others'.
 */
public interface ILicensePersistenceHandler {

    /** Starts a new period in the store for each bucket that {@link VolumeBucketsPack#bucketsToBeRenewed()} names. */
    void renewBuckets(VolumeBucketsPack volBuckets);

    /** Merges this server's consumption with the store's and sets each bucket to the sum. */
    void consolidateBuckets(VolumeBucketsPack volBuckets);
}
