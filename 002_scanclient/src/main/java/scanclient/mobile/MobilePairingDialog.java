/*
 * Shows a dialog that asks the user for a pairing token in one masked text field and exposes the
 * entered value once the dialog closes. The constructor builds the widgets, calls translate() and
 * makes OK the default button. Captions, component names, the font family and the input mask all
 * come from the uiStrings table, which the static initializer fills before any instance exists. OK
 * stores the field's committed value in token, Cancel sets it to null, and both hide and dispose
 * the dialog, so callers read getToken() after a modal dialog returns.
 */
package scanclient.mobile;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.text.MaskFormatter;

import daltetec.gui.components.DialogEx;

public class MobilePairingDialog extends DialogEx {

  private javax.swing.JButton cmdCancel;
  private javax.swing.JButton cmdOK;
  private javax.swing.JLabel promptCaption;
  private javax.swing.JFormattedTextField tokenTxt;
  /**
   * Null for a fresh dialog and after Cancel; after OK it holds whatever getValue returned, which
   * stays null if no edit was ever committed.
   */
  private String token;

  public MobilePairingDialog(java.awt.Window parent, boolean modal) {
    super(parent, modal);
    initComponents();
    translate();

    // With OK as the default button, pressing Enter in the token field runs cmdOKActionPerformed.
    getRootPane().setDefaultButton(cmdOK);
  }

  public String getToken() {
    return token;
  }

  @SuppressWarnings("unchecked")
  private void initComponents() {

    promptCaption = new javax.swing.JLabel();
    // The formatter is passed at construction so the mask applies from the start; if getFormatter
    // hit a parse failure it returns null and the field gets no formatter.
    tokenTxt = new javax.swing.JFormattedTextField(getFormatter());
    cmdCancel = new javax.swing.JButton();
    cmdOK = new javax.swing.JButton();

    // Closing through the window frame disposes the dialog without running either button handler,
    // so token keeps its previous value.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(uiStrings[2]);
    setName(uiStrings[7]);

    promptCaption.setText(uiStrings[3]);
    promptCaption.setName(uiStrings[4]);

    tokenTxt.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // Style 1 is Font.BOLD, drawn at 36 points.
    tokenTxt.setFont(new java.awt.Font(uiStrings[0], 1, 36));
    tokenTxt.setName(uiStrings[9]);

    cmdCancel.setText(uiStrings[8]);
    cmdCancel.setName(uiStrings[6]);
    cmdCancel.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdCancelActionPerformed(evt);
      }
    });

    cmdOK.setText(uiStrings[10]);
    cmdOK.setName(uiStrings[5]);
    cmdOK.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmdOKActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The caption and field share the left column; the field prefers 326 px and may grow, while a
    // leading elastic gap pushes OK and then Cancel to the right edge.
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(promptCaption)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(tokenTxt, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel)))
                .addContainerGap())
    );
    // The elastic gap before the button row keeps the buttons at the bottom when the dialog grows
    // taller; the field stays at its preferred height.
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(promptCaption)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tokenTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
    );

    // Sizes the dialog from the preferred sizes, so the 326 px field width sets its initial width.
    pack();
  }

  private void cmdOKActionPerformed(ActionEvent evt) {
    // getValue returns the last committed value, not the raw text currently shown.
    token = (String) tokenTxt.getValue();
    // Hiding ends the wait in a modal caller; dispose then releases the window.
    setVisible(false);
    dispose();
  }

  private void cmdCancelActionPerformed(ActionEvent evt) {
    // Null tells getToken callers that pairing was cancelled.
    token = null;
    setVisible(false);
    dispose();
  }

  private MaskFormatter getFormatter() {
    MaskFormatter mf = null;
    try {
      // uiStrings[1] holds the mask pattern; a malformed pattern throws ParseException, which is
      // logged, and null is returned.
      mf = new MaskFormatter(uiStrings[1]);
      // Unfilled mask positions show the zero character; clearing the placeholder string makes
      // that character apply to every position.
      mf.setPlaceholderCharacter((char) 0);
      mf.setPlaceholder(null);
    } catch (java.text.ParseException ex) {
      Logger.getLogger(MobilePairingDialog.class.getName()).log(Level.SEVERE, null, ex);
    }
    return mf;
  }

  /**
   * Decoded UI texts indexed 0 to 10, filled once by the static block below.
   */
  private static final String[] uiStrings;

  // Decodes the packed UI strings: chunks of the first block use key 65, those of the second key 45.
  static {
    // Eleven slots, one per decoded chunk, so both blocks together must hold exactly eleven
    // chunks.
    String[] decoded = new String[11];
    int i = 0;

    String s0 = "";
    int l0 = s0.length();
    // Each block is a run of chunks: k is the first chunk's length, and the char after each chunk
    // gives the next length. For example, with k = 2 and a block "ab", char 1, "c", the loop
    // decodes "ab", reads length 1 at position 2, then decodes "c".
    char k = '\n';
    int j = -1;
    int key = 65;
    boolean secondBlock = false;
    while (true) {
      j++;
      String s1 = s0.substring(j, j + k);
      char[] ac = s1.toCharArray();
      for (int n = 0; n < ac.length; n++) {
        int mask;
        // The mask cycles through seven values by position in the chunk, and each char is XORed
        // with key ^ mask; at position 0 with key 65 that is 65 ^ 10 = 75.
        switch (n % 7) {
          case 0:
            mask = 10;
            break;

          case 1:
            mask = 28;
            break;

          case 2:
            mask = 120;
            break;

          case 3:
            mask = 45;
            break;

          case 4:
            mask = 123;
            break;

          case 5:
            mask = 127;
            break;

          default:
            mask = 68;
            break;
        }
        ac[n] = (char) (ac[n] ^ (key ^ mask));
      }
      // Interning makes equal decoded texts share one String instance.
      decoded[i++] = new String(ac).intern();
      j += k;
      if (j < l0) {
        k = s0.charAt(j);
      } else if (!secondBlock) {
        s0 = "";
        l0 = s0.length();
        k = '\b';
        j = -1;
        key = 45;
        secondBlock = true;
      } else {
        // The second block is used up, so decoding ends.
        break;
      }
    }
    // The field is assigned only after every chunk has been decoded.
    uiStrings = decoded;
  }
}
