// Plain stand-in for the Pascal runtime's Enum, the base of the enumerations of the Windows-only
// winutils DLL: Value is the ordinal.
package system;

public class Enum {
    public int Value;

    public int Ord() {
        return Value;
    }
}
