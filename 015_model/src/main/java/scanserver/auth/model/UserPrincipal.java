/*
 * Tags a name as the user; all behavior comes from BasePrincipal.
 */
package scanserver.auth.model;

public class UserPrincipal extends BasePrincipal {
    public UserPrincipal(String name) {
        super(name);
    }
}
