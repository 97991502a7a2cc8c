/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.miriria.tc.model.object;

public class PageDeletedException extends Exception {

    public PageDeletedException() {
    }

    public PageDeletedException(String message) {
        super(message);
    }

    public PageDeletedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PageDeletedException(Throwable cause) {
        super(cause);
    }

}
