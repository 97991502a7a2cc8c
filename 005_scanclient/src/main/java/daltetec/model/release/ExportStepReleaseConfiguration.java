/*
 * Wraps one release configuration together with a flag saying whether it runs before the index
 * class. clone deep-copies the wrapped configuration, backup copies it through
 * ReleaseConfiguration.backup, and the equality method compares both parts.
 */
package daltetec.model.release;

import java.io.Serializable;

public class ExportStepReleaseConfiguration implements Cloneable, Serializable
{
  private ReleaseConfiguration releaseConfig = null;
  private boolean runBeforeIndexClass = false;

  public ReleaseConfiguration getReleaseConfiguration()
  {
    return releaseConfig;
  }

  public void setReleaseConfiguration(ReleaseConfiguration releaseConfig)
  {
    this.releaseConfig = releaseConfig;
  }

  public boolean isRunBeforeIndexClass()
  {
    return runBeforeIndexClass;
  }

  public void setRunBeforeIndexClass(boolean runBeforeIndexClass)
  {
    this.runBeforeIndexClass = runBeforeIndexClass;
  }

  @Override
  public ExportStepReleaseConfiguration clone()
  {
    try{
      ExportStepReleaseConfiguration e = (ExportStepReleaseConfiguration) super.clone();
      // Throws a NullPointerException if no configuration has been set.
      e.releaseConfig = releaseConfig.clone();
      return e;
    }
    catch(CloneNotSupportedException ex) {
      throw new RuntimeException(ex);
    }
  }

  public ExportStepReleaseConfiguration backup()
  {
    try{
      ExportStepReleaseConfiguration e = (ExportStepReleaseConfiguration) super.clone();
      e.releaseConfig = releaseConfig.backup();
      return e;
    }
    catch(CloneNotSupportedException ex) {
      throw new RuntimeException(ex);
    }
  }

  public boolean equalsWithExportStepReleaseConfiguration(ExportStepReleaseConfiguration releaseConfiguration)
  {
    if(releaseConfiguration == null) {
      return false;
    }
    // Identical references, including both being null, count as equal and go on to the flag check.
    // A null in only the argument is passed to equalsWithReleaseConfiguration.
    if(this.releaseConfig == releaseConfiguration.releaseConfig) {
    }
    else if(this.releaseConfig == null) {
      return false;
    }
    else if(!this.releaseConfig.equalsWithReleaseConfiguration(releaseConfiguration.releaseConfig)) {
      return false;
    }
    if(this.runBeforeIndexClass != releaseConfiguration.runBeforeIndexClass) {
      return false;
    }
    return true;
  }



}
