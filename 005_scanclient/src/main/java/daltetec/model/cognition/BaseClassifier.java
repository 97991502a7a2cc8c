/*
 * Base for classifiers, named by default after the concrete class with a trailing "Classifier"
 * removed. FeatureClassifier is therefore named "Feature", and a class not ending that way keeps
 * its full simple name.
 */
package daltetec.model.cognition;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

public abstract class BaseClassifier extends AbstractUuidEntity {
    protected String name;

    protected BaseClassifier() {
        name = getClass().getSimpleName();
        var suffix = "Classifier";

        if (name.endsWith(suffix)) {
            name = name.substring(0, name.length() - suffix.length());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Equal only when the runtime classes match exactly and the names match; no other state is
     * compared.
     */
    public boolean equalsWith(BaseClassifier o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseClassifier that = o;
        return Objects.equals(name, that.name);
    }
}
