package daltetec.scanning;

/**
 * NONE means no error; any other value is kept as the producer's first error.
 */
public enum ScanError {
	NONE,						// no errors
	USER_CANCELLATION,			// user cancellation error
	NO_NEXT_BATCH,				// failed to create a next batch
	BATCH_COULD_NOT_CLOSE,		// failed to close the previous batch
	SCAN_ABORTED, 				// scan was aborted
	EXCEPTION					// an exception happened
}
