/*
 * Shows and edits the two thresholds of an OMR recognition profile with two sliders, one for the
 * positive minimum and one for the negative maximum. setProfile turns each threshold into a slider
 * offset in hundredths from a fixed base (0.75 and 0.5). saveProfile turns the slider positions
 * back into thresholds and writes them into the profile, so a caller loads with setProfile, lets
 * the user drag, then calls saveProfile. Each slider's change listener refreshes a bold label
 * beside it with the raw offset. All visible texts and component names come from the TEXTS table,
 * which the static initializer fills before any instance exists.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.RecognitionEngine;
import com.jidesoft.swing.MultilineLabel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import scanclient.model.index.OMRProfile;
import scanclient.model.index.RecognitionProfile;

public class OmrConfigPanel extends RecognitionProfileConfigPanel
{
    private Box.Filler filler1;
    private JScrollPane jScrollPane3;
    private JLabel lblNeg;
    private JLabel lblNegTip;
    private JLabel lblNegValue;
    private JLabel lblPos;
    private JLabel lblPosTip;
    private JLabel lblPosValue;
    private MultilineLabel lblTip;
    private JSlider sldNeg;
    private JSlider sldPos;
    /**
     * Holds twenty strings used as label texts, component names and message formats, looked up by
     * index; it is filled once in the static block.
     */
    private static final String[] TEXTS;

    // The texts are stored encoded in two blocks, each decoded with its own key
    static
    {
        String[] texts = new String[20];
        // count is the next free slot after the first block, so the second block continues from
        // there instead of overwriting it.
        int count = decodeTexts("", 'A', 198, texts, 0);
        decodeTexts("", '\u001d', 32, texts, count);
        TEXTS = texts;
    }

    // Each chunk is preceded by its length; the first chunk's length is passed in
    private static int decodeTexts(String encoded, int firstLength, int key, String[] target, int index)
    {
        int length = encoded.length();
        int chunkLength = firstLength;
        // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk; on
        // later passes the same increment skips the length char read at the end of the loop.
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ maskAt(i)));
            target[index++] = new String(chars).intern();
            position += chunkLength;
            // Stops when the chunk ends at or past the end of the string, so no length char
            // follows the last chunk.
            if (position >= length)
                return index;
            chunkLength = encoded.charAt(position);
        }
    }

    /**
     * Gives the per-position mask, which repeats every seven positions within a chunk.
     */
    private static int maskAt(int position)
    {
        switch (position % 7)
        {
            case 0:
                return 217;
            case 1:
                return 125;
            case 2:
                return 94;
            case 3:
                return 136;
            case 4:
                return 94;
            case 5:
                return 214;
            default:
                return 251;
        }
    }

    public OmrConfigPanel()
    {
        initComponents();

        // Replaces the minimum of -50 set in initComponents, so the positive threshold can go down
        // to 0.75 - 0.75 = 0.0, and the negative one likewise to 0.5 - 0.5 = 0.0. Changing the
        // minimum fires the change listener, which fills each value label for the first time.
        sldPos.setMinimum(-Math.round(75f));
        sldNeg.setMinimum(-Math.round(50f));
    }

    @Override
    public void setProfile(RecognitionProfile profile, List<RecognitionProfile> profiles)
    {
        // Accepts only an OMRProfile whose engine is DEFAULT_OMR; anything else raises a
        // RuntimeException formatted from TEXTS[5] with the class name and engine. A null profile
        // fails the instanceof test and then throws NullPointerException at getClass.
        if (!(profile instanceof OMRProfile && profile.getEngine() == RecognitionEngine.DEFAULT_OMR))
            throw new RuntimeException(String.format(TEXTS[5], profile.getClass().getName(), profile.getEngine()));

        OMRProfile omrProfile = (OMRProfile) profile;
        // Stores the threshold as an offset in hundredths from 0.75, so a positive minimum of 0.9
        // gives round(100 * 0.15) = 15. The slider model clamps values outside -75..350, so
        // saveProfile would write back the clamped threshold.
        sldPos.setValue(Math.round(100 * (omrProfile.getPositiveMin() - 0.75f)));
        // Same mapping around 0.5: a negative maximum of 0.3 gives -20, and the range -50..80
        // covers thresholds 0.0 to 1.3.
        sldNeg.setValue(Math.round(100 * (omrProfile.getNegativeMax() - 0.5f)));
    }

    @Override
    public void saveProfile(RecognitionProfile profile)
    {
        // Same type and engine check as setProfile, so loading and saving reject the same
        // profiles.
        if (!(profile instanceof OMRProfile && profile.getEngine() == RecognitionEngine.DEFAULT_OMR))
            throw new RuntimeException(String.format(TEXTS[5], profile.getClass().getName(), profile.getEngine()));

        OMRProfile omrProfile = (OMRProfile) profile;
        // Overwrites both thresholds with the current slider positions, even if the user never
        // moved them.
        omrProfile.setPositiveMin(getPositiveMin());
        omrProfile.setNegativeMax(getNegativeMax());
    }

    @Override
    public boolean check()
    {
        // Always accepts, since the slider bounds already limit both values.
        return true;
    }

    private float getPositiveMin()
    {
        // Inverse of the mapping in setProfile: offset 15 gives 0.75 + 0.15 = 0.9, subject to
        // float rounding. The full range is 0.0 to 4.25.
        return 0.75f + 0.01f * sldPos.getValue();
    }

    private float getNegativeMax()
    {
        // Offset -20 gives 0.5 - 0.2 = 0.3; the full range is 0.0 to 1.3.
        return 0.5f + 0.01f * sldNeg.getValue();
    }

    private void updatePositiveValueLabel()
    {
        // Shows the raw slider offset in hundredths, not the resulting threshold.
        lblPosValue.setText(String.format(TEXTS[14], sldPos.getValue()));
    }

    private void updateNegativeValueLabel()
    {
        lblNegValue.setText(String.format(TEXTS[11], sldNeg.getValue()));
    }
    
    /**
     * Prints the negative-label format filled with 3 to standard output without building a panel.
     */
    public static void main(String[] args)
    {
        System.out.println(String.format(TEXTS[11], 3));
    }

    private void initComponents()
    {
        this.lblPos = new JLabel();
        sldPos = new JSlider();
        lblPosValue = new JLabel();
        lblNeg = new JLabel();
        sldNeg = new JSlider();
        lblNegValue = new JLabel();
        jScrollPane3 = new JScrollPane();
        lblTip = new MultilineLabel();
        lblPosTip = new JLabel();
        lblNegTip = new JLabel();
        // Spacer 20 pixels high placed in row 3 between the positive and negative groups; its
        // large maximum height lets it grow vertically.
        filler1 = new Box.Filler(new Dimension(0, 20), new Dimension(0, 20), new Dimension(0, 32767));

        // Rows: 0 positive title, 1 positive slider and value, 2 positive tip, 3 spacer, 4
        // negative title, 5 negative slider and value, 6 negative tip, 7 scrollable tip text.
        setLayout(new GridBagLayout());

        lblPos.setFont(lblPos.getFont().deriveFont(lblPos.getFont().getSize() + 2f));
        lblPos.setText(TEXTS[18]);
        lblPos.setName(TEXTS[1]);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(lblPos, gridBagConstraints);

        sldPos.setFont(sldPos.getFont().deriveFont(sldPos.getFont().getSize()-1f));
        sldPos.setMajorTickSpacing(20);
        sldPos.setMaximum(350);
        // The constructor replaces this minimum with -75 after initComponents returns.
        sldPos.setMinimum(-50);
        sldPos.setMinorTickSpacing(10);
        sldPos.setPaintTicks(true);
        // Dragging snaps to tick marks; sldNeg has no snapping, so it moves in single hundredths.
        sldPos.setSnapToTicks(true);
        // Set before the listener is attached, so it does not update lblPosValue; the label keeps
        // TEXTS[10] until the first change event.
        sldPos.setValue(0);
        sldPos.setName(TEXTS[17]);
        sldPos.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                sldPosStateChanged(evt);
            }
        });
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 0.5;
        gridBagConstraints_1.insets = new Insets(2, 2, 2, 2);
        add(sldPos, gridBagConstraints_1);

        lblPosValue.setFont(lblPosValue.getFont().deriveFont(lblPosValue.getFont().getStyle() | Font.BOLD));
        lblPosValue.setText(TEXTS[10]);
        lblPosValue.setName(TEXTS[16]);
        GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.gridx = 2;
        gridBagConstraints_6.gridy = 1;
        gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_6.weightx = 0.5;
        gridBagConstraints_6.insets = new Insets(5, 5, 5, 5);
        add(lblPosValue, gridBagConstraints_6);

        lblNeg.setFont(lblNeg.getFont().deriveFont(lblNeg.getFont().getSize() + 2f));
        lblNeg.setText(TEXTS[2]);
        lblNeg.setName(TEXTS[12]);
        GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.gridx = 0;
        gridBagConstraints_7.gridy = 4;
        gridBagConstraints_7.gridwidth = 3;
        gridBagConstraints_7.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints_7.insets = new Insets(2, 2, 2, 2);
        add(lblNeg, gridBagConstraints_7);

        sldNeg.setMajorTickSpacing(10);
        sldNeg.setMaximum(80);
        // The constructor replaces this minimum with -50.
        sldNeg.setMinimum(-20);
        sldNeg.setMinorTickSpacing(5);
        sldNeg.setPaintTicks(true);
        sldNeg.setToolTipText("");
        sldNeg.setValue(0);
        sldNeg.setName(TEXTS[13]);
        sldNeg.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                sldNegStateChanged(evt);
            }
        });
        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.gridx = 0;
        gridBagConstraints_8.gridy = 5;
        gridBagConstraints_8.gridwidth = 2;
        gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_8.weightx = 0.5;
        gridBagConstraints_8.insets = new Insets(2, 2, 2, 2);
        add(sldNeg, gridBagConstraints_8);

        lblNegValue.setFont(lblNegValue.getFont().deriveFont(lblNegValue.getFont().getStyle() | Font.BOLD));
        lblNegValue.setText(TEXTS[10]);
        lblNegValue.setName(TEXTS[3]);
        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.gridx = 2;
        gridBagConstraints_9.gridy = 5;
        gridBagConstraints_9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_9.weightx = 0.5;
        gridBagConstraints_9.insets = new Insets(5, 5, 5, 5);
        add(lblNegValue, gridBagConstraints_9);

        jScrollPane3.setBorder(null);
        jScrollPane3.setName(TEXTS[4]);

        lblTip.setColumns(20);
        lblTip.setRows(5);
        lblTip.setText(TEXTS[9]);
        lblTip.setName(TEXTS[8]);
        jScrollPane3.setViewportView(lblTip);

        GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
        gridBagConstraints_12.gridx = 0;
        gridBagConstraints_12.gridy = 7;
        gridBagConstraints_12.gridwidth = 3;
        // Only this cell has weighty, so extra vertical space goes to the tip text and the rows
        // above keep their preferred heights.
        gridBagConstraints_12.fill = GridBagConstraints.BOTH;
        gridBagConstraints_12.weightx = 1.0;
        gridBagConstraints_12.weighty = 1.0;
        gridBagConstraints_12.insets = new Insets(20, 0, 0, 0);
        add(jScrollPane3, gridBagConstraints_12);

        lblPosTip.setFont(lblPosTip.getFont().deriveFont(lblPosTip.getFont().getSize()-1f));
        lblPosTip.setText(TEXTS[0]);
        lblPosTip.setName(TEXTS[19]);
        GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
        gridBagConstraints_13.gridx = 0;
        gridBagConstraints_13.gridy = 2;
        gridBagConstraints_13.gridwidth = 3;
        gridBagConstraints_13.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_13.insets = new Insets(2, 2, 2, 2);
        add(lblPosTip, gridBagConstraints_13);

        lblNegTip.setFont(lblNegTip.getFont().deriveFont(lblNegTip.getFont().getSize()-1f));
        lblNegTip.setText(TEXTS[15]);
        lblNegTip.setName(TEXTS[7]);
        GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
        gridBagConstraints_14.gridx = 0;
        gridBagConstraints_14.gridy = 6;
        gridBagConstraints_14.gridwidth = 3;
        gridBagConstraints_14.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_14.insets = new Insets(2, 2, 2, 2);
        add(lblNegTip, gridBagConstraints_14);

        filler1.setName(TEXTS[6]);
        GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
        gridBagConstraints_15.gridx = 0;
        gridBagConstraints_15.gridy = 3;
        gridBagConstraints_15.gridwidth = 3;
        add(filler1, gridBagConstraints_15);
    }

    /**
     * Runs on every value change, including those fired while the user is still dragging.
     */
    private void sldPosStateChanged(ChangeEvent evt)
    {
        updatePositiveValueLabel();
    }

    private void sldNegStateChanged(ChangeEvent evt)
    {
        updateNegativeValueLabel();
    }
}
