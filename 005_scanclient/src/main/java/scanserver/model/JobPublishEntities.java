/*
 * Holds one shared IJobPublisher that decides, for each entity object, whether it should not be
 * copied.
 */
package scanserver.model;

import scanclient.model.DataSourceDef;
import scanclient.model.ScanProfile;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.Permission;

import daltetec.model.release.ReleaseDestination;

public class JobPublishEntities {
  
  private static final IJobPublisher jobPublisher = new JobPublisher();
  
  public static IJobPublisher jobPublisher() {
    return jobPublisher;
  }
  
  public static interface IJobPublisher {
    public boolean doNotCopyEntity(Object entity);
  }
  
  private static class JobPublisher implements IJobPublisher {

    @Override
    public boolean doNotCopyEntity(Object entity) {
      // Data source, user, group, release destination and scan profile must match the class
      // exactly, so their subclasses are copied, while any Permission subtype is excluded. entity
      // must be non-null, because getClass is called on it.
      Class eClass = entity.getClass();
      if (eClass == DataSourceDef.class || eClass == User.class || eClass == Group.class ||
              eClass == ReleaseDestination.class || eClass == ScanProfile.class ||
              entity instanceof Permission)
        return true;
      return false;
    }
    
  }
  
}
