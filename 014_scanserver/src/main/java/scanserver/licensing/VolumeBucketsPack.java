package scanserver.licensing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import daltetec.licensing.volumelic.VolumeLicense;

import scanclient.util.Pair;

import scanserver.licensing.volumelic.Bucket;

/**
 * The buckets of all volume licences of a licence, by volume licence UUID, with the consumption
 * last agreed with the cluster: per UUID the id of the cluster's state and the tokens it held.
 */
public class VolumeBucketsPack {

    private final Map<String, Bucket> buckets = new LinkedHashMap<>();
    private final Map<String, Pair<Long, Long>> systemConsumptions = new HashMap<>();

    public VolumeBucketsPack(VolumeLicense[] volumeLicenses) {
        Date now = new Date();
        for (VolumeLicense vl : volumeLicenses)
            buckets.put(vl.getUuid(), new Bucket(vl, now));
    }

    public Collection<Bucket> getAllBuckets() {
        return Collections.unmodifiableCollection(buckets.values());
    }

    public Bucket getBucket(String volumeLicenseUuid) {
        return buckets.get(volumeLicenseUuid);
    }

    public Map<String, Pair<Long, Long>> getSystemConsumptions() {
        return systemConsumptions;
    }

    public List<Bucket> bucketsToBeRenewed() {
        Date now = new Date();
        return buckets.values().stream().filter(b -> b.isDueForRenewal(now)).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Starts the bucket's new period; its consumption is agreed anew with the cluster. */
    public void renewLicenseBucket(String volumeLicenseUuid) {
        Bucket bucket = buckets.get(volumeLicenseUuid);
        if (bucket != null) {
            bucket.renew();
            systemConsumptions.remove(volumeLicenseUuid);
        }
    }
}
