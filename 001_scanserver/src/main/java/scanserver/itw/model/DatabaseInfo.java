/*
 * Entity holding the stored database version number, next to the current version constant.
 */
package scanserver.itw.model;

import scanclient.model.AbstractUniqueEntity;

public class DatabaseInfo extends AbstractUniqueEntity {
  public static final int CURRENT_DB_VERSION = 30;

  public int versionNumber;
}
