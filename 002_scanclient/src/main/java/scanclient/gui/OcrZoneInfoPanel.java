/*
 * Shows, in a themed panel, either the OCR result for a zone or free review text, by switching
 * between two stacked subpanels. The constructor builds the components, applies the current theme
 * colours and then hands the panel to GuiConfig.translate with a fixed bundle key, which is the
 * same key getTransMsg uses for its lookups. setExtractionData shows the OCR subpanel and fills
 * the text and confidence labels from an ExtractionData. setReviewDetails hides that subpanel and
 * shows the review subpanel instead. All label texts, component names, the icon path and the
 * number format come from the STRINGS table, which is built once when the class loads.
 */
package scanclient.gui;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.ExtractionData;
import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.BasePanel;

public class OcrZoneInfoPanel extends BasePanel {
    /**
     * Heading shared by both modes; each setter replaces its text with a bundle message.
     */
    private JLabel lblTitle;

    /**
     * Holds the extracted text, both tips and the confidence row; it is made visible by
     * setExtractionData and hidden by setReviewDetails.
     */
    private JPanel pnlOcr;
    private JLabel lblZoneConfidence;
    private JLabel lblZoneConfidenceValue;
    private JLabel lblOcrConfidence;
    private JLabel lblOcrConfidenceValue;
    private JLabel lblExtractedTextValue;
    private JLabel lblExtractedText;
    private JLabel lblExtractedTextTip1;
    private JLabel lblExtractedTextTip2;

    /**
     * Holds only lblReviewDetails; it is made visible by setReviewDetails and hidden by
     * setExtractionData.
     */
    private JPanel pnlReview;
    private JLabel lblReviewDetails;

    /**
     * Filled once by the static initializer with 27 entries; the code reads it at fixed indexes,
     * so the entries must keep their order.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the panel's strings from chunked, XOR-masked literals
        String[] decoded = new String[27];
        // Index of the next free slot in decoded; it grows by one for each decoded chunk.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk only; each later chunk's length is read from the single
        // character stored just before that chunk.
        int chunkLength = '\u0013';
        // Starts at -1 because the loop increments before reading, so the first chunk begins at
        // index 0 and each later read steps past its length character.
        int offset = -1;
        // Key for the first literal; each character is XORed with key ^ mask.
        int key = 151;
        // False while the first literal is read; once it is exhausted the loop switches to the
        // second literal and sets this flag, so exhausting the second literal ends the loop.
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask depends on the character's position within its chunk and repeats every
                // 7 positions; for example, positions 0, 7 and 14 all use 59, and positions 1 and
                // 8 use 213.
                switch (i % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 213;
                        break;
                    case 2:
                        mask = 180;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 194;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 196;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interned, so identical decoded texts share one instance.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // While data remains, the character at offset gives the next chunk's length, and the
            // increment at the top of the loop then skips over it.
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second literal with its own first chunk length and key; decoded
            // keeps filling from the current count.
            data = "";
            dataLength = "".length();
            chunkLength = '+';
            offset = -1;
            key = 187;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * applyTheme dereferences labels that initComponents creates, so it must run after it;
     * translation is applied last, to the fully built panel.
     */
    public OcrZoneInfoPanel() {
        initComponents();

        applyTheme();
        
        GuiConfig.translate(this, STRINGS[9]);
    }

    /**
     * Switches to review mode; details is shown exactly as passed in, while the title comes from
     * the bundle.
     */
    public void setReviewDetails(String details) {
        pnlOcr.setVisible(false);
        pnlReview.setVisible(true);

        lblTitle.setText(getTransMsg(STRINGS[12]));
        lblReviewDetails.setText(details);
    }
    
    /**
     * Convenience method to get translation for the current panel from its message bundle.
     * 
     * @param msgKey    Message key
     * @param params    Optional parameters
     * @return  Translated message
     */
    private String getTransMsg(String msgKey, Object... params) {
        return GuiConfig.getTransMsg(msgKey, STRINGS[9], params);
    }

    /**
     * Switches to OCR mode and sets the title; with null data only the mode and the title change,
     * and every other label keeps its previous contents.
     */
    public void setExtractionData(ExtractionData data) {
        pnlOcr.setVisible(true);
        pnlReview.setVisible(false);

        lblTitle.setText(getTransMsg(STRINGS[8]));

        if (data != null) {
            String sFullText = data.getValue();
            // A null or empty value counts as no text, which hides the extracted-text label, its
            // value and the second tip.
            boolean noText = sFullText == null || sFullText.isEmpty();

            // The title and the first tip appear only for low-confidence data, and the value is
            // then drawn in red instead of the system text colour.
            lblTitle.setVisible(data.hasLowConfidence());
            lblExtractedTextTip1.setVisible(data.hasLowConfidence());
            lblExtractedText.setVisible(!noText);
            lblExtractedTextValue.setVisible(!noText);
            lblExtractedTextValue.setForeground(data.hasLowConfidence() ? Color.red : SystemColor.windowText);

            lblExtractedTextTip2.setVisible(!noText);
            // Passed through StringUtils.ellipsize with a limit of 50; null becomes an empty
            // string here, although the label is hidden in that case anyway.
            lblExtractedTextValue.setText(sFullText == null ? "" : StringUtils.ellipsize(sFullText, 50));

            // Confidences are scaled by 100 before formatting; for example, 0.873 becomes 87.3.
            // Both confidences use the same STRINGS[2] pattern.
            final float fMinConf = data.getMinConfidence()*100;
            lblZoneConfidenceValue.setText(String.format(STRINGS[2], fMinConf));
            lblOcrConfidenceValue.setText(String.format(STRINGS[2], data.getConfidence() * 100));
        }
    }

    /**
     * Reads the current theme; lblExtractedTextValue is left out because setExtractionData sets
     * its colour per data.
     */
    private void applyTheme() {
        GuiTheme theme = ThemeManager.getInstance().getCurrentTheme();
        
        lblZoneConfidence.setForeground(theme.getDefaultDarkForeground());
        lblZoneConfidenceValue.setForeground(theme.getDefaultDarkForeground());
        lblOcrConfidence.setForeground(theme.getDefaultDarkForeground());
        lblOcrConfidenceValue.setForeground(theme.getDefaultDarkForeground());
        lblExtractedTextTip1.setForeground(theme.getDefaultDarkForeground());
        lblExtractedTextTip2.setForeground(theme.getDefaultDarkForeground());
        setBackgroundPainter(theme.getContentPanelPainter());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Every component is created before any is configured, because the layouts below refer to
        // all of them.
        lblTitle = new JLabel();
        pnlOcr = new JPanel();
        lblExtractedTextValue = new JLabel();
        lblZoneConfidenceValue = new JLabel();
        lblZoneConfidence = new JLabel();
        lblExtractedTextTip2 = new JLabel();
        lblOcrConfidence = new JLabel();
        lblExtractedText = new JLabel();
        lblOcrConfidenceValue = new JLabel();
        lblExtractedTextTip1 = new JLabel();
        pnlReview = new JPanel();
        lblReviewDetails = new JLabel();

        setBackground(new Color(255, 255, 255));

        lblTitle.setBackground(new Color(102, 204, 255));
        // The title is 2 points larger than the default font, while the tip and confidence labels
        // below are 2 points smaller.
        lblTitle.setFont(lblTitle.getFont().deriveFont(lblTitle.getFont().getSize() + 2.0f));
        // The icon is loaded as a resource relative to this class.
        lblTitle.setIcon(new ImageIcon(getClass().getResource(STRINGS[25])));
        lblTitle.setText(STRINGS[10]);
        lblTitle.setName(STRINGS[20]);

        pnlOcr.setName(STRINGS[17]);
        pnlOcr.setOpaque(false);

        lblExtractedTextValue.setFont(lblExtractedTextValue.getFont());
        // Starts red, the low-confidence colour; setExtractionData sets the colour again for each
        // data.
        lblExtractedTextValue.setForeground(new Color(255, 0, 0));
        lblExtractedTextValue.setText(STRINGS[6]);
        lblExtractedTextValue.setName(STRINGS[16]);

        lblZoneConfidenceValue.setFont(lblZoneConfidenceValue.getFont().deriveFont(
                lblZoneConfidenceValue.getFont().getSize() - 2.0f));
        lblZoneConfidenceValue.setText(STRINGS[4]);
        lblZoneConfidenceValue.setName(STRINGS[19]);

        lblZoneConfidence.setFont(lblZoneConfidence.getFont().deriveFont(lblZoneConfidence.getFont().getSize() - 2.0f));
        lblZoneConfidence.setText(STRINGS[0]);
        lblZoneConfidence.setName(STRINGS[18]);

        lblExtractedTextTip2.setFont(lblExtractedTextTip2.getFont().deriveFont(
                lblExtractedTextTip2.getFont().getSize() - 2.0f));
        lblExtractedTextTip2.setText(STRINGS[14]);
        lblExtractedTextTip2.setName(STRINGS[22]);

        lblOcrConfidence.setFont(lblOcrConfidence.getFont().deriveFont(lblOcrConfidence.getFont().getSize() - 2.0f));
        lblOcrConfidence.setText(STRINGS[5]);
        lblOcrConfidence.setName(STRINGS[7]);

        lblExtractedText.setFont(lblExtractedText.getFont());
        lblExtractedText.setText(STRINGS[11]);
        lblExtractedText.setName(STRINGS[21]);

        lblOcrConfidenceValue.setFont(lblOcrConfidenceValue.getFont().deriveFont(
                lblOcrConfidenceValue.getFont().getSize() - 2.0f));
        lblOcrConfidenceValue.setText(STRINGS[15]);
        lblOcrConfidenceValue.setName(STRINGS[23]);

        lblExtractedTextTip1.setFont(lblExtractedTextTip1.getFont().deriveFont(
                lblExtractedTextTip1.getFont().getSize() - 2.0f));
        lblExtractedTextTip1.setText(STRINGS[1]);
        lblExtractedTextTip1.setName(STRINGS[13]);

        // Horizontally, the extracted-text value stretches, while the tips and the confidence row
        // keep their preferred widths and are followed by a flexible trailing gap; the confidence
        // row places OCR and zone confidence side by side, 18 px apart.
        javax.swing.GroupLayout pnlOcrLayout = new javax.swing.GroupLayout(pnlOcr);
        pnlOcr.setLayout(pnlOcrLayout);
        pnlOcrLayout.setHorizontalGroup(pnlOcrLayout.createParallelGroup(Alignment.LEADING).addGroup(
                pnlOcrLayout.createSequentialGroup().addContainerGap().addGroup(
                        pnlOcrLayout.createParallelGroup(Alignment.LEADING).addGroup(
                                pnlOcrLayout.createSequentialGroup().addComponent(lblExtractedText).addPreferredGap(
                                        ComponentPlacement.RELATED).addComponent(lblExtractedTextValue,
                                        DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(
                                pnlOcrLayout.createSequentialGroup().addGroup(
                                        pnlOcrLayout.createParallelGroup(Alignment.LEADING).addGroup(
                                                pnlOcrLayout.createSequentialGroup().addComponent(lblOcrConfidence)
                                                        .addPreferredGap(ComponentPlacement.RELATED).addComponent(
                                                                lblOcrConfidenceValue).addGap(18, 18, 18).addComponent(
                                                                lblZoneConfidence).addPreferredGap(
                                                                ComponentPlacement.RELATED).addComponent(
                                                                lblZoneConfidenceValue)).addComponent(lblExtractedTextTip1,
                                                PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE).addComponent(lblExtractedTextTip2,
                                                PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)).addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap()));
        // Vertically, the rows stack as extracted text, tip 1, tip 2 (2 px below it), and then the
        // confidence labels aligned on their baselines.
        pnlOcrLayout.setVerticalGroup(pnlOcrLayout.createParallelGroup(Alignment.LEADING).addGroup(
                pnlOcrLayout
                        .createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(
                                pnlOcrLayout.createParallelGroup(Alignment.BASELINE).addComponent(lblExtractedText)
                                        .addComponent(lblExtractedTextValue))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(lblExtractedTextTip1, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(lblExtractedTextTip2, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                                pnlOcrLayout.createParallelGroup(Alignment.BASELINE).addComponent(lblOcrConfidence)
                                        .addComponent(lblOcrConfidenceValue).addComponent(lblZoneConfidence).addComponent(
                                                lblZoneConfidenceValue)).addGap(0, 0, Short.MAX_VALUE)));

        pnlReview.setName(STRINGS[3]);
        pnlReview.setOpaque(false);

        lblReviewDetails.setText(STRINGS[26]);
        lblReviewDetails.setName(STRINGS[24]);

        // The review label stretches across the width and sits at the top, followed by a flexible
        // gap.
        javax.swing.GroupLayout pnlReviewLayout = new javax.swing.GroupLayout(pnlReview);
        pnlReview.setLayout(pnlReviewLayout);
        pnlReviewLayout.setHorizontalGroup(pnlReviewLayout.createParallelGroup(Alignment.LEADING).addGroup(
                pnlReviewLayout.createSequentialGroup().addContainerGap().addComponent(lblReviewDetails, DEFAULT_SIZE,
                        DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        pnlReviewLayout.setVerticalGroup(pnlReviewLayout.createParallelGroup(Alignment.LEADING).addGroup(
                pnlReviewLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(lblReviewDetails).addContainerGap(
                        DEFAULT_SIZE, Short.MAX_VALUE)));

        // Title and both subpanels share one column and stretch to the panel's width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup(Alignment.LEADING).addComponent(lblTitle, DEFAULT_SIZE, DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(pnlOcr, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(pnlReview, Alignment.TRAILING, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap()));
        // A stretchable gap below the title pushes the subpanels to the bottom; GroupLayout by
        // default skips invisible components, so the hidden subpanel takes no space.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(lblTitle).addPreferredGap(
                        ComponentPlacement.RELATED, DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pnlReview, PREFERRED_SIZE,
                        DEFAULT_SIZE, PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(pnlOcr,
                        PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE).addContainerGap()));
    }
}
