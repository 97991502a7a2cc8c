/*
 * Holds the parameter keys and action model for a database export, where each DBRAction describes
 * one INSERT or stored PROCEDURE with its table and field mapping.
 */
package daltetec.model.release;

import java.util.HashMap;
import java.util.Map;

public class DbReleaseCommon
{
  public enum DBRActionType
  {
    INSERT,
    PROCEDURE
  }

  public static class DBRAction
  {
    public DBRActionType actionType = DBRActionType.INSERT;
    public String name = "";
    public int order = 0;
    public String id = "";
    public boolean active = true;
    public int type = 0;
    public String table = "";
    public Map<String, String> fieldmap = new HashMap<String, String>();

    /**
     * Lists and combo boxes that show actions display only the name.
     */
    @Override
    public String toString() {return name;}

  }

  public static final String PARAM_DATASOURCE = "DataSource";
  public static final String PARAM_ACTIONS = "Actions";

  public static final String IDX_VALUE_PREFIX = "idx.";

  public static final String OUTPARAM_INSERTID = "InsertId";
}
