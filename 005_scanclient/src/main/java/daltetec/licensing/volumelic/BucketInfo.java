/*
 * Mutable holder of one volume license's bucket status, renewal date and consumed token count.
 */
package daltetec.licensing.volumelic;

import java.util.Date;

public class BucketInfo {
  public String volumeLicUuid;
  public Date renewalDate;
  public VolumeBucketStatus status;
  public long consumedTokens;
}
