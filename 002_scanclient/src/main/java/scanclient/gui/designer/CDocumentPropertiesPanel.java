/*
 * A Swing panel that edits an optional minimum and maximum as two checkbox-and-spinner rows. A
 * caller passes the values in through set and reads them back through getMin and getMax, where -1
 * means the limit is switched off. The checkboxes turn the spinners on and off, and listeners on
 * the spinners keep min no greater than max.
 */
package scanclient.gui.designer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import daltetec.gui.components.PanelEx;

public class CDocumentPropertiesPanel extends PanelEx
{
  /**
   * Display texts and component names, filled once by the static block below and used by
   * initComponents.
   */
  private static final String[] labels;
  static 
  {
    String[] labelsArray = new String[7];
    int count = decodeStrings(labelsArray, 0, "", 7, 202);
    decodeStrings(labelsArray, count, "", 6, 235);
    labels = labelsArray;
  }

  /**
   * Decodes the length-prefixed chunks of an encoded string into target,
   * starting at index, and returns the next free index.
   */
  private static int decodeStrings(String[] target, int index, String data, int firstLength, int key)
  {
    int pos = 0;
    int chunkLength = firstLength;
    while (true)
    {
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++)
        chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
      target[index++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= data.length())
        return index;
      chunkLength = data.charAt(pos);
      pos++;
    }
  }

  /**
   * Per-position mask values that repeat every 7 characters.
   */
  private static int mask(int position)
  {
    switch (position % 7)
    {
      case 0: return 1;
      case 1: return 77;
      case 2: return 69;
      case 3: return 136;
      case 4: return 217;
      case 5: return 55;
      default: return 175;
    }
  }

  /** Creates a new instance of CDocumentPropertiesPanel */
  public CDocumentPropertiesPanel()
  {
    initComponents();
    translate();

    // The filler in the spinner column is set to three text line heights of the spinner font, so a
    // height of 16 gives a minimum width of 48. This sets the least width of that column.
    int size = spinMin.getFontMetrics(spinMin.getFont()).getHeight() * 3;
    filler.setMinimumSize(new Dimension(size, 5));
    filler.setPreferredSize(filler.getMinimumSize());
  }


  /**
   * An argument below 0 unchecks and disables its row, while the spinner still shows at least 1.
   * For example, set(-1, 5) leaves chkMin clear and spinMin showing 1 but keeps min at -1. Each
   * call registers a further pair of listeners on the spinner models.
   */
  public void set(final int min, final int max)
  {
    this.min = min;
    this.max = max;

    chkMin.setSelected(this.min > -1);
    chkMax.setSelected(this.max > -1);
    spinMin.setEnabled(chkMin.isSelected());
    spinMax.setEnabled(chkMax.isSelected());

    spinMin.setValue(Math.max(1, this.min));
    spinMax.setValue(Math.max(1, this.max));

    // With max at -1, raising spinMin to 3 gives 3 > -1. spinMax is then set to 3, and its own
    // listener sets max to 3.
    spinMin.getModel().addChangeListener(e -> {
      CDocumentPropertiesPanel.this.min =  ((Integer)spinMin.getValue()).intValue();
      // Values have to be consistent
      if (CDocumentPropertiesPanel.this.min > CDocumentPropertiesPanel.this.max)
        spinMax.setValue(CDocumentPropertiesPanel.this.min);
    });
    // This mirrors the min listener. Lowering spinMax below min pulls spinMin down, and that in
    // turn fires the min listener.
    spinMax.getModel().addChangeListener(e -> {
      CDocumentPropertiesPanel.this.max = ((Integer)spinMax.getValue()).intValue();
      // Values have to be consistent
      if (CDocumentPropertiesPanel.this.max < CDocumentPropertiesPanel.this.min)
        spinMin.setValue(CDocumentPropertiesPanel.this.max);
    });
  }

  public int getMin()
  {
    // An unchecked row reports -1 whatever value is stored in min.
    return (chkMin.isSelected() ? min : -1);
  }

  public int getMax()
  {
    return (chkMax.isSelected() ? max : -1);
  }
  // Variables declaration - do not modify                     
  private JCheckBox chkMax;
  private JCheckBox chkMin;
  private Box.Filler filler;
  private JSpinner spinMax;
  private JSpinner spinMin;
  // End of variables declaration                   

  int min = -1;
  int max = -1;

  /**
   * Lays out the checkboxes in column 0, rows 0 and 1, and the spinners in column 1 (two cells
   * wide) in the same rows. The filler takes row 2.
   */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    GridBagConstraints gridBagConstraints;

    chkMin = new JCheckBox();
    chkMax = new JCheckBox();
    spinMin = new JSpinner();
    spinMax = new JSpinner();
    filler = new Box.Filler(new Dimension(50, 5), new Dimension(50, 5), new Dimension(50, 5));

    setOpaque(false);
    setLayout(new GridBagLayout());

    chkMin.setText(labels[2]); // NOI18N
    chkMin.setName(labels[5]); // NOI18N
    chkMin.setOpaque(false);
    chkMin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        chkMinActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(chkMin, gridBagConstraints);

    chkMax.setText(labels[1]); // NOI18N
    chkMax.setName(labels[6]); // NOI18N
    chkMax.setOpaque(false);
    chkMax.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        chkMaxActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(chkMax, gridBagConstraints);

    // The spinner has a lower bound of 1, no upper bound (null maximum) and a step of 1.
    spinMin.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
    spinMin.setName(labels[3]); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 10;
    gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(spinMin, gridBagConstraints);

    spinMax.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
    spinMax.setName(labels[0]); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(spinMax, gridBagConstraints);

    filler.setName(labels[4]); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    add(filler, gridBagConstraints);

  }//GEN-END:initComponents

  private void chkMaxActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_chkMaxActionPerformed
    spinMax.setEnabled(chkMax.isSelected());
    // Checking the box copies the value the spinner shows into max. After set(-1, -1), the spinner
    // shows 1, so checking the box makes max 1 instead of -1.
    max = ((Integer)spinMax.getValue()).intValue();
  }//GEN-LAST:event_chkMaxActionPerformed

  private void chkMinActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_chkMinActionPerformed
    spinMin.setEnabled(chkMin.isSelected());
    // This handler does the same for the minimum row.
    min = ((Integer)spinMin.getValue()).intValue();
  }//GEN-LAST:event_chkMinActionPerformed

}
