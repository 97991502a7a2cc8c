/*
 * Stand-in for the commercial JIDE Docking class of this name, written on plain Swing: a panel with
 * a title bar (made by its UI, "DockableFrameUI", where the look and feel names one) over its
 * content pane, kept by a DockingManager under its key. Its actions close, float, hide, maximize
 * and dock it back through that manager.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicPanelUI;

import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

public class DockableFrame extends JPanel {

    private final String _key;
    private String _title;
    private String _sideTitle;
    private String _tabTitle;
    private Icon _frameIcon;
    private int _initSide = SwingConstants.EAST;
    private final JPanel _contentPane = new JPanel(new BorderLayout());
    private JComponent _titlePane;
    private DockingManager _dockingManager;
    private final Action _closeAction = action(m -> m.hideFrame(getKey()));
    private final Action _floatingAction = action(m -> m.floatFrame(getKey()));
    /**
     * The autohide action calls hideFrame here, so the frame is hidden outright; in JIDE this
     * action autohides the frame to a side of the workspace, and this stub's DockingManager has no
     * autohide call to do that.
     */
    private final Action _autohideAction = action(m -> m.hideFrame(getKey()));
    private final Action _hideAutohideAction = action(m -> m.hideFrame(getKey()));
    private final Action _maximizeAction = action(m -> m.toggleMaximizeState(getKey()));
    private final Action _dockableAction = action(m -> m.showFrame(getKey()));

    public DockableFrame(String key) {
        this(key, null);
    }

    public DockableFrame(String key, Icon frameIcon) {
        super(new BorderLayout());
        _key = key;
        _title = key;
        _frameIcon = frameIcon;
        setName(key);
        add(_contentPane, BorderLayout.CENTER);
        setTitlePane(new BasicDockableFrameTitlePane(this));
        updateUI();
    }

    private Action action(Consumer<DockingManager> call) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_dockingManager != null) {
                    call.accept(_dockingManager);
                }
            }
        };
    }

    @Override
    public String getUIClassID() {
        return "DockableFrameUI";
    }

    @Override
    public void updateUI() {
        if (_contentPane == null) {
            return;
        }
        if (UIManager.get(getUIClassID()) != null) {
            setUI(UIManager.getUI(this));
        }
        else {
            setUI(BasicPanelUI.createUI(this));
        }
    }

    public String getKey() {
        return _key;
    }

    /** The title bar; a UI sets its own. */
    public void setTitlePane(JComponent titlePane) {
        if (_titlePane != null) {
            remove(_titlePane);
        }
        _titlePane = titlePane;
        add(titlePane, BorderLayout.PAGE_START);
        revalidate();
    }

    public JComponent getTitlePane() {
        return _titlePane;
    }

    public Container getContentPane() {
        return _contentPane;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        String old = _title;
        _title = title;
        firePropertyChange("title", old, title);
    }

    public String getSideTitle() {
        return _sideTitle != null ? _sideTitle : _title;
    }

    public void setSideTitle(String sideTitle) {
        _sideTitle = sideTitle;
    }

    public String getTabTitle() {
        return _tabTitle != null ? _tabTitle : _title;
    }

    public void setTabTitle(String tabTitle) {
        String old = _tabTitle;
        _tabTitle = tabTitle;
        firePropertyChange("tabTitle", old, tabTitle);
    }

    public Icon getFrameIcon() {
        return _frameIcon;
    }

    public void setFrameIcon(Icon frameIcon) {
        _frameIcon = frameIcon;
    }

    /** The side (SwingConstants EAST, WEST, SOUTH, NORTH) the frame first docks to. */
    public int getInitSide() {
        return _initSide;
    }

    public void setInitSide(int initSide) {
        _initSide = initSide;
    }

    public DockingManager getDockingManager() {
        return _dockingManager;
    }

    public void setDockingManager(DockingManager dockingManager) {
        _dockingManager = dockingManager;
    }

    public Action getCloseAction() {
        return _closeAction;
    }

    public Action getFloatingAction() {
        return _floatingAction;
    }

    public Action getAutohideAction() {
        return _autohideAction;
    }

    public Action getHideAutohideAction() {
        return _hideAutohideAction;
    }

    public Action getMaximizeAction() {
        return _maximizeAction;
    }

    public Action getDockableAction() {
        return _dockableAction;
    }
}
