/*
 * Shared base for the cognition model objects, holding a name and an associated id. equalsWith
 * requires the same runtime class, equal names and equal assocIds, with null counting as equal to
 * null.
 */
package daltetec.model.cognition;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

public class CObjBase extends AbstractUuidEntity {
    String name;
    String assocId;

    public String getAssocId() {
        return assocId;
    }

    public void setAssocId(String assocId) {
        this.assocId = assocId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equalsWith(CObjBase o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!Objects.equals(name, o.name)) {
            return false;
        }
        return Objects.equals(assocId, o.assocId);
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return this.name;
    }
}
