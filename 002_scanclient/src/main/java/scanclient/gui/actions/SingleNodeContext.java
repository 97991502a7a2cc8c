/*
 * Presents one WNode, which may be null, through the ContextProvider interface as both the action
 * node and the whole selection; getSingleBatch always returns null.
 */
package scanclient.gui.actions;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.WNode;

public class SingleNodeContext implements ContextProvider {

    private WNode node;

    public SingleNodeContext(WNode node) {
      this.node = node;
    }

    @Override
    public List<WNode> getSelection() {
        // Builds a new list on each call; it is empty when the node is null, so callers can test
        // isEmpty.
        List<WNode> res = new ArrayList<WNode>();
        if (node != null){
           res.add(node);
        }
        return res;
    }

    @Override
    public WNode getActionNode() {
       return node;
    }

    @Override
    public Batch getSingleBatch() {
        return null;
    }

}
