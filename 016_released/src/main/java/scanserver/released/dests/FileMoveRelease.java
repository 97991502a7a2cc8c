/*
 * Moves or renames a file or directory, taking the source and target paths from the FileToMove and
 * MoveTo parameters after expression evaluation. release checks that the source exists and the
 * target does not, and creates missing parent directories of the target. It then tries a rename,
 * and if that fails it copies and deletes.
 */
package scanserver.released.dests;

import java.io.File;
import java.io.IOException;

import scanclient.util.FileUtils;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestination;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

public class FileMoveRelease implements ReleaseDestination {

	private ReleaseLog log;
	
	@Override
	public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog log) throws ConfigurationException {
		this.log = log;
	}

	@Override
	public int getMaxConcurrentThreads() {
		return 1;
	}

	@Override
	public void start() throws LifecycleException {
	}

	@Override
	public void release(ReleaseContext context) throws ReleaseException {
		
		// Parameter "FileToMove"
		String moveFromStr = context.getReleaseParameter("FileToMove");
		if (moveFromStr == null || moveFromStr.equals("")) {
			throw new ReleaseException("No value for FileToMove parameter");
		}
		// The parameter may hold an expression, which is evaluated against the release context
		// before it is used as a path.
		moveFromStr = context.evaluateExpression(moveFromStr).toString();
		log.debug("File to rename / move: " + moveFromStr);
		
		File moveFrom = new File(moveFromStr);
		if (!moveFrom.exists()) {
			throw new ReleaseException("File / directory to move does not exist: " + moveFromStr);
		}
		
		// Parameter "MoveTo"
		String moveToStr = context.getReleaseParameter("MoveTo");
		if (moveToStr == null || moveToStr.equals("")) {
			throw new ReleaseException("No value for MoveTo parameter");
		}
		moveToStr = context.evaluateExpression(moveToStr).toString();
		log.debug("Rename / move to:      " + moveToStr);
		
		File moveTo = new File(moveToStr);
		// An existing target is never replaced; the release fails instead.
		if (moveTo.exists()) {
			throw new ReleaseException("File / directory to rename / move to already exists: " + moveToStr);
		}
		
		File moveToParent = moveTo.getParentFile();
		// A target with no parent component, such as a bare name, skips directory creation.
		if (moveToParent != null && !moveToParent.exists()) {
			log.debug(String.format("Parent directory '%s' does not exist, creating.", moveToParent.getAbsolutePath()));
			if (!moveToParent.mkdirs()) {
				throw new ReleaseException(String.format("Failed to create parent directory '%s'", moveToParent.getAbsolutePath()));
			}
		}
		
		if (moveFrom.renameTo(moveTo)) {
			log.info(String.format("Successfully renamed / moved %s to %s", moveFromStr, moveToStr));
		} else {
			log.info(String.format("Failed to rename / move '%s' to '%s', will try to copy.", moveFromStr, moveToStr));
			// Fallback path: after a successful copy the source is deleted. If copying throws, the
			// partial target is deleted instead and the source is kept before the exception
			// propagates.
			File toDelete = moveFrom;
			try {
				FileUtils.copyDirectory(moveFrom, moveTo);
				log.info(String.format("Successfully copied '%s' to '%s'", moveFromStr, moveToStr));
			} catch (IOException ex) {
				toDelete = moveTo;
				throw new ReleaseException(String.format("Failed to copy '%s' to '%s'", moveFromStr, moveToStr), ex);
			} finally {
				log.info("Deleting " + toDelete.getAbsolutePath());
				FileUtils.deleteDir(toDelete);
			}
		}
	}

	@Override
	public void stop() throws LifecycleException {
	}
}
