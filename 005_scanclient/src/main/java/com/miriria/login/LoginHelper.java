package com.miriria.login;

import javax.security.auth.Subject;

public interface LoginHelper {

	/**
	 * Source of named parameters that a helper reads, one per name.
	 */
	public interface Environment {
		String getParameter(String name);
	}
	
	/**
	 * Returns the Subject for this environment, or throws LoginHelperException on failure.
	 */
	public Subject getSubject(final Environment environment) throws LoginHelperException;

	/**
	 * Indicates whether login failure should lead to displaying
	 * a login dialog.
	 */
	public boolean displayLoginDialogOnFailure(final Environment environment);
	
}
