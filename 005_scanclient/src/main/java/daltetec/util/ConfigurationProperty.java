/*
 * Holds one named setting as three strings, with a no-argument constructor and setters so it can
 * be filled field by field. Equality and hash code take all three fields, so two properties with
 * the same name and value but different descriptions are not equal.
 */
package daltetec.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named setting: its value and what it means.
 */
public class ConfigurationProperty implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String description;

    public ConfigurationProperty() {
    }

    public ConfigurationProperty(String name, String value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    @Override
    public ConfigurationProperty clone() {
        try {
            // super.clone makes a shallow copy; every field is an immutable String, so the copy
            // shares nothing that can change.
            return (ConfigurationProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConfigurationProperty)) {
            return false;
        }
        ConfigurationProperty p = (ConfigurationProperty) o;
        return Objects.equals(name, p.name) && Objects.equals(value, p.value) && Objects.equals(description, p.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, description);
    }

    @Override
    public String toString() {
        // Shows only name and value, without the description; an unset field prints as "null".
        return name + "=" + value;
    }
}
