/*
 * Principal that also names the group it should match.
 */
package scanclient.model.auth;

import java.security.Principal;

public interface GroupPrincipal extends Principal {
	String getMatchingGroupName();
}
