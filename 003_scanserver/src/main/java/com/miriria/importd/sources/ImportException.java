package com.miriria.importd.sources;

/**
 * Thrown by the {@link ImportEngine} when a call to the server fails.
 */
public class ImportException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ImportException(Throwable cause) {
        super(cause);
    }
}
