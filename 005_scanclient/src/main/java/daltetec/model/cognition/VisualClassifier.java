/*
 * Declares the visual classifier type, adding nothing to BaseClassifier.
 */
package daltetec.model.cognition;

@SuppressWarnings("serial")
public class VisualClassifier extends BaseClassifier {

}
