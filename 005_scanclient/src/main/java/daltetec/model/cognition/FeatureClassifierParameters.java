/*
 * Holds the settings of a feature-based classifier. The base ClassifierParameters calls
 * createPerClassParams to build FeatureImageClassParameters for each class, and this class adds
 * training and runtime settings on top. Both clone and backup begin with the base copy and then
 * give the copy its own clone of the runtime settings. The training settings stay as the base copy
 * left them. equalsWith checks the base state first and then the runtime settings.
 */
package daltetec.model.cognition;

public class FeatureClassifierParameters extends ClassifierParameters<FeatureImageClassParameters> {

  private FeatureTrainingParameters trainParams = null;
  private FeatureClassificationParameters runtimeParams = new FeatureClassificationParameters();

  public FeatureClassifierParameters() {
    runtimeParams = new FeatureClassificationParameters();
  }

  @Override
  protected FeatureImageClassParameters createPerClassParams() {
    return new FeatureImageClassParameters();
  }

  public FeatureTrainingParameters getTrainingParams() {
    return trainParams;
  }

  public void setTrainingParams(FeatureTrainingParameters trainParams) {
    this.trainParams = trainParams;
  }

  public FeatureClassificationParameters getRuntimeParams() {
    return runtimeParams;
  }

  public void setRuntimeParams(FeatureClassificationParameters runtimeParams) {
    this.runtimeParams = runtimeParams;
  }

  @Override
  public ClassifierParameters clone() {
    FeatureClassifierParameters clonedObj = (FeatureClassifierParameters) super.clone();
    // If the runtime settings were set to null through the setter, the copy keeps whatever value
    // the base copy gave it.
    if (this.runtimeParams != null)
      clonedObj.runtimeParams = this.runtimeParams.clone();

    return clonedObj;
  }

  @Override
  public ClassifierParameters backup() {
    FeatureClassifierParameters clonedObj = (FeatureClassifierParameters) super.backup();
    if (this.runtimeParams != null)
      clonedObj.runtimeParams = this.runtimeParams.clone();

    return clonedObj;
  }

  @Override
  public boolean equalsWith(ClassifierParameters o) {
    if (this == o) return true;
    if (!super.equalsWith(o)) return false;
    FeatureClassifierParameters that = (FeatureClassifierParameters) o;
    // Identical references count as equal, and so do two nulls; if this side is null and the other
    // is not, the next line returns false.
    if (runtimeParams == that.runtimeParams) return true;
    return runtimeParams != null && runtimeParams.equalsWith(that.runtimeParams);
  }
}
