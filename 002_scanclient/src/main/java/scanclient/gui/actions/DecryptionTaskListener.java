/*
 * Chains the decryption tasks of DecryptPagesAction. When one task finishes, the listener deletes
 * its temporary file, if there is one, and starts the task for the next page.
 */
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
  
  final File toDelete;
  
  final List encryptedPages;
  
  final int itemIdx;
  
  final DecryptPagesAction action;
  
  DecryptionTaskListener(final DecryptPagesAction action, final File toDelete, final List encryptedPages, final int itemIdx) {
    super();
    this.action = action;
    this.toDelete = toDelete;
    this.encryptedPages = encryptedPages;
    this.itemIdx = itemIdx;
  }
  
  /**
   * This is called when the task ends, whatever the outcome. performDecryption stops the chain
   * once the index passes the list or the user has cancelled.
   */
  public void finished(TaskEvent event) {
    if (this.toDelete != null) {
      this.toDelete.delete();
    }
    action.performDecryption(this.encryptedPages, this.itemIdx + 1);
  }
}
