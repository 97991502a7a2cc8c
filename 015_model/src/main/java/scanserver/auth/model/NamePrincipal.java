/*
 * Tags a display name; all behavior comes from BasePrincipal.
 */
package scanserver.auth.model;

public class NamePrincipal extends BasePrincipal {
    public NamePrincipal(String name) {
        super(name);
    }
}
