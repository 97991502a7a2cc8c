/*
 * Serializable, cloneable holder for feature training settings; it declares no fields.
 */
package daltetec.model.cognition;

import java.io.Serializable;

public class FeatureTrainingParameters implements Serializable, Cloneable {
}
