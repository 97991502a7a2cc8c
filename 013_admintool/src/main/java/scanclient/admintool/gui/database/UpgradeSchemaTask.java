/*
 * Runs the schema upgrade wizard's task names in list order on a background thread, using one
 * script runner on the database configuration script. The runner is set up with the
 * configuration's properties and, when the driver requires credentials, the admin user and an
 * encrypted password. Each task name is matched against the string table to choose an action: run
 * a script target, check a result property, or stop or start the web server and release daemon
 * services. The progress panel is updated for each task. The outcome (already upgraded, error with
 * or without the failed task, or success) is passed to UpgradeSchemaResultUpdate on the event
 * thread.
 */
package scanclient.admintool.gui.database;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.DbConfigurationMgmt;
import scanclient.admintool.ServiceMgmt;
import scanclient.util.EncryptUtils;

import daltetec.util.AntScriptRunner;

class UpgradeSchemaTask
    implements Runnable {

  /**
   * This is a raw list of String task names in the order they run. A name that matches no table
   * entry is only marked running and then completed.
   */
  final List tasks;
  final UpgradeSchemaWizardDriver driver;
  private static final String[] strings;

  // Builds the string table from length-prefixed encoded chunks
  static {
    // The table has twelve entries, and run uses indexes 0 to 11.
    String[] decoded = new String[12];
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0011';
    int position = -1;
    outerLoop:
    while (true) {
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
            chunkLength = '\r';
            position = -1;
            break;
        }
        position++;
        chunk = encoded.substring(position, position + chunkLength);
        state = 0;
      }
    }
  }

  UpgradeSchemaTask(UpgradeSchemaWizardDriver driver, List tasks) {
    this.driver = driver;
    this.tasks = tasks;
  }


  @Override
  public void run() {

    String errorMsg = null;
    String failedTask = null;
    boolean alreadyUpgraded = false;
    AdminToolAntScriptRunner runner = null;
    try {
      File script = DbConfigurationMgmt.DBCONFIG_SCRIPT;
      runner = new AdminToolAntScriptRunner(script, strings[5],
          Project.MSG_DEBUG);
      runner.setProperties(driver.dbConfig.getProperties());
      // The admin credentials are only added when the driver requires them, and the password is
      // passed only in its encrypted form.
      if(driver.credsRequired) {
        String encrPwd = EncryptUtils.encryptString(driver.dbAdminUserPwd);
        runner.setProperty(strings[8], driver.dbAdminUser);
        runner.setProperty(strings[9], encrPwd);
      }

      for (String task : (List<String>) tasks) {
        try {
          driver.processPanel.setTaskRunning(task);
          // For the check task, the target at entry 2 runs and then the property at entry 0 is
          // read. If that property is set, the schema counts as already upgraded and the loop
          // stops at once: this task stays marked running, and later tasks don't run.
          if (task.equals(strings[4])) {
            runner.runTarget(strings[2]);
            String logfile = runner.getProperty(strings[0]);
            if(logfile != null) {
              alreadyUpgraded = true;
              break;
            }

          }
          else if (task.equals(strings[10])) {
            // stopService waits until each service has stopped, so the following tasks run with
            // both services down.
            ServiceMgmt.getInstance().stopService(ServiceMgmt.Service.WebServer);
            ServiceMgmt.getInstance().stopService(ServiceMgmt.Service.ReleaseDaemon);
            
          }
          else if (task.equals(strings[11])) {
            runner.runTarget(strings[3]);
          }
          else if (task.equals(strings[1])) {
            // This uses the same target and property as the check task, but here a missing
            // property means failure. errorMsg is set from entry 7 and the loop stops with
            // failedTask still null.
            runner.runTarget(strings[2]);
            String logfile = runner.getProperty(strings[0]);
            if(logfile == null) {
              errorMsg = strings[7];
              break;
            }
          }
          else if(task.equals(strings[6])) {
            ServiceMgmt.getInstance().startService(ServiceMgmt.Service.WebServer);
            ServiceMgmt.getInstance().startService(ServiceMgmt.Service.ReleaseDaemon);
            
          }
          // This is reached only when the task neither broke out of the loop nor threw.
          driver.processPanel.setTaskCompleted(task);
        }
        catch (AntScriptRunner.AntException ase) {
          driver.processPanel.setTaskFailed(task);
          failedTask = task;
          throw ase;
        }
      }
    }
    catch (AntScriptRunner.AntException ase) {
      // On failure the exception is handed to the runner's finish, and the message shown is the
      // exception's toString, which includes its class name.
      if(runner != null) runner.finish(ase);
      ase.printStackTrace(System.err);
      errorMsg = ase.toString();
    }
    if(runner != null)
      runner.finish();
    // invokeLater is needed because this thread must not touch Swing dialogs or the wizard window
    // directly.
    SwingUtilities.invokeLater(
      new UpgradeSchemaResultUpdate(this, alreadyUpgraded, errorMsg, failedTask));
  }

  private static char[] prepare(String s) {
    char ac[] = s.toCharArray();
    // A one-char chunk gets an extra XOR here before decodeString applies its position-0 key.
    if (ac.length < 2) {
      ac[0] ^= 0xb4;
    }
    return ac;
  }

  // String constant decoding
  private static String decodeString(char ac[]) {
    char ac1[] = ac;
    int k = ac1.length;
    int i;
    // Each char is XORed with a key chosen by its index mod 7, so the keys repeat every seven
    // chars; intern makes equal strings share one instance.
    for (i = 0; k > i; i++) {
      char c = ac1[i];
      switch (i % 7) {
        case 0: // '\0'
          c ^= 0xe8;
          break;

        case 1: // '\001'
          c ^= 0xfe;
          break;

        case 2: // '\002'
          c ^= 0x1a;
          break;

        case 3: // '\003'
          c ^= 0xac;
          break;

        case 4: // '\004'
          c ^= 0x5c;
          break;

        case 5: // '\005'
          c ^= 0x63;
          break;

        default:
          c ^= 0xb4;
          break;
      }
      ac1[i] = c;
    }

    return new String(ac1).intern();
  }

}
