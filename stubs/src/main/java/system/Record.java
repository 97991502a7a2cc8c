// Plain stand-in for the Pascal runtime's Record, the base of the records of the Windows-only
// winutils DLL.
package system;

public class Record extends PascalObject {
    public Record() {
    }

    public Record(long pasobj) {
        super(pasobj);
    }

    public Record(PascalObject wrapper) {
        super(wrapper._pasobj);
    }

    /** Native size of record type number kind; no native records here. */
    protected int __Size(int kind) {
        return 0;
    }
}
