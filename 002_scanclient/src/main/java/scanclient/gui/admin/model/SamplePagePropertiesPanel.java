/*
 * Edits how a sample page is found, using three exclusive radio choices that map onto SamplePage's
 * page number. The choices are an absolute position from the spinner (positive), the last page
 * (negative, saved as -1), or an alias (page number 0 plus alias text). setSamplePage loads a page
 * into the controls, and saveSamplePage writes the controls back into a page. checkPanel rejects
 * alias mode when the alias is empty. Edits to the spinner, the alias text or the radio choice
 * fire PROP_SAMPLE_PAGE. The exception is while setSamplePage is loading, when muteChangeEvents
 * holds them back.
 */
package scanclient.gui.admin.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.model.index.FormType;
import scanclient.model.index.SamplePage;
import scanclient.util.StringUtils;

import daltetec.gui.components.PanelEx;

public class SamplePagePropertiesPanel extends PanelEx {

    /**
     * Property name fired on each user edit. Listeners receive null old and new values and must
     * read the panel again to learn what changed.
     */
    public final static String PROP_SAMPLE_PAGE;
    /**
     * Radio button that was selected after the last load or change. radActionPerformed compares
     * against it, so clicking the already-selected button fires nothing.
     */
    private JRadioButton selectedButton = null;
    /**
     * True only while setSamplePage fills the controls, so those programmatic edits are not
     * reported as user changes.
     */
    private boolean muteChangeEvents = false;
    private ButtonGroup btnGrp1;
    private JLabel lblSamplePage;
    private JRadioButton radAbsPos;
    private JRadioButton radAlias;
    private JRadioButton radLast;
    private JSpinner spnNumber;
    private JTextField txtAlias;
    private final static String[] panelStrings;

    // Decodes the obfuscated string table, stored as two length-prefixed parts.
    static {
        String[] strings = new String[12];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 18;
        int key = 38;
        boolean secondPart = false;
        int pos = -1;
        int[] mask = {21, 209, 179, 9, 143, 13, 133};
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 13;
            key = 131;
            pos = -1;
        }
        panelStrings = strings;
        // The final constant can only be assigned here, after the table has been decoded.
        PROP_SAMPLE_PAGE = strings[1];
    }

    /**
     * Creates new form SamplePagePropertiesPanel
     */
    public SamplePagePropertiesPanel() {
        initComponents();
        // Spinner steps and every kind of edit to the alias text report through changed(), which
        // honours the mute flag.
        spnNumber.addChangeListener(e -> changed());
        txtAlias.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
    }

    public void setSamplePage(SamplePage page, FormType formType) {
        try {
            // Set inside the try so the finally block clears it even if loading throws.
            muteChangeEvents = true;
            // Page number 0 means alias mode. The spinner is reset to 1, so a later switch to
            // absolute position starts at its minimum.
            if (page.getPageNumber() == 0) {

                radAlias.setSelected(true);
                spnNumber.setValue(1);
                txtAlias.setText(page.getAlias());
            } else if (page.getPageNumber() < 0) {
                radLast.setSelected(true);
                spnNumber.setValue(1);
                txtAlias.setText("");
            } else {
                // A positive page number is shown as it is, e.g. page 3 selects radAbsPos with the
                // spinner at 3.
                int i;
                if (page.getPageNumber() > 0) {
                    i = page.getPageNumber();
                } else {
                    i = formType.getSamplePageIndex(page) + 1;
                }
                radAbsPos.setSelected(true);
                spnNumber.setValue(i);
                txtAlias.setText("");
            }
            // Enables the matching input, then records the selection, so the next click on a
            // different radio counts as a change.
            updatePanelState();
            selectedButton = getSelectedRadioButton();
        } finally {
            muteChangeEvents = false;
        }
    }

    public void saveSamplePage(SamplePage page) {
        // The final else covers absolute position, and also the case where no radio has been
        // selected yet. Both non-alias branches clear the alias to null.
        if (radAlias.isSelected()) {

            page.setPageNumber(0);
            page.setAlias(txtAlias.getText());
        } else if (radLast.isSelected()) {
            page.setPageNumber(-1);
            page.setAlias(null);

        } else {

            // The spinner model holds Integers with a minimum of 1, so the stored number is at
            // least 1, e.g. a spinner value of 4 gives page number 4.
            page.setPageNumber((Integer) spnNumber.getValue());
            page.setAlias(null);
        }
    }

    private void changed() {
        if (muteChangeEvents) {
            return;
        }
        // Old and new are both null, and AWT still delivers such an event. Equal non-null values
        // would be dropped as no change.
        firePropertyChange(PROP_SAMPLE_PAGE, null, null);
    }

    private void radActionPerformed() {
        // Runs on every click, even on the already-selected button, but fires only when the
        // selection really moved.
        updatePanelState();
        JRadioButton selectedRadioButton = getSelectedRadioButton();
        if (selectedRadioButton != selectedButton) {
            selectedButton = selectedRadioButton;
            changed();
        }
    }

    /**
     * Only the input that belongs to the chosen mode is editable. Last-page mode disables both
     * inputs.
     */
    private void updatePanelState() {
        if (radAbsPos.isSelected()) {
            spnNumber.setEnabled(true);
            txtAlias.setEnabled(false);
        } else if (radLast.isSelected()) {
            spnNumber.setEnabled(false);
            txtAlias.setEnabled(false);
        } else {
            spnNumber.setEnabled(false);
            txtAlias.setEnabled(true);
        }
    }

    /**
     * Falls back to radAlias when neither of the other buttons is selected, which also covers the
     * case of no selection at all.
     */
    private JRadioButton getSelectedRadioButton() {
        if (radAbsPos.isSelected()) {
            return radAbsPos;
        } else if (radLast.isSelected()) {
            return radLast;
        } else {
            return radAlias;
        }
    }

    /**
     * Returns true in absolute and last-page modes without any check. In alias mode, a null or
     * empty alias shows a message over the owning window and returns false.
     */
    public boolean checkPanel() {
        if (!radAlias.isSelected()) {
            return true;
        }
        if (!StringUtils.nullOrEmpty(txtAlias.getText())) {
            return true;
        }
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), getTransMsg(panelStrings[8]));
        return false;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    @SuppressWarnings("unchecked")
    private void initComponents() {

        btnGrp1 = new ButtonGroup();
        lblSamplePage = new JLabel();
        radAbsPos = new JRadioButton();
        radLast = new JRadioButton();
        radAlias = new JRadioButton();
        spnNumber = new JSpinner();
        txtAlias = new JTextField();

        setOpaque(false);

        // Label and radio texts come from this class's resource map, looked up by keys taken from
        // the decoded table.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(SamplePagePropertiesPanel.class);
        lblSamplePage.setText(resourceMap.getString(panelStrings[0])); // NOI18N
        lblSamplePage.setName(panelStrings[4]); // NOI18N

        // Putting all three radios in one group makes them exclusive, and the mode logic depends
        // on that.
        btnGrp1.add(radAbsPos);
        radAbsPos.setText(resourceMap.getString(panelStrings[3])); // NOI18N
        radAbsPos.setName(panelStrings[6]); // NOI18N
        radAbsPos.setOpaque(false);
        radAbsPos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radAbsPosActionPerformed(evt);
            }
        });

        btnGrp1.add(radLast);
        radLast.setText(resourceMap.getString(panelStrings[11])); // NOI18N
        radLast.setName(panelStrings[5]); // NOI18N
        radLast.setOpaque(false);
        radLast.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radLastActionPerformed(evt);
            }
        });

        btnGrp1.add(radAlias);
        radAlias.setText(resourceMap.getString(panelStrings[10])); // NOI18N
        radAlias.setName(panelStrings[2]); // NOI18N
        radAlias.setOpaque(false);
        radAlias.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radAliasActionPerformed(evt);
            }
        });

        // Initial value 1, minimum 1, no maximum, step 1, so absolute positions start at 1.
        spnNumber.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        spnNumber.setName(panelStrings[9]); // NOI18N

        txtAlias.setName(panelStrings[7]); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(lblSamplePage)
                .addGap(10, 10, 10))
                .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(radLast)
                .addGroup(layout.createSequentialGroup()
                .addComponent(radAbsPos)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spnNumber, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(radAlias)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtAlias, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE))))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(lblSamplePage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(radAbsPos)
                .addComponent(spnNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radLast)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(radAlias)
                .addComponent(txtAlias, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                );
    }// </editor-fold>

    /**
     * All three radio handlers share radActionPerformed, so the mode switching lives in one place.
     */
    private void radAliasActionPerformed(ActionEvent evt) {
        radActionPerformed();
    }

    private void radAbsPosActionPerformed(ActionEvent evt) {

        radActionPerformed();
    }

    private void radLastActionPerformed(ActionEvent evt) {

        radActionPerformed();
    }
}
