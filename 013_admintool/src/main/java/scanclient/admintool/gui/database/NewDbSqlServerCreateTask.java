package scanclient.admintool.gui.database;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.tools.ant.Project;

import scanclient.admintool.AdminToolAntScriptRunner;
import scanclient.admintool.DbConfigurationMgmt;

import daltetec.util.AntScriptRunner;

class NewDbSqlServerCreateTask implements Runnable {
  final NewDbSqlServerWizardDriver driver;
  private static final String[] STRINGS;

  // Unpacks the encoded string table: two packed segments of length-prefixed chunks
  static {
    String[] decoded = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u000b';
    int pos = -1;
    segments: while (true) {
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      int state = -1;
      while (true) {
        String value = decode(toChars(chunk));
        switch (state) {
          case 0:
            decoded[count++] = value;
            if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt(pos);
              break;
            }
            break segments;
          default:
            decoded[count++] = value;
            if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt(pos);
              continue segments;
            }
            packed = "";
            packedLength = ""
                .length();
            chunkLength = '\r';
            pos = -1;
            break;
        }
        pos++;
        chunk = packed.substring(pos, pos + chunkLength);
        state = 0;
      }
    }
    STRINGS = decoded;
  }
  
  NewDbSqlServerCreateTask(NewDbSqlServerWizardDriver driver) {
    this.driver = driver;
  }
  
  @Override
  public void run() {
    Exception t = null;
    String taskName = null;
    AdminToolAntScriptRunner ant = null;
    if (this.driver.createDatabase || this.driver.createSchema || this.driver.createUser)
      try {
        File script = DbConfigurationMgmt.DBCONFIG_SCRIPT;
        ant = new AdminToolAntScriptRunner(script, STRINGS[7], Project.MSG_DEBUG);
        ant.setProperties(this.driver.dbConfiguration.getProperties());
        if (this.driver.createDatabase) {
          taskName = STRINGS[10];
          this.driver.progressPanel.setTaskRunning(taskName);
          ant.runTarget(STRINGS[8]);
          this.driver.progressPanel.setTaskCompleted(taskName);
        } 
        if (this.driver.createUser) {
          taskName = STRINGS[4];
          this.driver.progressPanel.setTaskRunning(taskName);
          ant.setLogLevel(Project.MSG_INFO);
          ant.runTarget(STRINGS[0]);
          ant.setLogLevel(Project.MSG_DEBUG);
          this.driver.progressPanel.setTaskCompleted(taskName);
        } 
        if (this.driver.createSchema) {
          taskName = STRINGS[2];
          this.driver.progressPanel.setTaskRunning(taskName);
          ant.runTarget(STRINGS[9]);
          this.driver.dbConfiguration.setProperty(STRINGS[3], ant.getProperty(STRINGS[3]));
          this.driver.progressPanel.setTaskCompleted(taskName);
          taskName = STRINGS[5];
          this.driver.progressPanel.setTaskRunning(taskName);
          ant.runTarget(STRINGS[6]);
          this.driver.progressPanel.setTaskCompleted(taskName);
        } 
      } catch (AntScriptRunner.AntException e) {
        e.printStackTrace(System.err);
        if (taskName != null) {
          this.driver.progressPanel.setTaskFailed(taskName);
          t = e;
        } 
        if (ant != null)
          ant.finish(t); 
      }  
    if (t == null) {
      if (ant != null)
        ant.finish(); 
      try {
        taskName = STRINGS[1];
        if (this.driver.showSaveAsPanel)
          this.driver.saveAsAlternate = (this.driver.saveConfigAs != null); 
        this.driver.progressPanel.setTaskRunning(STRINGS[1]);
        if (this.driver.saveAsAlternate) {
          DbConfigurationMgmt.saveAlternateConfiguration(this.driver.dbConfiguration, this.driver.saveConfigAs);
        } else {
          DbConfigurationMgmt.saveCurrentConfiguration(this.driver.dbConfiguration);
        } 
        this.driver.progressPanel.setTaskCompleted(STRINGS[1]);
      } catch (IOException e) {
        e.printStackTrace(System.err);
        this.driver.progressPanel.setTaskFailed(taskName);
        t = e;
      } 
    } 
    String failedTask = taskName;
    Throwable error = (t != null) ? t.getCause() : null;
    SwingUtilities.invokeLater(new NewDbSqlServerCreateResultUpdate(this, error, failedTask));
  }
  
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xe0;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 17;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 115;
          break;
        case 4:
          key = 6;
          break;
        case 5:
          key = 143;
          break;
        default:
          key = 224;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
