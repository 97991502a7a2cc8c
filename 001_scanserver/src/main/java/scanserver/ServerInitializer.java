/*
 * Brings the server up at startup. It reads the database configuration from JNDI, prepares the
 * work and output folders, builds the workflow engine, configures and binds the admin, session and
 * RPC services, registers workflow actors, and adds the REST APIs. Every step goes through the
 * listener's static accessors for web app properties, database config, logger and JNDI binding.
 * The order matters: the engine is bound before actors are registered on it, and each service is
 * configured before it is bound. Missing required settings stop startup with a RuntimeException;
 * optional ones fall back to defaults with a warning.
 */
package scanserver;

import com.miriria.workflow.WorkflowException;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import scanclient.comm.ConfigConst;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import scanserver.clientapi.ApiVersion10;
import scanserver.clientapi.ApiVersion20;
import scanserver.clientapi.ApiVersionNone;
import scanserver.clientapi.FileResourceApi;
import scanserver.clientapi.RestServlet;
import scanserver.clientapi.ScanClientApi;
import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.util.AuditLogKeeper;
import scanserver.util.UniqueDbidGenerator;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.workflow.WorkflowEngineImpl;
import scanserver.workflow.actor.ClassificationActor;
import scanserver.workflow.actor.ExtractionActor;
import scanserver.workflow.actor.ServerScriptActor;
import scanserver.workflow.actor.SkiljaActor;

class ServerInitializer implements Runnable {
    /**
     * When true, run also initializes ScanClientApi as its last step.
     */
    final boolean asyncStartup;
    final WebAppLifecycleListener listener;

    /**
     * 49 entries filled from two segments, looked up by index throughout run.
     */
    private static final String[] decodedStrings;
    // decodes the string table: two encoded segments, each made of length-prefixed chunks
    static {
        String[] strings = new String[49];
        int i = 0;
        String s = "";
        int j = s.length();
        char c = '\035';
        int k = -1;
        int key = 120;
        boolean secondSegment = false;
        // Each pass decodes the chunk after the current length character. When the first segment
        // ends, the state is reset to the second segment, with its own key and first length, and
        // decoding continues into the same array. The loop ends when the second segment ends.
        while (true) {
            String s1 = s.substring(++k, k + c);
            strings[i++] = decodeString(key, xorToChars(s1));
            if ((k += c) < j) {
                c = s.charAt(k);
                continue;
            }
            if (secondSegment)
                break;
            s = "";
            j = s.length();
            c = '\017';
            k = -1;
            key = 230;
            secondSegment = true;
        }
        decodedStrings = strings;
    }

    ServerInitializer(WebAppLifecycleListener webapplifecyclelistener, boolean flag) {
        this.listener = webapplifecyclelistener;
        this.asyncStartup =
                flag;
    }

    @Override
    public void run() {
        try {
            ConfigurationProperties dbConfig;
            try {
                dbConfig = (ConfigurationProperties)
                        InitialContext.doLookup(decodedStrings[14]);
            }
            catch (NamingException exc) {
                // This RuntimeException is caught by the outer handler, so the failure is logged
                // again there and wrapped a second time.
                WebAppLifecycleListener.getLogger().error(decodedStrings[37], exc);
                throw new RuntimeException(exc);
            }
            String rootPath =
                    WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[15]);
            // The root path is required; a null or empty value stops startup.
            if (rootPath == null || rootPath.isEmpty()) {
                String msg = decodedStrings[8];
                WebAppLifecycleListener.getLogger().fatal(msg);
                throw new RuntimeException(msg);
            }
            WebAppLifecycleListener.getLogger().info(decodedStrings[35] + rootPath);
            // A trailing separator is added so that sub-paths can be appended; on Unix "/data"
            // becomes "/data/".
            if (!rootPath.endsWith(File.separator))
                rootPath += File.separator;
            String workPath = rootPath;
            String folderExtension =
                    WebAppLifecycleListener.getDbConfig(listener).getProperty(decodedStrings[22]);
            // The optional extension is trimmed and added as a sub-folder, so root "/data/" with
            // extension " a " gives "/data/a/".
            if (folderExtension != null)
                workPath += folderExtension.trim() + File.separator;
            File uploadFolder =
                    new File(workPath);
            // The folder is created only when missing, and failing to create it stops startup.
            if (!uploadFolder.exists() && !uploadFolder.mkdirs()) {
                String msg = decodedStrings[26];
                WebAppLifecycleListener.getLogger().error(msg + workPath);
                throw new RuntimeException(msg + workPath);
            }
            WebAppLifecycleListener.getLogger().info(decodedStrings[16] +
                    uploadFolder.getAbsolutePath());
            // The bound work path keeps its trailing separator, so names can be appended to it
            // directly.
            WebAppLifecycleListener.bindObject(listener, decodedStrings[41], workPath);
            File outFolder =
                    new File(workPath + decodedStrings[17]);
            if (!outFolder.exists() && !outFolder.mkdirs())
                throw new RuntimeException(decodedStrings[12] + workPath + decodedStrings[25]);
            // The default of 2 applies when the property is absent, or when parsing throws, which
            // is logged as a warning; a parsed value goes to the engine with no range check here.
            int nrOfParallelJobs = 2;
            try {
                String sParallel =
                        dbConfig.getPropertyValue(decodedStrings[28]);
                if (sParallel != null)
                    nrOfParallelJobs = Integer.valueOf(sParallel);
            }
            catch (Exception exc) {
                WebAppLifecycleListener.getLogger().warn(decodedStrings[46] + nrOfParallelJobs,
                        exc);
            }
            WebAppLifecycleListener.getLogger().info(decodedStrings[3] +
                    nrOfParallelJobs);
            // The engine is bound before actors are registered on it further down.
            WorkflowEngineImpl workflow =
                    new WorkflowEngineImpl(new File(workPath), nrOfParallelJobs);
            WebAppLifecycleListener.bindObject(listener, decodedStrings[10], workflow);
            // Defaults to true and becomes false only when the configured value matches the table
            // entry, ignoring case; a lookup failure keeps true. The result is then copied into
            // the system properties as "true" or "false".
            boolean skipExaSearch =
                    true;
            try {
                String value = dbConfig.getPropertyValue(decodedStrings[29]);
                if (decodedStrings[24].equalsIgnoreCase(value))
                    skipExaSearch = false;
            }
            catch (Exception exc) {
                WebAppLifecycleListener.getLogger().warn(decodedStrings[45] + skipExaSearch,
                        exc);
            }
            ConfigConst.copyPropertyToSystemProperties(
                    decodedStrings[29], Boolean.toString(skipExaSearch));
            WebAppLifecycleListener.getLogger().info(String.format(decodedStrings[6], decodedStrings[18], Boolean.valueOf(ConfigConst.getBooleanProperty(decodedStrings[18]))));

            // equalsIgnoreCase returns false for null, so token services are initialized whenever
            // the system property is absent or differs from the table value.
            if (!decodedStrings[40].equalsIgnoreCase(System.getProperty(decodedStrings[33])))
                WebAppLifecycleListener.initializeTokenServices(listener);

            WebAppLifecycleListener.checkForTesseractAvailability(listener, dbConfig);
            WebAppLifecycleListener.initializeNuance(listener);
            // Each property defaults to "" here, so the three bound values are never null.
            WebAppLifecycleListener.bindObject(listener, decodedStrings[31],
                    WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[34], ""));
            WebAppLifecycleListener.bindObject(listener, decodedStrings[27],
                    WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[30], ""));
            WebAppLifecycleListener.bindObject(listener, decodedStrings[4],
                    WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[23], ""));
            DispatcherDelegate.initialize(WebAppLifecycleListener.getWebAppProps(listener), WebAppLifecycleListener.isDevEnv(listener));
            ObjUtils.getXStream();
            AdminServiceImpl adminSvcImpl =
                    new AdminServiceImpl();

            // Each service is configured with the same database configuration before the try block
            // below binds it.
            adminSvcImpl.initConfiguration(dbConfig);
            ClientSessionService sessionSvcImpl =
                    new ClientSessionService();

            sessionSvcImpl.initConfiguration(dbConfig);
            RpcManager rpcManager =
                    new RpcManager();

            rpcManager.initConfiguration(dbConfig);

            // remembers which binding failed for the error message
            String bindName = null;
            try {
                bindName = decodedStrings[7];
                WebAppLifecycleListener.bindObject(listener, decodedStrings[7], adminSvcImpl);
                bindName = decodedStrings[42];
                WebAppLifecycleListener.bindObject(listener, decodedStrings[42], sessionSvcImpl);
                bindName = decodedStrings[20];
                WebAppLifecycleListener.bindObject(listener, decodedStrings[20], rpcManager);
            }
            catch (NamingException exc) {
                WebAppLifecycleListener.getLogger().error(decodedStrings[47] + bindName + decodedStrings[5], exc);
                // The NamingException goes on to the outer handler, which logs it again and wraps
                // it in a RuntimeException.
                throw exc;
            }
            AuditLogKeeper.initialize(dbConfig);
            // Stale user sessions are cleared only outside standalone mode.
            if (!WebAppLifecycleListener.isInStandaloneMode(listener))
                WebAppLifecycleListener.startClearingStaleUserSessions(listener);
            // The JNDI version string is added to every actor name, so each registered name is a
            // table prefix or actor type followed by this version.
            String version = (String) InitialContext.doLookup(decodedStrings[44]);
            String ssPath = WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[21]);
            // The script, extraction and classification actors are registered even when their path
            // property is null; only the Skilja actor below depends on its path being non-empty.
            workflow.registerActorIntern(new ServerScriptActor(ssPath), decodedStrings[1] + version);
            String ckPath =
                    WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[11]);
            workflow.registerActorIntern(new ExtractionActor(ckPath), decodedStrings[9] + version);
            String classifierPath = WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[2]);
            workflow.registerActorIntern(new ClassificationActor(classifierPath), decodedStrings[19] + version);
            String skiljaPath =
                    WebAppLifecycleListener.getWebAppProps(listener).getProperty(decodedStrings[0]);
            if (!StringUtils.nullOrEmpty(skiljaPath))
                workflow.registerActorIntern(new SkiljaActor(skiljaPath), decodedStrings[36] + version);
            String actorPrefix = decodedStrings[43];

            // registers additional actors configured by property keys of the form <prefix><id><suffix>
            WebAppLifecycleListener.getWebAppProps(listener).keySet().stream().
                    map(propKey -> (String) propKey).filter(propKey -> propKey.startsWith(actorPrefix) &&
                    propKey.endsWith(decodedStrings[13]))
                    .forEach(propKey -> {
                        // The id is what lies between the prefix and the first occurrence of the
                        // suffix; a key that is exactly prefix plus suffix gives an empty id and
                        // is skipped below.
                        int i = propKey.indexOf(decodedStrings[13]);
                        String actorId = propKey.substring(actorPrefix.length(), i);
                        if (actorId.length() > 0) {
                            String actorType = WebAppLifecycleListener.getWebAppProps(listener).getProperty(propKey);
                            String paramPrefix = actorPrefix + actorId + "";
                            // Any exception while collecting the parameters leaves this empty
                            // immutable map, and the actor is still registered with no parameters.
                            Map<String, String> m = Collections.EMPTY_MAP;
                            try {
                                // The map's keys are parameter keys with the per-actor prefix
                                // removed, and its values are those keys' property values.
                                m = WebAppLifecycleListener.getWebAppProps(listener)
                                        .keySet().stream()
                                        .map(pk -> (String) pk).
                                                filter(paramKey -> paramKey.startsWith(paramPrefix)).
                                                map(
                                                        paramKey -> paramKey.substring(paramPrefix.length())).
                                                collect(Collectors.toMap(paramName -> paramName,
                                                        paramName -> (String) WebAppLifecycleListener.getWebAppProps(listener).get(paramPrefix + paramName)));


                            }
                            catch (Exception exc) {
                                WebAppLifecycleListener.getLogger().error(String.format(decodedStrings[48], actorId));

                            }
                            WebAppLifecycleListener.getLogger().info(String.format(decodedStrings[39], actorType, m.toString()));
                            try {
                                // A WorkflowException fails only this actor and is logged, so the
                                // other actors still register; any other exception leaves forEach
                                // and reaches the outer handler.
                                workflow.registerActor(actorType,
                                        actorType +
                                                "" + version, m);
                            }
                            catch (WorkflowException exc) {
                                WebAppLifecycleListener.getLogger().error(decodedStrings[38] + actorType, exc);
                            }
                        }
                    });
            // The default evaluation callback for dynamic fields is set up only after all actors
            // are registered.
            DynaFieldEvaluator.registerDefaultEvalCallback(DynaFieldEvaluator.createEvalCBForCounterVAR(UniqueDbidGenerator.getDbICounterVarCB()));

            // The versioned REST APIs are added only outside standalone mode, while the file
            // resource API is always added.
            if (!WebAppLifecycleListener.isInStandaloneMode(listener)) {
                RestServlet.addRestApi(new ApiVersionNone());
                RestServlet.addRestApi(new ApiVersion10());
                RestServlet.addRestApi(new ApiVersion20());
            }
            RestServlet.addRestApi(new FileResourceApi());
            // ScanClientApi is set up here only for asynchronous startup.
            if (asyncStartup) {
                ScanClientApi scApi = ScanClientApi.getInstance(true);
                scApi.initConfiguration();
            }
        }
        catch (Exception exc) {
            // Every failure in run, including those already logged above, leaves as a
            // RuntimeException wrapping the cause.
            WebAppLifecycleListener.getLogger().error(decodedStrings[32], exc);
            throw new RuntimeException(exc);
        }
    }

    private static String decodeString(int key, char ac[]) {
        for (int l = 0; l < ac.length; l++) {
            int mask;
            // Positions 3 and 6 both use mask 15, so with the second segment's key 230, position
            // 10 (10 % 7 == 3) is XORed with 230 ^ 15 = 233.
            switch (l % 7) {
                case 0:
                    mask = 222;
                    break;

                case 1:
                    mask = 113;
                    break;

                case 2:
                    mask = 233;
                    break;

                case 3:
                    mask = 15;
                    break;

                case 4:
                    mask = 108;
                    break;

                case 5:
                    mask = 33;
                    break;

                default:
                    mask = 15;
                    break;
            }
            // The compound XOR narrows the int result back to char implicitly, so no cast is
            // needed.
            ac[l] ^= key ^ mask;
        }

        return (new String(ac)).intern();
    }

    private static char[] xorToChars(String s) {
        final char[] chars = s.toCharArray();
        // A one-character chunk is XORed with a fixed mask before decoding.
        if (chars.length < 2)
            chars[0] ^= 0x0F;
        return chars;
    }
}
