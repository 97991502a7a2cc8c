package daltetec.tre;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

/**
 * The TRE approximate regular expression library (libtre), bound through JNA: compiling wide
 * patterns and matching them with edit costs.
 */
public interface TRE extends Library {

    class TREException extends RuntimeException {
        public TREException(String message) {
            super(message);
        }
    }

    /** A compiled pattern. */
    @Structure.FieldOrder({ "re_nsub", "value" })
    class regex_t extends Structure {
        public NativeLong re_nsub = new NativeLong(0);
        public Pointer value;
    }

    /** Where a group matched: start and end offsets (-1 when it did not). */
    @Structure.FieldOrder({ "rm_so", "rm_eo" })
    class regmatch_t extends Structure {
        public int rm_so;
        public int rm_eo;

        public static class ByReference extends regmatch_t implements Structure.ByReference {
        }
    }

    /** The result of an approximate match: its groups and what it cost. */
    @Structure.FieldOrder({ "nmatch", "pmatch", "cost", "num_ins", "num_del", "num_subst" })
    class regamatch_t extends Structure {
        public NativeLong nmatch = new NativeLong(0);
        public regmatch_t.ByReference pmatch;
        public int cost;
        public int num_ins;
        public int num_del;
        public int num_subst;
    }

    /** The costs and limits of an approximate match. */
    @Structure.FieldOrder({ "cost_ins", "cost_del", "cost_subst", "max_cost", "max_ins", "max_del", "max_subst", "max_err" })
    class regaparams_t extends Structure {
        public int cost_ins;
        public int cost_del;
        public int cost_subst;
        public int max_cost;
        public int max_ins;
        public int max_del;
        public int max_subst;
        public int max_err;

        public static class ByValue extends regaparams_t implements Structure.ByValue {
            public ByValue copy() {
                ByValue c = new ByValue();
                c.cost_ins = cost_ins;
                c.cost_del = cost_del;
                c.cost_subst = cost_subst;
                c.max_cost = max_cost;
                c.max_ins = max_ins;
                c.max_del = max_del;
                c.max_subst = max_subst;
                c.max_err = max_err;
                return c;
            }
        }
    }

    int tre_regwcomp(regex_t preg, WString regex, int cflags);

    void tre_regfree(regex_t preg);

    int tre_regawexec(regex_t preg, WString string, regamatch_t match, regaparams_t.ByValue params, int eflags);
}
