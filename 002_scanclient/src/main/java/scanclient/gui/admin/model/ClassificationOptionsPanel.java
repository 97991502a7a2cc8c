/*
 * Shows three sections of radio buttons (classification, separation and identification) and copies
 * their selection to and from a ClassificationStepConfiguration. The constructor builds and lays
 * out every component through initComponents, then passes the panel to the theme helper together
 * with the radio button class. setClassificationStepConf pushes a configuration into the buttons,
 * and saveClassificationStepConf writes the current selection back into a configuration the caller
 * passes in, so a caller loads, lets the user edit, then saves. Every visible text and component
 * name is read from the uiLabelStrings table, which the static initializer fills once before any
 * instance can be built.
 */
package scanclient.gui.admin.model;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import scanclient.gui.theme.GuiTheme;

import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.ClassificationStepConfiguration.ClassifyDocuments;
import daltetec.model.workflow.ClassificationStepConfiguration.IdentifyDocuments;

/**
 * The three ButtonGroups each tie the radio buttons of one section together, so selecting a button
 * in a section clears the other buttons of that section.
 */
public class ClassificationOptionsPanel extends PanelEx {
	private ButtonGroup grpClassification;
    private ButtonGroup grpIdentification;
    private ButtonGroup grpSeparation;
    private  JLabel lblClassification;
    private  JLabel lblIdentification;
    private  JLabel lblIdentificationClarify;
    private  JLabel lblSeparation;
    private  JRadioButton optClsAll;
    private  JRadioButton optClsDisable;
    private  JRadioButton optClsNoFormType;
    private  JRadioButton optIdentAllAlways;
    private  JRadioButton optIdentAllSuccess;
    private  JRadioButton optIdentDisable;
    private  JRadioButton optIdentNoFormType;
    private  JRadioButton optSepDisable;
    private  JRadioButton optSepEnable;
    
    /**
     * initComponents runs first so the radio buttons already exist and sit in this panel when the
     * theme helper is called for the JRadioButton class.
     */
    public ClassificationOptionsPanel() {
    	this.initComponents();
        
        GuiTheme.makeTransparentAllComponentsOfContainer(this, JRadioButton.class);
    }
        
    
    
    // Klassifikation
    // ClassifyDocuments    ALL_DOCUMENTS,DOCUMENTS_WITHOUT_FORM_TYPE,NONE
    // SEPARATE
    // IdentifyDocuments    NONE,NO_FORM_TYPE,ALL_OVERWRITE_ALWAYS,ALL_OVERWRITE_IF_SUCCESSFULL
    public void setClassificationStepConf(
            ClassificationStepConfiguration config) {
        // config must be non-null, and so must the enum it returns, since a switch on a null enum
        // throws NullPointerException. A value that matches no case leaves the group's current
        // selection as it was.
        switch (config.getClassifyDocuments()) {
        case ALL_DOCUMENTS:
            optClsAll.setSelected(true);
            break;
        case DOCUMENTS_WITHOUT_FORM_TYPE:
            optClsNoFormType.setSelected(true);
            break;
        case NONE:
            optClsDisable.setSelected(true);
            break;
        }
        optSepEnable.setSelected(config.isSeparate());
        optSepDisable.setSelected(!config.isSeparate());
        // As with classification, a constant without a case keeps whatever identification button
        // was selected before.
        switch (config.getIdentifyDocuments()) {
        case ALL_OVERWRITE_ALWAYS:
            optIdentAllAlways.setSelected(true);
            break;
        case ALL_OVERWRITE_IF_SUCCESSFULL:
            optIdentAllSuccess.setSelected(true);
            break;
        case NO_FORM_TYPE:
            optIdentNoFormType.setSelected(true);
            break;
        case NONE:
            optIdentDisable.setSelected(true);
            break;
        }
    }
    
    /**
     * Each chain writes the value of the first selected button it finds. initComponents preselects
     * a button in every group, so one branch normally matches; if none were selected, the
     * configuration would keep its previous value for that field.
     */
    public void saveClassificationStepConf(
            ClassificationStepConfiguration config) {
        if (optClsAll.isSelected()) {
            config.setClassifyDocuments(ClassifyDocuments.ALL_DOCUMENTS);
        } else if (optClsNoFormType.isSelected()) {
            config
                    .setClassifyDocuments(ClassifyDocuments.DOCUMENTS_WITHOUT_FORM_TYPE);
        } else if (optClsDisable.isSelected()) {
            config.setClassifyDocuments(ClassifyDocuments.NONE);
        }
        // Separation is a boolean, so it is written unconditionally from the enable button alone.
        // The disable button only serves to deselect the enable button through the group.
        config.setSeparate(optSepEnable.isSelected());
        if (optIdentDisable.isSelected()) {
            config.setIdentifyDocuments(IdentifyDocuments.NONE);
        } else if (optIdentNoFormType.isSelected()) {
            config.setIdentifyDocuments(IdentifyDocuments.NO_FORM_TYPE);
        } else if (optIdentAllAlways.isSelected()) {
            config
                    .setIdentifyDocuments(IdentifyDocuments.ALL_OVERWRITE_ALWAYS);
        } else if (optIdentAllSuccess.isSelected()) {
            config
                    .setIdentifyDocuments(IdentifyDocuments.ALL_OVERWRITE_IF_SUCCESSFULL);
        }
    }
    
        
    /**
     * Creates the components, assigns each radio button to its section's group, sets texts and
     * names from uiLabelStrings, then builds the GroupLayout. The preselections made here become
     * the defaults that saveClassificationStepConf would store if setClassificationStepConf is
     * never called.
     */
    private void initComponents() {
    	grpSeparation = new ButtonGroup();
        grpIdentification = new ButtonGroup();
        grpClassification = new ButtonGroup();
        optSepDisable = new JRadioButton();
        optSepEnable = new JRadioButton();
        lblSeparation = new JLabel();
        lblClassification = new JLabel();
        lblIdentification = new JLabel();
        optIdentDisable = new JRadioButton();
        optIdentNoFormType = new JRadioButton();
        optIdentAllSuccess = new JRadioButton();
        optIdentAllAlways = new JRadioButton();
        optClsAll = new JRadioButton();
        optClsNoFormType = new JRadioButton();
        lblIdentificationClarify = new JLabel();
        optClsDisable = new JRadioButton();

        grpSeparation.add(optSepDisable);
        // Index 1 supplies the text for all three disable buttons, in separation, identification
        // and classification, so changing that entry changes all three.
        optSepDisable.setText(uiLabelStrings[ 1]); // NOI18N
        optSepDisable.setName(uiLabelStrings[ 10]); // NOI18N

        grpSeparation.add(optSepEnable);
        // Separation starts enabled, so the group has a selected button before any configuration
        // is loaded.
        optSepEnable.setSelected(true);
        optSepEnable.setText(uiLabelStrings[ 9]); // NOI18N
        optSepEnable.setName(uiLabelStrings[ 7]); // NOI18N

        // OR-ing Font.BOLD into the existing style adds bold while keeping any italic already
        // present, instead of replacing the style.
        lblSeparation.setFont(lblSeparation.getFont().deriveFont(
                lblSeparation.getFont().getStyle() | Font.BOLD));
        lblSeparation.setText(uiLabelStrings[ 21]); // NOI18N
        lblSeparation.setName(uiLabelStrings[ 5]); // NOI18N

        lblClassification.setFont(lblClassification.getFont().deriveFont(
                lblClassification.getFont().getStyle() | Font.BOLD));
        lblClassification.setText(uiLabelStrings[ 14]); // NOI18N
        lblClassification.setName(uiLabelStrings[ 16]); // NOI18N

        lblIdentification.setFont(lblIdentification.getFont().deriveFont(
                lblIdentification.getFont().getStyle() | Font.BOLD));
        lblIdentification.setText(uiLabelStrings[ 12]); // NOI18N
        lblIdentification.setName(uiLabelStrings[ 18]); // NOI18N

        grpIdentification.add(optIdentDisable);
        optIdentDisable.setText(uiLabelStrings[ 1]); // NOI18N
        optIdentDisable.setName(uiLabelStrings[ 13]); // NOI18N

        grpIdentification.add(optIdentNoFormType);
        optIdentNoFormType.setSelected(true);
        optIdentNoFormType.setText(uiLabelStrings[ 4]); // NOI18N
        optIdentNoFormType.setName(uiLabelStrings[ 15]); // NOI18N

        grpIdentification.add(optIdentAllSuccess);
        optIdentAllSuccess.setText(uiLabelStrings[ 8]); // NOI18N
        optIdentAllSuccess.setName(uiLabelStrings[ 20]); // NOI18N

        grpIdentification.add(optIdentAllAlways);
        optIdentAllAlways.setText(uiLabelStrings[ 6]); // NOI18N
        optIdentAllAlways.setName(uiLabelStrings[ 22]); // NOI18N

        grpClassification.add(optClsAll);
        optClsAll.setText(uiLabelStrings[ 2]); // NOI18N
        optClsAll.setName(uiLabelStrings[ 11]); // NOI18N

        grpClassification.add(optClsNoFormType);
        optClsNoFormType.setSelected(true);
        optClsNoFormType.setText(uiLabelStrings[ 4]); // NOI18N
        optClsNoFormType.setName(uiLabelStrings[ 17]); // NOI18N

        // deriveFont with a float argument changes only the size: the clarifying label is one
        // point smaller than the default label font, with style and family unchanged.
        lblIdentificationClarify.setFont(lblIdentificationClarify.getFont()
                .deriveFont(
                        lblIdentificationClarify.getFont().getSize() - 1.0f));
        lblIdentificationClarify.setText(uiLabelStrings[ 3]); // NOI18N
        lblIdentificationClarify.setName(uiLabelStrings[ 0]); // NOI18N

        grpClassification.add(optClsDisable);
        optClsDisable.setText(uiLabelStrings[ 1]); // NOI18N
        optClsDisable.setName(uiLabelStrings[ 19]); // NOI18N

        // Horizontally, all labels share the left edge, and the radio buttons sit in a nested
        // group moved 10 pixels further right so they read as indented under their headings. The
        // trailing container gap prefers 16 pixels but may grow to Short.MAX_VALUE, so extra width
        // goes to the right edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout
                .setHorizontalGroup(layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                layout
                                                        .createParallelGroup(
                                                                Alignment.LEADING)
                                                        .addComponent(
                                                                lblClassification)
                                                        .addComponent(
                                                                lblSeparation)
                                                        .addComponent(
                                                                lblIdentification)
                                                        .addComponent(
                                                                lblIdentificationClarify)
                                                        .addGroup(
                                                                layout
                                                                        .createSequentialGroup()
                                                                        .addGap(
                                                                                10,
                                                                                10,
                                                                                10)
                                                                        .addGroup(
                                                                                layout
                                                                                        .createParallelGroup(
                                                                                                Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                optClsAll)
                                                                                        .addComponent(
                                                                                                optClsNoFormType)
                                                                                        .addComponent(
                                                                                                optClsDisable)
                                                                                        .addComponent(
                                                                                                optSepDisable)
                                                                                        .addComponent(
                                                                                                optSepEnable)
                                                                                        .addComponent(
                                                                                                optIdentDisable)
                                                                                        .addComponent(
                                                                                                optIdentAllSuccess)
                                                                                        .addComponent(
                                                                                                optIdentAllAlways)
                                                                                        .addComponent(
                                                                                                optIdentNoFormType))))
                                        .addContainerGap(16, Short.MAX_VALUE)));
        // Vertically the order is what the user sees: within classification, the no-form-type
        // button comes before the all-documents button, and within identification the disable
        // button comes last. Sections are separated by fixed 18-pixel gaps, and the final gap can
        // stretch so extra height collects below the last button.
        layout
                .setVerticalGroup(layout
                        .createParallelGroup(Alignment.LEADING)
                        .addGroup(
                                layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(lblClassification)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optClsNoFormType)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optClsAll)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optClsDisable)
                                        .addGap(18, 18, 18)
                                        .addComponent(lblSeparation)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optSepEnable)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optSepDisable)
                                        .addGap(18, 18, 18)
                                        .addComponent(lblIdentification)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(
                                                lblIdentificationClarify)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optIdentNoFormType)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optIdentAllSuccess)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optIdentAllAlways)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(optIdentDisable)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }
	
	
	/**
	 * Holds 23 entries filled by the static block below; initComponents reads indices 0 to 22, so
	 * each slot is used at least once.
	 */
	private static final String[] uiLabelStrings;

    static {
        // The array size has to cover the number of chunks the loop below produces, because
        // operandCount is used directly as the store index.
        String[] ans = new String[23];
        int operandCount = 0;

        String source = "";
        int operatorSpacingLimit = source.length();
        int operatorSpacing = 24;
        int caret = -1;

        // Each chunk is prefixed by its length; the first source uses key 206 for its
        // leading chunk, every following chunk of the second source uses key 34.
        outer:
        while (true) {
            // Resetting key here means every chunk read through the outer loop, which is every
            // chunk of the first source, is transformed with 206.
            int key = 206;
            caret++;
            String operatorSymbols = source.substring(caret,
                    caret + operatorSpacing);
            boolean secondSource = false;

            while (true) {
                char[] symbolChars = operatorSymbols.toCharArray();
                for (int symbolIndex = 0; symbolIndex < symbolChars.length; symbolIndex++) {
                    int keyModulusMix;

                    // The second value of the XOR cycles with the character's position modulo 7,
                    // so positions 0 and 7 use the same mix.
                    switch (symbolIndex % 7) {
                    case 0:
                        keyModulusMix = 87;
                        break;

                    case 1:
                        keyModulusMix = 125;
                        break;

                    case 2:
                        keyModulusMix = 119;
                        break;

                    case 3:
                        keyModulusMix = 200;
                        break;

                    case 4:
                        keyModulusMix = 121;
                        break;

                    case 5:
                        keyModulusMix = 180;
                        break;

                    default:
                        keyModulusMix = 75;
                        break;
                    }

                    // The int result of the XOR is cast back to char, keeping the low 16 bits.
                    // Worked example: at index 0 with key 206, the mask is 206 ^ 87, which is 153,
                    // and that is XOR-ed with the character.
                    symbolChars[symbolIndex] = (char) (symbolChars[symbolIndex] ^ (key ^ keyModulusMix));
                }

                // intern makes each resulting string share one instance with any equal interned
                // string, such as an equal literal elsewhere.
                String operand = new String(symbolChars).intern();
                ans[operandCount++] = operand;

                // Moving caret past the chunk lands it on the length character of the next chunk;
                // that character's value becomes the next length, and the caret++ before the next
                // substring skips over it.
                if ((caret += operatorSpacing) < operatorSpacingLimit) {
                    operatorSpacing = source.charAt(caret);
                    // While still in the first source, the outer loop is restarted, which resets
                    // key to 206 and secondSource to false.
                    if (!secondSource) {
                        continue outer;
                    }
                } else if (secondSource) {
                    // Stops only once the second source runs out, so the table is complete before
                    // the assignment below.
                    break outer;
                } else {
                    // When the first source runs out, the loop switches to the second source with
                    // the same rules: a fixed first length of 50 and caret reset to -1 so it moves
                    // to index 0.
                    source = "";
                    operatorSpacingLimit = source.length();
                    operatorSpacing = 50;
                    caret = -1;
                }

                key = 34;
                caret++;
                operatorSymbols = source.substring(caret,
                        caret + operatorSpacing);
                secondSource = true;
            }
        }

        // The final field is assigned only after the loop has finished, so code reading
        // uiLabelStrings sees the whole table.
        uiLabelStrings = ans;
    }
}
