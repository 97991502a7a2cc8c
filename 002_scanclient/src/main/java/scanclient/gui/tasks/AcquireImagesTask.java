/*
 * Runs an image acquisition from a page producer on a background worker, reporting a running page
 * count as the task message. The constructor builds an AcquireImagesInputBlocker whose live
 * preview dialog exists only when the producer has no modal GUI of its own, and that dialog is
 * also the parent component handed to the producer. Cancelling, from the dialog's button or via
 * doCancel, sets a flag that the next imageAppended turns into a USER_CANCELLATION error on the
 * event. Failures end in a message dialog for ProfileException and in ErrorHandler otherwise.
 */
package scanclient.gui.tasks;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import scanclient.AppConfig;
import scanclient.gui.ScanLivePreviewDialog;
import scanclient.gui.model.AppLog;
import scanclient.gui.model.ProfileException;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.GuiConfig;
import daltetec.scanning.PageProducerEvent;
import daltetec.scanning.PageProducerListener;
import daltetec.scanning.ScanError;

/**
 * Acquires images from a page producer, optionally showing a live preview
 * dialog which allows the user to cancel the acquisition.
 * 
 */
public class AcquireImagesTask
		extends
			Task<Object, Void>
		implements
			PageProducerListener,
			ITaskCancelCallback
{
	/** The page producer to acquire the images from */
	private AppLog pp;

	/** The parent component */
	private Component component;

	/** Flag for cancellation */
	private boolean doCancel = false;

	/** The input blocker holding the live preview dialog, if any */
	private AcquireImagesInputBlocker aiib;

	/** The number of pages to pull from scanner */
	private int numOfPagesToScan = -1;

	/** class logger */
	private static Logger logger = Logger.getLogger(AcquireImagesTask.class);

	/** Encoded texts of this class, restored when the class is loaded */
	private static final String[] TEXTS;

	/**
	 * Fills five slots from two packed parts: the second call starts at the index the first one
	 * returned, so the order of the calls fixes which slot each text lands in.
	 */
	static
	{
		final String[] texts = new String[5];
		final int next = unpack("", '\u0015', 110, texts, 0);
		unpack("", '!', 165, texts, next);
		TEXTS = texts;
	}

	/**
	 * Restores the length-prefixed parts of a packed text into {@code target},
	 * starting at {@code index}, and returns the next free index.
	 */
	private static int unpack(	final String packed,
															final int firstLength,
															final int key,
															final String[] target,
															int index)
	{
		int start = 0;
		int length = firstLength;
		while (true)
		{
			// Each char is XORed with the key and a position mask, so the same offset within a
			// part always gets the same mask.
			final char[] chars = packed.substring(start, start + length).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
			}
			target[index++] = new String(chars).intern();
			final int end = start + length;
			if (end >= packed.length())
			{
				return index;
			}
			// The char right after a part gives the length of the next part; the loop ends once a
			// part reaches the end of the packed text.
			length = packed.charAt(end);
			start = end + 1;
		}
	}

	private static int mask(final int pos)
	{
		// The mask repeats every seven positions, so position 7 uses the same value as position 0.
		switch (pos % 7)
		{
			case 0:
				return 201;
			case 1:
				return 148;
			case 2:
				return 75;
			case 3:
				return 254;
			case 4:
				return 162;
			case 5:
				return 39;
			default:
				return 19;
		}
	}

	public AcquireImagesTask(	final Application app,
														final Component component,
														final AppLog pp,
														final int numOfPagesToScan)
	{
		super(app);
		this.pp = pp;
		this.component = component;
		this.numOfPagesToScan = numOfPagesToScan;
		// The preview flag is the negation of hasOwnModalGUI, so producers with their own modal
		// GUI get no dialog, and getScanLivePreviewDialog then returns null.
		this.aiib = new AcquireImagesInputBlocker(this, Task.BlockingScope.WINDOW, AppConfig.getMainFrame(),
																							null,
																							!pp.hasOwnModalGUI(),
																							pp.isEmbeddedLivePreview());
		// The provider reads the dialog at call time, so the producer gets null as parent when no
		// preview dialog was built.
		pp.setParentComponentProvider(new AppLog.ParentComponentProvider() {

			@Override
			public Component getParentComponent()
			{
				return aiib.getScanLivePreviewDialog();
			}
		});
		setInputBlocker(aiib);
		// The cancel button wiring only happens when a preview dialog exists; otherwise doCancel
		// is the only way to cancel.
		if (aiib.getScanLivePreviewDialog() != null)
		{
			final String cancelButtonText = pp.getCancelButtonText();
			if (cancelButtonText != null)
			{
				aiib.getScanLivePreviewDialog().getCancelButton().setText(cancelButtonText);
			}
			aiib.getScanLivePreviewDialog().getCancelButton().addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent evt)
				{
					aiib.getScanLivePreviewDialog().setCanCancel(false);
					doCancel = true;
					// The flag is only checked at the next appended page, so a job that is running
					// is also cancelled directly.
					if (AcquireImagesTask.this.pp.getRunningJob() != null)
					{
						AcquireImagesTask.this.pp.getRunningJob().cancel();
					}
				}
			});
		}
	}

	public ScanLivePreviewDialog getScanLivePreviewDialog()
	{
		return aiib.getScanLivePreviewDialog();
	}

	@Override
	public void doCancel()
	{
		// Unlike the button, this does not touch the running job; it only sets the flag read by
		// imageAppended.
		if (aiib.getScanLivePreviewDialog() != null)
		{
			aiib.getScanLivePreviewDialog().setCanCancel(false);
		}
		doCancel = true;
	}

	@Override
	protected Object doInBackground()
			throws Exception
	{
		// The listener is registered before acquire, so every page appended during acquire reaches
		// imageAppended.
		pp.addPageProducerListener(this);
		try
		{
			pp.acquire(numOfPagesToScan);
		}
		finally
		{
			// make sure to release the pp
			pp = null;
		}
		return null;
	}

	@Override
	protected void failed(final Throwable t)
	{
		// A ProfileException gets a plain message with its scanner, name and profile name; any
		// other failure goes to ErrorHandler along with its message.
		if (t instanceof ProfileException)
		{
			final ProfileException pe = (ProfileException) t;
			JOptionPane.showMessageDialog(component,
																		GuiConfig.getTransMsg(	TEXTS[3],
																														TEXTS[4],
																														pe.getProfile().getScanner(),
																														pe.getName(),
																														AppConfig.getProfileName(pe.getProfile())));
		}
		else
		{
			ErrorHandler.handleError(	component,
																GuiConfig.getTransMsg(	TEXTS[1],
																											TEXTS[4],
																											t.getMessage()),
																t);
		}
	}

	/**
	 * Pre-incremented per appended page, so the first page reports 1.
	 */
	int pagesScanned = 0;

	public void imageAppended(final PageProducerEvent event)
	{
		setMessage(GuiConfig.getTransMsg(TEXTS[0], TEXTS[4], ++pagesScanned));
		logger.debug(TEXTS[2] + event.getPage().getFileName());
		// The flag acts through the event: setting the error is what tells the producer to stop.
		if (doCancel)
		{
			event.setError(ScanError.USER_CANCELLATION);
		}
	}

	@Override
	public void closeAndSwitchBatch(final PageProducerEvent event)
	{
	}

	@Override
	public void nodesDeleted(final PageProducerEvent event)
	{
	}

}
