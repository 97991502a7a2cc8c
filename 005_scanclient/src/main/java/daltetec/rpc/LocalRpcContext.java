/*
 * Supplies an RpcContext for the local RPC backend that keeps its owning LocalRpcServiceImpl. Both
 * the user lookup and the temporary-file request throw UnsupportedOperationException.
 */
package daltetec.rpc;

import com.miriria.rpc.server.RpcContext;

import java.io.File;

/**
 * RPC context provided for local RPC-backend.
 */
class LocalRpcContext implements RpcContext {

  final LocalRpcServiceImpl service;

  LocalRpcContext(LocalRpcServiceImpl service) {
    this.service = service;
  }

  @Override
  public String getUser() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public File getTemporaryFile(String string) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
