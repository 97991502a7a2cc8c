package daltetec.tre;

/**
 * A compiled TRE pattern with the costs its matches may have.
 */
public class FuzzyRegex {
    final TRE.regex_t regex;
    final TRE.regaparams_t.ByValue params;

    FuzzyRegex(TRE.regex_t regex, TRE.regaparams_t.ByValue params) {
        this.regex = regex;
        this.params = params;
    }

    public Matcher matcher(String text) {
        return new Matcher(this, text);
    }
}
