/*
 * Wraps the TRE native approximate-regex library through JNA. A pattern is compiled into a native
 * regex_t, and the inner Matcher then finds approximate matches in a text, each scored by its edit
 * cost. Compiled matchers are shared through a static cache keyed by pattern and compile flags; an
 * entry expires after ten minutes without access, and the removal listener frees its native regex.
 * Matcher calls tre_regawexec on the remaining suffix of the text and moves an offset past each
 * match. TreMatch keeps the edit counts and capture-group ranges, and format/extract replace $n
 * references with group texts.
 */
package daltetec.tre;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.tre.TRE.regaparams_t;
import daltetec.tre.TRE.regamatch_t;
import daltetec.tre.TRE.regex_t;
import daltetec.tre.TRE.regmatch_t;
import daltetec.util.Errors;

public class TreMatcher implements AutoCloseable {
    private final static Logger LOG = LogManager.getLogger(TreMatcher.class);
    private final static TRE _lib = RE.getLib();
    /**
     * Matches a $ followed by digits only when no backslash comes right before it, with group 1
     * holding the number; in "a$1b\$2" only $1 matches.
     */
    private final static Pattern REPL_PAT = Pattern.compile("(?<!\\\\)\\$(\\d+)");
    /**
     * Native compiled expression; set to null by close, which getNext checks so that iterating a
     * closed matcher yields nothing.
     */
    private regex_t _regex = new regex_t();
    private String _pattern;
    private int _flags;
    private final Key _key;

    private static LoadingCache<Key, TreMatcher> _regexCache = null;
    /**
     * Upper limit on the edit cost that extract passes to every search it runs.
     */
    private static int _maxCost = 20;

    static {
        // The entry is already out of the map when the listener runs, so the inCache check in
        // close finds no match and does not invalidate a second time.
        _regexCache = CacheBuilder.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES)
                .removalListener(notification -> {
                    try {
                        ((TreMatcher) notification.getValue()).close();
                    }
                    catch (Exception e) {
                        LOG.error(null, e);
                    }
                })
                .build(new CacheLoader<Key, TreMatcher>() {
                    @Override
                    public TreMatcher load(Key key) throws Exception {
                        // A compile failure thrown here reaches the caller of _regexCache.get
                        // instead of being stored in the cache.
                        return new TreMatcher(key.pattern, key.cflags);
                    }
                });
    }



    public TreMatcher(String pattern) throws TRE.TREException {
        // Uses the same default flag value 1 as fromCache(String), so both paths compile the
        // pattern the same way.
        this(pattern, 1);
    }

    public TreMatcher(String pattern, int cflags) throws TRE.TREException {
        // A nonzero result is the library's error code and is reported by number; when it is
        // nonzero none of the fields below are set.
        int result = _lib.tre_regwcomp(_regex, new WString(pattern), cflags);

        if (result != 0) {
            throw new TRE.TREException(String.format("Regular expression compilation error: %d", result));
        }

        _pattern = pattern;
        _flags = cflags;
        _key = new Key(_pattern, _flags);
    }

    public int getGroupCount () {
        // Counts only the parenthesized subexpressions; the whole match is not included.
        return _regex.re_nsub.intValue();
    }

    public static TreMatcher fromCache (String pattern) {
         return fromCache(pattern, 1);
    }

    public static TreMatcher fromCache (String pattern, boolean ignoreCase) {
        // ignoreCase true gives flags 3 and false gives 1, so each case setting gets its own cache
        // entry.
        return fromCache(pattern, 1 | (ignoreCase ? 2 : 0));
    }

    public static TreMatcher fromCache (String pattern, int cflags) {
        // Cached instances are shared: closing one closes it for every holder and removes it from
        // the cache, so the next lookup compiles the pattern again.
        return Errors.rethrow().get(() -> _regexCache.get(new Key(pattern, cflags)));
    }

    @Override
    public void close() throws Exception {
        // Makes a second close a no-op.
        if (_regex == null) {
            return;
        }

        _lib.tre_regfree(_regex);
        _regex = null;

        // Invalidates only when the cached entry is this exact object, so closing a directly built
        // matcher with the same key leaves the cached one in place.
        if (inCache()) {
            _regexCache.invalidate(_key);
        }

    }

    private boolean inCache () {
        TreMatcher pin = _regexCache.getIfPresent(_key);
        return pin != null && this == pin;
    }

    public Iterator<TreMatch> matches (String text, CostParams params) {
        // Each call makes an independent iterator with its own offset, and its first match is
        // already searched for in the constructor.
        return new Matcher (text, params);
    }

    public TreMatch getBestMatch (String text, CostParams params) {
        return getBestMatch(text, 0f, params);
    }

    public TreMatch getBestMatch (String text, float minConfidence, CostParams params) {

        // A minimum above 1 is treated as 1, so an exact match can still qualify.
        minConfidence = Math.min(minConfidence, 1f);

        Iterator<TreMatch> m =  matches(text, params);

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("match using pattern: %s", _pattern));
        }

        TreMatch next = null;

        while(m.hasNext()) {

            TreMatch match = m.next();

            double conf = match.getConfidence();

            // The first match with cost zero has confidence 1; it is returned at once and the
            // remaining text is not searched.
            if (conf >= 1) {
                return match;
            }

            if (conf >= minConfidence) {

                if (next == null) {
                    next = match;
                    continue;
                }

                // Strict comparison keeps the earliest of matches that tie on confidence.
                if (conf > next.getConfidence()) {
                    next = match;
                }
            }
        }

        if (next != null && LOG.isDebugEnabled()) {
            LOG.debug(String.format("best match has confidence %g", next.getConfidence()));
        }

        // Null when there are no matches or none reaches minConfidence.
        return next;
    }

    public static String extract (String pattern, String target, String toExtract, boolean ignoreCase, float minConfidence) {
        // Only max_cost is changed here; every other cost and limit keeps its CostParams default.
        TreMatch match = fromCache(pattern, ignoreCase).getBestMatch(target, minConfidence, new CostParams().setMax_cost(_maxCost));
        return match != null ? match.extract(toExtract) : null;
    }

    public static String format(String format, String[] groups) {

        if (format == null || format.isEmpty()) {
            // An empty or null format gives the whole match text (group 0).
            return groups[0];
        }

        StringBuilder sb = new StringBuilder();

        java.util.regex.Matcher m = REPL_PAT.matcher(format);

        int lastEnd = 0;

        while (m.find()) {
            int start = m.start(), end = m.end();

            if (lastEnd < start) {
                sb.append(format.substring(lastEnd, start));
            }

            // A digit run beyond int range makes parseInt throw NumberFormatException.
            int gid = Integer.parseInt(m.group(1));

            // References past the number of groups add nothing; with groups {"ab12","12"},
            // "id-$1$5" gives "id-12". An escaped "\$1" is copied as text, backslash included.
            if (gid < groups.length) {
                sb.append(groups[gid]);
            }

            lastEnd = end;

        }

        if (lastEnd < format.length()) {
            sb.append(format.substring(lastEnd));
        }

        return sb.toString();
    }

    class Matcher implements Iterator<TreMatch> {

        private final String _text;
        private final int _maxGroups;
        private final regaparams_t.ByValue _params;
        private int _offset = 0;
        private TreMatch _next;

        private Matcher(String text, CostParams params) {
            _text = text;
            // One slot per subexpression plus one for the whole match.
            _maxGroups = _regex.re_nsub.intValue() + 1;
            _params = params.getRegAParams();
            _next = getNext();
        }

        private Matcher(String text, regaparams_t.ByValue params) {
            _text = text;
            _maxGroups = _regex.re_nsub.intValue() + 1;
            _params = params.copy();
            _next = getNext();
        }

        @Override
        public boolean hasNext() {

            return _next != null;

        }

        @Override
        public TreMatch next() {

            // Returns the prefetched match and searches for the one after it; once the matches run
            // out it returns null instead of throwing.
            TreMatch next = _next;
            _next = getNext();

            return next;
        }

        private TreMatch getNext() {

            if (_regex == null) {
                return null;
            }

            // Searches only the text past the previous match, so every reported position is
            // relative to this suffix.
            String text = _offset > 0 ? _text.substring(_offset) : _text;

            if (text.isEmpty()) {
                return null;
            }

            regamatch_t amatch = getAMatch();

            // Match offsets are relative to the substring passed here, not to the full text. The
            // number passed after _params is the execution flags: past the start, the substring
            // does not begin a line.
            int result = _lib.tre_regawexec(_regex, new WString(text), amatch, _params, _offset > 0 ? daltetec.tre.Matcher.REG_NOTBOL : 0);

            // A result of 1 ends the iteration.
            if (result == 1) {
                return null;
            }

            TreMatch match = new TreMatch(amatch, text);

            // Moves past the end of this match, by at least 1. For example, with offset 0 and a
            // match ending at 5, the next search starts at 5; a zero-length match at position 0
            // moves the offset by 1 instead of repeating.
            _offset += Math.max(1, match.getEnd());

            return match;
        }

        private regamatch_t getAMatch() {

            regamatch_t amatch = new regamatch_t();
            // Tells the library how many regmatch_t slots pmatch holds.
            amatch.nmatch = new NativeLong(_maxGroups);
            amatch.pmatch = new regmatch_t.ByReference();
            // allocates the native array of match slots behind pmatch
            regmatch_t[] subMatch = (regmatch_t[]) amatch.pmatch.toArray(_maxGroups);

            return amatch;

        }
    }

    public static class TreMatch {

        private final int _cost, _dels, _ins, _subs;
        private final String _source;
        private final TreCaptureGroup[] _groups;

        private TreMatch(regamatch_t amatch, String source) {

            _cost = amatch.cost;
            _dels = amatch.num_del;
            _ins = amatch.num_ins;
            _subs = amatch.num_subst;
            _source = source;

            // Group ranges are read back from the same native array that getAMatch allocated.
            int nmatch = amatch.nmatch.intValue();

            regmatch_t[] mat = nmatch > 0 ? (regmatch_t[]) amatch.pmatch.toArray(nmatch) : new regmatch_t[0];

            List<TreCaptureGroup> groups = new ArrayList<>(nmatch);

            for (regmatch_t match : mat) {
                match.read();

                // Reading stops at the first group with no match (negative start), so later groups
                // are dropped as well and format treats their references as out of range.
                if (match.rm_so < 0) break;

                groups.add(new TreCaptureGroup(match.rm_so , match.rm_eo));
            }

            _groups = groups.toArray(new TreCaptureGroup [0]);

        }

        public String getText() {
            // Group 0 is the whole match.
            return _groups[0].getText();
        }

        public String extract (String extrPattern) {
            return TreMatcher.format(extrPattern, getGroupsAsStrings());
        }

        @Override
        public String toString() {
            StringJoiner sj = new StringJoiner("\", \"", "[\"", "\"]");

            for (TreCaptureGroup g : _groups) {
                sj.add(g.toString());
            }
            return "TreMatch{" +
                    "_cost=" + _cost +
                    ", _dels=" + _dels +
                    ", _ins=" + _ins +
                    ", _subs=" + _subs +
                    ", _groups=" + sj.toString() +
                    '}';
        }

        public int getEnd() {
            // End of the whole match, relative to the suffix that was searched rather than to the
            // full text.
            return _groups[0].end;
        }

        public double getConfidence() {
            // Confidence is 1 - cost/len, where len = match length + deletions - insertions. For
            // "abcd" with cost 1 and no insertions or deletions, that is 1 - 1/4 = 0.75. If len is
            // 0, a positive cost gives negative infinity and zero cost gives NaN, and neither
            // passes the >= checks in getBestMatch.
            int len = this.getText().length() + _dels - _ins;

            return 1 - ((double) _cost / (double) len);
        }

        public int getCost() {
            return _cost;
        }

        public int getDeletions() {
            return _dels;
        }

        public int getInserts() {
            return _ins;
        }

        public int getSubstitutions() {
            return _subs;
        }

        private String[] getGroupsAsStrings() {
            String[] groups = new String[_groups.length];

            for (int i = 0; i < _groups.length; i++) {
                groups[i] = _groups[i].getText();
            }

            return groups;
        }

        public class TreCaptureGroup {
            /**
             * Offsets into _source, the suffix that was searched, not into the caller's full text.
             */
            final int start, end;
            private String _text = null;

            public TreCaptureGroup(int start, int end) {
                this.start = start;
                this.end = end;
            }

            String getText() {

                // The substring is made on first use and then reused.
                if (_text == null) {
                    _text = _source.substring(start, end);
                }

                return _text;
            }

            @Override
            public String toString() {
                return getText();
            }

        }
    }

    /**
     * Defaults to unit costs for each edit and no upper limits; setters return this so they can be
     * chained.
     */
    public static class CostParams {

        int cost_ins = 1;
        int cost_del = 1;
        int cost_subst = 1;
        int max_cost = Integer.MAX_VALUE;
        int max_ins = Integer.MAX_VALUE;
        int max_del = Integer.MAX_VALUE;
        int max_subst = Integer.MAX_VALUE;
        int max_err = Integer.MAX_VALUE;

        private regaparams_t.ByValue getRegAParams() {
            // Builds a new native parameter struct on every call, so a Matcher is not affected by
            // later setter calls on this object.
            return new AparamsBuilder()
                    .cost_del(cost_del)
                    .cost_ins(cost_ins)
                    .cost_subst(cost_subst)
                    .max_cost(max_cost)
                    .max_del(max_del)
                    .max_err(max_err)
                    .max_ins(max_ins)
                    .max_subst(max_subst)
                    .build();
        }

        public CostParams setCost_ins(int cost_ins) {
            this.cost_ins = cost_ins;
            return this;
        }

        public CostParams setCost_del(int cost_del) {
            this.cost_del = cost_del;
            return this;
        }

        public CostParams setCost_subst(int cost_subst) {
            this.cost_subst = cost_subst;
            return this;
        }

        public CostParams setMax_cost(int max_cost) {
            this.max_cost = max_cost;
            return this;
        }

        public CostParams setMax_ins(int max_ins) {
            this.max_ins = max_ins;
            return this;
        }

        public CostParams setMax_del(int max_del) {
            this.max_del = max_del;
            return this;
        }

        public CostParams setMax_subst(int max_subst) {
            this.max_subst = max_subst;
            return this;
        }

        public CostParams setMax_err(int max_err) {
            this.max_err = max_err;
            return this;
        }
    }

    /**
     * Equality and hash both use pattern and flags, so the same pattern with different flags gets
     * separate cache entries.
     */
    static class Key {
        final String pattern;
        final int cflags;

        Key(String pattern, int cflags) {
            this.pattern = pattern;
            this.cflags = cflags;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 71 * hash + Objects.hashCode(this.pattern);
            hash = 71 * hash + this.cflags;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;

            final Key other = (Key) obj;
            if (this.cflags != other.cflags) return false;
            if (!Objects.equals(this.pattern, other.pattern)) return false;

            return true;
        }

    }

    private static String convert (String pattern, String text) {

        // Replaces every match with group 1 wrapped in braces; a pattern with no capture group
        // makes replaceAll throw IndexOutOfBoundsException.
        return Pattern.compile(pattern).matcher(text).replaceAll("{$1}");
    }
}
