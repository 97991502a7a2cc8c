/*
 * A training image that carries a list of FeatureZone objects. getZones replaces a null list with
 * an empty one, so hasZones, clone and backup always have a list to work with. clone and backup
 * each build a new list of cloned zones. They differ only in the base image reference: clone gets
 * a new generated id, while backup keeps the same id.
 */
package daltetec.model.cognition;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.index.FeatureZone;
import scanclient.util.GUtil;

public class FeatureTrainImage extends TrainImage {

  protected List<FeatureZone> zones = new ArrayList<>();

  public FeatureTrainImage() {
    super();
  }

  public FeatureTrainImage(ImageRef imageRef) {
    super(imageRef);
  }

  public FeatureTrainImage(ImageRef imageRef, List<FeatureZone> zones) {
    this(imageRef);
    // The given list is stored as is, so later changes to the caller's list show up here.
    this.zones = zones;
  }

  public FeatureTrainImage(List<FeatureZone> zones) {
    super();
    this.zones = zones;
  }

  /**
   * Only the ImageRef object is carried over, and it is shared with the source; zones start empty.
   */
  public static FeatureTrainImage copyOf(VisualTrainImage src) {
    FeatureTrainImage result = new FeatureTrainImage();
    result.setImageRef(src.getImageRef());
    return result;
  }

  public List<FeatureZone> getZones() {
    if (zones == null) {
      zones = new ArrayList<>();
    }
    return zones;
  }

  public void setZones(List<FeatureZone> zones) {
    this.zones = zones;
  }

  public boolean hasZones() {
    return !getZones().isEmpty();
  }

  @Override
  public FeatureTrainImage clone() {
    FeatureTrainImage clonedObj = (FeatureTrainImage) super.clone();
    // A fresh list keeps the copy from sharing zone storage with the original.
    clonedObj.zones = new ArrayList<>();
    getZones().forEach(x -> clonedObj.zones.add(x.clone()));

    return clonedObj;
  }

  @Override
  public FeatureTrainImage backup() {
    FeatureTrainImage clonedObj = (FeatureTrainImage) super.backup();
    clonedObj.zones = new ArrayList<>();
    getZones().forEach(x -> clonedObj.zones.add(x.clone()));

    return clonedObj;
  }

  @Override
  public boolean equalsWith(TrainImage o) {
    if (this == o) return true;
    if (!super.equalsWith(o)) return false;
    FeatureTrainImage that = (FeatureTrainImage) o;

    // Zones are compared pairwise with FeatureZone.areEqual after the base has checked the class
    // and the image ref.
    return GUtil.listEquals(this.zones, that.zones, FeatureZone::areEqual);
  }
}
