/*
 * Shows a modal dialog that asks for a whole number of at least 1, starting at 10, and returns it.
 * `show` builds the dialog and preloads the number last saved in the user preferences. It then
 * blocks in `setVisible(true)` until the OK or Cancel handler hides the window. Afterwards it
 * reads the `OK` flag: if OK was pressed it saves the spinner value back to the same preference
 * and returns it, otherwise it returns -1.
 */
package scanclient.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box.Filler;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;

@SuppressWarnings("serial")
public class SplitNodesEveryXInputDialog extends DialogEx {
  //////////
  // CONSTANTS
  private static final String[] resourceStrings;

  /**
   * Spinner start value, used by the constructor and as the fallback when no preference has been
   * stored.
   */
  private static int DEFAULT_X;
  /**
   * The lower bound of 1 keeps every accepted value positive, so the -1 that `show` returns for a
   * cancel can never clash with a real choice.
   */
  private static int MIN_X;
  private static int MAX_X;

  /**
   * Preference key that `show` both reads and writes; it is only assigned at the end of the static
   * block, once `resourceStrings` exists.
   */
  private static String PREF_SPLIT_DOC_EVERY_X_PAGES;

  // decodes the resource strings, which are stored in two XOR-masked data blocks
  static {
    // The array has room for exactly 15 strings, so the segments in both blocks together must not
    // exceed 15 or `count++` runs past the end.
    String[] decoded = new String[15];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int partLength = 6;
    int pos = -1;
    int key = 33;
    boolean secondBlock = false;
    // Each pass cuts one segment of `partLength` chars and XORs each char with `key ^ mask`, where
    // `mask` repeats every 7 positions. For example, with key 33 and j = 8, j % 7 = 1 gives mask
    // 111, and 33 ^ 111 = 78. The char right after a segment holds the next segment's length, and
    // the `pos++` at the top of the loop steps over it.
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 16;
            break;
          case 1:
            mask = 111;
            break;
          case 2:
            mask = 223;
            break;
          case 3:
            mask = 36;
            break;
          case 4:
            mask = 24;
            break;
          case 5:
            mask = 107;
            break;
          default:
            mask = 225;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += partLength;
      if (pos < dataLength) {
        partLength = data.charAt(pos);
        continue;
      }
      // The second pass ends the loop; the first pass instead falls through and resets `data`,
      // `partLength`, `pos` and `key` for the second block.
      if (secondBlock)
        break;
      data = "";
      dataLength = data.length();
      partLength = 4;
      pos = -1;
      key = 118;
      secondBlock = true;
    }
    resourceStrings = decoded;
    // These values are set after decoding because `PREF_SPLIT_DOC_EVERY_X_PAGES` reads
    // `resourceStrings[5]`, which exists only once the loop has finished.
    DEFAULT_X = 10;
    MIN_X = 1;
    MAX_X = Integer.MAX_VALUE;
    PREF_SPLIT_DOC_EVERY_X_PAGES = resourceStrings[5];
  }
  //////////

  //////////
  // MEMBERS
  private boolean OK = false;
  //////////


  //////////
  // GENERATED GUI COMPONENT DECLARATIONS
  private JButton cmdCancel;
  private JButton cmdOK;
  private Filler filler1;
  private Filler filler2;
  private JLabel lbl1;
  private JLabel lbl2;
  private JSpinner spnX;
  //////////

  public SplitNodesEveryXInputDialog(Window parent, String title, boolean modal) {
    super(parent, title, modal);

    initComponents();

    // This must run after `initComponents`, because `spnX` is created there and would still be
    // null before it.
    spnX.setModel(new SpinnerNumberModel(DEFAULT_X, MIN_X, MAX_X, 1) );
    // Makes Enter trigger `cmdOK`, which runs the same path as clicking OK.
    getRootPane().setDefaultButton(cmdOK);

    // Runs last so the translation can overwrite texts on components that `initComponents` has
    // already built.
    translate();
  }

  @Override
  public void translate() {
    super.translate();
    // Replaces the text that `initComponents` gave `lbl2` with a message looked up through
    // `GuiConfig`.
    lbl2.setText(GuiConfig.getTransMsg(resourceStrings[7], resourceStrings[1], new Object[0]));
  }

  public static int show(Window parent, String title) {
    SplitNodesEveryXInputDialog dialog = new SplitNodesEveryXInputDialog(parent,title, true);
    //try loading last entered number from user preferences
    try {
      // If the stored text is not a number, `parseInt` throws and the catch leaves the spinner at
      // 10. For example, a stored "abc" falls back to 10.
      int x = Integer.parseInt( GuiConfig.getUserPreference(PREF_SPLIT_DOC_EVERY_X_PAGES, Integer.toString(DEFAULT_X)) );
      dialog.spnX.setValue(x);
    } catch(Exception ex) {/*just ignore and continue*/}
    dialog.setResizable(false);
    dialog.setLocationRelativeTo(parent);
    // Blocks because `show` passes `modal = true`. Closing the window with its close box disposes
    // it without setting `OK`, so that case also returns -1.
    dialog.setVisible(true);
    if (dialog.OK) {
      // The model was built from int arguments, so its value is an `Integer` and this cast unboxes
      // it.
      int value = (int) dialog.spnX.getValue();
      GuiConfig.saveUserPreference(PREF_SPLIT_DOC_EVERY_X_PAGES, Integer.toString(value) );
      return value;
    }
    else
      return -1;
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    cmdOK = new JButton();
    cmdCancel = new JButton();
    lbl1 = new JLabel();
    spnX = new JSpinner();
    lbl2 = new JLabel();
    // Each filler has zero minimum and preferred size but can grow to 32767 wide. The two share
    // the spare width of the button row, so OK and Cancel stay together between them.
    filler1 = new Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
    filler2 = new Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setName(resourceStrings[11]); // NOI18N

    cmdOK.setText(resourceStrings[6]); // NOI18N
    cmdOK.setName(resourceStrings[3]); // NOI18N
    cmdOK.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        cmdOKActionPerformed(evt);
      }
    });

    cmdCancel.setText(resourceStrings[0]); // NOI18N
    cmdCancel.setName(resourceStrings[12]); // NOI18N
    cmdCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        cmdCancelActionPerformed(evt);
      }
    });

    lbl1.setText(resourceStrings[9]); // NOI18N
    lbl1.setName(resourceStrings[13]); // NOI18N

    spnX.setMinimumSize(new Dimension(50, 20));
    spnX.setName(resourceStrings[14]); // NOI18N
    spnX.setPreferredSize(new Dimension(50, 20));

    lbl2.setText(resourceStrings[8]); // NOI18N
    lbl2.setName(resourceStrings[4]); // NOI18N

    filler1.setName(resourceStrings[10]); // NOI18N

    filler2.setName(resourceStrings[2]); // NOI18N

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // Two rows: the first label, the spinner and the second label; below them the buttons with a
    // filler on each side.
    layout.setHorizontalGroup(
        layout.createParallelGroup(Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(lbl1)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(spnX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(lbl2)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addGroup(layout.createSequentialGroup()
            .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(cmdOK)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(cmdCancel)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(Alignment.LEADING)
        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(lbl1)
                .addComponent(spnX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lbl2)
            )
            .addPreferredGap(ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(cmdOK)
                        .addComponent(cmdCancel)
                    )
                    .addContainerGap()
                )
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(filler2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(22, 22, 22)
                )
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(21, 21, 21)
                )
            )
        )
    );

    // Gives both labels and the spinner the same height so the first row lines up.
    layout.linkSize(SwingConstants.VERTICAL, new Component[] {lbl1, lbl2, spnX});

    // Sizes the window to its preferred layout; `show` then turns off resizing.
    pack();
  }//GEN-END:initComponents

  private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
    // Must be set before hiding, since `show` reads `OK` as soon as the modal `setVisible(true)`
    // returns.
    OK = true;
    setVisible(false);
  }//GEN-LAST:event_cmdOKActionPerformed

  private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
    // Hides the window without touching `OK`, so `show` returns -1.
    setVisible(false);
  }//GEN-LAST:event_cmdCancelActionPerformed

}
