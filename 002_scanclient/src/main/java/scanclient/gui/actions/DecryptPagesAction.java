package scanclient.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.application.Task;

import com.miriria.gui.GuiPermission;
import com.miriria.tc.model.object.ActionType;

import scanclient.AppConfig;
import scanclient.gui.EncryptedFileImportDialog;
import scanclient.gui.model.UserPermissions;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;
import scanclient.util.Holder;

/**
 * Decrypts the selected encrypted e-doc pages one after the other: for each, the password dialog
 * asks for the password (or repeats the last choice) and the page's file is decrypted with it.
 * Cancel in the dialog stops the pages that follow.
 */
public class DecryptPagesAction extends AbstractContextAction {

  static final Logger logger = Logger.getLogger(DecryptPagesAction.class);

  private Holder<Object> dialogState = new Holder<>();

  private volatile String lastAction = null;

  public DecryptPagesAction(ContextProvider contextProvider) {
    super(contextProvider);
    setInternationalizedName(getI18NKey());
  }

  @Override
  protected String getI18NKey() {
    return "DecryptPages";
  }

  @Override
  public ActionType getActionType() {
    return ActionType.DecryptPages;
  }

  @Override
  public boolean isAvailable() {
    return UserPermissions.getInstance().isAllowed(GuiPermission.DECRYPT_PAGE);
  }

  @Override
  public boolean isContextActionEnabled() {
    return !getEncryptedPages().isEmpty();
  }

  private List<PageEDoc> getEncryptedPages() {
    List<PageEDoc> pages = new ArrayList<>();
    for (WNode node : getSelection())
      if (node instanceof PageEDoc && ((PageEDoc) node).isEncrypted())
        pages.add((PageEDoc) node);
    return pages;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    dialogState = new Holder<>();
    lastAction = null;
    performDecryption(getEncryptedPages(), 0);
  }

  /** Decrypts the page at itemIdx in a task; when it ends, the next one follows. */
  void performDecryption(List<PageEDoc> encryptedPages, int itemIdx) {
    if (itemIdx >= encryptedPages.size() || EncryptedFileImportDialog.ACTION_CANCEL.equals(lastAction))
      return;
    PageEDoc page = encryptedPages.get(itemIdx);
    File toDelete = null;
    DecryptTask task = new DecryptTask(this, page, encryptedPages.size() == 1);
    task.addTaskListener(new DecryptionTaskListener(this, toDelete, encryptedPages, itemIdx));
    AppConfig.runTask(task);
  }

  /** Shows the password dialog of one page off the event thread, as the dialog waits for it. */
  private static class DecryptTask extends Task<String, Void> {
    private final DecryptPagesAction action;
    private final PageEDoc page;
    private final boolean single;

    DecryptTask(DecryptPagesAction action, PageEDoc page, boolean single) {
      super(AppConfig.getApplication());
      this.action = action;
      this.page = page;
      this.single = single;
    }

    @Override
    protected String doInBackground() {
      action.lastAction = EncryptedFileImportDialog.handleDecryptPageAction(page, action.dialogState,
          new PageDecryptCallback(action, page), single);
      return action.lastAction;
    }
  }
}
