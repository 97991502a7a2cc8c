/*
 * Getter-only contract: getMinPgCnt, getMaxPgCnt, getAssocId and a list of ICPage items.
 */
package daltetec.model.cognition;

import java.util.List;

public interface ICDocument {
  int getMinPgCnt();
  int getMaxPgCnt();
  String getAssocId();

  List<? extends ICPage> getPages();
}
