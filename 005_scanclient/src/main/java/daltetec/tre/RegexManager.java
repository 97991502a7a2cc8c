package daltetec.tre;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.util.Errors;

/**
 * Fuzzy matching over one compiled-pattern cache that all instances share; the useCache flag only
 * decides whether an instance reads from it.
 */
@Deprecated
public class RegexManager
{
  private static Logger logger = LogManager.getLogger(RegexManager.class);

  /**
   * Edit counts and confidence for one fuzzy match, as reported by the matcher.
   */
  public static class MatchResult
  {
    public final String match;                // The matched substring
    public final int originalLength;          // The length of the original substring matched
    public final int deletions;               // The number of deletions
    public final int insertions;              // The number of insertions
    public final int substitutions;           // The number of substitutions
    public final double confidence;           // 1.0 minus the match cost relative to the original length; 1.0 is an exact match

    public MatchResult(String match, int originalLength, int deletions, int insertions, int substitutions, double confidence)
    {
      this.match = match;
      this.originalLength = originalLength;
      this.deletions = deletions;
      this.insertions = insertions;
      this.substitutions = substitutions;
      this.confidence = confidence;
    }

    @Override
    public String toString()
    {
      return String.format("MatchResult{match='%s', originalLength=%d, deletions=%d, insertions=%d, substitutions=%d, confidence=%f}",
          match, originalLength, deletions, insertions, substitutions, confidence);
    }
  }

  /**
   * Make sure the regex matches the whole phrase and not just a substring in the middle of the string
   */
  public static String alterPatternToMatchPhrase(String phrase)
  {
    String ret = phrase;

    // An empty phrase is returned unanchored.
    if (ret.isEmpty()) return ret;
    // Adds only the anchors that are missing, so "abc" and "^abc" both become "^abc$".
    if (ret.charAt(0) != '^') ret = "^" + ret;
    if (ret.charAt(ret.length()-1) != '$') ret += "$";

    return ret;
  }

  public static TRE.regaparams_t.ByValue createDefaultFuzzyRegexParams()
  {
    // Every edit costs 1, so maxCost also caps the count of each edit kind.
    return new AparamsBuilder().cost_ins(1).cost_del(1).cost_subst(1).max_cost(maxCost).max_ins(maxCost).max_del(maxCost).max_subst(maxCost).max_err(maxCost).build();
  }

  // A cache of compiled regular expressions with 10 minute access expiration
  private static LoadingCache<Key, FuzzyRegex> regexCache = null;

  private static int maxCost=20; // Upper limit for every edit cost of a fuzzy match

  static
  {
    // Make sure the fuzzy regex library is loaded
    RE.getLib();

    // Entries are keyed by pattern and flags, so the same pattern with and without ignoreCase
    // compiles separately.
    regexCache = CacheBuilder.newBuilder()
        .expireAfterAccess(10, TimeUnit.MINUTES)
        .build(new CacheLoader<Key, FuzzyRegex>()
        {
          @Override
          public FuzzyRegex load(Key key) throws Exception
          {
            return RE.compile(key.pattern, key.cflags, createDefaultFuzzyRegexParams());
          }
        });
  }

  private boolean useCache = true;

  /**
   * With useCache false, every call recompiles the pattern.
   */
  public RegexManager(boolean useCache)
  {
    this.useCache = useCache;
  }

  static class Key
  {
    String pattern;
    int cflags;

    Key(String pattern, int cflags)
    {
      this.pattern = pattern;
      this.cflags = cflags;
    }

    @Override
    public int hashCode()
    {
      int hash = 5;
      hash = 47 * hash + Objects.hashCode(this.pattern);
      hash = 47 * hash + this.cflags;

      return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      final Key other = (Key) obj;
      if (this.cflags != other.cflags) return false;

      return Objects.equals(this.pattern, other.pattern);
    }
  }

  public List<RegexManager.MatchResult> match(String text, String pattern, boolean ignoreCase)
  {
    FuzzyRegex regex;
    // Flag 2 enables case-insensitive matching
    int cflags = 1 | (ignoreCase ? 2 : 0);

    // Compile the regex pattern
    if (useCache)
      regex = Errors.rethrow().get(() -> regexCache.get(new Key(pattern, cflags)));
    else
      regex = RE.compile(pattern, cflags, createDefaultFuzzyRegexParams());

    Matcher matcher = regex.matcher(text);
    List<MatchResult> matches = new ArrayList<>();

    while (matcher.find())
    {
      TRE.regamatch_t  regamatch = matcher.getMatch();

      String match = matcher.group(0);    // Get the matched string

      // An empty match ends the scan, so no later matches are collected.
      if (match.isEmpty())
      {
        break;
      }

      // If no errors are present, the length of the matched substring should be the original length
      int originalLength = match.length() + regamatch.num_del - regamatch.num_ins;

      // Calculate confidence score (1.0 being an exact match)
      double confidence = 1 - (double)regamatch.cost / originalLength;

      // Example: "abd" with one deletion and no insertions gives originalLength 4, and cost 1
      // gives confidence 0.75. Confidence drops below zero once cost exceeds originalLength.
      matches.add(new MatchResult(match, originalLength, regamatch.num_del, regamatch.num_ins, regamatch.num_subst, confidence));
    }

    // Sort the matches by confidence in descending order
    matches.sort((m1, m2) -> Double.compare(m2.confidence, m1.confidence));

    return matches;
  }

  /**
   * Returns only the expanded replacement for the best match, not the text with it substituted,
   * and "" when no match qualifies.
   */
  public String replace(String text, String pattern, String replacement, boolean ignoreCase, float minimumConfidence)
  {
    FuzzyRegex regex;
    // Flag 2 enables case-insensitive matching
    int cflags = 1 | (ignoreCase ? 2 : 0);

    // Compile the regex pattern
    if (useCache)
      regex = Errors.rethrow().get(() -> regexCache.get(new Key(pattern, cflags)));
    else
      regex = RE.compile(pattern, cflags, createDefaultFuzzyRegexParams());

    Matcher matcher = regex.matcher(text);

    // Starting at 0.0 means a match with confidence 0 or less is never chosen, even when
    // minimumConfidence allows it.
    double bestConfidence = 0.0;
    String best = "";

    while (matcher.find())
    {
      TRE.regamatch_t  regamatch = matcher.getMatch();

      String match = matcher.group(0);    // Get the matched string

      if (match.isEmpty())
      {
        break;
      }

      // If no errors are present, the length of the matched substring should be the original length
      int originalLength = match.length() + regamatch.num_del - regamatch.num_ins;

      // Calculate confidence score (1.0 being an exact match)
      double confidence = 1 - (double)regamatch.cost / originalLength;

      Matcher.print(System.out, matcher);

      MatchResult mr = new MatchResult(match, originalLength, regamatch.num_del, regamatch.num_ins, regamatch.num_subst, confidence);

      String replacement_temp = "";

      if (replacement != null && !replacement.isEmpty())
      {
        replacement_temp = matcher.parseReplacement(replacement);
      }
      else
      {
        // A null or empty replacement falls back to the template "$0".
        replacement_temp = matcher.parseReplacement("$0");
      }

      logger.debug("Match result: " + mr + " Replacement=" + replacement_temp);

      // The strict comparison keeps the earliest of equally confident matches.
      if ((confidence > bestConfidence) && (confidence >= minimumConfidence))
      {
        best = replacement_temp;
        bestConfidence = confidence;
      }
    }

    logger.debug("returning=" + best);
    return best;
  }
};
