/*
 * Runs a task while holding an exclusive lock on a sibling file whose name is the target's
 * absolute path with ".lock" appended.
 */
package daltetec.util;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileUtils;
import scanclient.util.Pair;

public class FileLocking {
	private static Logger logger = LogManager.getLogger(FileLocking.class);

	public static <E extends Exception> void execute(File file, Throwing.Specific.Runnable<E> task)
			throws InterruptedException, IOException, E {
		Pair pair = null;
		File lockFile = new File(file.getAbsolutePath() + ".lock");

		try {
			pair = FileUtils.lockFile(lockFile);
			logger.debug("Acquired exclusive lock on file {}", lockFile.getAbsolutePath());
			task.run();
		} finally {
			// Unlocking and deleting the lock file happen only after a successful lock, so a
			// failed lockFile call leaves that file alone; a failed delete is only logged.
			if (pair != null)
				FileUtils.unlockFile(pair);

			if (pair != null && lockFile != null) {
				boolean deleted = lockFile.delete();
				logger.debug("Lock file {} {} deleted", lockFile.getAbsolutePath(),
						(deleted ? "was" : "was not"));
				lockFile = null;
			}
		}
	}
}
