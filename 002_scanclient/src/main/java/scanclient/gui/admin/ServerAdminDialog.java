/*
 * A dialog for viewing and editing the server's configuration properties in a
 * GenericParameterPanel. The constructor only builds and wires the components, so a caller must
 * call init to load the two property lists from the server connection. Selecting a row sets a
 * status text based on the property name's prefix. Script cells open a ScriptDialog, and its text
 * is written back to the same cell when the user confirms. OK commits the edits, validates them,
 * saves every parameter through the server connection and hides the dialog; a failed save leaves
 * the dialog open, and Cancel only hides it.
 */
package scanclient.gui.admin;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.ScriptDialog;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.components.DialogEx;
import daltetec.gui.components.GenericParameterPanel;
import daltetec.util.ConfigurationProperty;

/**
 * Dialog zur Veraenderung von Server-Parametern.
 */
public class ServerAdminDialog extends DialogEx
{
  /** Entschluesselte Zeichenketten */
  private static final String[] strings= new String[16];

  static
  {
    // The second call continues at the index returned by the first, filling the sixteen-entry
    // table in order.
    int next= decode("", 9, 49, strings, 0);
    decode("", 11, 162, strings, next);
  }

  /** Logger */
  private final static Logger logger= Logger.getLogger(ServerAdminDialog.class);

  /** Cancel-Button */
  private javax.swing.JButton cmdCancel;
  /** OK-Button */
  private javax.swing.JButton cmdOK;
  /**  Separator */
  private javax.swing.JSeparator jSeparator1;
  /**  Parameter Panel */
  private GenericParameterPanel pnlParams;

  /**
   * Erzeugt den Dialog.
   *
   * @param parent
   *          Parent Window
   * @param modal
   *          Modal?
   */
  public ServerAdminDialog(Window parent, boolean modal)
  {
    super(parent, modal);

    // initComponents creates pnlParams, so it must run before translate and before the listeners
    // below use the panel.
    initComponents();
    translate();

    // Uses the same blank text that setStatusLabel shows when no property is selected.
    pnlParams.setStatusLabelText(" ");
    pnlParams.registerTableSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        setStatusLabel();
      }
    });

    // row and col are captured so the script is written back to the cell that was clicked, even if
    // the selection changes while the script dialog is open.
    pnlParams.setOnShowScriptEditorBtnClicked(new GenericParameterPanel.OnShowScriptEditorBtnClickedListener()
    {
      public void onShowScriptEditorBtnClicked(String script, final int row, final int col)
      {
        final ScriptDialog sd= ScriptDialog.createForServerConfiguration(ServerAdminDialog.this, script);
        sd.setDoCloseCB(new ScriptDialog.DoCloseCB()
        {
          public void close(boolean confirmed)
          {
            // Only a confirmed close changes the cell; closing any other way leaves it as it was.
            if (confirmed)
              pnlParams.setTextFromScriptDialog(sd.getScript(), row, col);
          }
        });
        sd.setVisible(true);
      }
    });

    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(cmdOK);
  }

  /**
   * Entschluesselt die Abschnitte von data nach target ab index. Jedem Abschnitt
   * nach dem ersten geht ein Zeichen mit seiner Laenge voraus.
   *
   * @return naechster freier Index in target
   */
  private static int decode(String data, int firstLength, int key, String[] target, int index)
  {
    int pos= 0;
    int length= firstLength;
    while (true)
    {
      char[] chars= data.substring(pos, pos + length).toCharArray();
      for (int i= 0; i < chars.length; i++)
        chars[i]= (char) (chars[i] ^ (key ^ mask(i)));
      target[index++]= new String(chars).intern();
      pos+= length;
      if (pos >= data.length())
        return index;
      length= data.charAt(pos);
      pos++;
    }
  }

  private static int mask(int position)
  {
    switch (position % 7)
    {
      case 0:
        return 161;
      case 1:
        return 159;
      case 2:
        return 226;
      case 3:
        return 94;
      case 4:
        return 59;
      case 5:
        return 77;
      default:
        return 142;
    }
  }

  /**
   * Übersetzt den Dialog.
   */
  @Override
  public void translate()
  {
    super.translate();
    pnlParams.translate();
    pnlParams.setTopLabelText(getTransMsg(strings[1]));
  }

  /**
   * Dialog über alle Server-Properties initialisieren.
   *
   * @throws Exception
   *           Bei Fehlern
   */
  public void init() throws Exception
  {
    // The returned array must hold at least two lists; index 0 and index 1 go to the panel in that
    // order.
    @SuppressWarnings("unchecked")
    List<Object>[] parameters= AppConfig.getServerConnection().getServerProperties();
    List<Object> l0ServerProperties= parameters[0];
    List<Object> l1ServerProperties= parameters[1];

    // The guard avoids formatting both whole lists when debug logging is off.
    if (logger.isDebugEnabled())
    {
      logger.debug(String.format(strings[8], l0ServerProperties.size(), l0ServerProperties));
      logger.debug(String.format(strings[15], l1ServerProperties.size(), l1ServerProperties));
    }

    // The raw casts let the List<Object> values pass to the panel's init.
    pnlParams.init((List) l0ServerProperties, (List) l1ServerProperties);
  }

  private void setStatusLabel()
  {
    ConfigurationProperty selectedProperty= pnlParams.getSelectedProperty();
    String statusText= " ";

    // A missing property or a property without a name leaves the status blank.
    if (selectedProperty != null && selectedProperty.getName() != null)
    {
      // The name prefix chooses between the two status messages.
      if (selectedProperty.getName().startsWith(strings[7]))
      {
        statusText= getTransMsg(strings[13]);
      }
      else
      {
        statusText= getTransMsg(strings[3]);
      }
    }
    pnlParams.setStatusLabelText(statusText);
  }

  /**
   * Sind alle Eingaben im Dialog korrekt?
   *
   * @return correct
   */
  private boolean checkDialog()
  {
    return pnlParams.checkPanel();
  }

  /**
   * Komponenten im Dialog initialisieren.
   */
  private void initComponents()
  {
    cmdOK= new javax.swing.JButton();
    cmdCancel= new javax.swing.JButton();
    jSeparator1= new javax.swing.JSeparator();
    pnlParams= new GenericParameterPanel(true);

    // Closing the window disposes it, while OK and Cancel only hide it with setVisible(false).
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setName(strings[2]);
    cmdOK
        .setText(strings[4]);
    cmdOK.setName(strings[12]);
    cmdOK.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cmdOKActionPerformed(e);
      }
    });

    cmdCancel.setText(strings[10]);
    cmdCancel.setName(strings[5]);
    cmdCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        cmdCancelActionPerformed(evt);
      }
    });

    jSeparator1.setName(strings[14]);

    pnlParams.setBoldForNonDefaultValues(true);
    pnlParams.setClearButtonVisible(false);
    pnlParams.setName(strings[0]);
    pnlParams.setResetParameterActionVisible(true);

    GroupLayout layout= new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // Horizontally, the panel and separator fill the width, with the panel stretching up to
    // Short.MAX_VALUE, and OK and Cancel sit side by side at the trailing edge.
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        layout.createSequentialGroup().addContainerGap().addGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlParams,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                jSeparator1).addGroup(
                GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addComponent(cmdOK).addPreferredGap(
                    LayoutStyle.ComponentPlacement.RELATED).addComponent(cmdCancel))).addContainerGap()));
    // Vertically, the panel takes any extra height, the separator stays at its preferred height,
    // and the two buttons share a baseline row at the bottom.
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        GroupLayout.Alignment.TRAILING,
        layout.createSequentialGroup().addContainerGap().addComponent(pnlParams,
            GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
            LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator1,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
            LayoutStyle.ComponentPlacement.RELATED).addGroup(
            layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cmdCancel).addComponent(
                cmdOK)).addContainerGap()));

    pack();
  }

  /**
   * OK wurde gedrückt.
   *
   * @param evt
   *          Action-Event
   */
  private void cmdOKActionPerformed(ActionEvent evt)
  {
    // A cell still being edited is committed first, so both the check and getParameters see its
    // value.
    pnlParams.stopEditing();

    // Invalid input keeps the dialog open and sends nothing to the server.
    if (!checkDialog())
      return;
    List<ConfigurationProperty> parameters= pnlParams.getParameters();
    try
    {
      logger.debug(strings[6]+parameters.size()
          +strings[11]);//Parameter speichern
      // All parameters are sent in a single call.
      AppConfig.getServerConnection().saveServerProperties(parameters);
    }
    catch (Exception e)
    {
      // After a failed save the error is shown, and the return keeps the dialog visible so the
      // user can retry or cancel.
      ErrorHandler.handleError(this, getTransMsg(strings[9]), e);
      return;
    }

    setVisible(false);
  }

  /**
   * Cancel wurde gedrückt.
   *
   * @param evt
   *          Action-Event
   */
  private void cmdCancelActionPerformed(ActionEvent evt)
  {
    // Cancel sends nothing to the server, and the edits stay only in the hidden panel.
    setVisible(false);
  }
}
