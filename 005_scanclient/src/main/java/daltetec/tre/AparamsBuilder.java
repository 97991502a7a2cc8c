/*
 * Builds the parameters of a TRE approximate match through chained setters on one struct. Each
 * cost starts at 1 and each limit at Integer.MAX_VALUE, so a limit left unset puts no practical
 * bound on the match.
 */
package daltetec.tre;

/**
 * Builds the costs and limits of an approximate match.
 */
public class AparamsBuilder {
    private final TRE.regaparams_t.ByValue p = new TRE.regaparams_t.ByValue();

    public AparamsBuilder() {
        p.cost_ins = 1;
        p.cost_del = 1;
        p.cost_subst = 1;
        p.max_cost = Integer.MAX_VALUE;
        p.max_ins = Integer.MAX_VALUE;
        p.max_del = Integer.MAX_VALUE;
        p.max_subst = Integer.MAX_VALUE;
        p.max_err = Integer.MAX_VALUE;
    }

    public AparamsBuilder cost_ins(int v) { p.cost_ins = v; return this; }
    public AparamsBuilder cost_del(int v) { p.cost_del = v; return this; }
    public AparamsBuilder cost_subst(int v) { p.cost_subst = v; return this; }
    public AparamsBuilder max_cost(int v) { p.max_cost = v; return this; }
    public AparamsBuilder max_ins(int v) { p.max_ins = v; return this; }
    public AparamsBuilder max_del(int v) { p.max_del = v; return this; }
    public AparamsBuilder max_subst(int v) { p.max_subst = v; return this; }
    public AparamsBuilder max_err(int v) { p.max_err = v; return this; }

    public TRE.regaparams_t.ByValue build() {
        // Returns a copy, so setters called on this builder afterwards leave parameters already
        // handed out unchanged.
        return p.copy();
    }
}
