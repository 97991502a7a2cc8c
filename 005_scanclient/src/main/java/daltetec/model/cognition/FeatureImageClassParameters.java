/*
 * Per-class settings for feature matching: a trained image and a minimum match count that defaults
 * to 0. containsTrainData is true only when a train image is set. There are three copy paths.
 * clone(cloneLinksMap) clones the train image and passes each original/copy pair to the callback.
 * clone() does the same without a callback. backup uses the image's backup, which keeps the
 * image's ImageRef string, whereas clone gives the copy a newly generated one.
 */
package daltetec.model.cognition;

import java.util.Objects;
import java.util.function.BiConsumer;

public class FeatureImageClassParameters extends ImageClassParameters {
  public static final String PARAM_MIN_MATCHES_REQUIRED = "minMatchesRequired";

  @Override
  public boolean containsTrainData() {
    return this.trainImage != null;
  }

  /**
   * trained image for feature based matching
   */
  public FeatureTrainImage trainImage;

  /**
   * minimum number of matches required to determine that anchor is recognized
   */
  public Integer minMatchesRequired = 0;

  @Override
  public FeatureImageClassParameters clone(BiConsumer<TrainImage, TrainImage> cloneLinksMap) {
    FeatureImageClassParameters clonedObj = (FeatureImageClassParameters) super.clone();
    if (this.trainImage != null) {
      FeatureTrainImage clonedTrainImage = this.trainImage.clone();
      clonedObj.trainImage = clonedTrainImage;
      if (cloneLinksMap != null) {
        // The callback gets the original first and the copy second, and it runs only when a train
        // image exists, so it never sees a null pair.
        cloneLinksMap.accept(trainImage, clonedTrainImage);
      }
    }

    return clonedObj;
  }

  @Override
  public FeatureImageClassParameters clone() {
    FeatureImageClassParameters clonedObj = (FeatureImageClassParameters) super.clone();
    if (this.trainImage != null)
      clonedObj.trainImage = this.trainImage.clone();

    return clonedObj;
  }

  @Override
  public FeatureImageClassParameters backup() {
    FeatureImageClassParameters clonedObj = (FeatureImageClassParameters) super.backup();
    if (this.trainImage != null)
      clonedObj.trainImage = this.trainImage.backup();

    return clonedObj;
  }

  @Override
  public boolean equalsWith(ImageClassParameters o) {
    if (this == o) return true;
    if (!super.equalsWith(o)) return false;
    FeatureImageClassParameters that = (FeatureImageClassParameters) o;
    // This is a null-safe comparison: the same reference, including both null, skips the check,
    // and a null image on this side against a non-null one returns false.
    if (trainImage != that.trainImage) {
      if (trainImage == null || !trainImage.equalsWith(that.trainImage)) return false;
    }
    // Objects.equals accepts a null Integer, so two null counts compare equal.
    return Objects.equals(minMatchesRequired, that.minMatchesRequired);
  }

  public FeatureTrainImage getTrainImage() {
    return trainImage;
  }

  public void setTrainImage(FeatureTrainImage trainImage) {
    this.trainImage = trainImage;
  }

  public Integer getMinMatchesRequired() {
    return minMatchesRequired;
  }

  public void setMinMatchesRequired(Integer minMatchesRequired) {
    this.minMatchesRequired = minMatchesRequired;
  }

}
