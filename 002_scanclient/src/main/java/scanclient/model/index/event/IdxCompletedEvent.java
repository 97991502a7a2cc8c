/*
 * Event raised for a WNode, carrying a Field. The node is the event source, so getWNode just casts
 * getSource back.
 */
package scanclient.model.index.event;

import java.util.EventObject;

import scanclient.model.WNode;
import scanclient.model.index.Field;

public class IdxCompletedEvent extends EventObject {
    private Field f;

    public IdxCompletedEvent(WNode source, Field pullFromField) {
        super(source);
        this.f = pullFromField;
    }
    public Field getField() {
        return f;
    }
    public WNode getWNode() {
        return (WNode) getSource();
    }
}
