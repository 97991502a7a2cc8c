/*
 * Reports the outcome of UpgradeSchemaTask on the Swing event thread, using the task's driver for
 * the panel that owns the dialogs and for the wizard window. Three cases are checked in order:
 * already upgraded (a message, then close), an error (an error dialog, then Back and Close
 * enabled), or success (a message, the completed flag set, then close). Every message and title
 * comes from the static string table.
 */
package scanclient.admintool.gui.database;

import javax.swing.JOptionPane;

import scanclient.admintool.gui.ProcessProgressPanel;
import scanclient.admintool.gui.WizardGuiDriver;

class UpgradeSchemaResultUpdate
    implements Runnable {

  final boolean alreadyUpgraded;
  final String errorMsg;
  final String failedTask;
  final UpgradeSchemaTask outer;

  private static final String[] strings;

  // Builds the string table from length-prefixed encoded chunks
  static {
    // The table has eight entries, and run uses indexes 0 to 7.
    String[] decoded = new String[8];
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0011';
    int position = -1;
    outerLoop:
    while (true) {
      // Each chunk is read after the current position, passed through prepare and decodeString,
      // and stored. The char that follows a chunk gives the length of the next chunk. When the
      // first segment runs out, the loop switches to a second segment with its own starting
      // length, and state 0 reads that segment until it ends.
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int state = -1;
      while (true) {
        String value = decodeString(prepare(chunk));
        switch (state) {
          case 0:
            decoded[index++] = value;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              break;
            }
            strings = decoded;
            break outerLoop;
          default:
            decoded[index++] = value;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              continue outerLoop;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '.';
            position = -1;
            break;
        }
        position++;
        chunk = encoded.substring(position, position + chunkLength);
        state = 0;
      }
    }
  }

  UpgradeSchemaResultUpdate(UpgradeSchemaTask outer,
      boolean upgraded, String message, String task) {
    this.outer = outer;
    alreadyUpgraded = upgraded;
    errorMsg = message;
    failedTask = task;
  }


  @Override
  public void run() {
    // The already-upgraded case wins over any error and closes without setting wizardCompleted, so
    // the driver still reports that the wizard is not completed.
    if (alreadyUpgraded) {
      javax.swing.JOptionPane.showMessageDialog(outer.driver.processPanel, strings[7],
          strings[0], JOptionPane.INFORMATION_MESSAGE);
      outer.driver.wizardGui.doAction(scanclient.admintool.gui.WizardGuiDriver.WizardActionType.CLOSE, null);
    }
    else if (errorMsg != null) {
      // failedTask is only set when a script target inside a task threw. Errors raised before the
      // task loop, or by the post-upgrade log check, arrive without it, so they get the message
      // without a task name.
      if (failedTask != null) {
        javax.swing.JOptionPane.showMessageDialog(outer.driver.processPanel,
            strings[6] +
			      failedTask +
			      strings[5] +
			      errorMsg,
            strings[1], JOptionPane.ERROR_MESSAGE);
      }
      else {
        javax.swing.JOptionPane.showMessageDialog(outer.driver.processPanel, strings[4] +
            errorMsg, strings[1], JOptionPane.ERROR_MESSAGE);
      }
      // The mask 10 (2 + 8) enables Back and Close after a failure.
      outer.driver.wizardGui.doAction(scanclient.admintool.gui.WizardGuiDriver.WizardActionType.SET_BUTTONS,
          Integer.valueOf(10));
    }
    else {
      javax.swing.JOptionPane.showMessageDialog(outer.driver.processPanel, strings[3], strings[2],
          JOptionPane.INFORMATION_MESSAGE);
      // wizardCompleted is set only on this success path, before the window is closed.
      outer.driver.wizardCompleted = true;
      outer.driver.wizardGui.doAction(scanclient.admintool.gui.WizardGuiDriver.WizardActionType.CLOSE, null);
    }
  }

  private static char[] prepare(String s) {
    char ac[] = s.toCharArray();
    // A one-char chunk is XORed here once, before decodeString XORs it again with its position-0
    // key.
    if (ac.length < 2) {
      ac[0] ^= 0x7b;
    }
    return ac;
  }

  // String constant decoding
  private static String decodeString(char ac[]) {
    char ac1[] = ac;
    int k = ac1.length;
    int i;
    // Each char is XORed with a key picked by its index mod 7, so the key sequence repeats every
    // seven chars; intern makes equal results share one instance.
    for (i = 0; k > i; i++) {
      char c = ac1[i];
      switch (i % 7) {
        case 0: // '\0'
          c ^= 0x3d;
          break;

        case 1: // '\001'
          c ^= 0x12;
          break;

        case 2: // '\002'
          c ^= 0xac;
          break;

        case 3: // '\003'
          c ^= 0x8e;
          break;

        case 4: // '\004'
          c ^= 0xed;
          break;

        case 5: // '\005'
          c ^= 0xf5;
          break;

        default:
          c ^= 0x7b;
          break;
      }
      ac1[i] = c;
    }

    return new String(ac1).intern();
  }

}
