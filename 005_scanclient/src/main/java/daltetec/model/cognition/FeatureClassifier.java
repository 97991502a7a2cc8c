/*
 * A classifier with no members of its own; BaseClassifier names it "Feature".
 */
package daltetec.model.cognition;

public class FeatureClassifier extends BaseClassifier {
}
