/*
 * Contract for a parameter-editing panel: init supplies the definitions, validator and info
 * provider, and getValues returns the edited values.
 */
package daltetec.model.release;

import java.util.List;
import java.util.Map;

public interface IReleaseConfigurationPanel
{
  public void init(List<ReleaseParam.Def> params, boolean export, IServerValidator validator, IInfoProvider infoProvider);

  public Map<ReleaseParam.Def, String> getValues();

  public boolean useComponentsAnnotations();

  public void setEnabledComponent(String name, boolean enable);

  public boolean validateRC();

  public String prePublishFieldsValidate(IInfoProvider infoProvider);
}
