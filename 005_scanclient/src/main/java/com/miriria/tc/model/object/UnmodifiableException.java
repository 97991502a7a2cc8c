/*
 * Unchecked exception with the four usual constructors, taking a message, a cause, both or
 * neither; callers need no throws clause.
 */
package com.miriria.tc.model.object;

public class UnmodifiableException extends RuntimeException {

    public UnmodifiableException(final Throwable cause) {
        super(cause);
    }

    public UnmodifiableException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UnmodifiableException(final String message) {
        super(message);
    }

    public UnmodifiableException() {
    }
}
