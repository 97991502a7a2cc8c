package scanclient.gui.tasks;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.application.ApplicationAction;
import org.jdesktop.application.Task;

import scanclient.AppConfig;
import scanclient.ScanClientApp;
import scanclient.gui.ScanLivePreviewDialog;

public class AcquireImagesInputBlocker
		extends
			org.jdesktop.application.Task.InputBlocker
{
	/** The live preview dialog shown while blocking, if any */
	ScanLivePreviewDialog dlg = null;

	/** whether the preview should be shown embedded in app frame or standalone */
	private boolean embeddedLivePreview = false;

	/** Name of the task property whose new value is shown in the dialog */
	private static final String WATCHED_PROPERTY = restore("");

	private static String restore(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
		{
			chars[pos] = (char) (chars[pos] ^ (115 ^ mask(pos)));
		}
		return new String(chars).intern();
	}

	private static int mask(final int pos)
	{
		switch (pos % 7)
		{
			case 0:
				return 209;
			case 1:
				return 145;
			case 2:
				return 177;
			case 3:
				return 96;
			case 4:
				return 166;
			case 5:
				return 76;
			default:
				return 68;
		}
	}

	/**
	 * @param owner
	 *          The owner Task.
	 * @param scope
	 *          The blocking scope.
	 * @param target
	 *          The target window to be blocked.
	 * @param blockingAction
	 *          An action to block while the task is pending.
	 * @param preview
	 *          whether to show a live preview dialog while the task runs.
	 * @param embeddedLivePreview
	 *          whether the preview is shown embedded in the app frame.
	 */
	public AcquireImagesInputBlocker(	final Task<?, ?> owner,
																		final Task.BlockingScope scope,
																		final Window target,
																		final ApplicationAction blockingAction,
																		final boolean preview,
																		final boolean embeddedLivePreview)
	{
		super(owner, scope, target, blockingAction);
		this.embeddedLivePreview = embeddedLivePreview;
		if (preview)
		{
			dlg = new ScanLivePreviewDialog((Window) getTarget(), true);
			dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dlg.setLocationRelativeTo(target);
			getTask().addPropertyChangeListener(new PropertyChangeListener() {

				public void propertyChange(final PropertyChangeEvent event)
				{
					if (event.getPropertyName().equals(WATCHED_PROPERTY))
					{
						dlg.setMessage((String) event.getNewValue());
					}
				}
			});
		}
	}

	@Override
	protected void block()
	{
		if (dlg != null)
		{
			SwingUtilities.invokeLater(new Runnable() {

				public void run()
				{
					if (embeddedLivePreview)
					{
						dlg.pack();
						dlg.showDialogInGlassPaneOver(((ScanClientApp) AppConfig.getApplication()).getView().getComponent());
					}
					else
					{
						dlg.setVisible(true);
					}
				}
			});
		}
	}

	@Override
	protected void unblock()
	{
		if (dlg != null)
		{
			dlg.setVisible(false);
			dlg.dispose();
		}
	}

	public ScanLivePreviewDialog getScanLivePreviewDialog()
	{
		return dlg;
	}
}
