/*
 * The supported database kinds, each with a lower-case identifier from getDbId.
 */
package scanserver.util.hibernate;

public enum DbType {
    SqlServer,
    Oracle,
    H2,
    Derby;

    public String getDbId() {
        switch (this) {
            case SqlServer: return "sqlserver";
            case Oracle: return "oracle";
            case H2: return "h2";
            case Derby: return "derby";
        }
        // Reached only if a constant is added without a matching case above.
        throw new RuntimeException("Unsupported enum value: " + this.name());
    }
}
