/*
 * Plugs a custom title pane into JIDE's Xerto dockable frame UI, so that every title-bar button it
 * creates is a non-opaque, no-focus button painted by ITButtonUI. createUI builds a delegate for
 * the given frame. createDockableFrameTitlePane swaps in the inner title pane, whose
 * createTitleBarButton returns the inner button class.
 */
package scanclient.gui.theme;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;
import com.jidesoft.plaf.xerto.XertoDockableFrameUI;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class XertoDockableFrameUI2
		extends XertoDockableFrameUI {
	
	public XertoDockableFrameUI2() {
		this(null);
	}
	
	public XertoDockableFrameUI2(DockableFrame frame) {
		super(frame);
	}
	
	@Override
	protected BasicDockableFrameTitlePane createDockableFrameTitlePane(DockableFrame frame) {
		return new XertoDockableFrameTitlePane2(frame);
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new XertoDockableFrameUI2((DockableFrame)c);
	}
	
	public class XertoDockableFrameTitlePane2
		extends XertoDockableFrameTitlePane {
		
		public XertoDockableFrameTitlePane2(DockableFrame frame) {
			super(frame);
		}
		
		/**
		 * Creates the no focus button.
		 *
		 * @return the button with no focus.
		 */
		protected AbstractButton createTitleBarButton() {
			return new XertoNoFocusButton3();
		}
		
		public class XertoNoFocusButton3
			extends BasicDockableFrameTitlePane.NoFocusButton {
			public XertoNoFocusButton3() {
				super();
				// With no opaque fill and no content area, only ITButtonUI's state backgrounds are
				// drawn behind the icon.
				setOpaque(false);
				setContentAreaFilled(false);
				setUI(new ITButtonUI());
			}
		}
	}
}
