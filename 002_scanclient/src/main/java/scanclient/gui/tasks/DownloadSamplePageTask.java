/*
 * Downloads a named sample page from the server connection into the work directory and returns it
 * as a File. Its window is blocked while it runs, and the user cannot cancel.
 */
package scanclient.gui.tasks;

import java.awt.Component;
import java.io.File;

import org.jdesktop.application.Task;

import scanclient.AppConfig;

/**
 * A task to download a sample page into the base directory and return its file
 * 
 */
public class DownloadSamplePageTask
		extends
			Task<File, Void>
{
	private Component comp = null;

	private final String filename;

	public DownloadSamplePageTask(final String filename, final Component comp)
	{
		super(AppConfig.getApplication());
		this.filename = filename;
		this.comp = comp;
		// Blocks the window of comp, or the main frame when comp is null.
		setInputBlocker(new DefaultInputBlocker(this,
																				Task.BlockingScope.WINDOW,
																				this.comp == null ? AppConfig.getMainFrame()
																													: this.comp,
																				null));
		setUserCanCancel(false);
	}

	@Override
	protected File doInBackground()
			throws Exception
	{
		// getBaseDir is called twice, so an override changes both the download target and the
		// returned file.
		AppConfig.getServerConnection().downloadSamplePage(filename, getBaseDir());
		return new File(getBaseDir(), filename);
	}

	protected File getBaseDir()
	{
		return new File(AppConfig.getWorkDirPath());
	}

}
