package daltetec.model.release;

/**
 * this interface is implemented by classes which receive runtime status
 * information from some external component.
 */
public interface ReleaseStatusCallback {
    /**
     * callback function can be called any time to report new status.
     *
     * @param progress progress of the operation
     * @param statusInformation a status information string
     * @return return true to continue, return false to stop.
     */
    public boolean status(float progress, String statusInformation);

    /**
     * callback function which will be called on completion of the
     * corresponding call.
     *
     * @param success true if the call succeeded
     * @param except in case of failure this contains the thrown
     * exception or null
     */
    public void finished(boolean success, Throwable except);
}
