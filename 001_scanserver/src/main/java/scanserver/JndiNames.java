/*
 * Collects fixed string keys, one per context, resource or setting that other code looks up. As
 * interface fields they are implicitly public static final compile-time constants, so referencing
 * classes inline their values.
 */
package scanserver;

public interface JndiNames {
    /**
     * Changing a value changes the key every lookup uses. Classes compiled against the old
     * constant keep the inlined old value until they are recompiled.
     */
    public static final String SUBCONTEXT = "ScanServerContext";
    public static final String ASYNC_STARTUP = "AsyncServerStartup";
    public static final String DATASOURCE = "DbDataSource";
    public static final String CONFIGURATION_PROPERTIES = "ConfigurationProperties";
    public static final String WFLOW_ENGINE = "WflowEngine";
    public static final String BATCH_MANAGER = "BatchManager";
    public static final String USER_MANAGER = "UserManager";
    public static final String RPC_MANAGER = "RpcManager";
    public static final String IMAGES_DIR = "ImagesDir";
    public static final String SYSTEM_VERSION = "GlobalVersion";
    public static final String WEBAPP_DIR = "WebappDir";
    public static final String TESSERACT_DIR = "TesseractDir";
    public static final String INSTANCE_UUID = "InstanceUuid";
    public static final String WORKER_HELPER_PARAMS = "WorkerHelperParams";
    public static final String SKILJA_BIN_DIR = "SkiljaBinDir";
    public static final String NUANCE_BIN_DIR = "NuanceBinDir";
    public static final String CLASSIFICATION_PROJECT_CACHE_EXPIRY_MINS = "ClassificationProjectCacheExpiryMins";
    public static final String REGISTRATION_TRAIN_DATA_CACHE_EXPIRY_MINS = "RegistrationTrainDataCacheExpiryMins";
}
