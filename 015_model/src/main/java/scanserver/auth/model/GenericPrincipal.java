package scanserver.auth.model;

/**
 * A principal taken from a configured header that has no class of its own: the header is its
 * type, the header's value its name.
 */
public class GenericPrincipal extends BasePrincipal {
    private String type;

    public GenericPrincipal(String type, String name) {
        super(name);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
