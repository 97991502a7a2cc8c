/*
 * Presents one Page through the ContextProvider interface as both the action node and the sole
 * selected node; getSingleBatch always returns null.
 */
package scanclient.gui.actions;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

public class SinglePageContextProvider implements ContextProvider {

    private Page page;

    public SinglePageContextProvider(Page page){
        this.page = page;
    }

    @Override
    public WNode getActionNode() {
        return page;
    }

    @Override
    public List<WNode> getSelection() {
        // Unlike SingleNodeContext, the page is added even when null, so the list always has
        // exactly one element.
        List<WNode> res = new ArrayList<WNode>();
        res.add(page);
        return res;
    }

    @Override
    public Batch getSingleBatch() {
        return null;
    }

}
