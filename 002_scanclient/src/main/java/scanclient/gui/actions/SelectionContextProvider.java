/*
 * Fixed snapshot of a context for actions: the selected nodes, the node the action was invoked on,
 * and the manager that built it. None of these values change after construction.
 */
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
  
  final List selectedNodes;
  
  final WNode actionNode;
  
  final ContextActionManager manager;
  
  SelectionContextProvider(final ContextActionManager manager, final List selectedNodes, final WNode actionNode) {
    this.manager = manager;
    this.selectedNodes = selectedNodes;
    this.actionNode = actionNode;
  }
  
  public List<WNode> getSelection() {
    // A null selection is reported as a new empty list on every call, so callers can iterate
    // without a null check.
    return this.selectedNodes != null ? this.selectedNodes : new ArrayList<WNode>();
  }
  
  public WNode getActionNode() {
    return this.actionNode;
  }
  
  /**
   * Returns a batch only when exactly one node is selected and that node is a Batch. No selection,
   * several nodes, or one node of another kind all give null.
   */
  public Batch getSingleBatch() {
    Batch result = null;
    if (this.selectedNodes != null && this.selectedNodes.size() == 1) {
      WNode n = (WNode) this.selectedNodes.get(0);
      if (n instanceof Batch) {
        result = (Batch) n;
      }
    }
    return result;
  }
}
