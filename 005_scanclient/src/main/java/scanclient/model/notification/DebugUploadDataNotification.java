package scanclient.model.notification;

import java.util.Arrays;

import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

public class DebugUploadDataNotification extends UserNotification {

  private String[] paths;
  private String reqName;
  private String reqId;
  private long maxSizeBytes;

  public DebugUploadDataNotification() {
  }

  public DebugUploadDataNotification(String name, String id, long maxSizeBytes, String[] paths) {
    super(NotificationScope.UNICAST);
    this.reqName = name;
    this.reqId = id;
    this.maxSizeBytes = maxSizeBytes;
    this.paths = paths;
  }

  /**
   * Fetch XML information for this notification
   */
  @Override
  protected String getXmlInfo() {
    Object[] data = new Object[] {
        reqName,
        reqId,
        maxSizeBytes,
        paths
    };
    return ObjUtils.objToXml(data);

  }

  /**
   * For hibernate usage
   * 
   * @param xmlInfo The serialized XML info
   */
  @Override
  protected void setXmlInfo(String xmlInfo) {
    // Positions 0 to 3 hold name, id, size and paths; if parsing returns null, every field stays
    // unchanged.
    Object[] obj = (Object[]) ObjUtils.objFromXml(xmlInfo);

    if (obj != null) {
      this.reqName = (String) obj[0];
      this.reqId = (String) obj[1];
      // The size is unboxed through Long, so it must come back from parsing as a Long; any other
      // numeric type fails the cast.
      this.maxSizeBytes = (long) (Long) obj[2];
      this.paths = (String[]) obj[3];
    }
  }

  public String[] getPaths() {
    return paths;
  }

  public String getReqName() {
    return reqName;
  }

  public String getReqId() {
    return reqId;
  }

  public long getMaxSizeBytes() {
    return maxSizeBytes;
  }

  @Override
  public DebugUploadDataNotification clone() {
    return (DebugUploadDataNotification) super.clone();
  }

  @Override
  public String toString() {
    // paths must not be null here, because Arrays.asList rejects a null array.
    return String.format("name=%s, id=%s, maxsize=%d, paths=[%s]", reqName, reqId, maxSizeBytes, StringUtils.listToString(
        ",",
        Arrays.asList(paths)));
  }

  /**
   * Prints the XML for a sample request with a 1 MiB cap (1024 * 1024 bytes) and three path
   * patterns.
   */
  public static void main(String[] args) {
    String[] paths = new String[] {
        "scanclient*",
        "**/Transit/**/*.xml",
        "**/*.dll"
    };
    DebugUploadDataNotification dudn = new DebugUploadDataNotification("name", "id", (1024 * 1024), paths);
    System.out.println(dudn.getXmlInfo());
  }
}
