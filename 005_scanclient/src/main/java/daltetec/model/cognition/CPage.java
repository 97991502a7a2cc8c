/*
 * A page class entry whose class id is stored in the inherited name field, paired with a page
 * position. Equality adds a position check to CObjBase.equalsWith.
 */
package daltetec.model.cognition;

import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.PagePosition;

import scanclient.model.UuidUtil;

public class CPage extends CObjBase implements ICPage, Cloneable {
    PagePosition pos;

    public CPage() {
        // A new page gets a generated UUID as its class id and PagePosition.Any as its position.
        this(UuidUtil.generateUuid(), PagePosition.Any);
    }

    public CPage(String clsId, PagePosition position) {
        this.name = clsId;
        this.pos = position;
    }

    public String getClsId() {
        return name;
    }

    public void setClsId(String clsId) {
        name = clsId;
    }

    public PagePosition getPos() {
        return pos;
    }

    public void setPos(PagePosition pos) {
        this.pos = pos;
    }

    public IPage.Side getSide() {
        return null;
    }

    @Override
    public CPage clone() {
        return (CPage) super.clone();
    }

    @Override
    public boolean equalsWith(CObjBase o) {
        if (this == o) {
            return true;
        }
        if (!super.equalsWith(o)) {
            return false;
        }

        var that = (CPage) o;
        // Positions are compared with ==, that is, by reference.
        return pos == that.pos;
    }

    public static boolean areEqual(CPage o1, CPage o2) {
        return o1 == o2 || o1 != null && o1.equalsWith(o2);
    }

    /**
     * Prints a page, then changes the position on its backup and prints both, which shows whether
     * the backup and the original share state.
     */
    public static void main(String[] args) {
        var p1 = new CPage("page1", PagePosition.First);
        System.out.println(String.format("p1: %s %s", p1.getClsId(), p1.getPos()));
        var p2 = (CPage) p1.backup();
        p2.setPos(PagePosition.Any);
        System.out.println(String.format("p1: %s %s", p1.getClsId(), p1.getPos()));
        System.out.println(String.format("p2: %s %s", p2.getClsId(), p2.getPos()));
    }
}
