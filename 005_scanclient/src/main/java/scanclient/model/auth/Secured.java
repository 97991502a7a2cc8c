/*
 * Anything that can be identified by a unique id string.
 */
package scanclient.model.auth;

public interface Secured {
	
	String getUniqueId();
}
