package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;

/**
 * The action creates a new document from the selected pages.
 */
class CreateDocumentFromPagesAction extends AbstractContextAction {

  private final static String[] labels;

  // decodes the obfuscated label strings
  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = '%';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 225;
            break;
          case 1:
            key = 35;
            break;
          case 2:
            key = 16;
            break;
          case 3:
            key = 141;
            break;
          case 4:
            key = 200;
            break;
          case 5:
            key = 103;
            break;
          default:
            key = 178;
            break;
        }
        chars[i] = (char) (chars[i] ^ (81 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
      } else {
        break;
      }
    }
    labels = decoded;
  }
  
  /**
   * Constructor
   * All parameters are passed to the super class {@see AbstractContextAction}
   * @param cp
   */
  public CreateDocumentFromPagesAction(ContextProvider cp) {
    super(cp);
    this.setInternationalizedName(labels[0]);
  }
  
  /**
   * Returns the key for the internationalization of the context action name
   */
  protected String getI18NKey() {
    return labels[1];
  }

  /**
   * Returns the action type for the swing action
   */
  public ActionType getActionType() {
    return ActionType.CreateDocumentFromPages;
  }
  
  /**
   * If there are only pages in the current selection and also a new document 
   * would not be empty then this action is enabled.
   */
  public boolean isContextActionEnabled() {

    boolean flag = false;

    List selected = getSelection();

    if (selected != null && selected.size() != 0) {
      Iterator i = selected.iterator();

      flag = true;
      while (i.hasNext()) {
        Object obj = i.next();

        if (!(obj instanceof Page)) { // only if there are only pages in the
                                      // current selection
          flag = false;
          break;
        }
      }

      if (flag && selected.size() == 1) {
        Page p = (Page) selected.get(0);

        if (p.getParent().getChildCount() == 1) {
          flag = false;
        }
      }
    }

    return flag;
  }

  /**
   * Creates a new document after the document of the last selected page
   * and moves the selected pages into it.
   */
  public void actionPerformed(ActionEvent e) {

    List selected = getSelection();
    Page firstPage = (Page) selected.get(selected.size() - 1);
    Batch batch = firstPage.getBatch();
    Document newDoc = batch.createDocument();
    WNode orgDoc = (WNode) firstPage.getParent();
    WNode orgParent = (WNode) orgDoc.getParent();
    int orgIndex = orgDoc.getNodeIndex() + 1;

    orgParent.insert(newDoc, orgIndex);

    List<Page> copy = new ArrayList<Page>();

    for (int i = 0, len = selected.size(); i < len; i++) {
      copy.add((Page) selected.get(i));
    }

    for (Page orgPage : copy) {    
      newDoc.add(orgPage);      
    }

    fireInternalBatchStructureModified(new InternalBatchStructureModifiedEvent(InternalBatchStructureChangeType.DOCUMENT_FROM_PAGES, newDoc));      
  }
  
  /**
   * Only available when new document permissions available
   */
  public boolean isAvailable() {
    return (UserPermissions.getInstance().isAllowed(GuiPermission.NEW_DOC));
  }
}
