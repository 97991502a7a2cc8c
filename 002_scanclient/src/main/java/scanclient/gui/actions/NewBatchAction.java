package scanclient.gui.actions;

import com.miriria.tc.model.object.ActionType;
import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.CallContext;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.gui.model.UserPermissions;
import scanclient.model.remote.OfflineSessionManager;

/**
 * Action to create a new batch.
 * 
 */
public class NewBatchAction extends AbstractContextAction {
  /**
   * String constants, decoded when the class is loaded.
   */
  private static final String[] TEXTS = decodeTexts("", ';', new String[2]);
  /**
   * Reference to parent view instance.
   */
  protected ScanClientView view;
  /**
   * Call context.
   */
  protected CallContext callCtx;
  /**
   * Logger.
   */
  private static Logger logger = Logger.getLogger(NewBatchAction.class);
  
  /**
   * Constructor for action.
   * @param contextProvider Context provider
   * @param view Parent view
   * @param callCtx Call context
   */
  public NewBatchAction(
      ContextProvider contextProvider,
      ScanClientView view,
      CallContext callCtx) {
    super(contextProvider);
    this.view = view;
    this.callCtx = callCtx;
  }
  @Override
  protected String getI18NKey() {
    return null;
  }
  /**
   * @see scanclient.gui.actions.AbstractContextAction#isAvailable()
   */
  @Override
  public boolean isAvailable() {
    return UserPermissions.getInstance().isAllowed(GuiPermission.NEW_BATCH);
  }
  /**
   * @see scanclient.gui.actions.AbstractContextAction#isContextActionEnabled()
   */
  @Override
  public boolean isContextActionEnabled() {
    // in offline mode a valid offline session is required
    if (AppConfig.isOnlineRequired() && AppConfig.isDisconnected() ||
      AppConfig.isOfflineMode() && (!OfflineSessionManager.isOfflineSessionValid() ||
      AppConfig.isDisconnected())) {
      logger.debug(String.format(
          TEXTS[0], 
          AppConfig.getConnectionStatus(),
          AppConfig.isDisconnected()));
      return false;
    } else {
      return !view.getJobs().isEmpty(); // allow new batch if jobs loaded
    }
  }
  /**
   * @see scanclient.gui.actions.AbstractContextAction#getActionType()
   */
  @Override
  public ActionType getActionType() {
    return ActionType.NewBatch;
  }
  @Override
  public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
    try {
      this.view.newBatch(false, this.callCtx);
    } catch (Exception ex) {
      logger.error(TEXTS[1], ex);
    }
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
        chars[k] = (char) (chars[k] ^ (35 ^ textMask(k % 7)));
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
        return 196;
      case 1:
        return 131;
      case 2:
        return 217;
      case 3:
        return 87;
      case 4:
        return 179;
      case 5:
        return 226;
      default:
        return 231;
    }
  }
}
