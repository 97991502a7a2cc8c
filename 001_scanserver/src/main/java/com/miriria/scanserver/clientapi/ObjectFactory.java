package com.miriria.scanserver.clientapi;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The JAXB registry of the client API's types that {@link ScanClientApi} names; the request and
 * response wrappers that the API names by class and that are not here are made by JAX-WS at run time.
 */
@XmlRegistry
public class ObjectFactory {

    public BatchLockException createBatchLockException() {
        return new BatchLockException();
    }

    public DummyException createDummyException() {
        return new DummyException();
    }

    public OfflineSessionException createOfflineSessionException() {
        return new OfflineSessionException();
    }

    public RpcException createRpcException() {
        return new RpcException();
    }

    public ScanServerException createScanServerException() {
        return new ScanServerException();
    }

    public UserLoginException createUserLoginException() {
        return new UserLoginException();
    }

    public UserSessionException createUserSessionException() {
        return new UserSessionException();
    }
}
