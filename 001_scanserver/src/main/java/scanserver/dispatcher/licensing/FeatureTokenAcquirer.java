/*
 * Adapts the licensing library's token acquirer to the server's token service, forwarding each
 * request and consumption to the service for the current license.
 */
package scanserver.dispatcher.licensing;

import java.util.Optional;

import daltetec.licensing.volumelic.FeatureType;
import daltetec.licensing.volumelic.TokenAcquirer;

import scanserver.licensing.Licensing;
import scanserver.licensing.TokenService;

/**
 * A token acquirer used to get tokens for specific features.
 */
public class FeatureTokenAcquirer extends TokenAcquirer {

    @Override
    public String getAcquirerUniqueName () {
        // Uses the runtime class, so a subclass reports its own canonical name.
        return this.getClass().getCanonicalName();
    }

    @Override
    public Optional<String> requestTokens (long requestedToken, FeatureType featureType) {
        // A null answer from the token service becomes an empty Optional.
        return Optional.ofNullable(TokenService.get(Licensing.getLicense()).requestTokens(requestedToken, featureType));
    }

    @Override
    public void consumeTokens (long totalTokens, long usedTokens, FeatureType featureType, String uuid) {
        TokenService.get(Licensing.getLicense()).consumeUsedTokens(totalTokens, usedTokens, featureType, uuid);
    }
}
