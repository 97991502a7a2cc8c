package daltetec.tre;

import java.io.PrintStream;

import com.sun.jna.NativeLong;
import com.sun.jna.WString;

/**
 * Finds the approximate matches of a pattern in a text, one after the other.
 */
public class Matcher {
    /** Execution flag of TRE: the start of the text given is not the beginning of a line. */
    static final int REG_NOTBOL = 1;

    private final FuzzyRegex regex;
    private final String text;
    private int offset;
    private TRE.regamatch_t match;
    private String[] groups;

    Matcher(FuzzyRegex regex, String text) {
        this.regex = regex;
        this.text = text;
    }

    /** Looks for the next match after the previous one; false when there is none. */
    public boolean find() {
        if (offset > text.length()) {
            return false;
        }
        String rest = text.substring(offset);
        int n = regex.regex.re_nsub.intValue() + 1;
        TRE.regamatch_t m = new TRE.regamatch_t();
        m.nmatch = new NativeLong(n);
        m.pmatch = new TRE.regmatch_t.ByReference();
        TRE.regmatch_t[] slots = (TRE.regmatch_t[]) m.pmatch.toArray(n);
        if (RE.getLib().tre_regawexec(regex.regex, new WString(rest), m, regex.params, offset > 0 ? REG_NOTBOL : 0) != 0) {
            return false;
        }
        groups = new String[n];
        int end = 0;
        for (int i = 0; i < n; i++) {
            slots[i].read();
            groups[i] = slots[i].rm_so < 0 ? null : rest.substring(slots[i].rm_so, slots[i].rm_eo);
            if (i == 0) {
                end = slots[i].rm_eo;
            }
        }
        match = m;
        offset += Math.max(1, end);
        return true;
    }

    public TRE.regamatch_t getMatch() {
        return match;
    }

    public String group(int i) {
        return groups[i];
    }

    /** The replacement with $N put in as the groups of the current match. */
    public String parseReplacement(String replacement) {
        return TreMatcher.format(replacement, groups);
    }

    /** Writes the current match, its cost and its groups. */
    public static void print(PrintStream out, Matcher m) {
        out.println(String.format("match cost=%d ins=%d del=%d subst=%d groups=%s", m.match.cost, m.match.num_ins,
                m.match.num_del, m.match.num_subst, java.util.Arrays.toString(m.groups)));
    }
}
