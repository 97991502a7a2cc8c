package daltetec.rpc;

import java.io.File;
import java.io.Serializable;

import com.miriria.rpc.client.RpcException;
import com.miriria.rpc.client.RpcService;
import com.miriria.rpc.server.RpcExecutor;

/**
 * The RPC service for a backend in the same process: calls go straight to the executor, and
 * "uploaded" temporary files are the local files themselves.
 */
class LocalRpcServiceImpl implements RpcService {
    private final RpcExecutor executor;

    LocalRpcServiceImpl(RpcExecutor executor) {
        this.executor = executor;
    }

    @Override
    public String uploadTemporaryFile(String name) throws RpcException {
        return name;
    }

    @Override
    public String uploadTemporaryFile(File file) throws RpcException {
        return file.getAbsolutePath();
    }

    @Override
    public void deleteTemporaryFile(String name) throws RpcException {
    }

    @Override
    public Object executeRpcSync(String objectNameAndMethod, String serializationHint, Serializable... arguments)
            throws RpcException {
        try {
            return executor.invoke(new LocalRpcContext(this), objectNameAndMethod, arguments);
        } catch (com.miriria.rpc.server.RpcException e) {
            throw new RpcException(e.getMessage(), e);
        }
    }
}
