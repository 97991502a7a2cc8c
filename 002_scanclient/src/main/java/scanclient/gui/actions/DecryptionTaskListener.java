package scanclient.gui.actions;

import java.io.File;
import java.util.List;

import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

/**
 * Listener on the tasks
 * clears the temp file and triggers the decryption of the next task
 */
class DecryptionTaskListener extends TaskListener.Adapter {
  
  final File val$toDelete;
  
  final List val$encryptedPages;
  
  final int val$itemIdx;
  
  final DecryptPagesAction this$0;
  
  DecryptionTaskListener(final DecryptPagesAction this$0, final File val$toDelete, final List val$encryptedPages, final int val$itemIdx) {
    super();
    this.this$0 = this$0;
    this.val$toDelete = val$toDelete;
    this.val$encryptedPages = val$encryptedPages;
    this.val$itemIdx = val$itemIdx;
  }
  
  public void finished(TaskEvent event) {
    if (this.val$toDelete != null) {
      this.val$toDelete.delete();
    }
    this$0.performDecryption(this.val$encryptedPages, this.val$itemIdx + 1);
  }
}
