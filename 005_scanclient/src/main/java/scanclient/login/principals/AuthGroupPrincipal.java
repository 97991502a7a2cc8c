/*
 * Group principal whose matching group name and principal name are both the single string given at
 * construction.
 */
package scanclient.login.principals;

import scanclient.model.auth.GroupPrincipal;

public class AuthGroupPrincipal implements GroupPrincipal {
	private String name;

	public AuthGroupPrincipal(String name) {
		this.name = name;
	}
	
	@Override
	public String getMatchingGroupName() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}
}
