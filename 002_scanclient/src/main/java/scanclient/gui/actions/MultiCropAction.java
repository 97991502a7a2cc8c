package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.model.UserPermissions;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

import daltetec.gui.WaitDialog;

/**
 * Context action that allows extracting multiple regions in an image into
 * separate images. 
 *
 */
public class MultiCropAction extends AbstractContextAction {

  /**
   * String constants, decoded when the class is loaded.
   */
  private static final String[] TEXTS;
  /**
   * Logger.
   */
  private static Logger logger;
  /**
   * Crop regions encountered in the image.
   */
  private List<Rectangle> regions;
  /**
   * Property name that define extraction regions.
   */
  public static final String PROP_CROP_REGIONS;

  static {
    final String[] texts = new String[8];
    final int count = decodeTexts("", '\u0018', 133, texts, 0);
    decodeTexts("", '\u000e', 160, texts, count);
    TEXTS = texts;
    PROP_CROP_REGIONS = TEXTS[2];
    logger = Logger.getLogger(TEXTS[6]);
  }
  
  /**
   * Constructor for the action. 
   * @param cropRegions Regions where image should be cut into separate pages.
   * @param contextProvider Provider for the context of the action.
   */
  public MultiCropAction(
      List<Rectangle> cropRegions,
      ContextProvider contextProvider) {
    super(contextProvider);
    this.regions = cropRegions;
  }
  /**
   * @see scanclient.gui.actions.AbstractContextAction#getActionType()
   */
  @Override
  public ActionType getActionType() {
    return ActionType.ExtractPages;
  }
  /**
   * @see scanclient.gui.actions.AbstractContextAction#isContextActionEnabled()
   */
  @Override
  public boolean isContextActionEnabled() {
    final List<WNode> selection = this.getSelection();
    return selection != null
        && selection.size() == 1
        && selection.get(0) instanceof Page;
  }
  @Override
  protected String getI18NKey() {
    return null;
  }
  @Override
  public void actionPerformed(ActionEvent evt) {
    final Page contextPage = (Page)this.getActionNode();
    final Batch contextBatch = contextPage.getBatch();
    
    // if crop regions would cut any objects, warn the user
    if (!contextPage.getOrphanedAnnotations(this.regions).isEmpty() || 
        !contextPage.getOrphanedBarcodeData(this.regions).isEmpty()) {
      int option = JOptionPane.showOptionDialog(
          AppConfig.getMainFrame(), 
          getTransMsg(TEXTS[7]), 
          getTransMsg(TEXTS[0]), 
          JOptionPane.YES_NO_OPTION, 
          JOptionPane.WARNING_MESSAGE,
          null, // no custom icon
          new String[] { 
              getTransMsg(TEXTS[4]),
              getTransMsg(TEXTS[1]) 
          },
          getTransMsg(TEXTS[1]));
      
      if (option != JOptionPane.YES_OPTION) {
        return;
      }
    }
    
    final List<Page> extractedPages = contextPage.extractPages(this.regions);
    this.fireInternalBatchStructureModified(
        new InternalBatchStructureModifiedEvent(
            InternalBatchStructureChangeType.EXTRACTED_PAGES, 
            extractedPages));
    // save the batch to local file
    try {
      WaitDialog.displayEDT(
          new WaitDialog.Runnable() {
            @Override
            public void run(@SuppressWarnings("unused") WaitDialog dialog) {
              try {
                contextBatch.saveToLocalFile();
              } catch (Exception e) { throw new RuntimeException(e); }
            }
          },
          AppConfig.getMainFrame(), 
          getTransMsg(TEXTS[5]), 
          null, 
          true);
      
    } catch (Exception e) {
      logger.error(TEXTS[3], e);
    }
  }
  /**
   * Overridden to perform a permission check against features with effects that 
   * this action depends on.
   * @see scanclient.gui.actions.AbstractContextAction#isAvailable()
   */
  @Override
  public boolean isAvailable() {
    return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_PAGE) &&
      UserPermissions.getInstance().isAllowed(GuiPermission.DELETE_PAGE);
  }
  @Override
  public Map<String, Object> getActionProperties() {
    final Map<String, Object> result = new HashMap<String, Object>();
    // make a deep copy of the crop regions
    final List<Rectangle> cropRegionCopy = new ArrayList<Rectangle>();
    for (Rectangle r : this.regions) {
      cropRegionCopy.add(new Rectangle(r));
    }
    result.put(PROP_CROP_REGIONS, cropRegionCopy);
    return result;
  }

  /**
   * Decodes string constants into the target array, starting at the given index.
   * The first chunk has the given length, every following chunk is preceded
   * by a character holding its length.
   * @return The index after the last decoded string.
   */
  private static int decodeTexts(String encoded, char firstLength, int seed,
      String[] target, int start) {
    int count = start;
    char chunkLength = firstLength;
    int position = 0;
    while (true) {
      final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char) (chars[k] ^ (seed ^ textMask(k % 7)));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= encoded.length()) {
        return count;
      }
      chunkLength = encoded.charAt(position);
      position++;
    }
  }

  private static int textMask(int index) {
    switch (index) {
      case 0:
        return 80;
      case 1:
        return 108;
      case 2:
        return 183;
      case 3:
        return 5;
      case 4:
        return 161;
      case 5:
        return 78;
      default:
        return 112;
    }
  }
}
