package scanclient.gui.batchexplorer.customize;

import com.miriria.tc.model.object.INode;

import javax.swing.JPopupMenu;

public interface PopupMenuCustomizer
{
  /**
   * Called before the menu will be shown. Create the custom
   * menu items here and add it to the supplied JPopupMenu.
   * @param node The iNode that was clicked
   */
  public void customizeMenuItems(INode node, JPopupMenu menu);

  /**
   * Called when the menu will be hidden. Make sure that the
   * listeners for all custom menu items are cleared.
   */
  public void popupMenuWillBecomeInvisible(JPopupMenu menu);
}
