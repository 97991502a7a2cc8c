package scanserver.importd.sources.providers;

/**
 * Provides all names of available properties needed to configure BatchProviders<br>
 * <br>Example use: {@code BatchProviderConfigurationName.maxRetries.name()} <br>
 *
 */
public enum BatchProviderConfigurationName {
	/** batch priority */
	batchPriority,
	/** custom config for implementation */
	batchProviderCustomConfig,
	/** fully qualified class name of the implementation */
	batchProviderImplClassName,
	/** status of a batch */
	batchStatus,
	/** file name only */
	confFile, 
	/** description of the importer configuration */
	description, 
	/** generic class name to store additional details on the source of the batch */
	documentSourceClassName, 
	/**  true or false */
	enabled, 
	/**	optional, number of days that a batch remains as a batch in ERROR, before it gets deleted */
	errorHistoryDays, 
	/**	action taken when a batch fails */
	failureAction, 
	/**	optional, can be used if defined by the import implementation */
	failureMoveToFolder, 
	/**	relevant file mask to monitor */
	fileMask, 
	/**	whether the file mask is matched case sensitively */
	fileMaskMatchCase, 
	/** jobInstanceId used during import or import command  */
	jobInstanceId,
	/**  true or false */
	lookInSubDirs, 
	/** max number of retries */
	maxRetries, 
	/** optional, used to check that a file is not being written anymore */
	modificationThreshold, 
	/** name of the importer configuration */
	name, 
	/** polling interval in seconds */
	pollPeriodSec, 
	/**	action taken when a batch succeeds */
	successAction,
	/**	optional, can be used if defined by the import implementation */
	successMoveToFolder,
	/** optional, can be used if defined by the import implementation */
	uniqueResourceId,
	/** directory to monitor */
	watchDirectory;
}
