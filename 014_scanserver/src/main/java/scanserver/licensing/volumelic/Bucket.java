package scanserver.licensing.volumelic;

import java.util.Calendar;
import java.util.Date;

import daltetec.licensing.volumelic.FeatureType;
import daltetec.licensing.volumelic.Recurrence;
import daltetec.licensing.volumelic.RecurrenceType;
import daltetec.licensing.volumelic.VolumeBucketStatus;
import daltetec.licensing.volumelic.VolumeLicense;

/**
 * The tokens of one volume licence in its current period: the period starts at the activation
 * date and, for a recurring licence, ends at the renewal date, when the consumption starts over.
 */
public class Bucket {

    private final VolumeLicense volumeLicense;
    private long consumedTokens;
    private Date activationDate;

    public Bucket(VolumeLicense volumeLicense, Date activationDate) {
        this.volumeLicense = volumeLicense;
        this.activationDate = activationDate;
    }

    public String getVolumeLicenseUuid() {
        return volumeLicense.getUuid();
    }

    public FeatureType getFeatureType() {
        return volumeLicense.getFeatureType();
    }

    public int getConsumptionPriority() {
        return volumeLicense.getConsumptionPriority();
    }

    public long getMaximumTokens() {
        return volumeLicense.getNumberOfTokens();
    }

    public long getConsumedTokens() {
        return consumedTokens;
    }

    public void setConsumedTokens(long consumedTokens) {
        this.consumedTokens = consumedTokens;
    }

    public long getRemainingTokens() {
        return getStatus() == VolumeBucketStatus.ACTIVATED ? getMaximumTokens() - consumedTokens : 0;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    /** Takes the consumption and the period start of another view of this bucket. */
    public void copyBucketState(long consumedTokens, Date activationDate) {
        this.consumedTokens = consumedTokens;
        this.activationDate = activationDate;
    }

    /** Starts a new period now. */
    public void renew() {
        copyBucketState(0, new Date());
    }

    /** The end of the current period; null when the licence doesn't recur. */
    public Date getRenewalDate() {
        Recurrence recurrence = volumeLicense.getRecurrence();
        if (recurrence == null || recurrence.getType() == null || recurrence.getType() == RecurrenceType.NONE)
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(activationDate);
        if (recurrence.getType() == RecurrenceType.EVERY_X) {
            cal.add(recurrence.getPeriodType(), Math.max(1, recurrence.getPeriod()));
            return cal.getTime();
        }
        Calendar next = Calendar.getInstance();
        next.clear();
        next.set(cal.get(Calendar.YEAR), recurrence.getMonth(), recurrence.getDay());
        if (!next.getTime().after(activationDate))
            next.add(Calendar.YEAR, 1);
        return next.getTime();
    }

    public boolean isDueForRenewal(Date now) {
        Date renewal = getRenewalDate();
        return renewal != null && !now.before(renewal);
    }

    public VolumeBucketStatus getStatus() {
        Date now = new Date();
        if (volumeLicense.getObsoleteDate() != null && !now.before(volumeLicense.getObsoleteDate()))
            return VolumeBucketStatus.OBSOLETE;
        if (volumeLicense.getExpirationDate() != null && !now.before(volumeLicense.getExpirationDate()))
            return VolumeBucketStatus.EXPIRED;
        return consumedTokens >= getMaximumTokens() ? VolumeBucketStatus.DEPLETED : VolumeBucketStatus.ACTIVATED;
    }

    /** A copy that later changes of this bucket leave as it is. */
    public Bucket view() {
        Bucket copy = new Bucket(volumeLicense, activationDate);
        copy.consumedTokens = consumedTokens;
        return copy;
    }
}
