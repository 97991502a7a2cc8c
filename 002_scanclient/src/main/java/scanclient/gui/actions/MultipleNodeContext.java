package scanclient.gui.actions;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Batch;
import scanclient.model.WNode;

/**
 * This context represents set of multiple nodes.
 * 
 */
public class MultipleNodeContext implements ContextProvider {
  /**
   * Selection of the action context.
   */
  private final List<WNode> selection;

  /**
   * One param constructor.
   * @param selection The selection of the multiple nodes.
   */
  public MultipleNodeContext(List<WNode> selection) {
    this.selection = selection;
  }
  
  /**
   * Returns the selection for which context action provided.
   * @return The selection for which context action provided.
   * @see scanclient.gui.actions.ContextProvider#getSelection()
   */
  @Override
  public List<WNode> getSelection() {
    return selection != null ? selection : new ArrayList<WNode>();
  }

  /**
   * Returns the node for which context action provided.
   * @return The node for which context action provided.
   * @see scanclient.gui.actions.ContextProvider#getActionNode()
   */
  @Override
  public WNode getActionNode() {
    return null;
  }

  /**
   * Returns the single batch active at this node context moment.
   * When user selected more than one batch the result must be <code>null</code>.
   * @return The single batch active at this node context moment.
   *         <code>null</code> means many batches are selected.
   * @see scanclient.gui.actions.ContextProvider#getSingleBatch()
   */
  @Override
  public Batch getSingleBatch() {
    return null;
  }
}
