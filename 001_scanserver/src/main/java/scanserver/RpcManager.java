/*
 * Runs remote procedure calls from web service sessions on executor objects that are loaded by
 * class name, created on first use and then cached per name. executeSync checks the session, then
 * looks up or builds and initializes the executor under a lock on the shared map. It then
 * deserializes the arguments and invokes the named method with a context that exposes the current
 * user and session-stored temporary files, and serializes the result. deleteTemporaryFile disposes
 * of such a session file, and both methods read the session through the web service stored by
 * initWebService. shutdown shuts down every cached executor.
 */
package scanserver;

import com.miriria.rpc.server.RpcContext;
import com.miriria.rpc.server.RpcException;
import com.miriria.rpc.server.RpcExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import scanserver.clientapi.WebService;
import scanserver.model.ScanServerException;
import scanserver.util.DisposableFile;
import scanserver.util.DisposableObject;
import scanserver.util.hibernate.ConfigurationProperties;

public class RpcManager extends BaseServerService {
    private static final Logger LOG = Logger.getLogger(RpcManager.class);
    /**
     * Holds one executor per class name for the manager's lifetime; executeSync reads and fills it
     * only while synchronized on the map itself.
     */
    private Map<String, RpcExecutor> executors = new HashMap<String, RpcExecutor>();
    /**
     * Set only by initWebService; both deleteTemporaryFile and the RPC context reach the session
     * through it, so it must be set before either is used.
     */
    private WebService webService;

    RpcManager()
    {
        LOG.debug(strings[16]);
    }

    @Override
    public void initWebService(WebService webService)
    {
        LOG.debug(strings[1]);
        super.initWebService(webService);
        this.webService = webService;
    }

    @Override
    protected void initConfiguration(ConfigurationProperties config)
    {
        LOG.debug(strings[18]);
        super.initConfiguration(config);
    }

    @Override
    public void shutdown()
    {
        for (RpcExecutor executor : executors.values()) executor.shutdown();
    }

    public void deleteTemporaryFile(String fileId) throws ScanServerException
    {
        checkSession();

        // Null or empty ids are rejected before any session lookup; the message appends the id, so
        // a null id appears as "null".
        if (fileId == null || fileId.equals("")) throw new ScanServerException(strings[12] + fileId);
        try {
            // Session attributes keyed by file id hold DisposableFile wrappers; an unknown id is
            // only logged, not treated as an error.
            DisposableFile tempFile = (DisposableFile) webService.getSession().getAttribute(fileId);
            if (tempFile != null) {
                if (LOG.isDebugEnabled()) LOG.debug(strings[17] + ((File) tempFile.getObject()).getAbsolutePath());
                // The file is disposed before the attribute is removed, so if dispose throws, the
                // attribute stays in the session and the failure is wrapped below.
                tempFile.dispose();
                webService.getSession().removeAttribute(fileId);
            } else {
                if (LOG.isDebugEnabled()) LOG.debug(strings[10] + fileId + strings[8]);
            }

        } catch (Exception e) {
            LOG.error(strings[4], e);
            throw new ScanServerException(strings[4], e);
        }
    }

    public String executeSync(String executorClassName, String method, String serializedArguments) throws RpcException, ScanServerException
    {
        checkSession();
        if (LOG.isDebugEnabled()) LOG.debug(String.format(strings[6], executorClassName, method));
        if (executorClassName == null || executorClassName.equals("")) throw new RpcException(strings[5]);

        RpcExecutor rpcExecutor;

        // The lock makes two concurrent first calls for the same class create and initialize only
        // one executor; it is held through initialize(), so a slow start blocks every other
        // lookup.
        synchronized (executors)
        {
            RpcExecutor executor = executors.get(executorClassName);
            if (executor == null)
            {
                Class executorClass;
                try {
                    executorClass = Class.forName(executorClassName);
                } catch (ClassNotFoundException e) {
                    throw new RpcException(strings[11] + executorClassName, e);
                }
                if (LOG.isDebugEnabled()) LOG.debug(strings[7] + executorClass.getName());
                // The loaded class must implement RpcExecutor, and newInstance needs an accessible
                // no-argument constructor.
                if (RpcExecutor.class.isAssignableFrom(executorClass))
                {
                    try {
                        executor = (RpcExecutor)executorClass.newInstance();
                    } catch (Exception e) {
                        throw new RpcException(strings[0] + executorClassName, e);
                    }
                }
                else throw new RpcException(strings[13] + executorClassName + strings[2] + RpcExecutor.class.getName());

                if (LOG.isDebugEnabled()) LOG.debug(strings[9] + executorClassName);
                // If initialize throws RpcException, the half-built executor is shut down and
                // never cached, so the next call for that name tries creation again.
                try {
                    executor.initialize();
                } catch (RpcException e) {
                    executor.shutdown();
                    throw e;
                }
                if (LOG.isDebugEnabled()) LOG.debug(strings[3] + executorClassName);

                executors.put(executorClassName, executor);
                LOG.info(strings[14] + executorClassName);
            }
            else
            {
                if (LOG.isDebugEnabled()) LOG.debug(strings[15] + executorClassName);
            }
            // Copied out of the synchronized block so the invocation itself runs without holding
            // the map lock.
            rpcExecutor = executor;
        }

        // getUser comes from the base service's current user; getTemporaryFile returns null when
        // the id has no session attribute or the wrapper holds no object.
        RpcContext rpcContext = new RpcContext()
        {
            public String getUser()
            {
                return getUser2().getUserName();
            }

            public File getTemporaryFile(String fileId)
            {
                DisposableObject tempFile = (DisposableObject)webService.getSession().getAttribute(fileId);
                if (tempFile != null)
                {
                    if (tempFile.getObject() != null) return (File)tempFile.getObject();
                }

                return null;
            }
        };

        // The arguments arrive as one serialized string that must decode to an Object array; this
        // step is outside the try, so its failures are not wrapped below.
        Object[] arguments = (Object[]) deserialize(serializedArguments, new Class[0]);
        try
        {
            Object ret = rpcExecutor.invoke(rpcContext, method, arguments);
            return serialize(ret);
        } catch (Exception e) {
            LOG.error(strings[19], e);
            // RpcExceptions from the executor pass through unchanged, and any other exception is
            // wrapped with the same logged message.
            throw (e instanceof RpcException) ? (RpcException)e : new RpcException(strings[19], e);
        }
    }

    private static final String[] strings;
    static {
        // Reads s as a run of chunks, each preceded by a character giving its length (the first
        // length is preset in c), and decodes each chunk into the next table slot. The first block
        // is decoded with key 30, the second with key 221, and the table is published once the
        // second block ends.
        String[] localStrings = new String[20];
        int stringCounter = 0;
        String s = "";
        int length = "".length();
        char c = '-';
        int index = -1;
        outer:
        while (true) {
            int key = 30;
            index++;
            String part = s.substring(index, index + c);
            int stage = -1;
            while (true) {
                String decoded = decrypt(key, toChars(part));
                switch (stage) {
                    case 0:
                        localStrings[stringCounter++] = decoded;
                        if ((index += c) < length) {
                            c = s.charAt(index);
                            break;
                        }
                        strings = localStrings;
                        break outer;
                    default:
                        localStrings[stringCounter++] = decoded;
                        if ((index += c) < length) {
                            c = s.charAt(index);
                            continue outer;
                        }
                        // second block of encoded strings
                        s = "";
                        length = "".length();
                        c = '\u001c';
                        index = -1;
                        break;
                }
                key = 221;
                index++;
                part = s.substring(index, index + c);
                stage = 0;
            }
        }
    }

    /**
     * A one-character input has its first character XORed with 0x5c before decrypt sees it; longer
     * inputs pass through unchanged.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * XORs each character with the key combined with one of seven masks chosen by position, so
     * positions 0 and 7 share a mask, and interns the result.
     */
    private static String decrypt(int key, char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 140;
                    break;
                case 1:
                    mask = 229;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 254;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
