/*
 * Wraps an Authenticator as a java.security.Principal whose name is the authenticator's
 * identifier, keeping the wrapped object reachable from package code.
 */
package scanserver.auth;

import java.security.Principal;

import scanclient.model.auth.Authenticator;

class AuthenticatorPrincipal implements Principal {

	private final Authenticator authenticator;

	AuthenticatorPrincipal(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	@Override
	public String getName() {
		return authenticator.getIdentifier();
	}

	public Authenticator getAuthenticator() {
		return authenticator;
	}
}
