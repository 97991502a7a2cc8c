package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Document;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;

/**
 * Merges selected document with the previous one, leading to the document
 * with the combined set of pages.
 * 
 */
public class MergeWithPreviousDocumentAction extends MergeSelectedDocumentsAction {

  /**
   * String constants, decoded when the class is loaded.
   */
  private static final String[] TEXTS = decodeTexts("", '\u001c', new String[2]);
  
  /**
   * Constructor for the action.
   * @param context The context provider
   */
  public MergeWithPreviousDocumentAction(ContextProvider context) {
    super(context);
    this.setInternationalizedName(TEXTS[0]);
  }
  
  /**
   * @see scanclient.gui.actions.MergeSelectedDocumentsAction#getI18NKey()
   */
  @Override
  protected String getI18NKey() {
    return TEXTS[1];
  }

  /**
   * @see 
   *   scanclient.gui.actions.MergeSelectedDocumentsAction#getActionType()
   */
  @Override
  public ActionType getActionType() {
    return ActionType.MergeWithPreviousDocument;
  }

  /**
   * Get the list of the documents to be merged.
   * @return Array of list of nodes (documents) which will be merged.
   */
  @Override
  protected List<WNode> getNodesToBeMerged() {
    final List<WNode> result = new ArrayList<WNode>();
    final WNode selectedNode = getSelection() != null &&
      getSelection().size() == 1 ? getSelection().get(0) : null;
    
    if (selectedNode instanceof Document) {
      final WNodeBase selectedNodePrevSibling = selectedNode.getPreviousSibling();

      if (selectedNodePrevSibling instanceof Document) {
        final Document prevSiblingDocument = (Document)selectedNodePrevSibling;
        result.add(prevSiblingDocument);
        result.add((Document)selectedNode);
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
        chars[k] = (char) (chars[k] ^ (154 ^ textMask(k % 7)));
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
        return 202;
      case 1:
        return 167;
      case 2:
        return 106;
      case 3:
        return 234;
      case 4:
        return 119;
      case 5:
        return 45;
      default:
        return 35;
    }
  }
}
