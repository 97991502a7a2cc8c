/*
 * Stand-in for the commercial JIDE Docking class of this name, written on plain Swing: shows
 * documents as tabs, one active at a time; a tab's menu closes it or floats it into a window of
 * its own, from which closing the window docks it back.
 */
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class DocumentPane extends JPanel {

    private final JTabbedPane _tabs = new JTabbedPane();
    private final Map<String, DocumentComponent> _documents = new LinkedHashMap<>();
    private final List<FloatingContainer> _floating = new ArrayList<>();
    private DocumentComponent _active;

    private final class FloatingContainer extends JDialog implements FloatingDocumentContainer {
        final DocumentComponent document;

        FloatingContainer(Window owner, DocumentComponent document) {
            super(owner, document.getTitle());
            this.document = document;
            getContentPane().add(document.getComponent(), BorderLayout.CENTER);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    _floating.remove(FloatingContainer.this);
                    if (_documents.containsKey(document.getName())) {
                        addTab(document);
                    }
                }
            });
        }
    }

    public DocumentPane() {
        super(new BorderLayout());
        add(_tabs, BorderLayout.CENTER);
        _tabs.addChangeListener(e -> activate(documentAtTab(_tabs.getSelectedIndex())));
        _tabs.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });
    }

    protected String getResourceString(String key) {
        return null;
    }

    private String text(String key, String defaultText) {
        String s = getResourceString(key);
        // null, empty or the #…# mark the application's translator gives a text it lacks
        return s == null || s.isEmpty() || (s.length() > 1 && s.startsWith("#") && s.endsWith("#")) ? defaultText : s;
    }

    private void showMenu(MouseEvent e) {
        int tab = _tabs.indexAtLocation(e.getX(), e.getY());
        if (!e.isPopupTrigger() || tab < 0) {
            return;
        }
        final DocumentComponent document = documentAtTab(tab);
        JPopupMenu menu = new JPopupMenu();
        JMenuItem close = new JMenuItem(text("DocumentPane.close", "Close"));
        close.addActionListener(a -> closeDocument(document.getName()));
        menu.add(close);
        JMenuItem floating = new JMenuItem(text("DocumentPane.floating", "Floating"));
        floating.addActionListener(a -> floatDocument(document.getName()));
        menu.add(floating);
        menu.applyComponentOrientation(getComponentOrientation());
        menu.show(_tabs, e.getX(), e.getY());
    }

    private DocumentComponent documentAtTab(int tab) {
        if (tab < 0) {
            return null;
        }
        for (DocumentComponent d : _documents.values()) {
            if (d.getComponent() == _tabs.getComponentAt(tab)) {
                return d;
            }
        }
        return null;
    }

    private void addTab(DocumentComponent document) {
        _tabs.addTab(document.getTitle(), document.getIcon(), document.getComponent());
        _tabs.setSelectedComponent(document.getComponent());
    }

    private void activate(DocumentComponent document) {
        if (document == null || document == _active) {
            return;
        }
        DocumentComponent old = _active;
        _active = document;
        if (old != null) {
            fire(l -> l.documentComponentDeactivated(new DocumentComponentEvent(this, old)));
        }
        fire(l -> l.documentComponentActivated(new DocumentComponentEvent(this, document)));
    }

    private void fire(java.util.function.Consumer<DocumentComponentListener> call) {
        for (DocumentComponentListener l : listenerList.getListeners(DocumentComponentListener.class)) {
            call.accept(l);
        }
    }

    public void addDocumentComponentListener(DocumentComponentListener l) {
        listenerList.add(DocumentComponentListener.class, l);
    }

    public void removeDocumentComponentListener(DocumentComponentListener l) {
        listenerList.remove(DocumentComponentListener.class, l);
    }

    public void openDocument(DocumentComponent document) {
        if (_documents.containsKey(document.getName())) {
            setActiveDocument(document.getName());
            return;
        }
        _documents.put(document.getName(), document);
        fire(l -> l.documentComponentOpened(new DocumentComponentEvent(this, document)));
        addTab(document);
        activate(document);
    }

    public void closeDocument(String name) {
        DocumentComponent document = _documents.get(name);
        if (document == null) {
            return;
        }
        fire(l -> l.documentComponentClosing(new DocumentComponentEvent(this, document)));
        _documents.remove(name);
        _tabs.remove(document.getComponent());
        for (FloatingContainer f : new ArrayList<>(_floating)) {
            if (f.document == document) {
                f.dispose();
            }
        }
        if (_active == document) {
            _active = null;
        }
        fire(l -> l.documentComponentClosed(new DocumentComponentEvent(this, document)));
        activate(documentAtTab(_tabs.getSelectedIndex()));
    }

    public void closeAll() {
        for (String name : new ArrayList<>(_documents.keySet())) {
            closeDocument(name);
        }
    }

    /** Moves a document into a window of its own. */
    public void floatDocument(String name) {
        DocumentComponent document = _documents.get(name);
        if (document == null || _tabs.indexOfComponent(document.getComponent()) < 0) {
            return;
        }
        _tabs.remove(document.getComponent());
        FloatingContainer container = new FloatingContainer(SwingUtilities.getWindowAncestor(this), document);
        _floating.add(container);
        container.pack();
        container.setLocationRelativeTo(this);
        container.setVisible(true);
        fire(l -> l.documentComponentFloated(new DocumentComponentEvent(this, document)));
    }

    public List<FloatingDocumentContainer> getFloatingContainers() {
        return new ArrayList<>(_floating);
    }

    public DocumentComponent getDocument(String name) {
        return _documents.get(name);
    }

    public boolean isDocumentOpened(String name) {
        return _documents.containsKey(name);
    }

    public int getDocumentCount() {
        return _documents.size();
    }

    public DocumentComponent getDocumentAt(int index) {
        return new ArrayList<>(_documents.values()).get(index);
    }

    public String[] getDocumentNames() {
        return _documents.keySet().toArray(new String[0]);
    }

    public DocumentComponent getActiveDocument() {
        return _active;
    }

    public String getActiveDocumentName() {
        return _active == null ? null : _active.getName();
    }

    public void setActiveDocument(String name) {
        DocumentComponent document = _documents.get(name);
        if (document != null && _tabs.indexOfComponent(document.getComponent()) >= 0) {
            _tabs.setSelectedComponent(document.getComponent());
        }
        activate(document);
    }
}
