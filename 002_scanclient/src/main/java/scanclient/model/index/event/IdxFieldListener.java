package scanclient.model.index.event;

import java.util.EventListener;

public interface IdxFieldListener extends EventListener {
    /**
     * @param e  Field/component that currently has the focus
     */
    public void idxFieldFocusChanged(IdxFieldEvent e);

    /**
     * Receives a WNode
     *
     * @param e  Node that is currently being worked on
     */
    public void currentIdxNodeChanged(IdxFieldEvent e);
}
