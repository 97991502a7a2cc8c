/*
 * Stand-in for the commercial JIDE Docking class of this name: one document (a component under a
 * unique name and a title) of a DocumentPane.
 */
package com.jidesoft.document;

import java.awt.Component;

import javax.swing.Icon;

public class DocumentComponent {

    private final Component _component;
    private final String _name;
    private String _title;
    private Icon _icon;

    public DocumentComponent(Component component, String name) {
        this(component, name, name, null);
    }

    public DocumentComponent(Component component, String name, String title) {
        this(component, name, title, null);
    }

    public DocumentComponent(Component component, String name, String title, Icon icon) {
        _component = component;
        _name = name;
        _title = title;
        _icon = icon;
    }

    public Component getComponent() {
        return _component;
    }

    public String getName() {
        return _name;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public Icon getIcon() {
        return _icon;
    }

    public void setIcon(Icon icon) {
        _icon = icon;
    }
}
