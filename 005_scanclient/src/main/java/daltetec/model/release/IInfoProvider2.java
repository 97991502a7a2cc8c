/*
 * Adds field lists for several index classes at once, keyed by each class's name, type and levels
 * above.
 */
package daltetec.model.release;

import java.util.List;
import java.util.Map;

public interface IInfoProvider2 extends IInfoProvider
{
  public static interface IndexClassInfo
  {

    public String getName();

    public int getLevelsAbove();

    public IInfoProvider.IndexClassType getType();
  }

  public Map<IndexClassInfo,List<IInfoProvider.IField>> getMultiIndexFieldsInformation();

}
