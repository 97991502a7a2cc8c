/*
 * Edits the minimum confidence of a single AnchorZone through a slider that shows it as a
 * percentage from 50 to 100. The constructor builds the widgets, runs the inherited init with the
 * isNew, isClone and mouseText flags, translates, and makes OK the default button. set must be
 * called before OK: it stores the zone and pushes its confidence onto the slider. OK passes a
 * one-element list holding that zone to the inherited handleOKEvent, and saveSingleObject turns
 * the slider value back into a fraction. Cancel only hides the dialog.
 */
package scanclient.gui.admin.model;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import scanclient.model.index.AnchorZone;
import scanclient.model.index.SamplePage;

public class AnchorZonePropertiesDialog extends EntityDialog<AnchorZone> {

    /**
     * Assigned by set(); OK submits exactly this instance.
     */
    private AnchorZone anchorZone;
    private SamplePage samplePage;
    private JButton cmdCancel;
    private JButton cmdOK;
    private JPanel jPanel4;
    private JSeparator jSeparator2;
    private JLabel lblConf;
    private JLabel lblConfTitle;
    private JSlider sliderConf;

    /**
     * Creates new form AnchorZonePropertiesDialog
     */
    public AnchorZonePropertiesDialog(Window parent, boolean modal, boolean isNew, boolean isClone, String mouseText) {
        super(parent, modal);
        // Components must exist before the inherited init and translate touch them, so this order
        // is required.
        initComponents();
        super.init(isNew, isClone, mouseText);
        translate();

        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(cmdOK);
        sliderConf.requestFocus();
    }

    @Override
    public void translate() {
        super.translate();
        //superclass handles the rest
    }

    public void set(AnchorZone az, SamplePage sp) {
        //set field
        this.anchorZone = az;
        this.samplePage = sp;

        //set GUI
        sliderConf.setValue(Math.round(az.getMinConfidence() * 100f));
    }

    private float getMinConfidence() {
        // Inverse of the scaling in set(): 73 gives about 0.73 as a float.
        return 0.01f * sliderConf.getValue();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        cmdOK = new JButton();
        cmdCancel = new JButton();
        jSeparator2 = new JSeparator();
        jPanel4 = new JPanel();
        lblConfTitle = new JLabel();
        sliderConf = new JSlider();
        lblConf = new JLabel();

        // Closing the window disposes it, whereas Cancel only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every text and component name in this form comes from labelKeys by index.
        setTitle(labelKeys[11]); // NOI18N
        setBackground(new Color(255, 255, 255));
        setName(labelKeys[1]); // NOI18N

        cmdOK.setText(labelKeys[0]); // NOI18N
        cmdOK.setName(labelKeys[9]); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(labelKeys[8]); // NOI18N
        cmdCancel.setName(labelKeys[2]); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jSeparator2.setName(labelKeys[3]); // NOI18N

        jPanel4.setName(labelKeys[5]); // NOI18N
        jPanel4.setOpaque(false);

        lblConfTitle.setFont(lblConfTitle.getFont().deriveFont(lblConfTitle.getFont().getStyle() | java.awt.Font.BOLD));
        lblConfTitle.setText(labelKeys[6]); // NOI18N
        lblConfTitle.setName(labelKeys[12]); // NOI18N

        // Tick labels are drawn two points smaller than the default font.
        sliderConf.setFont(sliderConf.getFont().deriveFont(sliderConf.getFont().getSize() - 2f));
        sliderConf.setMajorTickSpacing(10);
        // With JSlider's default maximum of 100, the range is 50 to 100, with labelled major ticks
        // at 50, 60 up to 100 and minor ticks every 2.
        sliderConf.setMinimum(50);
        sliderConf.setMinorTickSpacing(2);
        sliderConf.setPaintLabels(true);
        sliderConf.setPaintTicks(true);
        // The starting value of 70 is replaced when set() is called.
        sliderConf.setValue(70);
        sliderConf.setName(labelKeys[4]); // NOI18N
        sliderConf.setOpaque(false);
        // The listener is added after setValue(70), so lblConf keeps its initial text until the
        // value first changes; a zone whose confidence is exactly 0.70 fires no change and leaves
        // that text in place.
        sliderConf.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                sliderConfStateChanged(evt);
            }
        });

        lblConf.setText(labelKeys[7]); // NOI18N
        lblConf.setName(labelKeys[10]); // NOI18N

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The title and the live value label sit side by side above a slider that spans the full
        // width.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(lblConfTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblConf, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(sliderConf, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblConfTitle, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblConf, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sliderConf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel sits on top, then a separator, then OK and Cancel aligned to the trailing
        // edge, with a stretchable gap that absorbs extra height.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator2)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        pack();
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        // The zone is wrapped in a single-element list to match handleOKEvent's collection
        // argument.
        handleOKEvent(evt, Arrays.asList(new AnchorZone[]{anchorZone}));
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        // The zone is left unchanged, since only saveSingleObject writes to it.
        setVisible(false);
    }

    private void sliderConfStateChanged(ChangeEvent evt) {
        // Concatenating with an empty string turns the int into its decimal text, for example
        // "73".
        lblConf.setText(sliderConf.getValue() + ""); // NOI18N
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        return true;
    }

    @Override
    protected void saveSingleObject(AnchorZone az) {
        //set values from gui
        az.setMinConfidence(getMinConfidence());
    }

    @Override
    protected boolean validateSingleObject(AnchorZone obj) {
        return true;
    }

    @Override
    protected boolean isObjectModified(AnchorZone az1, AnchorZone az2) {
        // The zone counts as modified exactly when equalsWithFeatureZone reports a difference.
        return !az1.equalsWithFeatureZone(az2);
    }

    private static final String[] labelKeys;

    // Decodes the label keys from two length-prefixed, XOR-encoded string tables
    static {
        // Thirteen slots, matching indexes 0 to 12 used in initComponents.
        String[] result = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 2;
        int key = 100;
        boolean secondPart = false;
        int index = -1;
        // Each chunk is XORed with the table key and a position-modulo-7 mask, and the char after
        // it gives the next chunk's length; the loop ends once the second table is exhausted.
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 143;
                        break;
                    case 1:
                        mask = 144;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 162;
                        break;
                    case 4:
                        mask = 157;
                        break;
                    case 5:
                        mask = 141;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[position] ^= key ^ mask;
            }
            result[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < encodedLength) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 22;
            index = -1;
            // The second table uses its own starting chunk length and key.
            key = 26;
            secondPart = true;
        }
        labelKeys = result;
    }
}
