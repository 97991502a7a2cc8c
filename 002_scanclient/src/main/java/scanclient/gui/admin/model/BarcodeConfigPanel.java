/*
 * Shows and edits the barcode settings of one recognition profile in a Swing panel. setProfile
 * copies the profile's barcode types, page side, orientations and detection rectangle into the
 * widgets, and saveProfile writes the widgets back into a profile. check shows a message and
 * returns false when no barcode type is checked. The page-side combo box holds a sentinel object
 * for "both sides" that maps to null. The rectangle lives in a field that setProfile and the two
 * rectangle buttons replace and saveProfile reads. Visible texts and component names come from the
 * messages array, which a static block fills once when the class is loaded.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.translate.Translator;

import daltetec.gui.components.ITComboBox;

public class BarcodeConfigPanel extends RecognitionProfileConfigPanel {

    //**********************************************************************
    //** Parts

    /** Represents both sides of a page to position barcodes. */
    private Object bothSides = new Object() {
        /** Texts used by this object. */
        private static final String[] sideTexts;

        // Decodes the texts of this object.
        static {
            // Reads the encoded string as a run of chunks. The first chunk is ten characters long
            // ('\n' has value 10), and the character right after each chunk gives the length of
            // the next one. Each chunk is decoded and interned into the next slot of the two-entry
            // array.
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "";
            int encodedLength = ""
                    .length();
            char chunkLength = '\n';
            // Starts at -1 because the loop increments pos before each substring, so the first
            // chunk begins at index 0 and later chunks begin one past their length character.
            int pos = -1;
            outer: while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                int charCount = chars.length;
                int key = 172;
                int i = 0;
                while (true) {
                    if (charCount <= i) {
                        decoded[count++] = new String(chars).intern();
                        // After the increment, pos points at the length character of the following
                        // chunk. When it reaches the end of the string, the array is published to
                        // sideTexts and decoding stops.
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        sideTexts = decoded;
                        break outer;
                    }
                    int mask;
                    // The mask repeats every seven characters, so characters 0, 7 and 14 of a
                    // chunk all use the first mask.
                    switch (i % 7) {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 141;
                            break;
                        case 2:
                            mask = 162;
                            break;
                        case 3:
                            mask = 195;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 215;
                            break;
                    }
                    // Each character is XORed with the fixed key combined with the positional
                    // mask.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                }
            }
        }

        /**
         * Returns <code>String</code> representing this object.
         * @return Object's <code>String</code> representation.
         */
        @Override
        public String toString() {
            // Entry 1 is used as a translation key. Only the exact Translator.NOT_FOUND object,
            // compared by identity, makes the method fall back to the untranslated entry 0.
            String translated = BarcodeConfigPanel.this.getTransMsg(sideTexts[1], new Object[0]);
            if (translated != Translator.NOT_FOUND) {
                return translated;
            } else {
                return sideTexts[0];
            }
        }

    };

    /**
     * Rectangular section of a page where to detect elements of this profile.
     */
    private Rectangle2D.Double rectangle = null;

    //**********************************************************************
    //** Construction

    /** Constructor. */
    public BarcodeConfigPanel() {
        // initComponents creates cmbPage, so it has to run before any item is added. The
        // both-sides sentinel is added first and leads the list, ahead of the two real sides.
        initComponents();
        cmbPage.addItem(bothSides);
        cmbPage.addItem(IPage.Side.FRONT);
        cmbPage.addItem(IPage.Side.BACK);
    }

    //**********************************************************************
    //** Properties

    /**
     * Sets the model of the barcode types list.
     * @param model List model of barcode types.
     */
    public void setBarcodeTypesModel(ListModel model) {
        // saveProfile casts every checked value to BarcodeType, so the model supplied here must
        // contain BarcodeType elements.
        lstBarcodes.setModel(model);
    }

    //**********************************************************************
    //** Interface

    /**
     * Shows the settings of the given barcode profile.
     * @param profile Profile to be displayed.
     * @param profileGroup Profiles of the group.
     */
    @Override
    public void setProfile(RecognitionProfile profile,
            List<RecognitionProfile> profileGroup) {
        // Only barcode profiles are accepted; any other subclass falls through to the
        // RuntimeException below.
        if(profile instanceof BarcodeRecognitionProfile) {
            BarcodeRecognitionProfile barcodeProfile =
                    (BarcodeRecognitionProfile)profile;

            // Barcode types.
            lstBarcodes.setSelectedObjects(new Vector(
                    barcodeProfile.getTypes()));

            // Profile type.
            if(profile.getType() == RecognitionProfile.RecognitionProfileType.BARCODE) {
                // The label text depends on the profile type. A type other than BARCODE or
                // PATCHCODE leaves the label text unchanged.
                lblBarcode.setText(getTransMsg(messages[25], new Object[0]));
            } else if(profile.getType() == RecognitionProfile.RecognitionProfileType.PATCHCODE) {
                lblBarcode.setText(getTransMsg(messages[20], new Object[0]));
            }

            // Page side.
            IPage.Side side = barcodeProfile.getDetectOnPageSide();
            // A null side from the profile selects the both-sides sentinel in the combo box.
            setPageSide(side);

            // Orientations.
            for(BarcodeOrientation orientation :
                (Set<BarcodeOrientation>) (Set) barcodeProfile.getOrientations()) {
                // Each orientation in the set switches on its matching check box. The set is cast
                // through the raw Set type because getOrientations is not typed as
                // Set<BarcodeOrientation>.
                if(orientation == BarcodeOrientation.TopToBottom) {
                    chkTopToBottom.setSelected(true);
                } else if(orientation == BarcodeOrientation.BottomToTop) {
                    chkBottomToTop.setSelected(true);
                } else if(orientation == BarcodeOrientation.LeftToRight) {
                    chkLeftToRight.setSelected(true);
                } else if(orientation == BarcodeOrientation.RightToLeft) {
                    chkRightToLeft.setSelected(true);
                }
            }

            // Rectangle.
            rectangle = barcodeProfile.getRectangle();
            // The rectangle is kept in the field so that saveProfile writes it back even when the
            // user never touches the rectangle buttons.
            setRectangle(rectangle);
        } else {
            // The exception text is a message prefix followed by the fully qualified class name of
            // the rejected profile.
            throw new RuntimeException(messages[30] + profile.getClass().
                    getName());
        }
    }

    /**
     * Stores the displayed settings into the given barcode profile.
     * @param profile Profile to be updated.
     */
    @Override
    public void saveProfile(RecognitionProfile profile) {
        if(profile instanceof BarcodeRecognitionProfile) {
            BarcodeRecognitionProfile barcodeProfile =
                    (BarcodeRecognitionProfile)profile;

            // Barcode types.
            barcodeProfile.getTypes().clear();
            // The profile's types set was cleared just above, so afterwards it holds exactly the
            // checked entries in list order. With nothing checked it stays empty, which is the
            // case check reports.
            Object[] listSelectedValues = lstBarcodes.
                    getCheckBoxListSelectedValues();
            for(int i = 0, length = listSelectedValues.length;
                    i < length; i++) {
                barcodeProfile.getTypes().add((BarcodeType)
                        listSelectedValues[i]);
            }

            // Page side.
            barcodeProfile.setDetectOnPageSide(getPageSide());

            // Orientations.
            Set orientations = new HashSet<>();
            // A fresh set is built rather than edited in place, so an orientation whose box is
            // unchecked drops out of the profile.
            if(chkTopToBottom.isSelected()) {
                orientations.add(BarcodeOrientation.TopToBottom);
            }
            if(chkBottomToTop.isSelected()) {
                orientations.add(BarcodeOrientation.BottomToTop);
            }
            if(chkLeftToRight.isSelected()) {
                orientations.add(BarcodeOrientation.LeftToRight);
            }
            if(chkRightToLeft.isSelected()) {
                orientations.add(BarcodeOrientation.RightToLeft);
            }
            barcodeProfile.setOrientations(orientations);

            // Rectangle.
            barcodeProfile.setRectangle(rectangle);
        } else {
            // Same rejection as in setProfile, so a non-barcode profile is never partly written.
            throw new RuntimeException(messages[30] +
                    profile.getClass().getName());
        }
    }

    /**
     * Checks that at least one barcode type is selected.
     * @return boolean check result
     */
    @Override
    public boolean check() {
        // The list's check-box state is tested here, not its ordinary selection. On failure the
        // user gets a message dialog, focus moves to the list, and the method returns false.
        if(lstBarcodes.getCheckBoxListSelectedValues().length == 0) {
            JOptionPane.showMessageDialog(this, getTransMsg(messages[13],
                    new Object[0]));
            lstBarcodes.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    //**********************************************************************
    //** Private Methods

    /**
     * Sets <code>IPage.Side</code> in which elements of this profile should
     * be looked for.
     * @param side Page side, <code>null</code> for both sides.
     */
    private void setPageSide(IPage.Side side) {
        // Maps null to the sentinel, the inverse of getPageSide.
        cmbPage.setSelectedItem(side == null ? bothSides : side);
    }

    /**
     * Returns <code>IPage.Side</code> in which elements of this profile should
     * be looked for.
     * @return Page side, <code>null</code> for both sides.
     */
    private IPage.Side getPageSide() {
        // The selected item is either the sentinel or one of the two IPage.Side values added in
        // the constructor.
        Object side = cmbPage.getSelectedItem();
        // An identity comparison is enough because the sentinel is a single object owned by this
        // panel; any other item is cast back to IPage.Side.
        if(side == bothSides) {
            return null;
        } else {
            return (IPage.Side)side;
        }
    }

    /**
     * Sets rectangle text box.
     * @param rectangle Rectangle to be displayed.
     */
    private void setRectangle(Rectangle2D.Double rectangle) {
        // Locale-dependent number format for the percentages.
        final NumberFormat format = NumberFormat.getNumberInstance();
        // messages[12] is used as a format pattern with four arguments: left, top, right and
        // bottom edges as percentages. For example, x=0.1, y=0.2, width=0.5, height=0.3 gives 10,
        // 20, 60 and 50, each formatted for the current locale. A null rectangle shows the
        // translated messages[6] instead.
        String rect_value = rectangle != null ? String.format(messages[12],
                format.format(rectangle.x * 100),
                format.format(rectangle.y * 100),
                format.format((rectangle.x + rectangle.width) * 100),
                format.format((rectangle.y + rectangle.height) * 100))
                : getTransMsg(messages[6], new Object[0]);
        // The field is read-only (setEditable(false) in initComponents), so this text changes only
        // through setProfile and the two rectangle buttons.
        txtRectangle.setText(rect_value);
    }

    //**********************************************************************
    //** GUI

    /** Initializes the form components and their layout. */
    private void initComponents() {

        lblBarcode = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // A check-box list keeps its checked state apart from its ordinary selection. check and
        // saveProfile read only the checked values.
        lstBarcodes = new com.jidesoft.swing.CheckBoxList();
        pnlCommon = new javax.swing.JPanel();
        lblPageSide = new javax.swing.JLabel();
        cmbPage = new ITComboBox();
        lblOrientations = new javax.swing.JLabel();
        chkLeftToRight = new javax.swing.JCheckBox();
        chkRightToLeft = new javax.swing.JCheckBox();
        chkTopToBottom = new javax.swing.JCheckBox();
        chkBottomToTop = new javax.swing.JCheckBox();
        lblRectangle = new javax.swing.JLabel();
        txtRectangle = new javax.swing.JTextField();
        cmdClearRect = new javax.swing.JButton();
        cmdSetRect = new javax.swing.JButton();

        setName(messages[2]);

        lblBarcode.setText(messages[28]);
        lblBarcode.setName(messages[14]);

        jScrollPane1.setEnabled(false);
        jScrollPane1.setName(messages[9]);

        // Single selection limits the highlight to one row, while any number of rows can still be
        // checked.
        lstBarcodes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstBarcodes.setClickInCheckBoxOnly(false);
        lstBarcodes.setDragEnabled(true);
        // With vertical wrap and a visible row count of 0, the list fills each column to the
        // height of the viewport before starting the next column.
        lstBarcodes.setLayoutOrientation(javax.swing.JList.VERTICAL_WRAP);
        lstBarcodes.setName(messages[7]);
        lstBarcodes.setVisibleRowCount(0);
        jScrollPane1.setViewportView(lstBarcodes);

        pnlCommon.setName(messages[29]);

        lblPageSide.setText(messages[4]);
        lblPageSide.setName(messages[24]);

        cmbPage.setName(messages[26]);

        lblOrientations.setText(messages[18]);
        lblOrientations.setName(messages[16]);

        chkLeftToRight.setText(messages[5]);
        chkLeftToRight.setName(messages[19]);

        chkRightToLeft.setText(messages[0]);
        chkRightToLeft.setName(messages[21]);

        chkTopToBottom.setText(messages[31]);
        chkTopToBottom.setName(messages[15]);

        chkBottomToTop.setText(messages[8]);
        chkBottomToTop.setName(messages[23]);

        lblRectangle.setText(messages[22]);
        lblRectangle.setName(messages[1]);

        txtRectangle.setEditable(false);
        txtRectangle.setName(messages[10]);

        cmdClearRect.setText(messages[3]);
        cmdClearRect.setName(messages[17]);
        // The listener delegates to cmdClearRectActionPerformed, which drops the stored rectangle.
        cmdClearRect.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdClearRectActionPerformed(evt);
            }
        });

        cmdSetRect.setText(messages[27]);
        cmdSetRect.setName(messages[11]);
        // The listener delegates to cmdSetRectActionPerformed, which opens the rectangle editor.
        cmdSetRect.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdSetRectActionPerformed(evt);
            }
        });

        GroupLayout pnlCommonLayout = new GroupLayout(pnlCommon);
        pnlCommon.setLayout(pnlCommonLayout);
        // Labels form the left column; the combo box, the four orientation boxes and the rectangle
        // row share the right column, and the trailing zero-width gap keeps them from stretching.
        pnlCommonLayout.setHorizontalGroup(
            pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlCommonLayout.createSequentialGroup()
                .addGroup(pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblPageSide)
                    .addComponent(lblOrientations)
                    .addComponent(lblRectangle))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlCommonLayout.createSequentialGroup()
                        .addGroup(pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(pnlCommonLayout.createSequentialGroup()
                                .addComponent(chkLeftToRight)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkRightToLeft)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkTopToBottom)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkBottomToTop))
                            .addComponent(cmbPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(pnlCommonLayout.createSequentialGroup()
                        .addComponent(txtRectangle)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdClearRect)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdSetRect)))
                .addGap(0, 0, 0))
        );
        // The four orientation check boxes get the same width, so they line up regardless of the
        // length of their texts.
        pnlCommonLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {chkBottomToTop, chkLeftToRight, chkRightToLeft, chkTopToBottom});

        // The leading container gap can grow without limit, so any extra height goes above the
        // rows and they sit at the bottom of pnlCommon.
        pnlCommonLayout.setVerticalGroup(
            pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlCommonLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPageSide)
                    .addComponent(cmbPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblOrientations)
                    .addComponent(chkLeftToRight)
                    .addComponent(chkTopToBottom)
                    .addComponent(chkBottomToTop)
                    .addComponent(chkRightToLeft))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCommonLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblRectangle)
                    .addComponent(txtRectangle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdSetRect)
                    .addComponent(cmdClearRect)))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblBarcode)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jScrollPane1)
            .addComponent(pnlCommon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The barcode list's scroll pane gets a fixed height of 130 pixels, and pnlCommon keeps
        // its preferred height below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblBarcode)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlCommon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void cmdSetRectActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog starts from the current rectangle, which may be null.
        RectangleEditDialog dialog = new RectangleEditDialog(
                SwingUtilities.getWindowAncestor(this), true);
        dialog.setRectangle(rectangle);
        dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
        dialog.pack();
        dialog.setVisible(true);
        // dialog.OK is read once setVisible returns. Only when it is true does the edited
        // rectangle replace the field and the text; otherwise the previous rectangle stays.
        if(dialog.OK) {
            rectangle = dialog.getRectangle();
            setRectangle(rectangle);
        }
    }

    private void cmdClearRectActionPerformed(java.awt.event.ActionEvent evt) {
        // Setting the field to null is what saveProfile later writes to the profile. The text
        // field then shows the messages[6] text.
        rectangle = null;
        setRectangle(rectangle);
    }

    private javax.swing.JCheckBox chkBottomToTop;
    private javax.swing.JCheckBox chkLeftToRight;
    private javax.swing.JCheckBox chkRightToLeft;
    private javax.swing.JCheckBox chkTopToBottom;
    /**
     * Holds the both-sides sentinel plus IPage.Side.FRONT and IPage.Side.BACK; getPageSide relies
     * on these being the only items.
     */
    private ITComboBox cmbPage;
    private javax.swing.JButton cmdClearRect;
    private javax.swing.JButton cmdSetRect;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblBarcode;
    private javax.swing.JLabel lblOrientations;
    private javax.swing.JLabel lblPageSide;
    private javax.swing.JLabel lblRectangle;
    /**
     * Its checked values are cast to BarcodeType in saveProfile.
     */
    private com.jidesoft.swing.CheckBoxList lstBarcodes;
    private javax.swing.JPanel pnlCommon;
    private javax.swing.JTextField txtRectangle;

    //**********************************************************************
    //** Resources

    /** Array of all of the text messages used in this class. */
    private static final String[] messages;

    // Decodes the text messages of this class.
    static {
        // Fills the 32 messages in two passes over two encoded strings, using the same chunk
        // layout as the sideTexts block: each chunk is preceded by a length character, starting
        // with a length of 13 ('\r'). The first pass uses key 198 and stage -1, the second uses
        // key 122 and stage 0.
        String[] decoded = new String[32];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\r';
        int pos = -1;
        outer: while (true) {
            // The first-pass key is reset for every chunk, because continue outer re-enters here.
            int key = 198;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int i = 0;
                while (true) {
                    if (charCount <= i) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                // In the second pass, when more data remains, the switch is left
                                // and the code below decodes the next chunk with stage still 0.
                                // When the string is exhausted, the filled array is published to
                                // messages.
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                // In the first pass, when more data remains, the loop restarts at
                                // the top of outer with key 198.
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                // When the first string is exhausted, decoding moves to the second
                                // string. Its first chunk is 68 characters long ('D'), and stage
                                // switches to 0.
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = 'D';
                                pos = -1;
                                break;
                        }
                        // Sets up the next second-pass chunk. The inner break re-reads chunk into
                        // chars at the top of the middle loop.
                        key = 122;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The seven masks cycle by character position, the same way as in the
                    // sideTexts decoder but with different values.
                    switch (i % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 147;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 31;
                            break;
                        case 5:
                            mask = 243;
                            break;
                        default:
                            mask = 194;
                            break;
                    }
                    // Each character is XORed with the current pass key combined with its
                    // positional mask.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                }
            }
        }
    }
}
