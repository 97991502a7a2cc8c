/*
 * Stand-in for the commercial JIDE Docking class of this name, written on plain Swing: lays a
 * window's dockable frames out as tabs on the sides of its workspace (in split panes the user can
 * drag), floats a frame into a window of its own and maximizes one over the others. The layout
 * (which frames show) is kept in a properties file, <profile key>.layout in the layout directory.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DefaultDockingManager implements DockingManager {

    private final RootPaneContainer _rootPaneContainer;
    private final Container _dockingArea;
    private final JPanel _workspace = new JPanel(new BorderLayout());
    private final Map<String, DockableFrame> _frames = new LinkedHashMap<>();
    private final Map<String, JDialog> _floating = new HashMap<>();
    private final Map<Integer, JTabbedPane> _sides = new HashMap<>();
    private final JSplitPane _main;
    private String _maximized;
    private String _profileKey = "default";
    private String _layoutDirectory = System.getProperty("user.home");

    public DefaultDockingManager(RootPaneContainer rootPaneContainer, Container dockingArea) {
        _rootPaneContainer = rootPaneContainer;
        _dockingArea = dockingArea;
        for (int side : new int[]{SwingConstants.WEST, SwingConstants.EAST, SwingConstants.SOUTH, SwingConstants.NORTH}) {
            JTabbedPane tabs = new JTabbedPane(side == SwingConstants.SOUTH ? SwingConstants.TOP : SwingConstants.BOTTOM);
            tabs.setVisible(false);
            _sides.put(side, tabs);
        }
        JSplitPane vertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                new JSplitPane(JSplitPane.VERTICAL_SPLIT, _sides.get(SwingConstants.NORTH), _workspace), _sides.get(SwingConstants.SOUTH));
        vertical.setResizeWeight(0.75);
        ((JSplitPane) vertical.getTopComponent()).setResizeWeight(0.25);
        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, vertical, _sides.get(SwingConstants.EAST));
        right.setResizeWeight(0.8);
        _main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _sides.get(SwingConstants.WEST), right);
        _main.setResizeWeight(0.2);
        dockingArea.setLayout(new BorderLayout());
        dockingArea.add(_main, BorderLayout.CENTER);
    }

    @Override
    public Container getWorkspace() {
        return _workspace;
    }

    private JTabbedPane side(DockableFrame frame) {
        JTabbedPane tabs = _sides.get(frame.getInitSide());
        return tabs != null ? tabs : _sides.get(SwingConstants.EAST);
    }

    /**
     * Every frame added here is shown at once, as a tab on its initial side. The JIDE manager
     * instead follows the frame's initial mode, which can keep a frame hidden, floating or
     * auto-hidden.
     */
    @Override
    public void addFrame(DockableFrame frame) {
        _frames.put(frame.getKey(), frame);
        frame.setDockingManager(this);
        showFrame(frame.getKey());
    }

    @Override
    public void removeFrame(String key) {
        hideFrame(key);
        DockableFrame frame = _frames.remove(key);
        if (frame != null) {
            frame.setDockingManager(null);
        }
    }

    @Override
    public List<String> getAllFrames() {
        return new ArrayList<>(_frames.keySet());
    }

    @Override
    public DockableFrame getFrame(String key) {
        return _frames.get(key);
    }

    public boolean isFrameVisible(String key) {
        DockableFrame frame = _frames.get(key);
        return frame != null && (frame.getParent() != null);
    }

    @Override
    public void showFrame(String key) {
        DockableFrame frame = _frames.get(key);
        if (frame == null) {
            return;
        }
        JDialog dialog = _floating.remove(key);
        if (dialog != null) {
            dialog.getContentPane().remove(frame);
            dialog.dispose();
        }
        JTabbedPane tabs = side(frame);
        if (tabs.indexOfComponent(frame) < 0) {
            tabs.addTab(frame.getTabTitle(), frame.getFrameIcon(), frame);
        }
        tabs.setSelectedComponent(frame);
        tabs.setVisible(true);
        _dockingArea.revalidate();
    }

    @Override
    public void hideFrame(String key) {
        DockableFrame frame = _frames.get(key);
        if (frame == null) {
            return;
        }
        JDialog dialog = _floating.remove(key);
        if (dialog != null) {
            dialog.getContentPane().remove(frame);
            dialog.dispose();
        }
        JTabbedPane tabs = side(frame);
        tabs.remove(frame);
        tabs.setVisible(tabs.getTabCount() > 0);
        _dockingArea.revalidate();
        _dockingArea.repaint();
    }

    @Override
    public void activateFrame(String key) {
        showFrame(key);
        DockableFrame frame = _frames.get(key);
        if (frame != null) {
            frame.requestFocusInWindow();
        }
    }

    @Override
    public void floatFrame(String key) {
        DockableFrame frame = _frames.get(key);
        if (frame == null || _floating.containsKey(key)) {
            return;
        }
        hideFrame(key);
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(_dockingArea), frame.getTitle());
        dialog.getContentPane().add(frame, BorderLayout.CENTER);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                showFrame(key);
            }
        });
        _floating.put(key, dialog);
        dialog.pack();
        dialog.setLocationRelativeTo(_dockingArea);
        dialog.setVisible(true);
    }

    /** Shows the frame alone (the others hidden), or brings the others back. */
    @Override
    public void toggleMaximizeState(String key) {
        if (key.equals(_maximized)) {
            _maximized = null;
            for (String k : _frames.keySet()) {
                showFrame(k);
            }
        }
        else {
            _maximized = key;
            for (String k : _frames.keySet()) {
                if (!k.equals(key)) {
                    hideFrame(k);
                }
            }
            showFrame(key);
        }
    }

    public void setProfileKey(String profileKey) {
        _profileKey = profileKey;
    }

    public void setLayoutDirectory(String layoutDirectory) {
        _layoutDirectory = layoutDirectory;
    }

    private File layoutFile() {
        return new File(_layoutDirectory, _profileKey + ".layout");
    }

    /** Loads the saved layout where there is one (through loadLayoutFrom), else the default. */
    @Override
    public void loadLayoutData() {
        File file = layoutFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                if (loadLayoutFrom(in)) {
                    return;
                }
            }
            catch (IOException e) {
                // the default layout below
            }
        }
        resetToDefault();
    }

    @Override
    public boolean loadLayoutFrom(InputStream in) {
        Properties props = new Properties();
        try {
            props.load(in);
        }
        catch (IOException | IllegalArgumentException e) {
            return false;
        }
        for (String key : _frames.keySet()) {
            if ("false".equals(props.getProperty(key + ".visible"))) {
                hideFrame(key);
            }
            else {
                showFrame(key);
            }
        }
        return true;
    }

    @Override
    public void saveLayoutData() {
        File file = layoutFile();
        try (OutputStream out = new FileOutputStream(file)) {
            saveLayoutTo(out);
        }
        catch (IOException e) {
            // the layout is not kept
        }
    }

    /**
     * This stub stores only whether each frame shows, as Properties text. The JIDE manager's
     * layout data also keeps where each frame is docked and how big it is.
     */
    @Override
    public void saveLayoutTo(OutputStream out) {
        Properties props = new Properties();
        for (String key : _frames.keySet()) {
            props.setProperty(key + ".visible", String.valueOf(isFrameVisible(key)));
        }
        try {
            props.store(out, null);
        }
        catch (IOException e) {
            // the layout is not kept
        }
    }

    @Override
    public void resetToDefault() {
        _maximized = null;
        for (String key : _frames.keySet()) {
            showFrame(key);
        }
    }
}
