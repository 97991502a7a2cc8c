/*
 * Abstract rule that fires the configured separation action each time a subclass check has passed
 * on eventCount front pages. newPage skips back sides, asks checkEvent, and counts only passing
 * pages; once the count reaches eventCount and isSeparationAllowed permits it, it fires the event,
 * records that the current page triggered it, and restarts the count. That record drives
 * doDeleteLastPage until the next page arrives. separate puts a NEW_DOCUMENT separation ahead of
 * any folder or batch separation.
 */
package scanclient.model;

import com.miriria.tc.model.object.IPage;

import org.apache.log4j.Logger;

/**
 * Generates separation events when the implemented event check passes.
 *
 */
public abstract class SeparationByEvent extends Separation {
	private static Logger logger = Logger.getLogger(SeparationByEvent.class);

    private boolean eventOnLastPage = false;

    protected boolean isEventOnLastPage() {
        return eventOnLastPage;
    }

    protected void setEventOnLastPage(boolean eventOnLastPage) {
        this.eventOnLastPage = eventOnLastPage;
    }

    /**
     * Number of steps to take before generating separation events.
     */
    protected int eventCount = 1;
    /**
     * Current step count.
     */
    protected int count = 0;

    protected int getCount() {
        return count;
    }

    protected void setCount(int count) {
        this.count = count;
    }

    /**
     * Checks event. Should be overridden by appropriate implementing method.
     * @param batch Batch needs counting.
     * @param page Page needs counting.
     * @return Event result.
     */
    abstract protected boolean checkEvent(Batch batch, Page page);

    @Override
    public boolean newPage(Batch batch, Page page) {
        // Cleared first so the flag describes only the most recent page, including back sides that
        // return early.
        setEventOnLastPage(false);
        if (page.getSide() != null && page.getSide() == IPage.Side.BACK) {
            // unconditionally ignore
            return false;
        }

        boolean checkPass = checkEvent(batch, page);
        boolean actionApplyable = isSeparationAllowed(batch);
        // Because of the short-circuit, count rises only on passing pages. With eventCount 3,
        // passing pages leave count at 1 and 2, and the third fires and resets it to 0. When
        // separation is not allowed, count stays at or above eventCount, so the next passing page
        // fires once it is allowed.
        if (checkPass && ++count >= eventCount) {
            if (actionApplyable) {
                fireSeparationEvent(batch, page, separationAction);
                setEventOnLastPage(true);
                count = 0;
                return true;
            } else {
            	if( logger.isDebugEnabled() ) {
	                logger.debug(String.format("Separation dictates %s but work node is %s: cannot apply rule",
	                        getSeparationAction(), 
	                        batch.getWorkNode().getClass().getSimpleName()));
            	}
            }
        }
        return false;
    }

    /**
     * Create a new document first whenever a new folder or batch is being separated.
     * @param event Separation event.
     */
    @Override
    public void separate(SeparationEvent event) {
        SeparationAction action = event.getSeparationAction();
        if (action == SeparationAction.NEW_FOLDER
                || action == SeparationAction.NEW_BATCH) {
            // The extra NEW_DOCUMENT event has the same source, batch and page and is handled
            // before the original event.
            super.separate(new SeparationEvent(event.getSource(), event.getBatch(), event.getPage(), SeparationAction.NEW_DOCUMENT));
        }

        // do the separation action
        super.separate(event);
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    @Override
    public boolean doDeleteLastPage() {
        // True only when the latest page fired a separation and page deletion is enabled.
        if (isEventOnLastPage() && isDeletePage()) {
            return true;
        }
        return false;
    }

    @Override
    public SeparationByEvent clone() {
        return (SeparationByEvent) super.clone();
    }

    @Override
    public SeparationByEvent backup() {
        return (SeparationByEvent) super.backup();
    }

    @Override
    public boolean equalsWithSeparation(Separation o) {
        if (!super.equalsWithSeparation(o)) {
            return false;
        }
        SeparationByEvent rule = (SeparationByEvent) o;

        // Runtime state (eventOnLastPage, count) is compared as well as configuration.
        if (eventOnLastPage != rule.eventOnLastPage) {
            return false;
        }

        if (eventCount != rule.eventCount) {
            return false;
        }

        if (count != rule.count) {
            return false;
        }

        return true;
    }

    @Override
    public void reset() {
        // Only the step count is cleared; eventOnLastPage keeps its value until the next newPage
        // call.
        setCount(0);
    }
}
