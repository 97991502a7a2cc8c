/*
 * Tags a name as an OID; all behavior comes from BasePrincipal.
 */
package scanserver.auth.model;

public class OIDPrincipal extends BasePrincipal {
    public OIDPrincipal(String name) {
        super(name);
    }
}
