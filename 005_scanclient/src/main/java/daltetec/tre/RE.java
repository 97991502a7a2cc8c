package daltetec.tre;

import com.sun.jna.WString;

import scanclient.util.NativeUtils;

/**
 * The entry to the TRE library: loads it once and compiles patterns.
 */
public class RE {
    private static TRE lib;

    public static synchronized TRE getLib() {
        if (lib == null) {
            lib = NativeUtils.loadLibrary("tre", TRE.class);
        }
        return lib;
    }

    /** The pattern compiled with the flags, matched approximately with the parameters. */
    public static FuzzyRegex compile(String pattern, int cflags, TRE.regaparams_t.ByValue params) {
        TRE.regex_t regex = new TRE.regex_t();
        int result = getLib().tre_regwcomp(regex, new WString(pattern), cflags);
        if (result != 0) {
            throw new TRE.TREException(String.format("Regular expression compilation error: %d", result));
        }
        return new FuzzyRegex(regex, params);
    }
}
