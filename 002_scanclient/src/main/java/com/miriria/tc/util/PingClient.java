package com.miriria.tc.util;

import java.io.IOException;

import daltetec.licensing.License;

/**
 * The link the ping monitor keeps with the licence service: each call answers with an HTTP status
 * (200 when the licence is in force, 406 when a new connect is needed).
 */
public interface PingClient
{
    int ping() throws IOException;

    int connect() throws IOException;

    License getLicense();

    void disconnect();

    void close() throws IOException;
}
