package daltetec.gui.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

public class ComponentUtils {
	  /**
     *  Scrolls the enclosing viewport so that the component becomes visible, if it is not.
     */
    public static  void makeComponentVisible(final Component c) {
		// Deferred to the event thread, so the check uses the layout current when it runs. It does
		// nothing if c has no JViewport ancestor.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				Rectangle r;
				boolean invisible = false;
				JViewport vp = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, c);
				if (vp != null ) {
					Rectangle vpR = vp.getViewRect();
					Rectangle ipR = SwingUtilities.convertRectangle(c, new Rectangle(0, 0, c.getWidth(), c.getHeight()), vp.getView());					
					invisible = !vpR.contains(ipR);	
					if ( invisible ) {
						r = SwingUtilities.convertRectangle(c, new Rectangle(0, 0, c.getWidth(), c.getHeight()), vp);				
						// Adds a 5 pixel margin on each side so the component does not end up
						// flush with the viewport edge.
						r.grow(5, 5);
						vp.scrollRectToVisible(r);
					}
				}
			}
		});		
    }

    /**
     * Covers every descendant, but not c itself.
     */
    public static void enableAllChildComponents(Container c, boolean enable) {
    	List<Component> comps = new ArrayList<>();
    	_getAllContainedComponents(c, comps);
    	comps.forEach( comp -> {
    		comp.setEnabled( enable );
    	});
    }

    /**
     * Depth-first and parent before children. Results are appended to the given list, which is
     * also returned.
     */
    private static  List<Component> _getAllContainedComponents(Container c, List<Component> components) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component comp = c.getComponent(i);
			components.add(comp);
			if (comp instanceof Container) {
				_getAllContainedComponents((Container) comp, components);
			}
		}
		return components;
    }

    public  static  List<Component> getAllContainedComponents(Container c) {
    	List<Component> rv = new ArrayList<>();
    	return _getAllContainedComponents(c, rv);
    }

    /**
     * The cast is unchecked. A wrong T fails only later, where an element is used.
     */
    public static  <T> List<T> getJComboBoxItems(JComboBox cb) {
    	List<T> items = new ArrayList<>();
    	for(int i = 0; i< cb.getItemCount(); i++) {
    		items.add( (T) cb.getItemAt(i));
    	}
    	return items;
    }
   
    /**
     * gets the first child of c (or descendant of) matching cls.
     * 
     * @param cls  component class
     * @param c  container to search
     * 
     * @return the first child of c (or descendant of) matching cls, null if no match found.
     */
    public static <T>T  getDescendantOfClass(Class<T> cls, Container c) {
    	List<T> lst = getDescendantsOfClass(cls, c);
    	// The first match in depth-first order, or null for an empty result.
    	return lst.isEmpty() ? null : lst.get(0);
    }


    /**
     * gets all children  (or descendants) of c matching cls.
     * 
     * @param cls  component class
     * @param c  container to search
     * 
     * @return List of  children  (or descendants) of c matching cls.
     */
    public static <T> List<T> getDescendantsOfClass(Class<T> cls, Container c) {
    	List<T> rv = new ArrayList<>();
    	getDescendantOfClassR(cls, c, rv);
    	return rv;
    }

    /**
     * A component that matches is not searched further, so matches nested inside a match are not
     * collected. A null cls or cntr leaves the list unchanged.
     */
    static  <T> void getDescendantOfClassR(Class<T> cls, Container cntr, List<T> lst) {
    	if (cls != null && cntr != null) {
    		for( Component c : cntr.getComponents()) {
    			if ( cls.isInstance(c) ) {
    				lst.add((T) c);
    			}else if (c instanceof Container) {
    				getDescendantOfClassR(cls, (Container) c, lst);
    			}
    		}
        }       
    }
        

    /**
     * gets first descendant of parameter cntnr having name param name.
     */
    public static  Component getDescendantOfName(String name, Container cntnr) {
    	// A null name never matches, because only non-null names are compared.
    	for (Component c : getAllContainedComponents(cntnr)) {
    		if ( c.getName() != null && c.getName().equals(name)) {
    			return c;
    		}
    	}
    	
    	return null;
    }

    
    /**
     * gets first ancestor  of parameter comp having class param c.
     */
    public static <T> T getAncestorOfClass(Class<T> c, Component comp) {
        // The search starts at the parent; comp itself is never returned.
        if (comp == null  ||  c ==null ) {
            return null;
        }

        Container parent = comp.getParent();

        while ((parent != null) && !c.isInstance(parent)) {
            parent = parent.getParent();
        }

        return (T) parent;
    }
    
    
    /**
     * Adds HTML property change listener to JComponent (specifically text property).
     * This is used to yield a pack() call on change of text property to html.
     * 
     * this allows repacking when labels with HTML text are changed dynamically.
     * 
     * The container panels themselves are also listened to, and method
     * continues recursion into shown panels so they are listened to as they are
     * added to hierarchy.
     * 
     * HTML property change listener only added to JComponents and only when
     * such listener is absent.
     * 
     * @param cont container
     */
    public static void registerChangeListenerForHtmlLabels(Container cont) {
        // For frames and dialogs the content pane is watched, not the window itself.
        if (cont instanceof RootPaneContainer) {
            cont = ((RootPaneContainer) cont).getContentPane();
        }

         // The same local class is defined on every call. The instanceof check below therefore
         // finds a listener added by any earlier call, which keeps a container to one listener.
         class MyContainerListener extends ContainerAdapter {
            /**
             * At most one HtmlPropertyChangeListener per JComponent; other component types are
             * skipped.
             */
            void addListenerIfNotExists(final Object c) {
                if (!(c instanceof JComponent)) {
                    return;
                }

                JComponent jC = (JComponent) c;

                for (final PropertyChangeListener lsnr : jC.getPropertyChangeListeners()) {
                    if (lsnr instanceof HtmlPropertyChangeListener ) {
                        return;
                    }
                }
                // register for text property changed.
                jC.addPropertyChangeListener("text", new HtmlPropertyChangeListener(jC));
            }

            @Override
            public void componentAdded(ContainerEvent e) {
                if (e.getComponent() instanceof Container) {
                    Container contnr = (Container) e.getComponent();

                    // ContainerEvent.getComponent() is the container that fired the event, so all
                    // of its descendants are rescanned on every addition. The duplicate check
                    // makes repeat visits no-ops.
                    for ( Component c : ComponentUtils.getAllContainedComponents(contnr) ) {
                        addListenerIfNotExists(c);
                    }

                    // register to handle cascading containers that showup later
                    if (e.getChild() instanceof Container) {
                        registerChangeListenerForHtmlLabels((Container) e.getChild());
                    }
                } else if (e.getComponent() instanceof JComponent) {
                    addListenerIfNotExists(e.getComponent());
                }
            }
        }

        // Children already present when this is called get no HTML listener here; only later
        // additions trigger componentAdded.
        for (final ContainerListener lsnr : cont.getContainerListeners()) {
            if (lsnr instanceof MyContainerListener) {
                return;
            }
        }

        cont.addContainerListener(new MyContainerListener());
    }
      
    /**
     *  Add a popup menu containing the specified functionality to a JTextArea
     *@param  undo           include undo
     *@param  copy           include copy
     *@param  cut            include cut
     *@param  paste          include paste
     *@param  selectAll      include selectAll
     */
    public static void addActionsPopupToTextarea(final JTextArea txtArea, boolean undo, boolean copy, boolean cut, boolean paste, boolean selectAll) {
        JPopupMenu popup = new JPopupMenu();
        // Each call attaches a new UndoManager to the current document. Replacing the document
        // later leaves undo tracking on the old one.
        UndoManager undoManager = new UndoManager();
        txtArea.getDocument().addUndoableEditListener(undoManager);

        if (undo) {
            Action undoAction = new AbstractAction("Undo") {
                                    public void actionPerformed(ActionEvent ae) {
                                        if (undoManager.canUndo()) {
                                            undoManager.undo();
                                        }
                                        else {
                                            System.out.println( "No Undo Buffer." );
                                            return;
                                        }
                                    }
                                };

            popup.add(undoAction);
            popup.addSeparator();
        }

        if ( cut ) {
            Action cutAction = new AbstractAction( "Cut" ) {
                                    public void actionPerformed(ActionEvent ae) {
                                        txtArea.cut();
                                    }
                               };
            // The accelerators are shown on the menu items; the actions run only when an item is
            // chosen in this popup.
            cutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X"));
            popup.add(cutAction);
        }

        if ( copy ) {
            Action copyAction = new AbstractAction( "Copy" ) {
                                    public void actionPerformed(ActionEvent ae) {
                                        txtArea.copy();
                                    }
                               };
            copyAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
            popup.add(copyAction);
        }

        if ( paste ) {
            Action pasteAction = new AbstractAction( "Paste" ) {
                                     public void actionPerformed(ActionEvent ae) {
                                         txtArea.paste();
                                     }
                                };
            pasteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V"));
            popup.add(pasteAction);
        }

        if ( selectAll ) {
            Action selectAllAction = new AbstractAction( "Select All" ) {
                                         public void actionPerformed(ActionEvent ae) {
                                             // The focus request comes first so that the selection
                                             // is visible.
                                             txtArea.requestFocus();
                                             txtArea.selectAll();
                                         }
                                     };
            selectAllAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control A"));
            popup.addSeparator();
            popup.add(selectAllAction);
        }

        txtArea.setComponentPopupMenu( popup );
    }
    
    public static void switchToAncestorTabOf(final Component c) {
    	if ( c == null) {
    		return;
    	}
        // Only the nearest tabbed-pane ancestor is switched; outer tabbed panes keep their
        // selection.
        JTabbedPane tabbedPane = getAncestorOfClass(JTabbedPane.class, c);
    	if ( tabbedPane == null) { // not in tabbed-pane
    		return;
    	}
        for (int tabCount = tabbedPane.getTabCount(), i=0; i<tabCount; i++) {
    		// Tab components must be JComponents, or this cast throws.
    		JComponent tab = (JComponent)tabbedPane.getComponentAt(i);
    		if (tab != null && tab.isAncestorOf(c)) {
    			tabbedPane.setSelectedIndex(i);
    			break;
    		}
        }
    }
}
