// Plain stand-in for the Pascal runtime's PascalObject, which wraps a native object of the
// Windows-only winutils DLL by its handle. Nothing native is reached off Windows.
package system;

public class PascalObject {
    /** Handle of the native object; 0 when none. */
    protected long _pasobj;

    public PascalObject() {
    }

    public PascalObject(long pasobj) {
        _pasobj = pasobj;
    }

    protected void __Init(long pasobj, boolean addToRegistry) {
        _pasobj = pasobj;
    }

    /** Frees the native object. */
    public void __Release() {
        _pasobj = 0;
    }
}
