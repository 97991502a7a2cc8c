/*
 * Pairs a page size with an orientation and serves as a value key: equals compares both fields,
 * which lets MsgProcGenerator cache one converted document per distinct pair. Instances cannot be
 * changed after construction; clone makes a shallow copy and toString writes both fields after
 * their labels.
 */
package daltetec.msoffice;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

import java.util.Objects;

public class PaginationOptions implements Cloneable{

    // toString texts, kept encoded in the class file
    private static final String[] STRINGS = new String[2];

    static {
        // Fills STRINGS from index 0 with the labels used by toString.
        decodeStrings("", 27, 0);
    }

    private PageSize _pageSize;
    private PageOrientation _orientation;

    /**
     * Decodes the length-prefixed, XOR-masked chunks of {@code packed} into STRINGS,
     * starting at {@code index}; returns the index after the last decoded string.
     */
    private static int decodeStrings(String packed, int firstLength, int index) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ mask(k));
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return index;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int mask(int k) {
        switch (k % 7) {
            case 0:
                return 117;
            case 1:
                return 64;
            case 2:
                return 125;
            case 3:
                return 82;
            case 4:
                return 114;
            case 5:
                return 71;
            default:
                return 10;
        }
    }

    public PaginationOptions(PageSize pageSize, PageOrientation orientation) {
        _pageSize = pageSize;
        _orientation = orientation;
    }

    public PageSize getPageSize() {
        return _pageSize;
    }

    public PageOrientation getOrientation() {
        return _orientation;
    }

    @Override
    public int hashCode() {
        // Every instance has the same hash, which still agrees with equals; hash maps then tell
        // keys apart only through equals.
        return 5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaginationOptions that = (PaginationOptions) o;
        // Null fields are allowed: two options with the same null field compare equal.
        return Objects.equals(_pageSize, that._pageSize) &&
                Objects.equals(_orientation, that._orientation);
    }

    @Override
    protected PaginationOptions clone() throws CloneNotSupportedException {
        // Shallow copy: both copies share the same PageSize and PageOrientation references.
        return (PaginationOptions) super.clone();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[0]).append(_pageSize);
        sb.append(STRINGS[1]).append(_orientation);
        // Closes the text started by the first label.
        sb.append('}');
        return sb.toString();
    }
}
