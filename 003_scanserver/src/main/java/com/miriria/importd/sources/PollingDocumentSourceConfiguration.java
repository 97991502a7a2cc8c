/*
 * Adds a poll period in seconds to the shared source settings, with stated bounds of 1 to 3600 and
 * a default of 10 that the setter does not check.
 */
package com.miriria.importd.sources;

public abstract class PollingDocumentSourceConfiguration extends DocumentSourceConfiguration
{
    public static final int MIN_POLL_PERIOD_SEC = 1;
    public static final int MAX_POLL_PERIOD_SEC = 3600;
    public static final int DEFAULT_POLL_PERIOD_SEC = 10;
    
    private int pollPeriodSec = DEFAULT_POLL_PERIOD_SEC;

    public int getPollPeriodSec() {
        return pollPeriodSec;
    }

    public void setPollPeriodSec(int pollPeriodSec) {
        this.pollPeriodSec = pollPeriodSec;
    }
}
