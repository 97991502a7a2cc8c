/*
 * Plain Principal that returns, unchanged, the name given at construction.
 */
package scanclient.login.principals;

import java.security.Principal;

public class AuthNamingPrincipal implements Principal {
	private String name;

	public AuthNamingPrincipal(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
