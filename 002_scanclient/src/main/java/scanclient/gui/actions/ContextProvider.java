package scanclient.gui.actions;

import java.util.List;

import scanclient.model.Batch;
import scanclient.model.WNode;

/**
 * The interface is used to provide information about the concrete selection 
 */
public interface ContextProvider {
  
  /**
   * Returns the selected tree elements
   * @return the selected nodes (possibly empty but never null)
   */
  public List<WNode> getSelection();
  
  /**
   * Returns the node selected in the context menu. This can differ from
   * the currently selecded nodes.
   */
  public WNode getActionNode();
  
  /**
   * Convenience method. Returns the contained batch if only one is selected 
   */
  public Batch getSingleBatch();

}
