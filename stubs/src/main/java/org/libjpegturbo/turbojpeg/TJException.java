package org.libjpegturbo.turbojpeg;

/**
 * Stand-in for TurboJPEG's Java exception.
 */
public class TJException extends Exception {
    public TJException(String message) {
        super(message);
    }

    public TJException(String message, Throwable cause) {
        super(message, cause);
    }
}
