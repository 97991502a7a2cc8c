/*
 * Non-modal dialog that shows the dev-tools browser of a given browser, optionally inspecting at a
 * point. The constructor creates the dev-tools browser, and dispose closes it, so its lifetime
 * follows the dialog.
 */
package scanclient.gui.formdesigner;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

import org.cef.browser.CefBrowser;

public class DevToolsDialog extends JDialog
{
	private final CefBrowser devTools_;

	public DevToolsDialog(Dialog owner, String title, CefBrowser browser)
	{
		this(owner, title, browser, null);
	}

	public DevToolsDialog(Dialog owner, String title, CefBrowser browser, Point inspectAt)
	{
		super(owner, title, false);
		setLayout(new BorderLayout());
		setSize(800, 600);
		// Places the dialog 20 pixels right of and below the owner's top-left corner, so it never
		// hides the owner completely.
		setLocation(owner.getLocation().x + 20, owner.getLocation().y + 20);

		devTools_ = browser.getDevTools(inspectAt);

		add(devTools_.getUIComponent());

		// Hiding the dialog disposes it, so closing the window also closes the dev-tools browser
		// instead of leaving it running.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentHidden(ComponentEvent e)
			{
				dispose();
			}
		});
	}

	@Override
	public void dispose() {
		// Closes the dev-tools browser before the window is released, so it does not outlive the
		// dialog.
		devTools_.close(true);
		super.dispose();
	}
}
