package daltetec.licensing.volumelic;

import scanclient.util.translate.Translator;

/**
 * Describes a feature scope.
 */
public enum FeatureType {
  CLASSIFICATION,
  EXTRACTION;

  /**
   * These enum types have predefined titles and descriptions that
   * need to be expanded as part of the translation process.
   */
  public static Translator translator = null;

  /**
   * Expands the Enum to a human-understandable text.
   */
  @Override
  public String toString() {
    // When no translator is set, this falls back to the constant name, for example "EXTRACTION".
    if (translator != null) {
      return translator.enumToString(this);
    }
    return super.toString();
  }

}
