/*
 * Getdown subclass that supplies the launcher's window: an undecorated, fixed-size frame holding
 * an animated CurvesPanel tinted with the configured border color. createContainer builds or
 * reuses the frame and hands back the panel. showContainer packs, centers and shows it, and
 * disposeContainer drops it so the next createContainer builds a fresh one. On failure a Close
 * button is added to the same panel, and closing the window or pressing that button ends the JVM.
 */
package com.miriria.launch;

import com.samskivert.swing.util.SwingUtil;
import com.samskivert.util.RunAnywhere;
import com.samskivert.util.StringUtil;
import standin.getdown.Log;
import standin.getdown.Getdown;
import com.threerings.getdown.launcher.RotatingBackgrounds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

final class ITGetdown extends Getdown {
	/** a frame to use if we're on the desktop. */
	private JFrame frame;

	ITGetdown(File appDir, String appId, List replacements, String[] args, String[] jvmargs) {
		// The replacements and jvmargs arguments are not forwarded; null is passed for both.
		super(appDir, appId, null, args, null);
	}

	protected final Container createContainer() {
		String title = StringUtil.isBlank(_ifc.title) ? "" : _ifc.title;
		// A reused frame has its content cleared, which keeps the new curves panel as component 0
		// for fail().
		if (frame == null) {
			frame = new JFrame(title);
			frame.setUndecorated(true);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					ITGetdown.this.exit(0);
				}
			});
			frame.setResizable(false);
		} else {
			frame.setTitle(title);
			frame.getContentPane().removeAll();
		}

		// load up our icon images
		if (_ifc.iconImages != null) {
			// Images that fail to load are logged and skipped; icons are set only if at least one
			// loads.
			ArrayList<BufferedImage> icons = new ArrayList<BufferedImage>();
			for (String imgpath : _ifc.iconImages) {
				BufferedImage image = loadImage(imgpath);
				if (image == null) {
					Log.log.warning("Error loading icon image", "path", imgpath);
				} else {
					icons.add(image);
				}
			}
			if (icons.isEmpty()) {
				Log.log.warning("Failed to load any icons", "iconImages", _ifc.iconImages);
			} else {
				SwingUtil.setFrameIcons(frame, icons);
			}
		}

		// With automatic closing off, the window listener above is the only close path, and it
		// ends the process through exit.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		CurvesPanel curvesPanel = new CurvesPanel();
		curvesPanel.setAnimate(true);
		curvesPanel.setBackground(Color.WHITE);

		// the border color is used for the curves; white falls back to the default
		Color curvesColor = (_ifc.border == null) ? new Color(0x477AB8) : _ifc.border;
		// The panel background is white, so white curves would not show.
		if (Color.WHITE.equals(curvesColor)) curvesColor = new Color(0x477AB8);
		curvesPanel.setCurvesColor(curvesColor);
		curvesPanel.setBorder(BorderFactory.createLineBorder(curvesColor, 1));
		// BorderLayout lets fail() place its button row at SOUTH.
		curvesPanel.setLayout(new BorderLayout());
		frame.getContentPane().add(curvesPanel);

		return curvesPanel;
	}

	protected final void showContainer() {
		if (frame != null) {
			frame.pack();
			SwingUtil.centerWindow(frame);
			frame.setVisible(true);
		}
	}

	protected final void disposeContainer() {
		if (frame != null) {
			frame.dispose();
			frame = null;
		}
	}

	protected final void showDocument(String url) {
		String[] cmd = null;

		boolean onWindows = RunAnywhere.isWindows();

		if (onWindows) {
			String osname = System.getProperty("os.name");
			// Windows versions whose name contains 9 or Me use command.com; others use cmd.exe,
			// where the empty quoted argument fills start's window-title slot so the quoted URL is
			// opened.
			if (osname.indexOf("9") == -1 && osname.indexOf("Me") == -1) {
				cmd = new String[] { "cmd.exe", "/c", "start", "\"\"", "\"" + url + "\"" };
			} else {
				cmd = new String[] { "command.com", "/c", "start", "\"" + url + "\"" };
			}
		} else if (RunAnywhere.isMacOS()) {
			cmd = new String[] { "open", url };
		} else {
			// try firefox and hope for the best
			cmd = new String[] { "firefox", url };
		}

		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			Log.log.warning("Failed to open browser.", "cmdarray", cmd, e);
		}
	}

	public final void fail(String why) {
		super.fail(why);

		// the failed interface is rebuilt on the event thread: the button goes in after that
		EventQueue.invokeLater(new Runnable() { public void run() {
		if (frame != null) {
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setLayout(new BorderLayout());
			JButton close = new JButton("Close");
			close.addActionListener(new ActionListener() {
				private ITGetdown launcher;
				{
					launcher = ITGetdown.this;
				}
				public final void actionPerformed(ActionEvent e) {
					launcher.exit(0);
				}
			});
			panel.add(close, BorderLayout.EAST);
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// Relies on createContainer having made the curves panel the only component of the
			// content pane; revalidate lays out the added row.
			CurvesPanel cp = (CurvesPanel) frame.getContentPane().getComponent(0);
			cp.add(panel, BorderLayout.SOUTH);
			cp.revalidate();
		}
		}});
	}

	protected final RotatingBackgrounds getBackground() {
		try {
			// Any failure while resolving or loading the configured background falls back to the
			// inherited behaviour.
			File bg = _app.getLocalPath(_ifc.backgroundImage);
			Image image = Toolkit.getDefaultToolkit().getImage(bg.getAbsolutePath());
			return new RotatingBackgrounds(image);
		} catch (Exception e) {
			return super.getBackground();
		}
	}

	/**
	 * Ends the whole JVM rather than just closing the frame.
	 */
	protected final void exit(int exitCode) {
		System.exit(exitCode);
	}
}
