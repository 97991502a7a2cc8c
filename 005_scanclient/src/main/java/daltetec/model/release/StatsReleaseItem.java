/*
 * Holds release statistics for one batch node. It keeps ids for the batch, node, index class,
 * release configuration, destination and release run, plus start and end dates, all set and read
 * through plain accessors. It also keeps two bounded lists of extra values, up to ten strings and
 * up to ten longs. setStringItems and setIntegerItems fill these lists by copying at most the
 * first ten entries into lists the object owns. Private zero-based accessors and numbered wrappers
 * read or replace single entries: a read past the end returns a fallback instead of throwing,
 * while a replacement needs the entry to exist already.
 */
package daltetec.model.release;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUniqueEntity;

/**
 * Release statistics for a batch node, with up to ten string and ten integer items.
 */
public class StatsReleaseItem extends AbstractUniqueEntity {

    /**
     * Used only by the two bulk setters, to warn when an incoming list is cut down to its limit.
     */
    private static final Logger logger = Logger.getLogger(daltetec.model.release.StatsReleaseItem.class);
    
    /**
     * These bounds are shared by the bulk setters, which truncate a longer list, and by the
     * single-item setters, which reject any position above the bound minus one.
     */
    private static final int MAX_STRING_ITEMS =10;
    private static final int MAX_INT_ITEMS = 10;

    private long batchId;
    private long nodeId;
    private String nodeType;
    private long indexClassId;
    private long releaseConfigId;
    private String releaseConfigName;
    private int releaseConfigIndex;
    private long releaseDestId;
    private String releaseDestName;
    private String releaseDestClassName;
    private long batchReleaseRunId;
    private String releaseInstanceName;
    private Date startDate;
    private Date endDate;
    /**
     * Created empty with each instance and refilled in place by the bulk setters; the caller's
     * list reference is never stored, only its elements are copied.
     */
    private List<String> stringItems = new ArrayList<String>();
    private List<Long> intItems = new ArrayList<Long>();

    public StatsReleaseItem() {
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public long getIndexClassId() {
        return indexClassId;
    }

    public void setIndexClassId(long indexClassId) {
        this.indexClassId = indexClassId;
    }

    public long getReleaseConfigId() {
        return releaseConfigId;
    }

    public void setReleaseConfigId(long releaseConfigId) {
        this.releaseConfigId = releaseConfigId;
    }

    public String getReleaseConfigName() {
        return releaseConfigName;
    }

    public void setReleaseConfigName(String releaseConfigName) {
        this.releaseConfigName = releaseConfigName;
    }

    public int getReleaseConfigIndex() {
        return releaseConfigIndex;
    }

    public void setReleaseConfigIndex(int releaseConfigIndex) {
        this.releaseConfigIndex = releaseConfigIndex;
    }

    public long getReleaseDestId() {
        return releaseDestId;
    }

    public void setReleaseDestId(long releaseDestId) {
        this.releaseDestId = releaseDestId;
    }

    public String getReleaseDestName() {
        return releaseDestName;
    }

    public void setReleaseDestName(String releaseDestName) {
        this.releaseDestName = releaseDestName;
    }

    public String getReleaseDestClassName() {
        return releaseDestClassName;
    }

    public void setReleaseDestClassName(String releaseDestClassName) {
        this.releaseDestClassName = releaseDestClassName;
    }

    public long getBatchReleaseRunId() {
        return batchReleaseRunId;
    }

    public void setBatchReleaseRunId(long batchReleaseRunId) {
        this.batchReleaseRunId = batchReleaseRunId;
    }

    public String getReleaseInstanceName() {
        return releaseInstanceName;
    }

    public void setReleaseInstanceName(String releaseInstanceName) {
        this.releaseInstanceName = releaseInstanceName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    // Only the first MAX_STRING_ITEMS items are kept; the rest are ignored with a warning.
    
    public void setStringItems (List<String> items) {        
        // items must not be null, because size() is called on it at once; a null list throws
        // NullPointerException before the stored items change.
        int len = items.size();
        if (len > MAX_STRING_ITEMS) {
            logger.warn("StatsReleaseItem supports only up to " + MAX_STRING_ITEMS + 
                        " string items. Excess items will be ignored");
            len = MAX_STRING_ITEMS;
        }
        // Clearing first makes each call replace the earlier contents rather than append to them;
        // for example, a 12-entry list logs the warning, len becomes 10, and entries 0 to 9 are
        // kept.
        stringItems.clear();
        for (int x=0; x<len; x++) {
            stringItems.add(items.get(x));
        }
    }
    
    /**
     * Any position outside the current list returns null, so a missing item and a stored null read
     * the same.
     */
    private String getStringItem (int order) { // item numbers are zero-based
        if (order < 0 || order >= stringItems.size()) {
            return null;
        }
        return stringItems.get(order);
    }
    
    private void setStringItem (int order, String val) { // item numbers are zero-based
        // List.set replaces an existing entry, so order must be a position that setStringItems
        // already filled; otherwise ArrayList.set throws IndexOutOfBoundsException, including for
        // negative values.
        if (order > MAX_STRING_ITEMS - 1) {
            throw new IllegalArgumentException("StatsReleaseItem can only handle up to " + MAX_STRING_ITEMS +
                                               " string items");
        }
        stringItems.set(order, val);
    }
    
    /**
     * Works the same way as setStringItems, applied to longs: a null list throws at size(), more
     * than ten entries are cut to the first ten with a warning, and earlier contents are
     * discarded.
     */
    public void setIntegerItems (List<Long> items) {        
        int len = items.size();
        if (len > MAX_INT_ITEMS) {
            logger.warn("StatsReleaseItem supports only up to " + MAX_INT_ITEMS + 
                        " integer items. Excess items will be ignored");
            len = MAX_INT_ITEMS;
        }
        intItems.clear();
        for (int x=0; x<len; x++) {
            intItems.add(items.get(x));
        }
    }
    
    /**
     * Returns -1 for a position outside the list, so a stored -1 reads the same as a missing item;
     * inside the range the Long is unboxed, which throws NullPointerException if a null entry was
     * copied in.
     */
    private long getIntegerItem (int order) { // item numbers are zero-based
        if (order < 0 || order >= intItems.size()) {
            return -1;
        }
        return intItems.get(order);
    }
    
    /**
     * Like setStringItem, this only replaces an entry that setIntegerItems already filled; the
     * value is boxed to Long on the way in.
     */
    private void setIntegerItem (int order, long val) { // item numbers are zero-based
        if (order > MAX_INT_ITEMS - 1) {
            throw new IllegalArgumentException("StatsReleaseItem can only handle up to " + MAX_INT_ITEMS +
                                               " integer items");
        }
        intItems.set(order, val);
    }

    /**
     * The numbered wrappers turn one-based names into zero-based positions: getStrItem1 reads
     * position 0 and getStrItem10 reads position 9.
     */
    private String getStrItem1() { return getStringItem(0); }

    private String getStrItem2() { return getStringItem(1); }

    private String getStrItem3() { return getStringItem(2); }

    private String getStrItem4() { return getStringItem(3); }

    private String getStrItem5() { return getStringItem(4); }

    private String getStrItem6() { return getStringItem(5); }

    private String getStrItem7() { return getStringItem(6); }

    private String getStrItem8() { return getStringItem(7); }

    private String getStrItem9() { return getStringItem(8); }

    private String getStrItem10() { return getStringItem(9); }

    private void setStrItem1(String strItem1) { setStringItem(0, strItem1); }

    private void setStrItem2(String strItem2) { setStringItem(1, strItem2); }

    private void setStrItem3(String strItem3) { setStringItem(2, strItem3); }

    private void setStrItem4(String strItem4) { setStringItem(3, strItem4); }

    private void setStrItem5(String strItem5) { setStringItem(4, strItem5); }

    private void setStrItem6(String strItem6) { setStringItem(5, strItem6); }

    private void setStrItem7(String strItem7) { setStringItem(6, strItem7); }

    private void setStrItem8(String strItem8) { setStringItem(7, strItem8); }

    private void setStrItem9(String strItem9) { setStringItem(8, strItem9); }

    private void setStrItem10(String strItem10) { setStringItem(9, strItem10); }

    /**
     * The integer wrappers cover only positions 0 to 4; positions 5 to 9 are reached only through
     * getIntegerItem and setIntegerItem.
     */
    private long getIntItem1() { return getIntegerItem(0); }

    private long getIntItem2() { return getIntegerItem(1); }

    private long getIntItem3() { return getIntegerItem(2); }

    private long getIntItem4() { return getIntegerItem(3); }

    private long getIntItem5() { return getIntegerItem(4); }

    private void setIntItem1(long intItem1) { setIntegerItem(0, intItem1); }

    private void setIntItem2(long intItem2) { setIntegerItem(1, intItem2); }

    private void setIntItem3(long intItem3) { setIntegerItem(2, intItem3); }

    private void setIntItem4(long intItem4) { setIntegerItem(3, intItem4); }

    private void setIntItem5(long intItem5) { setIntegerItem(4, intItem5); }
}
