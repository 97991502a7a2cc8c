/*
 * Maps each TifCompression constant's ordinal to a fixed case number from 1 to 5, filled once by
 * the static initializer. Constants not listed keep 0. Each assignment has its own try, so a
 * constant missing at run time skips only its entry.
 */
package daltetec.model.release;

/**
 * Switch map for TifCompression values used by ImageOutputUtilsPdf_PdfBox
 */
class TifCompressionSwitchMap
{
  /**
   * Sized by values().length, so every ordinal is a valid index.
   */
  static final int[] CASE_BY_ORDINAL = new int[ImageOutputUtils.TifCompression.values().length];

  static {
    try {
      CASE_BY_ORDINAL[ImageOutputUtils.TifCompression.NONE.ordinal()] = 1;
    }
    catch(NoSuchFieldError ex) {
    }
    try {
      CASE_BY_ORDINAL[ImageOutputUtils.TifCompression.FLATE_LOSSLESS.ordinal()] = 2;
    }
    catch(NoSuchFieldError ex) {
    }
    try {
      CASE_BY_ORDINAL[ImageOutputUtils.TifCompression.JPEG.ordinal()] = 3;
    }
    catch(NoSuchFieldError ex) {
    }
    try {
      CASE_BY_ORDINAL[ImageOutputUtils.TifCompression.JPEG2000.ordinal()] = 4;
    }
    catch(NoSuchFieldError ex) {
    }
    try {
      CASE_BY_ORDINAL[ImageOutputUtils.TifCompression.JPEG2000_LOSSLESS.ordinal()] = 5;
    }
    catch(NoSuchFieldError ex) {
    }
  }
}
