/*
 * Shows a modal dialog with a slider and spinner pair for brightness and another for contrast,
 * each ranging from -100 to 100, and reports the values to a BrightnessContrastAdjustmentListener.
 * Each slider move sends both current values to the delegate's preview method. A spinner edit
 * moves its slider, and the slider's handler then sends the preview. The applied flag, set only by
 * the apply button, decides at window close whether the delegate gets the final values or a
 * cancellation. Captions, icon paths, the title and component names are taken by index from a text
 * table that a static block builds when the class loads.
 */
package scanclient.gui;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import daltetec.gui.components.DialogEx;

/**
 * Dialog pro nastavování jasu a kontrastu. Stejně jako u ostatních dialogů, i
 * zde se pro uložení výsledku komunikuje s delegátem.
 *
 */
public class BrightnessContrastAdjustmentDialog extends DialogEx {

    /**
     * Receives previews, then either the applied values or the cancellation. It is assigned after
     * initComponents, and the sliders get their starting value before their listeners are
     * attached, so no preview is sent during construction.
     */
    private BrightnessContrastAdjustmentListener delegate;
    /**
     * Becomes true only in the apply handler, just before dispose. The close and hide listeners
     * read it to choose between applyBrightnessContrastChange and cancelled.
     */
    private boolean applied = false;

    public BrightnessContrastAdjustmentDialog(Window parent, BrightnessContrastAdjustmentListener delegate) {
        super(parent, true);
        // initComponents creates every field that the listeners below read, so it has to run
        // first.
        initComponents();
        translate();
        this.delegate = delegate;

        // listener, ktery rika co se ma udelat pri zavreni dialogu - pokud
        // byl aplikovan, tak vola metodu pro pouziti atributu, jinak jen 
        // metodu pro zruseni zmen
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Only writes the decoded closing message to standard error. The delegate is told
                // later, in windowClosed, after the dispose that DISPOSE_ON_CLOSE performs.
                System.err.println(closingMessage);
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // Reached after dispose, whether from the buttons or from the title-bar close. The
                // slider values are read here, so they are the final ones even when the last edit
                // came from a spinner.
                if (applied) {
                    BrightnessContrastAdjustmentDialog.this.delegate.applyBrightnessContrastChange(
                            brightnessSlider.getValue(), contrastSlider.getValue());
                } else {
                    BrightnessContrastAdjustmentDialog.this.delegate.cancelled();
                }
            }
        });

        // listener, ktery pri skryti okna bez aplikovani zmen vola zruseni
        this.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                // With applied true nothing is sent here, because windowClosed delivers the
                // values.
                if (!applied) {
                    BrightnessContrastAdjustmentDialog.this.delegate.cancelled();
                }
            }
        });

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        brightnessCaption = new JLabel();
        brightnessSlider = new JSlider();
        brightnessSpinner = new JSpinner();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        contrastCaption = new JLabel();
        contrastSpinner = new JSpinner();
        contrastSlider = new JSlider();
        jPanel1 = new JPanel();
        applyButton = new JButton();
        cancelButton = new JButton();

        // Closing from the title bar disposes the window, which leads to windowClosed and the
        // cancelled call when apply was never pressed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Every text, icon path and component name in this method comes from strings by a fixed
        // index, so the order in which the static block fills the table must match these indexes.
        setTitle(strings[6]);
        setResizable(false);

        brightnessCaption.setText(strings[5]);
        brightnessCaption.setName(strings[7]);

        brightnessSlider.setForeground(new Color(102, 102, 102));
        // The slider keeps its default maximum of 100, so lowering the minimum gives -100 to 100,
        // the same range as the spinner model. Ticks of 10 split that range into 20 steps.
        brightnessSlider.setMinimum(-100);
        brightnessSlider.setMinorTickSpacing(10);
        // The value is set before the change listener is attached, so this does not trigger a
        // preview.
        brightnessSlider.setValue(0);
        brightnessSlider.setName(strings[9]);
        brightnessSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                brightnessSliderStateChanged(evt);
            }
        });

        // Start 0, range -100 to 100, step 1. This matches the slider, so values copied either way
        // stay in range.
        brightnessSpinner.setModel(new SpinnerNumberModel(0, -100, 100, 1));
        brightnessSpinner.setName(strings[17]);
        brightnessSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                brightnessSpinnerStateChanged(evt);
            }
        });

        // getResource resolves the path relative to this class, and the resulting URL feeds
        // ImageIcon, so the resource has to be on the classpath.
        jLabel3.setIcon(new ImageIcon(getClass().getResource(strings[0])));
        jLabel3.setName(strings[1]);

        jLabel5.setIcon(new ImageIcon(getClass().getResource(strings[2])));
        jLabel5.setName(strings[13]);

        contrastCaption.setText(strings[11]);
        contrastCaption.setName(strings[3]);

        contrastSpinner.setModel(new SpinnerNumberModel(0, -100, 100, 1));
        contrastSpinner.setName(strings[8]);
        contrastSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                contrastSpinnerStateChanged(evt);
            }
        });

        contrastSlider.setForeground(new Color(102, 102, 102));
        contrastSlider.setMinimum(-100);
        contrastSlider.setMinorTickSpacing(10);
        contrastSlider.setValue(0);
        contrastSlider.setName(strings[12]);
        contrastSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                contrastSliderStateChanged(evt);
            }
        });

        jPanel1.setName(strings[15]);

        applyButton.setText(strings[10]);
        applyButton.setName(strings[16]);
        applyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(strings[4]);
        cancelButton.setName(strings[14]);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Stacks the two buttons vertically in one parallel group. They share a preferred width of
        // 80 and may stretch to the group's width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(applyButton, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(applyButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        // nastaveni rozlozeni obsahu dialogu
        getContentPane().setLayout(layout);
        // urceni vzhledu komponent na horizontalni ose
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(brightnessCaption)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 153, Short.MAX_VALUE)
                .addComponent(brightnessSpinner, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(contrastCaption)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(contrastSpinner, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE))))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(brightnessSlider, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)))
                .addComponent(contrastSlider, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)));
        // urceni vzhledu komponent na vertikalni ose
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jLabel3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(brightnessCaption, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addComponent(brightnessSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(1, 1, 1)
                .addComponent(brightnessSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jLabel5, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(contrastCaption, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addComponent(contrastSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0)
                .addComponent(contrastSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // pack sizes the dialog from the preferred sizes and gaps set by both layouts above, so it
        // has to come after them.
        pack(); // potreba dat nakonec
    }


    /**
     * Set while a slider handler writes its spinner, so the spinner's own handler returns at once
     * instead of writing back to the slider.
     */
    private boolean muteSpinnerListeners = false;
    private boolean muteSliderListeners = false;

    private void brightnessSliderStateChanged(ChangeEvent event) {
        SpinnerNumberModel spinnerModel;
        // Dragging the slider to 40 raises the flag and the spinner model takes 40. The spinner's
        // listener returns early, the flag drops, and the delegate previews 40 with the current
        // contrast.
        muteSpinnerListeners = true;
        spinnerModel = (SpinnerNumberModel) brightnessSpinner.getModel();
        spinnerModel.setValue(brightnessSlider.getValue());
        muteSpinnerListeners = false;
        // Both sliders are read on every preview, so the delegate always gets the full pair, not
        // only the value that changed.
        delegate.previewBrightnessContrastChange(brightnessSlider.getValue(),
                contrastSlider.getValue());
    }

    private void contrastSliderStateChanged(ChangeEvent event) {
        SpinnerNumberModel spinnerModel;
        // Same sequence as the brightness handler, applied to the contrast pair.
        muteSpinnerListeners = true;
        spinnerModel = (SpinnerNumberModel) contrastSpinner.getModel();
        spinnerModel.setValue(contrastSlider.getValue());
        muteSpinnerListeners = false;
        delegate.previewBrightnessContrastChange(brightnessSlider.getValue(),
                contrastSlider.getValue());
    }

    private void brightnessSpinnerStateChanged(ChangeEvent event) {
        int value;
        SpinnerNumberModel model;
        // True only while a slider handler is copying its value into this spinner. Returning here
        // avoids a second slider update.
        if (muteSpinnerListeners) {
            return;
        }
        model = (SpinnerNumberModel) brightnessSpinner.getModel();
        value = model.getNumber().intValue();
        // Typing 25 moves the slider to 25. The slider's listener then copies 25 back to this
        // spinner under the mute flag and sends the preview, so spinner edits are previewed only
        // through this call.
        brightnessSlider.setValue(value);
    }

    private void contrastSpinnerStateChanged(ChangeEvent event) {
        int value;
        SpinnerNumberModel model;
        if (muteSpinnerListeners) {
            return;
        }
        model = (SpinnerNumberModel) contrastSpinner.getModel();
        value = model.getNumber().intValue();
        // As with brightness, the preview comes from contrastSliderStateChanged, which this call
        // triggers.
        contrastSlider.setValue(value);
    }

    private void applyButtonActionPerformed(ActionEvent event) {
        // Must be set before dispose, because the close listeners fire from dispose and read this
        // flag.
        applied = true;
        this.dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent event) {
        // Leaves applied false, so windowClosed reports cancelled to the delegate.
        this.dispose();
    }

    private javax.swing.JButton applyButton;
    private javax.swing.JLabel brightnessCaption;
    private javax.swing.JSlider brightnessSlider;
    private javax.swing.JSpinner brightnessSpinner;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel contrastCaption;
    private javax.swing.JSlider contrastSlider;
    private javax.swing.JSpinner contrastSpinner;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    /**
     * Holds the dialog's texts and names, filled once by the second static block. initComponents
     * reads indexes 0 to 17.
     */
    private static final String[] strings;
    /**
     * Written to standard error when the user closes the window from its title bar. It is set by
     * the first static block.
     */
    private static final String closingMessage;

    // dekodovani zpravy vypisovane pri zavirani okna
    static {
        // Each character is XORed with 56 combined with a mask chosen by its position modulo 7.
        // For example, index 9 gives 9 % 7 = 2 and uses mask 38.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 134;
                    break;
                case 1:
                    mask = 225;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 102;
                    break;
                case 4:
                    mask = 21;
                    break;
                case 5:
                    mask = 139;
                    break;
                default:
                    mask = 98;
                    break;
            }
            // 56 ^ mask stays below 256, so only the low byte of each char can change.
            chars[i] = (char) (chars[i] ^ (56 ^ mask));
        }
        // intern returns the pooled instance, so equal strings share one object.
        closingMessage = new String(chars).intern();
    }

    // dekodovani textu dialogu ze dvou zakodovanych retezcu; kazdy usek
    // zacina znakem udavajicim jeho delku
    static {
        // Eighteen slots match the indexes 0 to 17 used in initComponents. The segment count
        // across both parts must not exceed this size.
        String[] decodedStrings = new String[18];
        int countStrings = 0;

        String encodedString = "";
        int strLength = encodedString.length();

        // keyInt is the per-part key XORed with every mask, and keyChar holds the length of the
        // next segment. For the first segment of each part, the length is given here rather than
        // read from the string.
        int keyInt = 20;
        char keyChar = '!';
        // Starts at -1 so the increment at the top of the loop lands on 0 for the first segment.
        // After that, the increment steps over the length character.
        int to = -1;
        boolean secondPart = false;

        while (true) {
            to++;
            // With the first length of 33 from '!', the first segment covers indices 0 to 32. to
            // then becomes 33, the char at 33 gives the next length, and after to++ the next
            // segment starts at 34.
            char[] chars = encodedString.substring(to, to + keyChar).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 183;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                // Same scheme as the closing message, but the key differs per part: 20 in the
                // first and 202 in the second.
                chars[i] = (char) (chars[i] ^ (keyInt ^ mask));
            }
            decodedStrings[countStrings++] = new String(chars).intern();

            // When no length character follows, the current part is finished. The first time, this
            // switches to the second encoded string; the second time, it ends the loop.
            if ((to += keyChar) < strLength) {
                keyChar = encodedString.charAt(to);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Resets every cursor for the second part: a new source, a first segment length of 8
            // from '\b', position -1 and key 202.
            secondPart = true;
            encodedString = "";
            strLength = encodedString.length();
            keyChar = '\b';
            to = -1;
            keyInt = 202;
        }

        // Assigned only after both parts are decoded, and a static initializer finishes before any
        // constructor runs, so initComponents always sees the full table.
        strings = decodedStrings;
    }
}
