/*
 * Defines token acquirers and a process-wide registry keyed by each acquirer's unique name.
 * Callers register implementations, check whether any exist, then look one up by name to request
 * and consume tokens.
 */
package daltetec.licensing.volumelic;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TokenAcquirer {
  private static final Map<String,TokenAcquirer> acquirerMap;

  static {
    acquirerMap = new ConcurrentHashMap<>();
  }

  public abstract String getAcquirerUniqueName();

  public abstract Optional<String> requestTokens(long         requestId,
                                                 FeatureType  featureType);

  public abstract void consumeTokens(long         rollbackId,
                                     long         tokenCount,
                                     FeatureType  featureType,
                                     String       xactCategory);

  public static void registerAcquirer(TokenAcquirer acquirer) {
    // A later acquirer with the same unique name replaces the earlier one.
    acquirerMap.put(acquirer.getAcquirerUniqueName(), acquirer);
  }

  public static boolean areTokenAcquirersAvailable() {
    return !acquirerMap.isEmpty();
  }

  public static TokenAcquirer get(String tokenAcquirerUniqueName) {
    // Returns null when no acquirer is registered under the name.
    return acquirerMap.get(tokenAcquirerUniqueName);
  }
}
