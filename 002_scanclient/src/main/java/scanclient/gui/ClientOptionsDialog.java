/*
 * Lets the user pick an application theme and its base colour, applying each change at once
 * through ThemeManager and then either saving it or reverting it. The constructor snapshots the
 * current theme and colour and fills both combos from them while _initializing holds off
 * updateTheme. It then clears the flag, so later selections reach ThemeManager directly. OK writes
 * the current theme to both preference stores and sets the public OK flag, while Cancel puts the
 * snapshot back. Texts and component names come from labelStrings, which a static initializer
 * builds from length-prefixed segments before any instance exists.
 */
package scanclient.gui;

import com.miriria.tc.gui.Theme;
import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import scanclient.AppConfig;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;

public class ClientOptionsDialog extends DialogEx {
    private GuiTheme currentTheme;
    private Color currentColor;
    /**
     * Becomes true only in the OK handler; Cancel and closing the window leave it false.
     */
    public boolean OK = false;
    /**
     * True until the constructor has loaded the initial selections, so any action events those
     * calls fire do not change the theme.
     */
    private boolean _initializing = true;

    /**
     * One popup panel shared by the colour combo, built from the palette below with a name array
     * of the same length whose entries are all null; the static palette already exists when this
     * instance field is initialized.
     */
    private ColorChooserPanel colorChooserPanel =
            new ColorChooserPanel( ClientOptionsDialog.defaultColors,
                    new String[ClientOptionsDialog.defaultColors.length],
                    4, 5, true, false,
                    GuiConfig.getCurrentLangLocale() );

    /**
     * Nineteen opaque RGB swatches offered in the colour popup.
     */
    static Color[] defaultColors = new Color[] {
            new Color( 0xF44336 ),
            new Color( 0xE91E63 ),
            new Color( 0x9C27B0 ),
            new Color( 0x673AB7 ),
            new Color( 0x3F51B5 ),
            new Color( 0x2196F3 ),
            new Color( 0x03A9F4 ),
            new Color( 0x00BCD4 ),
            new Color( 0x009688 ),
            new Color( 0x4CAF50 ),
            new Color( 0x8BC34A ),
            new Color( 0xCDDC39 ),
            new Color( 0xFFEB3B ),
            new Color( 0xFFC107 ),
            new Color( 0xFF9800 ),
            new Color( 0xFF5722 ),
            new Color( 0x795548 ),
            new Color( 0x9E9E9E ),
            new Color( 0x607D8B ),
    };
    private ITComboBox cmbTheme;
    private ColorExComboBox cmbThemeColor;
    private JButton cmdCancel;
    private JButton cmdOK;
    private JLabel lblTheme;
    private JLabel lblThemeColor;
    private JPanel pnlTheme;
    private JTabbedPane tabTheme;

    /** Creates new form ClientOptionsDialog */
    public ClientOptionsDialog(Window parent, boolean modal) {
        super(parent, modal);
        colorChooserPanel.setResizable( true );
        initComponents();
        translate();
        // Snapshot taken once; Cancel reinstates this theme object with this base colour.
        currentTheme = ThemeManager.getInstance().getCurrentTheme();
        currentColor = currentTheme.getBaseColor();
        getRootPane().setDefaultButton(cmdOK);

        this.getContentPane().setBackground( Color.white );
        // Replaces the four-entry model set in initComponents with Theme values, which updateTheme
        // casts the selection back to.
        cmbTheme.setModel( new DefaultComboBoxModel<>( Theme.values() ));
        cmbTheme.setSelectedItem( Theme.fromGuiTheme(currentTheme) );
        cmbThemeColor.setSelectedColor( currentTheme.getBaseColor() );
        cmbThemeColor.setAllowDefaultColor( true );
        // Cleared last, so only selections made after construction reach updateTheme.
        _initializing = false;
    }

    /**
     * Creates the widgets, sets their texts and names from labelStrings by fixed index, wires the
     * four handlers and lays them out; it must run before anything in the constructor touches
     * these fields.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        cmdCancel = new JButton();
        cmdOK = new JButton();
        tabTheme = new JTabbedPane();
        pnlTheme = new JPanel();
        lblTheme = new JLabel();
        lblThemeColor = new JLabel();
        // Anonymous subclass whose popup is the dialog's shared colorChooserPanel.
        cmbThemeColor = new ColorExComboBox() {
            private static final String propertyName;

            // Decodes the name of the property listened to on the color chooser
            static {
                char[] chars = "".toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 42;
                            break;
                        case 1:
                            mask = 147;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 12;
                            break;
                        case 4:
                            mask = 106;
                            break;
                        case 5:
                            mask = 173;
                            break;
                        default:
                            mask = 174;
                            break;
                    }
                    // Each character is XORed with 209 combined with a mask picked by its position
                    // modulo 7.
                    chars[index] = (char) (chars[index] ^ (209 ^ mask));
                }
                propertyName = new String(chars).intern();
            }

           public com.jidesoft.combobox.PopupPanel createPopupComponent() {
              // Each time a popup is created, this combo is registered for that one property on
              // the shared panel, and the same panel instance is returned.
              colorChooserPanel.addPropertyChangeListener( propertyName, this );
              return colorChooserPanel;
           }
        };
        cmbTheme = new ITComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	// The indexes below are fixed, so changing the order or count of segments in labelStrings
	// shifts every text and name that follows.
	final String[] str = labelStrings;
        setTitle(str[6]);
        setName(str[10]);
        cmdCancel.setText(str[12]);
        cmdCancel.setName(str[9]);
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(str[2]);
        cmdOK.setName(str[17]);
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        tabTheme.setName(str[3]);
        pnlTheme.setName(str[18]);
        pnlTheme.setOpaque(false);
        lblTheme.setText(str[15]);
        lblTheme.setName(str[16]);
        lblThemeColor.setText(str[1]);
        lblThemeColor.setName(str[8]);
        cmbThemeColor.setName(str[5]);
        cmbThemeColor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbThemeColorActionPerformed(evt);
            }
        });

        // This model lasts only until the constructor installs the Theme values.
        cmbTheme.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{str[7], str[11], str[14], str[0]}));
        cmbTheme.setName(str[13]);
        cmbTheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbThemeActionPerformed(evt);
            }
        });

        GroupLayout pnlThemeLayout = new GroupLayout(pnlTheme);
        pnlTheme.setLayout(pnlThemeLayout);
        // Horizontal: a column of labels, an 18-pixel gap, then a column of combos at preferred
        // size, with a trailing gap of at least 153 that can stretch.
        pnlThemeLayout.setHorizontalGroup(
            pnlThemeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlThemeLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlThemeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblThemeColor)
                    .addComponent(lblTheme))
                .addGap(18, 18, 18)
                .addGroup(pnlThemeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cmbThemeColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbTheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(153, Short.MAX_VALUE))
        );
        // Vertical: the theme row above the colour row, each aligned on its baseline and separated
        // by an unrelated-component gap; the bottom gap is at least 66 and can stretch.
        pnlThemeLayout.setVerticalGroup(
            pnlThemeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlThemeLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlThemeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTheme)
                    .addComponent(cmbTheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlThemeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblThemeColor)
                    .addComponent(cmbThemeColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(66, Short.MAX_VALUE))
        );

        tabTheme.addTab(str[4], pnlTheme);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // A zero-minimum stretchable gap pushes OK and Cancel to the right edge, while the tab
        // pane spans the full width above them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(tabTheme))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabTheme)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes these layouts compute.
        pack();
    }//GEN-END:initComponents

    private void cmbThemeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbThemeActionPerformed
        this.updateTheme();
    }//GEN-LAST:event_cmbThemeActionPerformed

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        OK = true;
        // The same current theme is written to both stores.
        ThemeManager.getInstance().saveCurrentThemePreferences( AppConfig.getPrimaryPreferences() );
        ThemeManager.getInstance().saveCurrentThemePreferences( AppConfig.getSecondaryPreferences() );
        // Hiding rather than disposing ends a modal setVisible(true) call and keeps the dialog,
        // including OK, readable.
        this.setVisible(false);
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        // Puts the base colour captured at construction back on the snapshot theme and makes that
        // theme current again, undoing the live changes updateTheme applied.
        currentTheme.setBaseColor(currentColor);
        ThemeManager.getInstance().setCurrentTheme( currentTheme );
        this.setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmbThemeColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbThemeColorActionPerformed
        this.updateTheme();
    }//GEN-LAST:event_cmbThemeColorActionPerformed

    private void updateTheme() {
        // Skipped while the constructor is still setting the initial selections.
        if ( _initializing ) return;

        Color selectedColor = cmbThemeColor.getSelectedColor();
        // A null colour leaves the theme untouched, even if the theme combo changed.
        if (selectedColor != null) {
            Theme theme = (Theme) cmbTheme.getSelectedItem();
            // The change applies at once as a preview; only OK persists it.
            ThemeManager.getInstance().setCurrentTheme(theme, selectedColor);
        }
    }

    /**
     * Filled once by the static block below with 19 entries that initComponents reads by index.
     */
    private static final String[] labelStrings;

    // Decodes the dialog's texts and component names from two encoded parts;
    // each part is a sequence of length-prefixed segments
    static {
        // The size is fixed at 19; more segments than that would throw
        // ArrayIndexOutOfBoundsException during class loading.
        String[] strings = new String[19];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 7;
        int key = 221;
        // Starts at -1 because the loop increments pos before reading, so the first segment begins
        // at 0 with no length character in front of it.
        int pos = -1;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask cycles through seven values by position within the segment, restarting
                // for each segment, and is combined with the current part's key.
                switch (index % 7) {
                    case 0:
                        mask = 204;
                        break;
                    case 1:
                        mask = 202;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 150;
                        break;
                    default:
                        mask = 221;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // Moves pos past the segment; if characters remain, the one at pos is the next
            // segment's length, and the increment at the top of the loop skips it. For example, a
            // first segment at 0..6 puts its length character at 7, and the next segment starts at
            // 8.
            if ((pos += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            // Stops once the second part is used up.
            if (lastPart) {
                break;
            }
            // Switches to the second part, which has its own first-segment length of 5 and key of
            // 203, and restarts pos at -1.
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 5;
            key = 203;
            pos = -1;
            lastPart = true;
        }
        labelStrings = strings;
    }
}
