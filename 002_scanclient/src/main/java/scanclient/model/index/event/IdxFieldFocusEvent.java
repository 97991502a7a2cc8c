/*
 * Same shape as IdxFieldEvent: a component as source, plus a separate WNode and Field. The two
 * classes share no common type beyond EventObject.
 */
package scanclient.model.index.event;

import java.util.EventObject;

import javax.swing.JComponent;

import scanclient.model.WNode;
import scanclient.model.index.Field;

public class IdxFieldFocusEvent extends EventObject {
    private WNode w;
    private Field f;

    public IdxFieldFocusEvent(JComponent source, WNode w, Field f) {
        super(source);
        this.w = w;
        this.f = f;
    }

    public Field getField() {
        return f;
    }

    public WNode getWNode() {
        return w;
    }
}
