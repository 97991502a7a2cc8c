/*
 * Holds the data of a node move: the moved nodes as an array, the parent they moved to and a
 * location node, each returned unchanged by its getter.
 */
package scanclient.gui.actions;

import java.util.List;

import scanclient.model.WNode;

public class NodesMovedEventData {

    public NodesMovedEventData(List<WNode> movedNodes, final WNode movedTo, final WNode location) {
        // The list is copied into a new array, so later changes to the list do not show here.
        this.movedNodes = movedNodes.toArray(new WNode[0]);
        this.movedTo = movedTo;
        this.location = location;
    }

    public NodesMovedEventData(WNode[] movedNodes, final WNode movedTo, final WNode location) {
        // The caller's array is kept itself, so later changes to it show through getMovedNodes.
        this.movedNodes = movedNodes;
        this.movedTo = movedTo;
        this.location = location;
    }

    public WNode[] getMovedNodes() {
        return movedNodes;
    }

    public WNode getMovedToParent() {
        return movedTo;
    }

    public WNode getLocation() {
        return location;
    }

    private WNode[] movedNodes;
    private WNode movedTo;
    private WNode location;
}
