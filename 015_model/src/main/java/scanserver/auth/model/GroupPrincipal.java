/*
 * Tags a name as a group; all behavior comes from BasePrincipal.
 */
package scanserver.auth.model;

public class GroupPrincipal extends BasePrincipal {
    public GroupPrincipal(String name) {
        super(name);
    }
}
