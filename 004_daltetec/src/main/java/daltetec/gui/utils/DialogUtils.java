/*
 * Provides workarounds for right-to-left windows, plus small dialog helpers. init() swaps the
 * current AppContext's window list for an ObservableVector whose add schedules, for each new
 * JDialog holding a JOptionPane, the content-pane wrapping and arrow-key focus traversal. It then
 * installs a shared PopupFactory that rewrites a private field only while tool tips are created. A
 * componentOrientation listener on the root pane keeps the wrapping in step with later orientation
 * changes. The flag disable_r2l_title_fix turns off both the wrapping and the factory.
 */
package daltetec.gui.utils;

import com.jhlabs.image.GrayFilter;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImageOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.jxlayer.plaf.effect.BufferedImageOpEffect;
import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

import scanclient.comm.ConfigConst;
import scanclient.util.NativeUtils;

public class DialogUtils {
    private static Logger  logger = Logger.getLogger(DialogUtils.class);
    private static Cursor  WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
    /**
     * Set on the first call, before the configuration check, so later calls return at once even
     * when the flag blocked installation.
     */
    static private boolean customPopupFactoryInstalled = false;
    
   /**
     * create a standard Locakable UI, for dialog.
     * 
     * @return unlocked LockableUI with wait cursor and gray effect when locked
     */
    public static LockableUI createStandardLockableUI() {
        // Created unlocked, so the content stays usable until a caller locks it; the wait cursor
        // and gray filter apply only while locked.
        LockableUI lockableUI = new LockableUI();
        lockableUI.setLocked(false);
        lockableUI.setLockedCursor(WAIT_CURSOR);
        BufferedImageOpEffect effect = new BufferedImageOpEffect(new BufferedImageOp[] { new GrayFilter() });
        lockableUI.setLockedEffects(new LayerEffect[] { effect });
        
        return lockableUI;
    }

    /**
     * If the component orientation is R2L, wraps the content-pane in a heavyweight
     * Panel (with the background color of the content-pane and Border-Layout, with
     * original content-pane in center); on change back to L2R the original
     * content-pane is restored.
     *
     * Registers for changes of the componentOrientation property of the root-pane.
     * Disabled by property disable_r2l_title_fix.
     * 
     * @param rootPaneContainer Rootpane-Container instance (JFrame, JDialog or JInternalFrame)
     */
    public static void replaceContentPaneWithHeavyweight_R2LFix(RootPaneContainer rootPaneContainer) {
    	try {
    		// With the flag set, the content pane stays as it is and no listener is registered.
    		if ( ConfigConst.getBooleanProperty("disable_r2l_title_fix")) {
    			return;
    		}
    	    ComponentOrientationChangeListener_R2L lsnr = new ComponentOrientationChangeListener_R2L(rootPaneContainer);
    	    JRootPane rootPane = rootPaneContainer.getRootPane();
    	    boolean foundOne=false;
    	    // Skips registration when a listener of this class is already on the property, so
    	    // repeated calls for one window do not stack listeners.
    	    for(PropertyChangeListener pcl : rootPane.getPropertyChangeListeners("componentOrientation")) {
    		if (pcl instanceof ComponentOrientationChangeListener_R2L) 
    		    foundOne =true;
    	    }
    	    if ( ! foundOne )
    	    	rootPane.addPropertyChangeListener("componentOrientation", lsnr);
    	    // Runs even when a listener already existed, so the current orientation takes effect
    	    // now rather than at the next property change.
    	    lsnr.apply(((Component)rootPaneContainer).getComponentOrientation());
    	}catch (Exception e) {
    		logger.error("Faile to apply R2L title fix.", e);
   		}
    	}
   
    private static  void installCustomPopupFactory() {
    	if ( customPopupFactoryInstalled ) {
    		return;
    	}
    	customPopupFactoryInstalled = true;
		if ( ConfigConst.getBooleanProperty("disable_r2l_title_fix")) {
			return;
		}
    	// Only tool-tip contents take a different path; every other popup is created by the
    	// default factory logic unchanged.
    	PopupFactory.setSharedInstance(new PopupFactory() {
    			void heavyWeight() {
    				try {
    					// Writes 2 into PopupFactory's private popupType field by reflection. A
    					// failure is logged, and the popup is then created with whatever value the
    					// field held.
    					Field f = PopupFactory.class.getDeclaredField("popupType");
    					f.setAccessible(true);
    					f.set(this, 2); 
    				}catch (Exception ex) {
        	    		logger.error("failed to set popupType to heavy-weight", ex);;
       				}
    			}
    			// Writes 0 back into the same private field.
    			void lightWeight() {
    				try {
    					Field f = PopupFactory.class.getDeclaredField("popupType");
    					f.setAccessible(true);
    					f.set(this, 0); 
    				}catch (Exception ex) {
        	    		logger.error("failed to set popupType to heavy-weight", ex);;
       				}
    			}
    			@Override
    			public Popup getPopup(Component owner, Component contents, int x, int y) throws IllegalArgumentException {
    				// tool tips are shown as heavy-weight popups
    				boolean doHeavy = (contents instanceof JToolTip);
    				// The field is changed just around the super.getPopup call, so the changed
    				// value affects this tool tip alone.
    				if (doHeavy) {
    					heavyWeight();
    				}
    				Popup popup = super.getPopup(owner, contents, x, y);
    				if (doHeavy) {
    					lightWeight();
    				}
    				return popup;
    			}
    		});		
    	}

    public static void init() {
        // The window list is hooked before the popup factory is installed. Both steps ignore
        // repeat installation, so init may be called more than once.
        hookAppContextWindowList_R2LFix();
    	installCustomPopupFactory();
    }
  
    /**
     * class which registers to rootPane of frame or dialog and does the following on change of
     * ComponentOrientation :
     * -on R2L wraps the content-pane in a heavyweight Panel and sets the native window orientation
     * -on L2R restores the original content-pane and sets the native window orientation to L2R
     */
    private static class ComponentOrientationChangeListener_R2L  implements PropertyChangeListener  {
        
        RootPaneContainer rootPaneContainer;
        JRootPane rootPane;
        
        ComponentOrientationChangeListener_R2L(RootPaneContainer rootPaneContainer) {
            this.rootPaneContainer = rootPaneContainer;
            this.rootPane =  rootPaneContainer.getRootPane();
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
           // The cast holds because the listener is registered only for the componentOrientation
           // property.
           apply((ComponentOrientation) evt.getNewValue());
        }
        
        void apply(ComponentOrientation newCor) {
        	boolean newIsR2L = newCor == ComponentOrientation.RIGHT_TO_LEFT;
            // An AWT Panel as content pane is taken to mean the pane is already wrapped. For
            // example, a JPanel content pane becomes Panel[JPanel] on RIGHT_TO_LEFT, and the
            // JPanel returns on LEFT_TO_RIGHT. When orientation and state already agree, nothing
            // happens.
            boolean isR2LPanel = rootPane.getContentPane()  instanceof Panel;
        	   if ( newIsR2L && !isR2LPanel  ) {
        		   // The default button is read before the swap and set again after it, so the
        		   // window keeps the same default button.
        		   JButton defBtn = rootPane.getRootPane().getDefaultButton();
	        		Panel pnl = new Panel();
	        		pnl.setBackground(rootPane.getContentPane().getBackground());
	        		pnl.setLayout(new BorderLayout() );
    		        // The original content pane moves into the Panel's center, so all its
    		        // components stay and only gain a heavyweight parent.
    		        pnl.add(rootPane.getContentPane(), BorderLayout.CENTER);
    		        rootPane.setContentPane(pnl);
    		        rootPane.setDefaultButton(defBtn);
    		        NativeUtils.setWindowOrientation(rootPaneContainer);
        	   } else 	if ( !newIsR2L && isR2LPanel  ) {
        		   JButton defBtn = rootPane.getDefaultButton();
        		   Panel pnl= (Panel)rootPane.getContentPane();
        		   // The Panel's first child is taken to be the original pane that the wrapping
        		   // branch placed in its center.
        		   Container cntnr= (Container)pnl.getComponents()[0];
        		   rootPane.setContentPane(cntnr);
	    		   rootPane.setDefaultButton(defBtn);
	    		   NativeUtils.setNativeWindowOrientation((Component)rootPaneContainer, ComponentOrientation.LEFT_TO_RIGHT);
	        	} 
        
        }
        
        void applyPaintIssueFix() {
        	JPopupMenu mnu = new JPopupMenu();
    		mnu.add(new JMenuItem("..."));
    		mnu.setLightWeightPopupEnabled(false);
    		mnu.show(rootPane, 10, 10);
		 
    		SwingUtilities.invokeLater( new Runnable() {
    			@Override
    			public void run() {
    				mnu.setVisible(false);
		    		 Window window = SwingUtilities.getWindowAncestor(	rootPane);
	    				if ( window != null ) {
	    					window.getSize();
	    		    		SwingUtilities.invokeLater( new Runnable() {
								@Override
								public void run() {
								}
	    		    		});
	    	    		}
    			}
	    		 
    		});

                
        }
    }
 
    /**
     * reads the window-list of AppContext of current Thread via reflection.
     */
    static Vector<WeakReference<Window>> _getWindowListRefl( ) {
		// Reaches the JDK-internal AppContext by reflection and returns the list stored under the
		// Window.class key.
		try {
	    	Class c = Class.forName("sun.awt.AppContext");
	    	Object appCtx = c.getMethod("getAppContext").invoke(null);
		    return (Vector<WeakReference<Window>>) appCtx.getClass().getMethod("get", Object.class).invoke(appCtx, Window.class);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when any reflective step fails; the stack trace is printed rather than thrown.
		return null;
	}
    static void _setWindowListRefl( Vector v ) {
		try {
	    	Class c = Class.forName("sun.awt.AppContext");
	    	Object appCtx = c.getMethod("getAppContext").invoke(null);
		    // Stores the vector under the Window.class key, so _getWindowListRefl returns it
		    // afterwards. On failure the old list stays in place.
		    appCtx.getClass().getMethod("put", Object.class, Object.class).invoke(appCtx, Window.class, v);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Replace the window-list of AppContext of current Thread with an ObservableVector.
     * ObservableVector invokes function when add is performed (window is added) and this
     * function sets required listeners to window to do special things to convince
     * JDK to lay out window correctly in R-to-L.
     *
     */
    static void hookAppContextWindowList_R2LFix() {
        // Holding the Window.class lock makes the read, copy and replace one step for other code
        // synchronized on Window.class.
        synchronized(Window.class) {
	    Vector<WeakReference<Window>> windowList = _getWindowListRefl();
	    // Replaces the list only when it is missing or not yet observable, so a second call finds
	    // the ObservableVector and changes nothing.
	    if ((windowList == null) || !(windowList instanceof ObservableVector) ) {
	    	Vector<WeakReference<Window>> ov = new ObservableVector<WeakReference<Window>>();
		    if (windowList != null) {
			    // Existing entries are copied so windows created earlier stay listed.
			    ov.addAll(windowList);
		    }
	        _setWindowListRefl(ov); 
	        windowList = ov;
	    }
	      
        }
    }
  
    /**
     * Intercepts additions to the window list. Each element is cast to WeakReference, matching the
     * Vector<WeakReference<Window>> it replaces.
     */
    static class ObservableVector<E>  extends Vector<E> implements Serializable{
		@Override
		public synchronized boolean add(E e) {
		    WeakReference w = (WeakReference)e;
	    	if (  w.get() instanceof JDialog ) {
	    		final JDialog dlg = (JDialog)w.get();
	    		// The element is added at once, but the check runs in a later event-dispatch task.
	    		// By then code that fills the dialog after the add has run.
	    		SwingUtilities.invokeLater (new Runnable() {
							@Override
							public void run() {
								JOptionPane optionPane=null;
								// Only dialogs whose content pane contains a JOptionPane get the
								// wrapping and the arrow-key traversal.
								if ( dlg.getRootPane() != null  && (optionPane=ComponentUtils.getDescendantOfClass(JOptionPane.class, dlg.getContentPane()))!= null) {
									DialogUtils.replaceContentPaneWithHeavyweight_R2LFix(dlg);
									adjustFocusTraversalKeys(optionPane);
								}
							}
			    	});
	    	}
			return super.add(e);
		}
  
    }

    /**
     * Adds plain Right as a forward key and Left as a backward key to every JButton in the option
     * pane. The sets are copied first because getFocusTraversalKeys returns unmodifiable sets, and
     * existing keys stay.
     */
    private static void adjustFocusTraversalKeys(JOptionPane optionPane) {
	List<JButton> buttons= ComponentUtils.getDescendantsOfClass(JButton.class, optionPane);
	for(JButton c : buttons) {
	     Set forwardKeys = new HashSet(c.getFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
	     forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_RIGHT, 0));
	     c.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
	     Set backwardKeys = new HashSet(c.getFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
	     backwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_LEFT, 0));
	     c.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
	 }
    }

    public static boolean isModalDialogShowing() {
		Window[] windows = Window.getWindows();
		
		if ( windows != null ) {
			for( Window w : windows ) {
				// A dialog counts only when it is both showing and modal. A visible modeless
				// dialog or a hidden modal one gives false.
				if ( w.isShowing() && w instanceof Dialog && ((Dialog)w).isModal()) { // ignore non modal Dialog.
					return true;
				}
			}
		}
		return false;
	}
}
