/*
 * Moves the output directory of the Images Release destination into DestFolder under the name
 * given by RenameTo. release reads the shared "ImageOutputPath" value from the context and takes
 * that path's parent directory. It then checks the parent directory and both parameters, evaluates
 * RenameTo as an expression and renames the directory in one step. configure only keeps the log
 * for release, while start and stop do nothing.
 */
package scanserver.released.dests;

import java.io.File;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestination;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

/**
 * Drop the output of the destination "Images Release" in the folder indicated by parameter DestFolder,
 * with name the value of the parameter RenameTo.
 */
public class MdwRelease implements ReleaseDestination {

	private ReleaseLog log;


	@Override
	public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog log) throws ConfigurationException {
		this.log = log;//always set it!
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
		
		String imgRelPathStr = (String) context.getSharedObject("ImageOutputPath");
		log.debug("Images Release Path: " + imgRelPathStr);
		
		if (imgRelPathStr == null || imgRelPathStr.equals("")) {
			throw new ReleaseException("Images Release has not run!");
		}
		
		// The parent of the image path is what gets moved: for "/out/batch1/img.tif" the directory
		// "/out/batch1" is renamed. A bare name such as "img.tif" has no parent and is rejected.
		File imgRelDir = new File(imgRelPathStr).getParentFile();
		if (imgRelDir == null) {
			throw new ReleaseException("Invalid path from Images Release: " + imgRelPathStr);
		}
		if (!imgRelDir.exists()) {
			throw new ReleaseException("Directory indicated by Images Release does not exist: " + imgRelDir.getAbsolutePath());
		}
		if (!imgRelDir.isDirectory()) {
			throw new ReleaseException("Path indicated by Images Release is not a directory: " + imgRelDir.getAbsolutePath());
		}

		String destDirStr = context.getReleaseParameter("DestFolder");
		log.debug("DestFolder is " + destDirStr);
		if (destDirStr == null || destDirStr.equals("")) {
			throw new ReleaseException("Invalid value for parameter Destination Folder: " + destDirStr);
		}
		File destDir = new File(destDirStr);
		// Only existence is checked here; if DestFolder is a file, the rename below fails and
		// reports that instead.
		if (!destDir.exists()) {
			throw new ReleaseException("Destination folder does not exist: " + destDirStr);
		}
		
		String renameToStr = context.getReleaseParameter("RenameTo");
		log.debug("RenameTo is " + renameToStr);
		if (renameToStr == null || renameToStr.equals("")) {
			throw new ReleaseException("Invalid value for parameter Rename To: " + renameToStr);
		}

		// The evaluated result becomes the directory's new name inside destDir. Separators in it
		// make File resolve a nested path below destDir.
		renameToStr = context.evaluateExpression(renameToStr).toString();//This should be the final name.
		
		File renameTo = new File(destDir, renameToStr);
		log.debug("Will rename " + imgRelDir.getAbsolutePath() + " to " + renameTo.getAbsolutePath());
 		
		// File.renameTo reports failure by returning false, for example when the target already
		// exists or the move crosses file systems. That false result is turned into a
		// ReleaseException here.
		if (!imgRelDir.renameTo(renameTo)) {
			throw new ReleaseException("Failed to rename " 
					+ imgRelDir.getAbsolutePath() + " to " + renameTo.getAbsolutePath());
		}
		
	}


	@Override
	public void stop() throws LifecycleException {
	}
	

}
