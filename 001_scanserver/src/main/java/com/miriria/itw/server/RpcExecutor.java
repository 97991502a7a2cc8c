package com.miriria.itw.server;

import java.util.Set;

/** A plug-in that carries out named server operations; the server finds its implementations on the class path. */
public interface RpcExecutor {
    /** The names of the operations that it carries out. */
    Set<String> getOperations();

    void executeOperation(String operation, RpcContext context) throws ServerException;
}
