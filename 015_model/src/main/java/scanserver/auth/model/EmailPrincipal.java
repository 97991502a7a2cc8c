/*
 * Tags a name as an email address; all behavior comes from BasePrincipal.
 */
package scanserver.auth.model;

public class EmailPrincipal extends BasePrincipal {
    public EmailPrincipal(String name) {
        super(name);
    }
}
