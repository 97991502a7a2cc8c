package daltetec.model.cognition;

import java.util.Optional;

import scanclient.model.index.FeatureZone;

import daltetec.graphics.MatWrapper;

/**
 * Interface for classifiers which can provide result in format of {@link FeatureZone} evaluator.
 */
@FunctionalInterface
public interface FeatureZoneEvaluator {
  /**
   * Implementation of this function should evaluate given {@link FeatureZone} on provided image.
   *
   * @param visualImage - image to classify with class
   * @param FeatureZone  - feature zone to evaluate
   * @return optional {@link Match}
   */
  Optional<Match> evaluate(MatWrapper visualImage, FeatureZone FeatureZone);
}
