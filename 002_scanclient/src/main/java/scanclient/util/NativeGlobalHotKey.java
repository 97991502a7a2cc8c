package scanclient.util;

import com.sun.jna.Pointer;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * Registers a system-wide hotkey through the Windows API and notifies property change
 * listeners each time it is pressed.
 *
 * To enable global hotkeys, we have to listen for WM_HOTKEY Windows messages on a
 * dedicated thread. Stopping that thread later requires its native thread ID, which is
 * not available through the standard API, thus JNA access is needed.
 */
public class NativeGlobalHotKey implements Runnable {

  private static final int[] MASK = {60, 149, 140, 142, 21, 72, 122};

  private static final String[] STRINGS;

  static Logger logger = Logger.getLogger(NativeGlobalHotKey.class);

  /** property name for the hotkey event (new value is integer) */
  public static String PROP_HOTKEY;

  public static int MOD_ALT      = 0x0001;
  public static int MOD_CONTROL  = 0x0002;
  public static int MOD_SHIFT    = 0x0004;
  public static int MOD_WIN      = 0x0008;

  private static final int WM_HOTKEY              = 0x0312;  // 786
  private static final int WM_QUIT                = 0x0012;

  static {
    String[] decoded = new String[8];
    int count = unpack("", 25, 28, decoded, 0);
    unpack("", 25, 77, decoded, count);
    STRINGS = decoded;
    PROP_HOTKEY = STRINGS[7];
  }

  private SwingPropertyChangeSupport pcs;
  private int key;
  private int modifiers;
  private int hotkeyId;
  private int threadId = 0;

  //Get a USER32 instance
  private NativeUtils.User32 user32 = NativeUtils.getUser32Instance();

  private Thread thread;

  /**
   * Create a global hotkey
   * @param modifiers combination of MOD_ALT, MOD_CONTROL, MOD_SHIFT, MOD_WIN
   * @param key virtual key code
   */
  public NativeGlobalHotKey(int modifiers, int key) {
    this.key = key;
    this.modifiers = modifiers;
    pcs= new SwingPropertyChangeSupport(this, true);
  }

  /**
   * Decodes length-prefixed obfuscated text into {@code out}, starting at {@code count},
   * and returns the new number of entries.
   */
  private static int unpack(String packed, int firstLength, int seed, String[] out, int count) {
    int length = firstLength;
    int pos = 0;
    while (true) {
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ (seed ^ MASK[i % 7]));
      }
      out[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      length = packed.charAt(pos);
      pos++;
    }
  }

  /**
   * Start the listener thread
   */
  private void startThread() {
    thread=new Thread(this);
    thread.setName(STRINGS[3]);
    thread.setDaemon(true);
    thread.start();
  } 

  /**
   * Add a property change listener which gets the value of the hotkey.  Restarts the 
   * listener if necessary.
   *  
   * @param lis the listener to add
   */
  public void addPropertyChangeListener(PropertyChangeListener lis)  {
    if (pcs.getPropertyChangeListeners().length==0) 
      startThread();
    pcs.addPropertyChangeListener(lis);
  }

  /* 
   * Remove a property change listener.  Stops the hotkey listener if no listeners are left.
   * 
   * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void removePropertyChangeListener(PropertyChangeListener lis) {
    pcs.removePropertyChangeListener(lis);
    if (pcs.getPropertyChangeListeners().length==0) {
      shutdown();
    }
  }

  /**
   * Main listener thread
   */
  @Override
  public void run() {
    // Get current thread ID and record it for later
    threadId=NativeUtils.getKernelInstance().GetCurrentThreadId();
    logger.debug(STRINGS[5]+threadId);
    // Register a hotkey; a failure ends the thread before the message loop starts
    hotkeyId = user32.RegisterHotKey(Pointer.NULL, 1, modifiers, key);
    if (hotkeyId==0) {
      throw new RuntimeException(STRINGS[0]);
    }
    logger.debug(STRINGS[6]);
    try {
      NativeUtils.MSG msg=new NativeUtils.MSG();
      logger.debug(STRINGS[2]);
      // This is the main message listening loop.
      // If within our loop we receive a WM_HOTKEY message then fire the propertyChangeSupport 
      // notification
      while ((user32.GetMessage(msg, 0, 0, 0))!=0) {
        if (msg.message == WM_HOTKEY && msg.wParam==hotkeyId) {
          pcs.firePropertyChange(PROP_HOTKEY, null, Integer.valueOf(key));
        }
      }
    } catch (Exception ex) {
      logger.error(STRINGS[4], ex);
    } finally {
      logger.debug(STRINGS[1]);
      // Cleanup registration
      user32.UnregisterHotKey(null, hotkeyId);
      threadId=0;
    }
  }


  /**
   * Kill the thread running in the background and unregister hotkey. Note this happens automatically
   * when the last property change listener is removed.
   */
  public void shutdown() {
    
    
    if (threadId>0) {
      user32.PostThreadMessage(threadId, WM_QUIT, 0, 0);
      // Let the listener thread run so it can terminate
      Thread.currentThread().yield();
    }
  }

}
