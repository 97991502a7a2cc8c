package persistence;

/** The kinds of database the web-client server runs on; the value names its folder of settings under db-conf. */
public enum SQLDBType {
    H2("h2"),
    H2Server("h2server"),
    SQLServer("sqlserver");

    private final String value;

    SQLDBType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of the given value (case ignored), or null when it names none. */
    public static SQLDBType get(String value) {
        for (SQLDBType type : values())
            if (type.value.equalsIgnoreCase(value))
                return type;
        return null;
    }
}
