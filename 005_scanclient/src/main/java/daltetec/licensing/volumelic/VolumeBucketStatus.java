package daltetec.licensing.volumelic;

import scanclient.util.translate.Translator;

public enum VolumeBucketStatus {
  ACTIVATED,
  DEPLETED,
  EXPIRED,
  OBSOLETE;
  /**
   * These enum types have predefined titles and descriptions that
   * need to be expanded as part of the translation process.
   */
  public static Translator translator = null;

  /**
   * @return the human understandable name of the VolumeBucketStatus value.
   */
  @Override
  public String toString() {
    // When no translator is set, this falls back to the constant name, for example "DEPLETED".
    if (translator != null) {
      return translator.enumToString(this);
    }
    return super.toString();
  }

}
