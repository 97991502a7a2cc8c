package com.miriria.importd.sources;

/**
 * Thrown when a document source cannot be configured, started or read.
 */
public class DocumentSourceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DocumentSourceException(String message) {
        super(message);
    }

    public DocumentSourceException(Throwable cause) {
        super(cause);
    }

    public DocumentSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
