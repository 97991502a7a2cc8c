/*
 * Abstract base for per-class parameters with an enabled flag that defaults to true. Subclasses
 * report whether they hold training data and supply a clone that sends original/copy train image
 * pairs to a callback. equalsWith requires the same runtime class and the same flag.
 */
package daltetec.model.cognition;

import java.util.function.BiConsumer;

import scanclient.model.AbstractUuidEntity;

public abstract class ImageClassParameters extends AbstractUuidEntity {
  public boolean enabled = true;

  abstract public boolean containsTrainData();

  private boolean isEnabled() {
    return enabled;
  }

  private void setEnabled(boolean enabled) {this.enabled = enabled;}

  public abstract ImageClassParameters clone(BiConsumer<TrainImage, TrainImage> cloneLinksMap);

  public boolean equalsWith(ImageClassParameters o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ImageClassParameters that = o;
    return enabled == that.enabled;
  }

  public static boolean areEqual(ImageClassParameters p1, ImageClassParameters p2) {
    // If both are null the result is true; if only p1 is null it is false; if only p2 is null,
    // equalsWith returns false.
    return p1 == p2 || p1 != null && p1.equalsWith(p2);
  }
}
