/*
 * Helps render and lay out Aspose Words documents: it works out a render resolution from a page's
 * longer side, and turns page sizes and orientations into fixed numeric codes. Unknown values
 * raise a RuntimeException. Its message starts with a text from the strings table, which a static
 * initializer fills when the class loads.
 */
package daltetec.msoffice;

import com.aspose.words.Document;
import com.aspose.words.PageInfo;
import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

class WordsUtils {


  @Deprecated
  static float getResForSize(Document document, int pageNo, int requireRes) throws DocumentProcessingException {
    PageInfo pi;
    try {
      pi = document.getPageInfo(pageNo);
    } catch (Exception e) {
      throw new DocumentProcessingException(strings[1], e);
    }
    return WordsUtils.getResForSize(pi, requireRes);
  }

  /**
   * Resolution that makes the longer side of the page match the required size.
   */
  static float getResForSize(PageInfo pi, int requireRes) {
    float w = pi.getWidthInPoints();
    float h = pi.getHeightInPoints();
    // Takes the larger of width and height in points, so a landscape page is scaled by its width;
    // when both sides are equal, the width is used.
    return ConvUtils.ptToDpi(h > w ? h : w, requireRes);
  }

  /**
   * Only A4, LETTER, LEGAL and LEDGER have codes; any other value, null included, throws with that
   * value appended to the message.
   */
  static int toPaperSize(PageSize pageSize) {
    if (pageSize == PageSize.A4) {
      return 1;
    }
    if (pageSize == PageSize.LETTER) {
      return 9;
    }
    if (pageSize == PageSize.LEGAL) {
      return 8;
    }
    if (pageSize == PageSize.LEDGER) {
      return 7;
    }
    throw new RuntimeException(strings[2] + pageSize);
  }

  /**
   * Only PORTRAIT and LANDSCAPE map to codes; anything else, null included, throws.
   */
  static int toOrientation(PageOrientation pageOrientation) {
    if (pageOrientation == PageOrientation.PORTRAIT) {
      return 1;
    }
    if (pageOrientation == PageOrientation.LANDSCAPE) {
      return 2;
    }
    throw new RuntimeException(strings[0] + pageOrientation);
  }

  /**
   * Index 0 prefixes the orientation error, 1 the page-info failure and 2 the page-size error.
   */
  private static final String[] strings;
  static {
    java.lang.String[] decryptedStrings = new java.lang.String[3];
    java.lang.String encoded = "";
    int length_ = encoded.length();
    int i = 0;
    // length of the first chunk; each further chunk length precedes its chunk
    char chunkLength = '\u0010';
    int start = -1;

    while (true) {
      start++;
      // Each chunk's characters are XORed with a key that repeats every seven positions, and the
      // result is interned into the next slot of the table.
      char decryptedChars[] = encoded.substring(start, start + chunkLength).toCharArray();
      for (int j = 0, charslength = decryptedChars.length; j < charslength; j++) {
        int key;
        switch (j % 7) {
          case 0:
            key = 96;
            break;
          case 1:
            key = 44;
            break;
          case 2:
            key = 125;
            break;
          case 3:
            key = 102;
            break;
          case 4:
            key = 96;
            break;
          case 5:
            key = 85;
            break;
          default:
            key = 86;
            break;
        }
        decryptedChars[j] = (char) (decryptedChars[j] ^ key);
      }
      decryptedStrings[i++] = (new java.lang.String(decryptedChars)).intern();
      if ((start += chunkLength) >= length_) {
        break;
      }
      // The character just after a chunk gives the next chunk's length, and the start++ at the
      // loop head skips past it.
      chunkLength = encoded.charAt(start);
    }
    strings = decryptedStrings;
  }
}
