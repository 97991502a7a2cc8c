/*
 * Hands one saved page to its ClipboardScanner through fireImageAppended, on the Swing event
 * thread, and stores any result other than NONE, or EXCEPTION if appending throws, as the
 * scanner's error.
 */
package scanclient.gui.model;

import scanclient.model.Page;

import daltetec.scanning.ScanError;

class PageAppendTask implements Runnable
{
	final Page page;
	final ClipboardScanner pj;

	PageAppendTask(ClipboardScanner pj, Page page)
	{
		this.pj = pj;
		this.page = page;
	}

	@Override
	public void run()
	{
		ScanError errCode = ScanError.NONE;
		try
		{
			errCode = pj.fireImageAppended(page, false, false, null, false, null);
			// A NONE result leaves any error set by an earlier page unchanged.
			if (errCode != ScanError.NONE)
			{
				pj.setError(errCode);
			}
		}
		catch (Exception e)
		{
			pj.setError(ScanError.EXCEPTION);
		}
	}
}
