/*
 * Stand-in for the commercial JIDE Docking interface of this name: keeps a window's dockable frames
 * (by key) around its workspace, and their layout.
 */
package com.jidesoft.docking;

import java.awt.Container;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface DockingManager {

    void addFrame(DockableFrame frame);

    void removeFrame(String key);

    List<String> getAllFrames();

    DockableFrame getFrame(String key);

    void showFrame(String key);

    void hideFrame(String key);

    void activateFrame(String key);

    void floatFrame(String key);

    void toggleMaximizeState(String key);

    Container getWorkspace();

    void loadLayoutData();

    boolean loadLayoutFrom(InputStream in);

    void saveLayoutData();

    void saveLayoutTo(OutputStream out);

    void resetToDefault();
}
