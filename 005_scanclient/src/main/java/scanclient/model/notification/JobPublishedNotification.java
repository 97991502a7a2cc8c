/*
 * Tells one recipient that a job instance was published or unpublished. It carries the job id, the
 * instance id and the published flag, stored in the XML info as an ordered three-element array.
 */
package scanclient.model.notification;

import scanclient.util.ObjUtils;

public class JobPublishedNotification extends UserNotification {

  protected long jobInstanceId = 0L;
  protected long jobId = 0L;
  protected boolean published = false;

  /**
   * For Hibernate usage
   */
  protected JobPublishedNotification() {
  }

  public JobPublishedNotification(long jobId, long jobInstanceId, boolean published) {
    super(NotificationScope.UNICAST);
    this.jobId = jobId;
    this.jobInstanceId = jobInstanceId;
    this.published = published;
  }

  @Override
  protected String getXmlInfo() {
    return ObjUtils.objToXml(new Object[] {
        jobId, jobInstanceId, published
    });
  }

  @Override
  protected void setXmlInfo(String xmlInfo) {
    Object[] data = (Object[]) ObjUtils.objFromXml(xmlInfo);
    if (data != null) {
      // Both ids are read as Number and converted to long, so any numeric type from parsing is
      // accepted, but the flag at position 2 must come back as a Boolean.
      this.jobId = ((Number) data[0]).longValue();
      this.jobInstanceId = ((Number) data[1]).longValue();
      this.published = (Boolean) data[2];
    }
  }

  public long getJobId() {
    return jobId;
  }

  public long getJobInstanceId() {
    return jobInstanceId;
  }

  public boolean isPublished() {
    return published;
  }

  @Override
  public JobPublishedNotification clone() {
    return (JobPublishedNotification) super.clone();
  }

}
