package scanserver.licensing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.licensing.License;
import daltetec.licensing.volumelic.FeatureType;
import daltetec.licensing.volumelic.VolumeLicense;

import scanclient.util.Pair;

import scanserver.licensing.volumelic.Bucket;

/**
 * The tokens of a licence's volume licences. A job requests tokens before it runs (they count as
 * consumed at once, from the buckets of the feature by their priority) and, when done, says how
 * many it used: the rest goes back. The buckets are merged with the cluster's store through the
 * registered persistence handler now and then.
 */
public class TokenService {

    private static final Logger logger = LogManager.getLogger(TokenService.class);
    static final long SYNC_PERIOD_MS = 60_000L;

    private static final Map<License, TokenService> services = Collections.synchronizedMap(new IdentityHashMap<>());
    private static volatile ILicensePersistenceHandler persistenceHandler;

    private final VolumeBucketsPack buckets;
    private final Map<String, List<Pair<Bucket, Long>>> reservations = new ConcurrentHashMap<>();
    private Timer syncTimer;

    TokenService(VolumeLicense[] volumeLicenses) {
        buckets = new VolumeBucketsPack(volumeLicenses);
    }

    public static void registerPersistenceHandler(ILicensePersistenceHandler handler) {
        persistenceHandler = handler;
    }

    /** Sets up the service of a licence with volume licences and starts its merging with the cluster. */
    static TokenService initialize(License license) {
        VolumeLicense[] volumeLicenses = license.getVolumeLicenses();
        if (volumeLicenses == null || volumeLicenses.length == 0)
            return null;
        TokenService service = new TokenService(volumeLicenses);
        TokenService old = services.put(license, service);
        if (old != null)
            old.terminate();
        service.synchronize();
        service.syncTimer = new Timer("TokenService", true);
        service.syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                service.synchronize();
            }
        }, SYNC_PERIOD_MS, SYNC_PERIOD_MS);
        return service;
    }

    /** The service of the licence; fails when the licence has no volume licences. */
    public static TokenService get(License license) {
        TokenService service = services.get(license);
        if (service == null)
            throw new IllegalStateException("No volume licences in the licence");
        return service;
    }

    /** Stops every service after a last merge with the cluster. */
    public static void terminateAll() {
        List<TokenService> all;
        synchronized (services) {
            all = new ArrayList<>(services.values());
            services.clear();
        }
        all.forEach(TokenService::terminate);
    }

    private void terminate() {
        if (syncTimer != null)
            syncTimer.cancel();
        synchronize();
    }

    /** Renews the buckets that are due and merges the consumption with the cluster's. */
    synchronized void synchronize() {
        ILicensePersistenceHandler handler = persistenceHandler;
        if (handler == null)
            return;
        try {
            handler.renewBuckets(buckets);
            handler.consolidateBuckets(buckets);
        } catch (RuntimeException e) {
            logger.error("Volume licence buckets not merged with the cluster", e);
        }
    }

    public synchronized Bucket getBucketView(String volumeLicenseUuid) {
        Bucket bucket = buckets.getBucket(volumeLicenseUuid);
        return bucket == null ? null : bucket.view();
    }

    public synchronized long remainingTokens(FeatureType featureType) {
        return bucketsOf(featureType).stream().mapToLong(Bucket::getRemainingTokens).sum();
    }

    /** Takes the tokens from the feature's buckets; the id of the request, or null when there are too few. */
    public synchronized String requestTokens(long requestedTokens, FeatureType featureType) {
        if (requestedTokens <= 0 || remainingTokens(featureType) < requestedTokens)
            return null;
        List<Pair<Bucket, Long>> taken = new ArrayList<>();
        take(requestedTokens, featureType, taken);
        String id = UUID.randomUUID().toString();
        reservations.put(id, taken);
        return id;
    }

    /**
     * Ends the request of that id: of its totalTokens, usedTokens stay consumed and the rest goes
     * back. Without a request of that id the used tokens are taken now.
     */
    public synchronized void consumeUsedTokens(long totalTokens, long usedTokens, FeatureType featureType, String id) {
        List<Pair<Bucket, Long>> taken = id == null ? null : reservations.remove(id);
        if (taken == null) {
            take(usedTokens, featureType, new ArrayList<>());
            return;
        }
        long giveBack = Math.max(0, totalTokens - usedTokens);
        for (int i = taken.size() - 1; i >= 0 && giveBack > 0; i--) {
            Pair<Bucket, Long> t = taken.get(i);
            long back = Math.min(giveBack, t.getB());
            t.getA().setConsumedTokens(t.getA().getConsumedTokens() - back);
            giveBack -= back;
        }
    }

    private void take(long tokens, FeatureType featureType, List<Pair<Bucket, Long>> taken) {
        for (Bucket bucket : bucketsOf(featureType)) {
            if (tokens <= 0)
                break;
            long n = Math.min(tokens, bucket.getRemainingTokens());
            if (n > 0) {
                bucket.setConsumedTokens(bucket.getConsumedTokens() + n);
                taken.add(new Pair<>(bucket, n));
                tokens -= n;
            }
        }
    }

    private List<Bucket> bucketsOf(FeatureType featureType) {
        return buckets.getAllBuckets().stream().filter(b -> b.getFeatureType() == featureType)
                .sorted(Comparator.comparingInt(Bucket::getConsumptionPriority)).collect(Collectors.toList());
    }
}
