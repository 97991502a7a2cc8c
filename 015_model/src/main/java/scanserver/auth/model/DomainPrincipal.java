/*
 * Tags a name as a domain; all behavior comes from BasePrincipal.
 */
package scanserver.auth.model;

public class DomainPrincipal extends BasePrincipal {
    public DomainPrincipal(String name) {
        super(name);
    }
}
