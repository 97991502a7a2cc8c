package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Folder;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;

/**
 * Merges selected folder with the previous folder.
 * 
 */
public class MergeWithPreviousFolderAction extends MergeSelectedFoldersAction {

  /**
   * String constants, decoded when the class is loaded.
   */
  private static final String[] TEXTS = decodeTexts("", '\u001b', new String[2]);
  
  /**
   * Constructor for the action.
   * @param context The context provider
   */
  public MergeWithPreviousFolderAction(ContextProvider context) {
    super(context);
    this.setInternationalizedName(TEXTS[1]);
  }
  
  /**
   * @see scanclient.gui.actions.MergeSelectedFoldersAction#getI18NKey()
   */
  @Override
  protected String getI18NKey() {
    return TEXTS[0];
  }

  /**
   * @see scanclient.gui.actions.MergeSelectedFoldersAction#getActionType()
   */
  @Override
  public ActionType getActionType() {
    return ActionType.MergeWithPreviousFolder;
  }

  /**
   * Get the list of the folders to be merged.
   * @return Array of list of nodes which will be merged.
   */
  @Override
  protected List<WNode> getNodesToBeMerged() {
    final List<WNode> result = new ArrayList<WNode>();
    final WNode selectedNode = getSelection() != null &&
      getSelection().size() == 1 ? getSelection().get(0) : null;
    
    if (selectedNode instanceof Folder) {
      final WNodeBase selectedNodePrevSibling = selectedNode.getPreviousSibling();

      if (selectedNodePrevSibling instanceof Folder) {
        final Folder prevSiblingPage = (Folder)selectedNodePrevSibling;
        result.add(prevSiblingPage);
        result.add((Folder)selectedNode);
      }
    }
    
    return result;
  }

  /**
   * Decodes the string constants. The first chunk has the given length,
   * every following chunk is preceded by a character holding its length.
   */
  private static String[] decodeTexts(String encoded, char firstLength, String[] target) {
    int count = 0;
    char chunkLength = firstLength;
    int position = 0;
    while (true) {
      final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char) (chars[k] ^ (220 ^ textMask(k % 7)));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= encoded.length()) {
        return target;
      }
      chunkLength = encoded.charAt(position);
      position++;
    }
  }

  private static int textMask(int index) {
    switch (index) {
      case 0:
        return 59;
      case 1:
        return 155;
      case 2:
        return 249;
      case 3:
        return 32;
      case 4:
        return 81;
      case 5:
        return 221;
      default:
        return 204;
    }
  }
}
