/*
 * Rule that separates after a number of pages, images or documents. For NEW_DOCUMENT it cycles
 * through countList: a document is closed when adding the current page would exceed
 * countList[idx], and idx then moves to the next entry, wrapping to the first. The cycle restarts
 * whenever the last folder changes. For NEW_FOLDER only the first entry is used, compared against
 * the last folder's child count. Back sides are skipped unless countImages is set.
 */
package scanclient.model;

import com.miriria.tc.model.object.IPage;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Creates a new document or folder every x pages, images or documents.
 *
 */
public class SeparationEveryX extends Separation {
	private static Logger logger = Logger.getLogger(SeparationEveryX.class);
    private static enum ResetLevel {
        FOLDER_LEVEL, BATCH_LEVEL,
    };

    /**
     * Empty until setCountList is called; newPage throws while it stays empty.
     */
    private int[] countList = new int[0];
    private int idx = 0;

    protected int count = 0;

    protected int getCount() {
        return count;
    }

    protected void setCount(int count) {
        this.count = count;
    }

    protected int getIdx() {
        return idx;
    }

    protected void setIdx(int idx) {
        this.idx = idx;
    }

    private boolean countImages;

    /**
     * prevNode is the folder or batch seen by the last checkReset. prevDoc is the document seen on
     * the previous NEW_DOCUMENT page.
     */
    private WNode prevNode = null;
    private WNode prevDoc = null;

    public SeparationEveryX() {
        // doDeleteLastPage always returns false here in any case.
        this.setDeletePage(false);
    }

    /**
     * Sets one or more number to count until before generating event.
     * A count of zero is rejected with a RuntimeException.
     * @param counts Numbers of counts of images to wait until generating event.
     */
    public void setCountList(int... counts) {
        // Only zero is rejected; the array is stored as given, not copied.
        for (int i : counts) {
            if (i == 0) {
                throw new RuntimeException("SeperationEveryX: cannot accept 0 as valid count");
            }
        }
        countList = counts;
    }

    /**
     * Gets count list.
     * @return Count list.
     */
    public int[] getCountList() {
        return countList;
    }

    protected void reset(Page page) {
        this.idx = 0;
        this.count = 0;
    }

    /**
     * Resets idx when the folder (or the batch, if there is no folder) differs by identity from
     * the one seen last. The first call always resets, because prevNode starts as null.
     */
    private void checkReset(Batch batch, Page page, ResetLevel level) {
        if (level == null) {
            return;
        }
        WNode node = null;
        switch (level) {
            case FOLDER_LEVEL:
                node = batch.getLastFolder();
                if (node == null) {
                    node = batch;
                }
                break;
            case BATCH_LEVEL:
                node = batch;
                break;
        }
        if (node != prevNode) {
            reset(page);
        }
        prevNode = node;
    }

    /**
     * Counts the document's children: every image if images are counted,
     * otherwise only pages that are not back sides.
     * @param doc Document to count.
     * @return Number of counted images or pages.
     */
    public int getPageCount(Document doc) {
        if (countImages) {
            return doc.getChildCount();
        }
        int pageCount = 0;
        for (int i = 0; i < doc.getChildCount(); i++) {
            Page pg = (Page) doc.getChildAt(i);
            if (pg.getSideWithCheck() != IPage.Side.BACK) {
                pageCount++;
            }
        }
        return pageCount;
    }

    @Override
    public boolean newPage(Batch batch, Page page) {
        // Back sides only count toward the limits when images are counted.
        if (!countImages && page.getSide() != null && page.getSide() == IPage.Side.BACK) {
            return false;
        }
        if(countList.length == 0) {
        	throw new RuntimeException("SeparationEveryX: count list is not set.");
        }

        boolean separationAllowed = isSeparationAllowed(batch);

        switch (separationAction) {
            case NEW_FOLDER:
                WNode folder = batch.getLastFolder();
                // Strictly greater: with countList[0] = 5, the first page that arrives once the
                // folder holds 6 children fires.
                if (folder != null && folder.getChildCount() > countList[0]) {
                    if (separationAllowed) {
                        fireSeparationEvent(batch, page, separationAction);
                        return true;
                    } else {
                    	if( logger.isDebugEnabled() ) {
	                        logger.debug(String.format("Separation dictates NEW_FOLDER but work node is %s: cannot create new folder",
	                                batch.getWorkNode().getClass().getSimpleName()));
                    	}
                    }
                }
                break;
            case NEW_DOCUMENT:
                Document doc = batch.getLastDocument();
                // The document changed without this rule firing, so the cycle moves on to the next
                // count; checkReset below may still restart it at 0.
                if (prevDoc != null && prevDoc != doc) {
                    idx = (idx >= countList.length - 1) ? 0 : idx + 1;
                }
                checkReset(batch, page, ResetLevel.FOLDER_LEVEL);
                if (doc != null) {
                    // Includes the incoming page. With countList {2,3} and idx 0, a document
                    // holding 2 counted pages gives 3 > 2, which fires and sets idx to 1. The next
                    // document then closes after 3 pages, and idx wraps back to 0.
                    int countDoc = getPageCount(doc) + 1;
                    if (countDoc > countList[idx]) {
                        if (separationAllowed) {
                            fireSeparationEvent(batch, page, separationAction);
                            idx = (idx >= countList.length - 1) ? 0 : idx + 1;
                            // Cleared so the document created by this event is not taken as an
                            // outside change that would advance idx a second time.
                            prevDoc = null;
                            return true;
                        } else {
                        	if( logger.isDebugEnabled() ) {
                        		logger.debug("Separation dictates NEW_DOCUMENT but work node is Document: cannot create new document");
                        	}
                        }
                    }
                }
                prevDoc = doc;
                break;
        }
        return false;
    }

    @Override
    public boolean doDeleteLastPage() {
        return false;
    }

    /**
     * With NEW_DOCUMENT, counts {2,3,4} and pages, the result is "<html>Create a new
     * <b>document</b> every <b>2</b>, <b>3</b> and <b>4</b> pages</html>". Any other action leaves
     * the unit empty.
     */
    public String toString() {
        String s = "<html>Create a new ";

        String u = "";
        switch (getSeparationAction()) {
            case NEW_DOCUMENT:
                s += "<b>document</b> ";
                u = countImages ? "images" : "pages";
                break;
            case NEW_FOLDER:
                s += "<b>folder</b> ";
                u = "documents";
                break;
        }

        s += "every ";
        int idx = 0;
        for (Integer i : countList) {
            s += "<b>" + i + "</b>" + (idx < countList.length - 1 ? (idx < countList.length - 2 ? ", " : " and ") : " ");
            idx++;
        }

        s += u;
        s += "</html>";

        return s;
    }

    public boolean isCountImages() {
        return countImages;
    }

    public void setCountImages(boolean countImages) {
        this.countImages = countImages;
    }

    /**
     * The copy restarts tracking (idx, prevDoc, prevNode). If super.clone throws, the result is
     * null.
     */
    public SeparationEveryX clone() {
        try {
            SeparationEveryX clone = (SeparationEveryX) super.clone();
            clone.prevDoc = null;
            clone.prevNode = null;
            clone.idx = 0;
            clone.countImages = this.countImages;
            return clone;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public SeparationEveryX backup() {
        SeparationEveryX clone = (SeparationEveryX) super.backup();
        // The backup gets its own countList array, so later changes to either rule's list do not
        // reach the other.
        clone.countList = Arrays.copyOf(this.countList, this.countList.length);
        return clone;
    }

    @Override
    public boolean equalsWithSeparation(Separation o) {
        if (!super.equalsWithSeparation(o)) {
            return false;
        }
        SeparationEveryX rule = (SeparationEveryX) o;

        // Only configuration is compared; idx, count and the tracked nodes are ignored.
        if (!Arrays.equals(countList, rule.countList)) {
            return false;
        }

        if (countImages != rule.countImages) {
            return false;
        }

        return true;
    }

}
