/*
 * Stand-in for the commercial JIDE Docking look class of this name, written on plain Swing: the UI
 * of a DockableFrame that gives it the title bar createDockableFrameTitlePane makes.
 */
package com.jidesoft.plaf.xerto;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

public class XertoDockableFrameUI extends BasicPanelUI {

    /** The title bar of this look. */
    public class XertoDockableFrameTitlePane extends BasicDockableFrameTitlePane {
        public XertoDockableFrameTitlePane(DockableFrame frame) {
            super(frame);
        }
    }

    protected DockableFrame _frame;

    public XertoDockableFrameUI() {
        this(null);
    }

    public XertoDockableFrameUI(DockableFrame frame) {
        _frame = frame;
    }

    public static ComponentUI createUI(JComponent c) {
        return new XertoDockableFrameUI((DockableFrame) c);
    }

    protected BasicDockableFrameTitlePane createDockableFrameTitlePane(DockableFrame frame) {
        return new XertoDockableFrameTitlePane(frame);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        if (c instanceof DockableFrame) {
            _frame = (DockableFrame) c;
            _frame.setTitlePane(createDockableFrameTitlePane(_frame));
        }
    }
}
