/*
 * Getter-only contract returning a getClsId string, a PagePosition and an IPage.Side.
 */
package daltetec.model.cognition;

import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.PagePosition;

public interface ICPage {
  String getClsId();

  PagePosition getPos();

  IPage.Side getSide();
}
