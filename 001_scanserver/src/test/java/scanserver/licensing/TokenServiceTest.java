/*
 * Builds VolumeLicense objects in memory, hands them to a TokenService or a VolumeBucketsPack, and
 * reads back bucket views, remaining counts and renewal lists. Each test builds its own service,
 * so no state is shared between tests.
 */
package scanserver.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

import daltetec.licensing.volumelic.FeatureType;
import daltetec.licensing.volumelic.RecurrenceType;
import daltetec.licensing.volumelic.VolumeBucketStatus;
import daltetec.licensing.volumelic.VolumeLicense;

import scanserver.licensing.volumelic.Bucket;

/** The tokens of the volume licences: taken by priority, given back when unused, never more than there are. */
class TokenServiceTest {

    /**
     * Sets only the feature, token count and priority, so nothing else shapes the bucket.
     */
    private static VolumeLicense licence(FeatureType feature, long tokens, int priority) {
        return new VolumeLicense.Builder().forFeature(feature).tokens(tokens).withPriority(priority).create();
    }

    @Test
    void tokensAreTakenByPriorityAndUnusedOnesGoBack() {
        // The lower priority number is drawn first: first (priority 1, 3 tokens) goes before
        // second (priority 2, 10 tokens), even though the array lists second first.
        VolumeLicense second = licence(FeatureType.EXTRACTION, 10, 2);
        VolumeLicense first = licence(FeatureType.EXTRACTION, 3, 1);
        TokenService service = new TokenService(new VolumeLicense[] { second, first, licence(FeatureType.CLASSIFICATION, 5, 0) });

        // Asking for 5 empties first's 3 tokens and takes the other 2 from second, which leaves 13
        // - 5 = 8 extraction tokens.
        String id = service.requestTokens(5, FeatureType.EXTRACTION);
        assertNotNull(id);
        assertEquals(VolumeBucketStatus.DEPLETED, service.getBucketView(first.getUuid()).getStatus());
        assertEquals(2, service.getBucketView(second.getUuid()).getConsumedTokens());
        assertEquals(8, service.remainingTokens(FeatureType.EXTRACTION));

        // Of the 5 reserved, only 4 were used, so 1 goes back to second, the bucket drawn last.
        // Its consumed count drops from 2 to 1, first stays at 3, and the 5 classification tokens
        // are never touched.
        service.consumeUsedTokens(5, 4, FeatureType.EXTRACTION, id);
        assertEquals(1, service.getBucketView(second.getUuid()).getConsumedTokens());
        assertEquals(3, service.getBucketView(first.getUuid()).getConsumedTokens());
        assertEquals(5, service.remainingTokens(FeatureType.CLASSIFICATION));
    }

    @Test
    void requestBeyondTheRemainingTokensIsRefused() {
        TokenService service = new TokenService(new VolumeLicense[] { licence(FeatureType.CLASSIFICATION, 2, 0) });
        // A refused request returns null and takes nothing: 3 is more than the 2 tokens, and
        // extraction has no licence, so 2 still remain.
        assertNull(service.requestTokens(3, FeatureType.CLASSIFICATION));
        assertNull(service.requestTokens(1, FeatureType.EXTRACTION));
        assertEquals(2, service.remainingTokens(FeatureType.CLASSIFICATION));

        // used tokens of an unknown request are taken at once
        service.consumeUsedTokens(2, 2, FeatureType.CLASSIFICATION, "unknown");
        assertEquals(0, service.remainingTokens(FeatureType.CLASSIFICATION));
    }

    @Test
    void expiredAndObsoleteLicencesGiveNoTokens() {
        // This is one second in the past, so both dates have passed when the service is built.
        Date past = new Date(System.currentTimeMillis() - 1000);
        VolumeLicense expired = new VolumeLicense.Builder().forFeature(FeatureType.EXTRACTION).tokens(5).expiring(past).create();
        VolumeLicense obsolete = new VolumeLicense.Builder().forFeature(FeatureType.EXTRACTION).tokens(5).obsoleteAt(past).create();
        TokenService service = new TokenService(new VolumeLicense[] { expired, obsolete });
        assertEquals(VolumeBucketStatus.EXPIRED, service.getBucketView(expired.getUuid()).getStatus());
        assertEquals(VolumeBucketStatus.OBSOLETE, service.getBucketView(obsolete.getUuid()).getStatus());
        // Each licence holds 5 tokens, yet neither bucket is in force, so no extraction token is
        // found.
        assertNull(service.requestTokens(1, FeatureType.EXTRACTION));
    }

    @Test
    void recurringBucketIsDueAtTheEndOfItsPeriodAndStartsOver() {
        VolumeLicense monthly = new VolumeLicense.Builder().forFeature(FeatureType.EXTRACTION).tokens(5)
                .recurring(RecurrenceType.EVERY_X).everyXMonths(1).create();
        // A start one month and one day ago puts the end of the one-month period a day behind now.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        start.add(Calendar.DATE, -1);
        // The non-recurring licence is never due, which is why exactly one bucket is expected.
        VolumeBucketsPack pack = new VolumeBucketsPack(new VolumeLicense[] { monthly, licence(FeatureType.EXTRACTION, 5, 0) });
        Bucket bucket = pack.getBucket(monthly.getUuid());
        bucket.copyBucketState(5, start.getTime());
        assertEquals(1, pack.bucketsToBeRenewed().size());

        // Renewal clears the 5 consumed tokens and starts a new period, so the bucket is no longer
        // due.
        pack.renewLicenseBucket(monthly.getUuid());
        assertEquals(0, bucket.getConsumedTokens());
        assertTrue(pack.bucketsToBeRenewed().isEmpty());
    }

    @Test
    void licenceWithoutVolumeLicencesHasNoTokenService() {
        // Given null, get throws instead of returning a service.
        assertThrows(IllegalStateException.class, () -> TokenService.get(null));
    }
}
