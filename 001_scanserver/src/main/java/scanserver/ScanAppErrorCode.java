package scanserver;

/** The kind of failure that a {@link ScanAppException} or {@link ScanAppRTException} reports. */
public enum ScanAppErrorCode {
    OTHER_ERROR,
    HTTP_ERROR,
    INVALID_PAYLOAD,
    NO_SESSION,
    INVALID_SESSION,
    AUTHENTICATION_FAILURE,
    NO_LICENSE,
    ASYNC_STATE_ERROR,
    OPERATION_CANCELED
}
