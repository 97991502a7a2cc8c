/*
 * Describes what a configuration panel can ask about the current index class: its type, index
 * fields, default variables and output variables from earlier releases.
 */
package daltetec.model.release;

import java.util.List;

public interface IInfoProvider
{
  public static enum IndexClassType {BATCH, FOLDER, DOCUMENT, PAGE;
      /**
       * Counts the levels below the batch, from 0 for BATCH to 3 for PAGE; no constant reaches the
       * final return.
       */
      public int getDistanceFromBatchClassType()
        {
          switch(this) {
            case BATCH:
              return 0;
            case FOLDER:
              return 1;
            case DOCUMENT:
              return 2;
            case PAGE:
              return 3;
          }
          return 0;
        }
    };

  public List<IField> getIndexFieldsInformation();

  public IndexClassType getClassType();

  public List<String> getDefaultVars();

  public List<IOutVar> getPreviousOutVars();

  public boolean usesFolderLevel();


  public static interface IField
  {
    String getName();

    String getDisplayName();

    String getType();

    int getLength();

    int getScale();

    String getDateTimePattern();

    boolean isTableField();

    boolean isList();

    boolean isStrict();
  }

  public static interface IOutVar
  {

    public String getReleaseDestinationName();

    public String getReleaseConfigurationName();

    public String getVarName();
  }

}
