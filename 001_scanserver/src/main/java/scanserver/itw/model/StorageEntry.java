/*
 * A key/value record scoped to a storage context. It converts to and from a StorageVO, whose key
 * joins the context uuid and the entry key with "/".
 */
package scanserver.itw.model;

import java.util.StringJoiner;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.AbstractUniqueEntity;

import scanserver.storage.StorageVO;

@Accessors(chain = true)
public class StorageEntry extends AbstractUniqueEntity {
  private static final Logger logger = LogManager.getLogger(StorageEntry.class);

  public static final String STORAGE_KEY_DELIMITER = "/";

  @Getter @Setter protected long deleteOn = 0;

  @Getter @Setter protected String storageCtxUuid;
  @Getter @Setter protected String key;
  @Getter @Setter protected String value;
  @Getter @Setter protected String valueHash;

  public StorageEntry() {}

  public StorageEntry(StorageVO vo) {
    // Example: "ctx/k" gives context "ctx" and key "k". Segments after the second are dropped, and
    // a key without "/" throws. The VO's metadata is stored as valueHash.
    final String[] keyHolder = vo.key.split(StorageEntry.STORAGE_KEY_DELIMITER);
    this.storageCtxUuid = keyHolder[0];
    this.key = keyHolder[1];
    this.value = vo.value;
    this.valueHash = vo.metadata;
  }

  public String storageVOKey() {
    return this.storageCtxUuid + StorageEntry.STORAGE_KEY_DELIMITER + this.key;
  }

  /**
   * ("a", "b") gives "a/b". No arguments gives "".
   */
  public static String storageKeyPrefix(String... storageCtxUuid) {
    final StringJoiner sj = new StringJoiner(StorageEntry.STORAGE_KEY_DELIMITER);
    for (String strUuid : storageCtxUuid) {
      sj.add(strUuid);
    }
    return sj.toString();
  }

  /**
   * Returns the second segment, so "ctx/k" gives "k".
   */
  public static String entryKeyFromVOKey(String voKey) {
    return voKey.split(StorageEntry.STORAGE_KEY_DELIMITER)[1];
  }
}
