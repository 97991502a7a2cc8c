/*
 * Wraps a string image reference. getImageRef assigns a generated UUID when none is set, so
 * equals, hashCode and asString never work on null, and an empty ref keeps that id after the first
 * read. clone gives the copy a new id with the same file extension, while backup keeps the exact
 * string.
 */
package daltetec.model.cognition;

import java.util.Objects;

import scanclient.model.UuidUtil;
import scanclient.util.FileUtils;

import daltetec.util.Errors;

public class ImageRef implements Cloneable {
  String imageRef;

  public static ImageRef of(String ref) {
    // Passing null gives a null result, not an empty wrapper.
    if (ref == null)
      return null;

    ImageRef result = new ImageRef();
    result.imageRef = ref;

    return result;
  }

  public String getImageRef() {
    if (imageRef == null)
      imageRef = UuidUtil.generateUuid();

    return imageRef;
  }

  public void setImageRef(String imageRef) {
    this.imageRef = imageRef;
  }

  public String asString() {
    return getImageRef();
  }

  @Override
  public int hashCode() {
    // Hashing a ref that has no id yet assigns one as a side effect.
    return getImageRef().hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ImageRef imageRef1 = (ImageRef) o;
    return Objects.equals(getImageRef(), imageRef1.getImageRef());
  }

  @Override
  protected ImageRef clone() {
    return Errors.rethrow().wrap(() -> {
          ImageRef clonedObj = (ImageRef) super.clone();
          clonedObj.imageRef = UuidUtil.generateUuid();
          // For example, "scan.png" becomes "<new uuid>.png", and a ref with no extension gets
          // just the new uuid.
          String extension = FileUtils.extractFileExtension(imageRef);
          if (!extension.isEmpty())
            clonedObj.imageRef = clonedObj.imageRef + "." + extension;

          return clonedObj;
        })
        .get();
  }

  public ImageRef backup() {
    // This reads the raw field, so a ref that was never given an id backs up to null.
    return of(this.imageRef);
  }
}
