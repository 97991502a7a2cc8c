/*
 * A document model holding a mutable list of pages plus minimum and maximum page counts, both -1
 * by default. clone gives the copy its own list of page clones, while backup hands the list to
 * GUtil.backup. equalsWith extends CObjBase.equalsWith with the counts and a page comparison
 * through CPage.areEqual.
 */
package daltetec.model.cognition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scanclient.util.GUtil;

public class CDocument extends CObjBase implements ICDocument {
    List<CPage> pages = new ArrayList<>();
    protected int minPgCnt = -1, maxPgCnt = -1;

    public CDocument() {
        this("CDocument", new ArrayList<>(), -1, -1);
    }

    public CDocument(int minPageCount, int maxPageCount, CPage... pages) {
        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to keep addPage and
        // removePage working; the name stays null.
        this(null, new ArrayList<>(Arrays.asList(pages)), minPageCount, maxPageCount);
    }

    /**
     * Keeps the caller's list itself, not a copy, so outside changes to it show in this document.
     */
    public CDocument(String name, List<CPage> pages, int minPgCnt, int maxPgCnt) {
        this.name = name;
        this.pages = pages;
        this.minPgCnt = minPgCnt;
        this.maxPgCnt = maxPgCnt;
    }

    public List<CPage> getPages() {
        return pages;
    }

    public void setPages(List<CPage> pages) {
        this.pages = pages;
    }

    public void addPage(CPage page) {
        pages.add(page);
    }

    public void removePage(CPage page) {
        pages.remove(page);
    }

    public void removeAllPages() {
        pages.clear();
    }

    public int getMinPgCnt() {
        return minPgCnt;
    }

    public void setMinPgCnt(int minPgCnt) {
        this.minPgCnt = minPgCnt;
    }

    public int getMaxPgCnt() {
        return maxPgCnt;
    }

    public void setMaxPgCnt(int maxPgCnt) {
        this.maxPgCnt = maxPgCnt;
    }

    @Override
    public CDocument clone() {
        var clone = (CDocument) super.clone();
        // A fresh list filled with per-page clones means the copy shares neither this list nor its
        // CPage objects.
        clone.pages = new ArrayList<>();
        pages.forEach(page -> clone.pages.add(page.clone()));
        return clone;
    }

    @Override
    public CDocument backup() {
        var clone = (CDocument) super.backup();
        clone.pages = GUtil.backup(pages);
        return clone;
    }

    @Override
    public boolean equalsWith(CObjBase o) {
        if (this == o) {
            return true;
        }
        if (!super.equalsWith(o)) {
            return false;
        }

        // The cast holds because super.equalsWith returns false unless both objects have the same
        // runtime class.
        var that = (CDocument) o;

        if (minPgCnt != that.minPgCnt) {
            return false;
        }
        if (maxPgCnt != that.maxPgCnt) {
            return false;
        }

        return GUtil.listEquals(pages, that.pages, CPage::areEqual);
    }

    public static boolean areEqual(CDocument o1, CDocument o2) {
        // Two nulls are equal; null against a document is false in either order, because
        // equalsWith(null) returns false.
        return o1 == o2 || o1 != null && o1.equalsWith(o2);
    }
}
