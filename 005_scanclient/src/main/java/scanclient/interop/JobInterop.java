package scanclient.interop;

/**
 * Job interoperability.
 *
 */
public interface JobInterop {

	/**
	 * Extra description text for the job; the Cyvaren implementation always returns an empty string.
	 */
	public String getJobXtraDescr();
	public void setReleaseId(String releaseId);
	public String getReleaseId();
	
	
}
