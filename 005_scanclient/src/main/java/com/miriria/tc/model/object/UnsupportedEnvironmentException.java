/*
 * Unchecked exception offering the usual four constructors for message and cause; as a
 * RuntimeException it can be thrown without being declared.
 */
package com.miriria.tc.model.object;

public class UnsupportedEnvironmentException extends RuntimeException {
    public UnsupportedEnvironmentException(final Throwable cause) {
        super(cause);
    }

    public UnsupportedEnvironmentException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UnsupportedEnvironmentException(final String message) {
        super(message);
    }

    public UnsupportedEnvironmentException() {
    }
}
