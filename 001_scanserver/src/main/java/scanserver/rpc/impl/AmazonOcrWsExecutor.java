/*
 * Remote-call executor that sets credentials on two Amazon text-recognition engines. initialize
 * creates each engine once and must run before invoke, because authenticate calls methods on both
 * fields, which start out null. invoke acts only when the method name matches lookupStrings[4],
 * ignoring case. In that case it requires four arguments, logs them with the secret masked and
 * hands them to authenticate, which picks an engine by the service argument. Every path returns
 * null.
 */
package scanserver.rpc.impl;

import com.miriria.rpc.server.RpcContext;
import com.miriria.rpc.server.RpcException;
import com.miriria.rpc.server.RpcExecutor;
import com.miriria.tc.model.object.AmazonOcrConfig;

import org.apache.log4j.Logger;

import daltetec.amazon.AmazonOcrEngine;
import daltetec.amazon.AmazonTextractEngine;

public class AmazonOcrWsExecutor implements RpcExecutor {
    private final static Logger logger = Logger.getLogger(AmazonOcrWsExecutor.class);
    
    private AmazonOcrEngine engine = null;
    private AmazonTextractEngine textractEngine = null;
    
    private static final String[] lookupStrings = {
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern()
    };

    @Override
    public void initialize() throws RpcException  {
        if (engine == null) {
            logger.debug(lookupStrings[0]);
            engine = new AmazonOcrEngine();
        }
        
        if (textractEngine == null) {
            logger.debug(lookupStrings[3]);
            textractEngine = new AmazonTextractEngine();
        }
    }

    @Override
    public void shutdown()  {
    }

    @Override
    public Object invoke(RpcContext rpcCtx, String methodName, Object[] args) throws RpcException {
        logger.debug(lookupStrings[5]);
        Object result = null;
        if (methodName == null) throw new RpcException(lookupStrings[2]);
        
        if (methodName.equalsIgnoreCase(lookupStrings[4])) {
            // Arguments are positional: access key id, secret key, region, service; each is cast
            // to String.
            if (args.length < 4) throw new RpcException(lookupStrings[1]);
            // Any failure here, such as a cast error or a null service, is rethrown as an
            // RpcException that carries the original message and cause.
            try {
                // the secret key is masked so it never reaches the log
                logger.debug(String.format(lookupStrings[7], args[3], args[0], "****"));
                authenticate((String)args[0],(String)args[1],(String)args[2],(String)args[3]);
            } catch (Exception e) {
                throw new RpcException(e.getMessage(),e);
            }
        }
        
        return result;
    }

    
    
    public void authenticate(String accessKeyId, String secret_key, String region, String service) throws Exception {
        AmazonOcrConfig config = new AmazonOcrConfig();
        
        config.setAccessKeyId(accessKeyId);
        config.setSecretKey(secret_key);
        config.setRegion(region);
        
        // Routing is a substring test on the lowercased service name; any service that does not
        // contain lookupStrings[6] goes to the general OCR engine.
        if (service.toLowerCase().contains(lookupStrings[6])) { 
            textractEngine.authenticate(config);
         } else {
            engine.authenticate(config);
        }
    }
}
