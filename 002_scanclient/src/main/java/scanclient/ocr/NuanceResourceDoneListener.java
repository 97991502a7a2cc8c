/*
 * Adapts the static-resource manager's completion callback to NuanceEngineHandler. Each instance
 * holds the archive manager, library store directory, remaining-resource counter and base
 * directory it was built with. It forwards every finished resource and its success flag to
 * NuanceEngineHandler.nuanceResourceReady.
 */
package scanclient.ocr;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import scanclient.util.ArchiveManager;
import scanclient.util.StaticResourcesManager;

final class NuanceResourceDoneListener implements StaticResourcesManager.IDone {
	final ArchiveManager		archManager;
	final File					libStoreDir;
	/**
	 * Held by reference, so any change the handler makes to this counter is visible to whoever
	 * created the listener.
	 */
	final AtomicInteger			remainingResources;
	final String				nuanceBaseDir;

	NuanceResourceDoneListener(ArchiveManager archManager, File libStoreDir, AtomicInteger remainingResources,
			String nuanceBaseDir) {
		this.archManager = archManager;
		this.libStoreDir = libStoreDir;
		this.remainingResources = remainingResources;
		this.nuanceBaseDir = nuanceBaseDir;
	}

	@Override
	public void done(File f, boolean success) {
		// Passes the stored state through unchanged; the listener keeps no state of its own
		// between calls.
		NuanceEngineHandler.nuanceResourceReady(f, success, archManager, libStoreDir, remainingResources, nuanceBaseDir);
	}
}
