/*
 * Watches the components registered through add under a named root container and asks a
 * GroupFocusListener before focus may leave one of them. When a component loses focus to another
 * component inside the root, or to null, the listener's focusLost decides. If it returns false,
 * focus is sent back to prevFocusOwner on a later event-queue turn, and muteEventsForComponent
 * suppresses the events that bounce-back causes. focusGained is reported when focus lands on a
 * component other than the remembered owner. Callbacks run with mute set so nested focus events
 * are ignored. A listener exception is stored and rethrown once handling ends, and shutdown
 * detaches every listener.
 */
package scanclient.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class GroupFocusManager {

  private static Logger logger = Logger.getLogger(GroupFocusManager.class);

  public interface GroupFocusListener {

    public void focusGained(Component component);

    public boolean focusLost(Component component);

  }

  private final Container focusRoot;
  private final GroupFocusListener listener;

  /**
   * Events from this component are skipped until a later unmuted gained event clears it.
   */
  private Component muteEventsForComponent = null;
  private Component prevFocusOwner = null;
  /**
   * Set only while a listener callback runs, so focus changes made inside the callback do not
   * re-enter.
   */
  private boolean mute = false;
  /**
   * Holds an exception thrown by the listener until the event handler can rethrow it.
   */
  private Throwable lsnrError = null;
  private Map<Component, FocusListener> focusListeners = new HashMap<>();

  public GroupFocusManager(Container focusRoot, GroupFocusListener listener) {
    this.focusRoot = focusRoot;
    this.listener = listener;

    // The root's name is required because isInCycleRoot finds the root through an ancestor-name
    // lookup.
    if (focusRoot.getName() == null) {
      throw new RuntimeException(errorMessage);
    }
  }

  private boolean isInCycleRoot(Component c) {
    if (c == null || c == focusRoot) {
      return true;
    }
    // getAncestorNamed returns the nearest ancestor with that name. If a nearer container shares
    // the root's name, c counts as outside.
    if (SwingUtilities.getAncestorNamed(focusRoot.getName(), c) != focusRoot) {
      return false;
    }
    return true;
  }

  public void add(final Component c) {
    FocusListener lsnr = new FocusListener() {

      @Override
      public void focusLost(FocusEvent e) {
        componentFocusLost(c, e);

      }

      @Override
      public void focusGained(FocusEvent e) {
        componentFocusGained(c, e);

      }
    };

    // The map keeps each listener so shutdown can remove it. Adding the same component twice
    // attaches two listeners, but the map keeps only the latest.
    focusListeners.put(c, lsnr);
    c.addFocusListener(lsnr);
  }

  private void componentFocusGained(Component c, FocusEvent e) {
    // Temporary transfers, such as those from window deactivation, are ignored.
    if (e.isTemporary()) {
      return;
    }

    if (muteEventsForComponent == e.getComponent()) {
      return;
    }

    if (mute) {
      return;
    }

    muteEventsForComponent = null;

    // Example: focus went from A to a component outside the root, so A's loss was skipped and A
    // stayed prevFocusOwner. When B in the group then gains focus, A is asked for permission here.
    if (e.getComponent() == prevFocusOwner) {
      // The group focus is still in this group
    } else {
      // This group gained focus from nothing or another group
      if (prevFocusOwner == null) {
        prevFocusOwner = e.getComponent();
        doFocusGained(c);
      } else {
        boolean permissionGranted = doFocusLost(prevFocusOwner);

        if (permissionGranted) {
          prevFocusOwner = e.getComponent();
          doFocusGained(c);
        } else {
          // Denying Cause. doFocusLost returned false
          muteEventsForComponent = c;
          // The refocus is deferred until the current event finishes. c is muted so its loss
          // during the bounce-back is not reported again.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              prevFocusOwner.requestFocusInWindow();

            }
          });
        }
      }
    }
    // The stored error is rethrown only after the owner state has been updated, wrapped in a
    // RuntimeException on the event thread.
    if (lsnrError != null) {
      Throwable err = lsnrError;
      lsnrError = null;
      throw new RuntimeException(err);
    }
  }

  private void componentFocusLost(Component c, FocusEvent e) {
    if (e.isTemporary()) {
      // Ignore Temporary focus loss
      return;
    }
    if (muteEventsForComponent == e.getComponent()) {
      return;
    }

    if (mute) {
      // This FocusListener has been temporarily muted
      return;
    }
    // A null opposite counts as inside the root. When focus moves outside, prevFocusOwner is kept,
    // so returning to the same component reports nothing.
    if (!isInCycleRoot(e.getOppositeComponent())) {
      // opposite is outside of cycle root. Do nothing.
      return;
    }

    boolean permissionGranted = doFocusLost(c);
    if (permissionGranted) {
      // Clearing the owner makes the next gain in the group go straight to doFocusGained without
      // another permission check.
      prevFocusOwner = null;
    } else {
      // Denied: doFocusLost returned false
      muteEventsForComponent = e.getOppositeComponent();
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          prevFocusOwner.requestFocusInWindow();
        }
      });
    }
    if (lsnrError != null) {
      Throwable err = lsnrError;
      lsnrError = null;
      throw new RuntimeException(err);
    }
  }

  /**
   * A listener exception counts as permission granted, so focus is never held back by a failing
   * listener. The error is rethrown later.
   */
  private boolean doFocusLost(Component c) {
    try {
      mute = true;
      return listener.focusLost(c);
    } catch (Throwable err) {
      lsnrError = err;
      return true;
    } finally {
      mute = false;
    }
  }

  private void doFocusGained(Component c) {
    try {
      mute = true;
      listener.focusGained(c);
    } catch (Throwable err) {
      lsnrError = err;
    } finally {
      mute = false;
    }
  }

  /**
   * Each registered component has its listener removed, but the map is not cleared.
   */
  public void shutdown() {
    for (Component c : focusListeners.keySet()) {
      c.removeFocusListener(focusListeners.get(c));
    }
  }

  private static final String errorMessage;

  // Decodes the obfuscated message string
  static {
    char[] chars;
    int index;
    int length;
    int key;
    int pos;
    char c;
    int mask;
    chars = "".toCharArray();
    length = chars.length;
    // Each char is XORed with key 112 and a mask chosen by its index mod 7.
    key = 112;
    index = 0;
    while (length > index) {
      int pos2 = index;
      char[] chars3 = chars;
      int index2 = index % 7;
      switch (index2) {
        case 0:
          mask = 130;
          break;
        case 1:
          mask = 149;
          break;
        case 2:
          mask = 142;
          break;
        case 3:
          mask = 12;
          break;
        case 4:
          mask = 38;
          break;
        case 5:
          mask = 17;
          break;
        default:
          mask = 250;
          break;
      }
      pos = pos2;
      c = chars3[pos];
      chars3[pos2] = ((char) (c ^ key ^ mask));
      index++;
    }
    errorMessage = new String(chars).intern();
  }
}
