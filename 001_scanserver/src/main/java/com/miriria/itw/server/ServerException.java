package com.miriria.itw.server;

import scanserver.model.ScanServerException;

/** A failure of a server operation or of a plug-in that the server calls: one of the server's own failures. */
public class ServerException extends ScanServerException {
    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
