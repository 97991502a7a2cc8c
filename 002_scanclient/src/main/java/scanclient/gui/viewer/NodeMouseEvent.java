/*
 * Pairs a WNode with the AWT MouseEvent on it; both fields are public and mutable.
 */
package scanclient.gui.viewer;

import java.awt.event.MouseEvent;

import scanclient.model.WNode;

public class NodeMouseEvent {
    public WNode node;
    public MouseEvent mouseEvent;

    public NodeMouseEvent(WNode node, MouseEvent mouseEvent) {
        this.node = node;
        this.mouseEvent = mouseEvent;
    }
}
