/*
 * Slides a notification bar in at the top of a Swing window. install wraps the window's existing
 * content pane in a NotificationHost whose NotificationHostLayout stacks the message above the
 * original content. An animator moves the controller's named property toward 1 or 0. Each setTime
 * call passes the value to the layout and grows or shrinks the window by that fraction of the
 * message height. slideOut only animates the bar away; removeNotification restores the original
 * content pane and takes back the added height. showWarningNotification builds the panel on the
 * event dispatch thread and then slides it in.
 */
package scanclient.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class NotificationController {
	/**
	 * Entries 0 and 1 are the exception messages used by slideOut and slideIn, and entry 2 is the
	 * property name passed to PropertySetter.
	 */
	private final static String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Same scheme as above: the first length is this literal, later lengths are read from the
		// packed data, and the key is 211.
		char chunkLength = '7';
		int[] masks = {230, 63, 30, 213, 161, 42, 77};
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (211 ^ masks[j % 7]));
			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < packedLength)
				chunkLength = packed.charAt(pos);
			else
				break;
		}
		STRINGS = decoded;
	}

    /**
     * The notification bar, which the host adds at child index 0.
     */
    private Component message;
    /**
     * The window's original content pane, kept so that removeNotification can put it back.
     */
    private Container content;
    /**
     * The window size captured before any notification space is added. setTime computes the height
     * from it.
     */
    private Dimension initialSize;
    /**
     * 0 means the bar is fully hidden and 1 means it is fully shown.
     */
    private float time;
    /**
     * Must be set through setHost before setTime or either animation runs, because both cast and
     * use it.
     */
    private NotificationHost host;
    /**
     * The animator currently running, if any, so slideOut can stop it first.
     */
    private Animator timer;

    /**
     * The window must be a RootPaneContainer, or the cast throws ClassCastException. The
     * controller is built before the content pane is swapped, so content is still the original
     * pane.
     */
    public NotificationController(Component message, Window window) {
        this.initialSize = window.getSize();
        this.message = message;
        this.content = ((RootPaneContainer)window).getContentPane();
        this.time = 0.0f;
    }

    public void setHost(NotificationHost host) {
        this.host = host;
    }

    public Component getMessageComponent() {
        return message;
    }

    public Container getContentComponent() {
        return content;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
        // Modifying the time only works if the host's layout is a
        // NotificationHostLayout. It is required to inform it of the new
        // time, so it can correctly layout the components.
        NotificationHostLayout layout = (NotificationHostLayout) ((Container) host).getLayout();
        layout.setTime(time);

        // Resize the window as the notification gets or loses space.
        Container top = SwingUtilities.getWindowAncestor((Component) host);

        Dimension size = message.getPreferredSize();
        // The new height is the initial height plus time times the message's preferred height, and
        // the width is kept. Example: initial 300, message 40, time 0.5 gives 320.
        top.setSize(top.getWidth(), (int)(time * size.height + initialSize.getHeight()));
    }

    /**
     * Animates over 200 ms toward 1.0. The window is disabled from begin to end, so it takes no
     * input while the layout moves.
     */
    private void slideIn() {
    	final Window topLevel = SwingUtilities.getWindowAncestor((Component) host);
        if (topLevel == null)
            throw new UnsupportedOperationException(STRINGS[1]);

        this.timer = PropertySetter.createAnimator(200, this, STRINGS[2], 1.0f);
        timer.addTarget(new TimingTarget() {
            public void timingEvent(float fraction) { }

            public void begin() {
                topLevel.setEnabled(false);
            }

            public void end() {
                topLevel.setEnabled(true);
            }

            public void repeat() { }
        });
        // Requests a timing event about every 20 ms.
        timer.setResolution(20);
        timer.start();
    }

    private void slideOut() {
        final Window topLevel = SwingUtilities.getWindowAncestor((Component) host);
        if (topLevel == null)
            throw new UnsupportedOperationException(STRINGS[0]);

        // Stops any slide that is still running, so two animators do not drive the same property
        // at once.
        if (timer != null)
            timer.stop();

        // Animates over 300 ms toward 0.0. The host stays installed afterwards, and only
        // removeNotification restores the original content.
        this.timer = PropertySetter.createAnimator(300, this, STRINGS[2], 0.0f);
        timer.addTarget(new TimingTarget() {
            public void timingEvent(float fraction) { }

            public void begin() {
                topLevel.setEnabled(false);
            }

            public void end() {
                topLevel.setEnabled(true);
            }

            public void repeat() { }
        });
        timer.setResolution(20);
        timer.start();
    }

    /**
     * Set up the target window with the proper notification components
     * to allow sliding in a notification.
     * 
     * @param message The message component.
     * @param target The target.
     * @return The new controller for the installed notification.
     */
    public static NotificationController install(Component message, Window target) {
        // The focus owner is captured before the content pane is swapped, so focus can be returned
        // to the same component afterwards.
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        final boolean focusWasInTargetWindow = focused != null && (SwingUtilities.getWindowAncestor(focused) == target);

        NotificationController controller = new NotificationController(message, target);

        NotificationHost host;
        RootPaneContainer rpane = (RootPaneContainer) target;
        // A JPanel content pane is wrapped in a Swing host, and any other content pane in an AWT
        // Panel host.
        if (rpane.getContentPane() instanceof JPanel) {
            host = new NotificationLightweightHost(controller);
        }
        else {
            host = new NotificationHeavyweightHost(controller);
        }

        controller.setHost(host);
        // The host becomes the content pane, and the original content becomes its second child.
        rpane.setContentPane((Container) host);
        if (focusWasInTargetWindow)
            focused.requestFocusInWindow();
        else
            target.requestFocusInWindow();

        return controller;
    }

    /**
     * Show a notification with an animation on the specified frame.
     *
     * @param notificationComponent Content of the notification bar.
     * @param top The window to show the item in.
     */
    private static void slideIn(Component notificationComponent, Window top) {
        // install wraps whatever content pane is present, so calling this while a notification is
        // installed puts a new host around the current one.
        NotificationController controller = install(notificationComponent, top);
        controller.slideIn();
    }

    /**
     * Hide a previously installed notification with an animation.
     *
     * @param top The window to hide the notification in.
     */
    public static void slideOut(Window top) {
        // Does nothing unless the window has a NotificationHost as its content pane.
        if (!(top instanceof RootPaneContainer))
            return;
        RootPaneContainer rpane = (RootPaneContainer) top;

        if (!(rpane.getContentPane() instanceof NotificationHost))
            return;

        NotificationController controller = ((NotificationHost) rpane.getContentPane()).getController();
        controller.slideOut();
    }

    /**
     * Runs the code directly on the event dispatch thread; from any other thread it blocks in
     * invokeAndWait until the code finishes. Interruption and exceptions thrown by the code are
     * logged at SEVERE and not rethrown.
     */
    public static void showWarningNotification(final String title, final String message, final Window targetWindow) {
        final Runnable code = new Runnable() {
			private final static String[] RESOURCE_NAMES;

			// Decodes the packed resource names.
			static {
				String[] decoded = new String[2];
				int count = 0;
				String packed = "";
				int packedLength = packed.length();
				char chunkLength = '\u0018';
				int[] masks = {206, 71, 26, 182, 182, 171, 123};
				int pos = -1;
				while (true) {
					pos++;
					char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
					for (int j = 0; j < chars.length; j++)
						chars[j] = (char) (chars[j] ^ (233 ^ masks[j % 7]));
					decoded[count++] = new String(chars).intern();

					if ((pos += chunkLength) < packedLength)
						chunkLength = packed.charAt(pos);
					else
						break;
				}
				RESOURCE_NAMES = decoded;
			}

            @Override
            public void run() {
            	// The icon resource depends only on whether a message is given: entry 1 when it is
            	// null, entry 0 otherwise. getResource resolves the name relative to this class.
            	final String resource = message == null ? RESOURCE_NAMES[1] : RESOURCE_NAMES[0];
                NotificationPanel panel = new NotificationPanel(new ImageIcon(NotificationController.class.getResource(resource)), title, message);
                // Gives the panel the window's orientation, so the panel follows right-to-left
                // windows.
                panel.applyComponentOrientation(targetWindow.getComponentOrientation());
                panel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.RED));

                final Component notification = panel;
                slideIn(notification, targetWindow);
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread())
                code.run();
            else
                SwingUtilities.invokeAndWait(code);
        }
        catch (InterruptedException ex) {
			Logger.getLogger(NotificationController.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InvocationTargetException ex) {
        	Logger.getLogger(NotificationController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes any notification from a top level RootPaneContainer.
     *
     * @param top The window.
     */
    public static void removeNotification(Window top) {
    	if (!(top instanceof RootPaneContainer))
    		return;

    	RootPaneContainer rpane = (RootPaneContainer) top;
    	if (!(rpane.getContentPane() instanceof NotificationHost))
    		return;

    	NotificationController controller = ((NotificationHost) rpane.getContentPane()).getController();
    	Container oldContent = controller.getContentComponent();
    	Component message = controller.getMessageComponent();

    	Dimension size = top.getSize();
    	rpane.setContentPane(oldContent);
    	// Removes time times the message's actual height from the window. Example: height 320,
    	// time 0.5, message 40 gives 300. At time 0 the size is unchanged.
    	top.setSize(size.width, size.height - (int) (controller.getTime() * message.getHeight()));
    }
}
