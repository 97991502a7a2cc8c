/*
 * Extends JDialog with behaviour shared by dialogs: window state is saved whenever the dialog
 * loses activation and restored when it is positioned, texts are translated from a section named
 * after the concrete class, and Escape first closes open popup menus and only then the dialog. The
 * root pane, including the Escape binding, is built during JDialog construction, so the handler
 * reads closeOnEscape only when the key is pressed. The dialog can also show its content pane
 * inside a shaded glass pane over another window instead of as a separate window; hiding or
 * disposing it restores that window's previous glass pane.
 */
package daltetec.gui.components;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.DialogUtils;
import daltetec.gui.utils.DropShadowBorderEx;

public class DialogEx extends JDialog {

	private static Logger logger = Logger.getLogger("DialogEx");

	protected boolean closeOnEscape = true;

	public DialogEx(Window owner) {
		this(owner, false);
	}

	public DialogEx(Window owner, boolean modal) {
		this(owner, null, modal);
	}

	public DialogEx(Window owner, String title) {
		this(owner, title, false);
	}

	public DialogEx(Window owner, String title, boolean modal) {
		// Non-modal maps to MODELESS and modal to APPLICATION_MODAL, so a modal DialogEx blocks
		// every window of the application, not only its owner.
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		final Window outer = this;
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				// State is written each time the dialog loses activation, so it is saved
				// repeatedly as the user switches between windows.
				if (persistWindowState) {
					GuiConfig.saveWindowState(outer);
				}
			}
		});
		ComponentUtils.registerChangeListenerForHtmlLabels(this);
	}

	private boolean persistWindowState = true;
	public void setPersistWindowState(boolean persist) {
		this.persistWindowState = persist;
	}
	@Override
	public void setLocationRelativeTo(Component c) {
		// Centring happens first so that a saved position overrides it, and the size never drops
		// below the packed size. Example: packed 300x200 and saved 250x240 gives 300x240, so saved
		// state cannot clip content that has grown.
		super.setLocationRelativeTo(c);
		Dimension packedSize = getSize();
		if (persistWindowState) {
			GuiConfig.loadWindowState(this);
		}
		Dimension newSize = getSize();
		if (packedSize.width > newSize.width) {
			newSize.width = packedSize.width;
		}
		if (packedSize.height > newSize.height) {
			newSize.height = packedSize.height;
		}
		this.setSize(newSize);
	}

	/**
	 * JDialog's constructor calls this before DialogEx's own field initializers run, so the
	 * listener captures only the root pane and reads its settings later, when Escape is pressed.
	 */
	@Override
	protected JRootPane createRootPane() {
		setIconImages(GuiConfig.getIconImages());
		JRootPane rP = new JRootPane();
		registerActionListenerOnRootPaneForEscapeHandling(rP);
		return rP;
	}

	protected void registerActionListenerOnRootPaneForEscapeHandling(JRootPane rootPane) {
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The focus owner locates the window whose owned popup windows are searched below.
				Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				// With no focus owner, owned windows are searched from the dialog itself.
				if (c == null) {
					c = DialogEx.this;
				}
				// 1. Lighweight popup through Popup Factory
				List<JPopupMenu> popups = getDescendantsOfType(JPopupMenu.class, rootPane.getLayeredPane(), true);
				boolean foundLightweight = false;
				for (JPopupMenu p : popups) {
					if (p.isVisible()) {
						p.setVisible(false);
						foundLightweight = true;
					}
				}
				// Returning here makes each Escape close one layer: the first press closes the
				// popup, a second press the dialog.
				if (foundLightweight) {
					return;
				}
				// 2 Heavyweight windows owned by dialog
				boolean foundHeavyweight = false;
				Window window = SwingUtilities.windowForComponent(c);
				Window[] windows = window.getOwnedWindows();
				for (Window w : windows) {
					if (w.isVisible()) {
						// Ensure it is a heavyweight popup
						// Popups are always backed by a JRootPane
						int cc = w.getComponentCount();
						// A heavyweight popup window holds exactly one JRootPane whose content
						// pane holds only the JPopupMenu; other owned windows, such as child
						// dialogs, fail this test and stay open.
						if (cc == 1) {
							Component rootPaneComponent = w.getComponent(0);
							if (rootPaneComponent instanceof JRootPane) {
								Container contentPane = ((JRootPane) rootPaneComponent).getContentPane();
								if (
										(contentPane != null) &&
												(contentPane.getComponentCount() == 1) &&
												(contentPane.getComponent(0) instanceof JPopupMenu)) {
									JPopupMenu menu = (JPopupMenu) contentPane.getComponent(0);
									menu.setVisible(false);
									foundHeavyweight = true;
								}
							}
						}
					}
				}
				if (foundHeavyweight) {
					return;
				}
				// With closeOnEscape false, as in WaitDialog, Escape does nothing once no popup is
				// open.
				if (isCloseOnEscape()) {
					setVisible(false);
				}
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW fires wherever focus lies inside the dialog, not only when the
		// root pane itself has focus.
		rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public boolean isCloseOnEscape() {
		return closeOnEscape;
	}

	public void setCloseOnEscape(boolean closeOnEscape) {
		this.closeOnEscape = closeOnEscape;
	}

	/*
	 * Translation related
	 */

	public void translate() {
		// Texts come from the section given by getTransSectionName and actions from the subclass's
		// action map; orientation is then reapplied and the dialog repacked to fit the translated
		// text.
		GuiConfig.translate(this, getTransSectionName(), Application.getInstance().getContext().getActionMap(this.getClass(), this));
		applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
		pack();
	}

	public String getTransMsg(String name, Object... args) {
		return GuiConfig.getTransMsg(name, getTransSectionName(), args);
	}

	public String[] getTransArr(String name, int size) {
		return GuiConfig.getTransArr(name, getTransSectionName(), size);
	}

	/** The OK and Cancel row at the trailing edge: OK, the default button, runs onOk; Cancel disposes the dialog. */
	protected JPanel createOkCancelPanel(Runnable onOk) {
		JButton cmdOk = new JButton(getTransMsg("ok"));
		cmdOk.addActionListener(e -> onOk.run());
		JButton cmdCancel = new JButton(getTransMsg("cancel"));
		cmdCancel.addActionListener(e -> dispose());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		pnlButtons.add(cmdOk);
		pnlButtons.add(cmdCancel);
		// As the default button, OK is triggered by Enter anywhere in the dialog.
		getRootPane().setDefaultButton(cmdOk);
		return pnlButtons;
	}

	protected String getTransSectionName() {
		// getSimpleName is empty for an anonymous class, so new DialogEx(owner){...} uses the
		// section DialogEx.
		String s = getClass().getSimpleName();
		try {
			if (s.isEmpty()) {
				// anonymous class, take the superclass's name
				s = getClass().getSuperclass().getSimpleName();
			}
		} catch (Exception e) {}
		return s;
	}

	/*
	 * Visibility
	 */

	@Override
	public void setVisible(boolean b) {
		// Right-to-left fix for the content pane
		DialogUtils.replaceContentPaneWithHeavyweight_R2LFix(this);
		// Hiding the dialog also removes a glass-pane display set up by showDialogInGlassPaneOver.
		super.setVisible(b);
		if (!b && hostGP != null) {
			uninstallFromGlassPane();
		}
	}

	// ---
	// Other

	public <T extends JComponent> List<T> getDescendantsOfType(Class<T> clazz, Container container) {
		return getDescendantsOfType(clazz, container, true);
	}

	/**
	 * Searches in depth-first order, each match listed before its children. Non-matching
	 * components are always searched; with nested false the search does not go into a match, so a
	 * JPanel inside a JPanel is not returned when searching for JPanel, while true returns every
	 * level.
	 */
	public <T extends JComponent> List<T> getDescendantsOfType(Class<T> clazz, Container container, boolean nested) {
		List<T> tList = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (clazz.isAssignableFrom(component.getClass())) {
				tList.add(clazz.cast(component));
			}
			if (nested || (!clazz.isAssignableFrom(component.getClass()))) {
				tList.addAll(getDescendantsOfType(clazz, (Container) component, nested));
			}
		}
		return tList;
	}

	/*
	 *  Glasspane
	 */

	private Component hostGP;
	private Component previousGlassPane;

	// Show the dialog in the glasspane of the container hosting the given component
	public void showDialogInGlassPaneOver(final Component comp) {
		final Container topLevel = getTopLevelContainer(comp);
		if (!(topLevel instanceof RootPaneContainer)) {
			logger.debug("Top-level container is not an RPC. Showing dialog normally");
			setVisible(true);
			return;
		}
		// hostGP records the component so that hiding or disposing can find the same window and
		// restore previousGlassPane.
		hostGP = comp;
		// Set the glass pane to the entire window
		RootPaneContainer rootPaneContainer = (RootPaneContainer) topLevel;
		previousGlassPane = rootPaneContainer.getGlassPane();

		// Adding the content pane to host below moves it out of the dialog, since a Swing
		// component has only one parent; the dialog window itself is never made visible here.
		JComponent contentPane = (JComponent) getContentPane();

		final Color baseColor = GuiConfig.getBaseColor();
		// The glasspane uses a radial gradient
		// Create the panel and configure it
		JComponent glassPane = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				float[] fractions = new float[]{0, 1};
				Color[] colors = new Color[]{
						Color.white,
						baseColor};
				RadialGradientPaint rg = new RadialGradientPaint(
						getBounds(),
						fractions,
						colors,
						MultipleGradientPaint.CycleMethod.NO_CYCLE);

				// Radial gradient from the centre, with the radius reaching the corners
				float hw = getWidth() / 2f;
				float hh = getHeight() / 2f;
				rg = new RadialGradientPaint(
						new Point2D.Float(hw, hh),
						(float) Math.sqrt(hw * hw + hh * hh),
						fractions,
						colors);

				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.50f));
				g2.setPaint(rg);
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		// Consume all mouse moves/clicks
		glassPane.addMouseListener(new MouseAdapter() {
		});
		// Registering even empty listeners makes the glass pane the target of mouse events, so
		// clicks and moves do not reach the window underneath.
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});

		// Free positioning for center elem to be easy
		glassPane.setLayout(new GridBagLayout());

		// Panel to wrap content pane, and drop-shadow it
		final JPanel host = new JPanel(new BorderLayout());
		host.setOpaque(false);
		host.setBackground(Color.white);
		host.add(contentPane, BorderLayout.CENTER);
		host.setBorder(BorderFactory.createCompoundBorder(
				new DropShadowBorderEx(Color.black, 15),
				//additional line at edge: to better delimit area
				BorderFactory.createLineBorder(baseColor, 1)));

		// A diagonal of three cells: the glue cells at the top left and bottom right each take
		// half the spare space, and host in the middle cell keeps its preferred size, so it stays
		// centred.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = .5;
		c.weighty = .5;
		glassPane.add(Box.createGlue(), c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		glassPane.add(host, c);

		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = .5;
		c.weighty = .5;
		glassPane.add(Box.createGlue(), c);

		rootPaneContainer.setGlassPane(glassPane);
		// Manage visibility and repaint
		glassPane.setVisible(true);
	}

	/**
	 * An enclosing applet is checked before the enclosing window, since the applet is a
	 * RootPaneContainer of its own and owns the glass pane over the component.
	 */
	private Container getTopLevelContainer(Component c) {
		// JApplet, JDialog, JFrame or JWindow
		if (c instanceof Window) {
			return (Container) c;
		}
		Container w = SwingUtilities.getAncestorOfClass(JApplet.class, c);
		if (w == null) {
			w = SwingUtilities.getWindowAncestor(c);
		}
		return w;
	}

	private void uninstallFromGlassPane() {
		// The glass pane is hidden before the previous one is put back; if the host is no longer
		// inside a root-pane container nothing is restored, but both fields are cleared either
		// way.
		Container topLevel = getTopLevelContainer(hostGP);
		if (topLevel instanceof RootPaneContainer) {
			RootPaneContainer rootPaneContainer = (RootPaneContainer) topLevel;
			rootPaneContainer.getGlassPane().setVisible(false);
			if (previousGlassPane != null) {
				rootPaneContainer.setGlassPane(previousGlassPane);
			}
		}
		hostGP = null;
		previousGlassPane = null;
	}

	/*
	 * Other
	 */

	@Override
	public void dispose() {
		// A dispose with no earlier hide still restores the glass pane; the null check skips a
		// second uninstall after setVisible(false) has already cleared hostGP.
		super.dispose();
		// Uninstall if glasspane initialized, and still attached
		if (hostGP != null) {
			uninstallFromGlassPane();
		}
	}
}
