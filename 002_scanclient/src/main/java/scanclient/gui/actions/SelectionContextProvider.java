package scanclient.gui.actions;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.WNode;

/**
 * provides information about the concrete context 
 * @see ContextActionManager
 */
class SelectionContextProvider implements ContextProvider {
  
  final List val$selectedNodes;
  
  final WNode val$actionNode;
  
  final ContextActionManager this$0;
  
  SelectionContextProvider(final ContextActionManager this$0, final List val$selectedNodes, final WNode val$actionNode) {
    this.this$0 = this$0;
    this.val$selectedNodes = val$selectedNodes;
    this.val$actionNode = val$actionNode;
  }
  
  public List<WNode> getSelection() {
    return this.val$selectedNodes != null ? this.val$selectedNodes : new ArrayList<WNode>();
  }
  
  public WNode getActionNode() {
    return this.val$actionNode;
  }
  
  public Batch getSingleBatch() {
    Batch result = null;
    if (this.val$selectedNodes != null && this.val$selectedNodes.size() == 1) {
      WNode n = (WNode) this.val$selectedNodes.get(0);
      if (n instanceof Batch) {
        result = (Batch) n;
      }
    }
    return result;
  }
}
