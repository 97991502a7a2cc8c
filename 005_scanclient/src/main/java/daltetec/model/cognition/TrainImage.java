/*
 * Base training image that holds an ImageRef and a requiresPreprocessing flag. The flag is marked
 * transient, so default Java serialization leaves it out. clone gives the copy a fresh image id
 * through ImageRef.clone, while backup keeps the same id through ImageRef.backup. equalsWith
 * requires the same runtime class and equal ImageRefs.
 */
package daltetec.model.cognition;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

import daltetec.util.Errors;

public class TrainImage extends AbstractUuidEntity {

  protected ImageRef imageRef;
  public transient boolean requiresPreprocessing = false;

  public TrainImage() {
    super();
  }

  public TrainImage(ImageRef imageRef) {
    this.imageRef = imageRef;
  }

  public ImageRef getImageRef() {
    return imageRef;
  }

  public void setImageRef(ImageRef imageRef) {
    this.imageRef = imageRef;
  }

  @Override
  public TrainImage clone() {
    return Errors.rethrow().wrap(() -> {
          TrainImage clonedObj = (TrainImage) super.clone();
          // A null ImageRef stays null in the copy.
          clonedObj.imageRef = this.imageRef == null ? null : this.imageRef.clone();

          return clonedObj;
        })
        .get();
  }

  @Override
  public TrainImage backup() {
    TrainImage clonedObj = (TrainImage) super.backup();
    clonedObj.imageRef = this.imageRef == null ? null : this.imageRef.backup();

    return clonedObj;
  }

  public boolean equalsWith(TrainImage o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TrainImage that = o;
    // ImageRef.equals calls getImageRef on both sides, so comparing refs that have no id assigns
    // each a generated id before the comparison.
    return Objects.equals(imageRef, that.imageRef);
  }
}
