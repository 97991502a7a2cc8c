/*
 * Holds one name as a serializable Principal; subclasses differ only by type, and equality stays
 * object identity.
 */
package scanserver.auth.model;

import java.io.Serializable;
import java.security.Principal;

public abstract class BasePrincipal implements Principal, Serializable {
    private String name;

    protected BasePrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
