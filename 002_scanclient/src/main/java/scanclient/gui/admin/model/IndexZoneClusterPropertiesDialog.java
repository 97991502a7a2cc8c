/*
 * Provides a dialog that edits one IndexZoneCluster: which field it feeds, its colour, how it is
 * displayed, how its values are combined (concatenated with a delimiter, or highest confidence),
 * and optional checks on the value count and on a regular expression. The constructor builds the
 * widgets, passes the mode flags to EntityDialog.init, applies translations and ties the two count
 * spinners together. setIndexZoneCluster then copies a cluster into the widgets. It must run
 * before OK is pressed, because the OK handler passes the stored cluster to the inherited
 * handleOKEvent. checkDialog, saveSingleObject, validateSingleObject and isObjectModified override
 * EntityDialog members: one rejects bad input, one writes the widget state back onto a cluster,
 * and one compares two clusters.
 */
package scanclient.gui.admin.model;

import java.awt.Color;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import scanclient.AppConfig;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZoneCluster;
import scanclient.model.index.SamplePage;
import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ITComboBox;
import daltetec.gui.utils.JTextComponentRegexValidator;

/**
 * EntityDialog is typed to IndexZoneCluster, so the save, validate and compare overrides below all
 * receive clusters.
 */
public class IndexZoneClusterPropertiesDialog extends EntityDialog<IndexZoneCluster>{ 
    
    /**
     * Stays null until setIndexZoneCluster runs; the OK handler wraps it in a one-element list, so
     * OK needs it to be set first.
     */
    private IndexZoneCluster cluster = null;
    
    /**
     * initComponents must come first, because base init, the font calls, the validator and the
     * listeners below all use the widgets it creates. viewMode, definition and batchClassName go
     * unchanged to EntityDialog.init.
     */
    public IndexZoneClusterPropertiesDialog(Window window, boolean modal, boolean viewMode, boolean definition, String batchClassName) {
        super(window, modal);
        
        initComponents();
        super.init(viewMode, definition, batchClassName);
        
        txtRegex.setFont(AppConfig.getEditorFont());
        // The regex field gets JTextComponentRegexValidator while the user types; checkDialog
        // still compiles the text again before it is accepted.
        JTextComponentRegexValidator.install(txtRegex);
        txtDelimeter.setFont(AppConfig.getEditorFont());
        
        // translate runs after init and after the widgets exist, so its label texts replace the
        // ones set in initComponents.
        translate();
        
        // Pressing Enter anywhere in the dialog triggers cmdOK, the same as clicking it.
        super.getRootPane().setDefaultButton(cmdOK);
        
        //make sure that min <= max on the values
        spnMin.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                // The casts to Integer hold because both spinners use SpinnerNumberModel with int
                // arguments (0, 0, null, 1), so their values are Integer.
                int min = (Integer)spnMin.getValue();
                int max = (Integer)spnMax.getValue();
                
                if(min > max)
                {
                    spnMax.setValue(min);
                }
                
            }
        });
        
        // Mirror of the min listener, but it moves min down. Example: min is 4 and the user lowers
        // max to 2, so min becomes 2.
        spnMax.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                int min = (Integer)spnMin.getValue();
                int max = (Integer)spnMax.getValue();
                
                if(min > max)
                {
                    spnMin.setValue(max);
                }
                
            }
        });
    }
    
    /**
     * Calls super.translate first, then resets four labels through GuiConfig.getTransMsg, each
     * looked up from two table entries. The other widgets keep the text set in initComponents
     * unless the base class changes it.
     */
    @Override
    public void translate()
    {
        super.translate();
        
        // lblField, lblColor and cmdColor share the second argument messages[54]; lblAnd uses
        // messages[45].
        lblField.setText(GuiConfig.getTransMsg(messages[55], messages[54]));
        lblColor.setText(GuiConfig.getTransMsg(messages[32], messages[54]));
        cmdColor.setText(GuiConfig.getTransMsg(messages[14], messages[54]));
        lblAnd.setText(GuiConfig.getTransMsg(messages[22], messages[45]));
    }
    
    /** Sets the object that is currently being edited */
    public void setIndexZoneCluster(IndexZoneCluster cluster, FormType form, SamplePage page)
    {
        // Stored so the OK handler can hand this same object to handleOKEvent; the widgets below
        // get copies of its values, not live bindings.
        this.cluster = cluster;
        
        // The sample label's background is the only place the edited colour is held until
        // saveSingleObject copies it back.
        lblColorSample.setBackground(cluster.getBackColor());
        
        //set up the combobox with the fields
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The eligible fields depend on the form, the page and this cluster. The list returned by
        // ExtractionDesignerPanel is sorted in place on the next line, not copied.
        List<Field> fieldsEligible = ExtractionDesignerPanel.getFieldsEligibleForCluster(form, page, cluster);
        
        //sort alphabetically
        Collections.sort(fieldsEligible, (Field field1, Field field2) -> field1.getName().compareTo(field2.getName()));
        
        for(Field field : fieldsEligible)
            model.addElement(field);
        
        // A fresh model is built on each call, so calling this again for another cluster fully
        // replaces the previous choices.
        cmbField.setModel(model);
        
        //select the field
        if(cluster.getField() != null)
        {
            // Reselects the cluster's current field. It is compared against the eligible list just
            // loaded, so that list must contain the field for it to show as selected.
            cmbField.setSelectedItem(cluster.getField());
        }
        else
        {
            // With no field yet, the first entry is picked, which after the sort is the
            // alphabetically first eligible field.
            cmbField.setSelectedIndex(0);
        }
        
        //set the display method
        IndexZoneCluster.DisplayMethod display = cluster.getDisplayMethod();
        
        // Maps the enum onto the two radio buttons. Any other value, null included, throws a
        // RuntimeException whose message is table text followed by the value.
        if(display == IndexZoneCluster.DisplayMethod.CLUSTER)
            radDispCluster.setSelected(true);
        else if(display == IndexZoneCluster.DisplayMethod.MAX_CONFIDENCE)
            radDispMax.setSelected(true);
        else
            throw new RuntimeException(messages[39] + display);
        
        //set the evaluation method
        IndexZoneCluster.EvaluationMethod eval = cluster.getEvaluationMethod();
        
        // Same mapping for the evaluation method. A value outside the two cases, null included,
        // throws with messages[35] plus the value.
        if(eval == IndexZoneCluster.EvaluationMethod.CONCATENATE)
        {
            radConcat.setSelected(true);
            
            // A null delimiter shows IndexZoneCluster.DEFAULT_DELIMETER, so the field is never
            // blank when concatenation is loaded with no delimiter set.
            txtDelimeter.setText((cluster.getDelimeter() == null) ? IndexZoneCluster.DEFAULT_DELIMETER : cluster.getDelimeter());
        }
        else if(eval == IndexZoneCluster.EvaluationMethod.MAX_CONFIDENCE)
        {
            radEvalMaxConf.setSelected(true);
            
            // In highest-confidence mode the field is still filled with the default, so switching
            // to concatenation starts with a usable delimiter.
            txtDelimeter.setText(IndexZoneCluster.DEFAULT_DELIMETER);
        }
        else
            throw new RuntimeException(messages[35] + eval);
        
        // JRadioButton.setSelected does not fire ActionListeners, so the delimiter field's enabled
        // state is updated here by hand.
        evaluationMethodChanged();
        
        //set the counts
        if(cluster.getMinValues() >= 0 && cluster.getMaxValues() >= 0)
        {
            chkValCount.setSelected(true);
            // Min is set before max, and the min listener may raise max along the way. Example:
            // spinners at 0/0, stored 2/7: setting min to 2 lifts max to 2, then max is set to 7,
            // ending at 2/7.
            spnMin.setValue(cluster.getMinValues());
            spnMax.setValue(cluster.getMaxValues());
        }
        else
        {
            chkValCount.setSelected(false);
            spnMin.setValue(0);
            spnMax.setValue(0);
        }
        
        // Called directly with a null event because setSelected fires no action event; the handler
        // ignores its argument and only syncs the spinners' enabled state.
        chkValCountActionPerformed(null);
        
        //set the regex
        if(cluster.getRegularExpression() != null)
        {
            // A non-null stored expression, even an empty one, turns the regex check on; save
            // never stores an empty one.
            chkValRegex.setSelected(true);
            txtRegex.setText(cluster.getRegularExpression());
        }
        else
        {
            chkValRegex.setSelected(false);
            txtRegex.setText("");
        }
        
        // Same direct call as for the count box, so the regex field is enabled only when its box
        // is ticked.
        chkValRegexActionPerformed(null);
    }
    
    /** Enables or disabled items based on what the evaluation method is */
    private void evaluationMethodChanged()
    {
        // The delimiter only matters for concatenation, so the field is enabled only while that
        // radio button is selected.
        txtDelimeter.setEnabled(radConcat.isSelected());
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every widget with its initial text and name from the messages table, wires the
        // event handlers and lays out the four panels. The constructor calls it before anything
        // else touches a widget.
        grpDisplay = new javax.swing.ButtonGroup();
        grpEval = new javax.swing.ButtonGroup();
        cmdOK = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        pnlGeneral = new javax.swing.JPanel();
        cmdColor = new javax.swing.JButton();
        lblField = new javax.swing.JLabel();
        cmbField = new ITComboBox();
        lblColor = new javax.swing.JLabel();
        lblColorSample = new javax.swing.JLabel();
        pnlEvaluation = new javax.swing.JPanel();
        lblEvalMethod = new javax.swing.JLabel();
        radConcat = new javax.swing.JRadioButton();
        radEvalMaxConf = new javax.swing.JRadioButton();
        txtDelimeter = new javax.swing.JTextField();
        jSeparator3 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        pnlValidation = new javax.swing.JPanel();
        lblValidation = new javax.swing.JLabel();
        spnMin = new javax.swing.JSpinner();
        lblAnd = new javax.swing.JLabel();
        spnMax = new javax.swing.JSpinner();
        chkValCount = new javax.swing.JCheckBox();
        chkValRegex = new javax.swing.JCheckBox();
        txtRegex = new javax.swing.JTextField();
        pnlDisplay = new javax.swing.JPanel();
        lblDisplay = new javax.swing.JLabel();
        radDispCluster = new javax.swing.JRadioButton();
        radDispMax = new javax.swing.JRadioButton();
        jSeparator4 = new javax.swing.JSeparator();

        // Closing the window disposes the dialog, while Cancel only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(messages[24]); // NOI18N
        setName(messages[17]); // NOI18N

        cmdOK.setText(messages[51]); // NOI18N
        cmdOK.setName(messages[43]); // NOI18N
        // Each button and radio listener just forwards to the matching private handler below.
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(messages[12]); // NOI18N
        cmdCancel.setName(messages[6]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jSeparator1.setName(messages[5]); // NOI18N

        pnlGeneral.setName(messages[15]); // NOI18N
        pnlGeneral.setLayout(new java.awt.GridBagLayout());

        cmdColor.setText(messages[27]); // NOI18N
        cmdColor.setName(messages[46]); // NOI18N
        cmdColor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdColorActionPerformed(evt);
            }
        });
        // pnlGeneral grid: row 0 holds the field label and the combo box spanning columns 1–2; row
        // 1 holds the colour label, the colour button and the sample swatch.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
        pnlGeneral.add(cmdColor, gridBagConstraints);

        lblField.setText(messages[33]); // NOI18N
        lblField.setName(messages[29]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlGeneral.add(lblField, gridBagConstraints);

        cmbField.setName(messages[25]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        // Only the combo box fills horizontally and takes the extra width (weightx 1.0), so long
        // field names stretch it instead of the label column.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
        pnlGeneral.add(cmbField, gridBagConstraints);

        lblColor.setText(messages[11]); // NOI18N
        lblColor.setName(messages[47]); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlGeneral.add(lblColor, gridBagConstraints);

        // The sample must be opaque for its background colour to paint. The fixed 20×20 size keeps
        // it visible even with no text.
        lblColorSample.setBackground(new java.awt.Color(0, 204, 153));
        lblColorSample.setMinimumSize(new java.awt.Dimension(20, 20));
        lblColorSample.setName(messages[9]); // NOI18N
        lblColorSample.setOpaque(true);
        lblColorSample.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        pnlGeneral.add(lblColorSample, gridBagConstraints);

        pnlEvaluation.setName(messages[7]); // NOI18N

        lblEvalMethod.setFont(lblEvalMethod.getFont().deriveFont(lblEvalMethod.getFont().getStyle() | java.awt.Font.BOLD));
        lblEvalMethod.setText(messages[56]); // NOI18N
        lblEvalMethod.setName(messages[26]); // NOI18N

        // grpEval makes the two evaluation choices exclusive. Concatenate is preselected, which
        // matches the delimiter field starting enabled.
        grpEval.add(radConcat);
        radConcat.setSelected(true);
        radConcat.setText(messages[37]); // NOI18N
        radConcat.setName(messages[4]); // NOI18N
        radConcat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radConcatActionPerformed(evt);
            }
        });

        grpEval.add(radEvalMaxConf);
        radEvalMaxConf.setText(messages[19]); // NOI18N
        radEvalMaxConf.setName(messages[52]); // NOI18N
        radEvalMaxConf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radEvalMaxConfActionPerformed(evt);
            }
        });

        txtDelimeter.setText(""); // NOI18N
        txtDelimeter.setName(messages[0]); // NOI18N

        // The delimiter field sits on the same row as the concatenate button and takes the rest of
        // the width; the highest-confidence button is on the row below.
        javax.swing.GroupLayout pnlEvaluationLayout = new javax.swing.GroupLayout(pnlEvaluation);
        pnlEvaluation.setLayout(pnlEvaluationLayout);
        pnlEvaluationLayout.setHorizontalGroup(
            pnlEvaluationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlEvaluationLayout.createSequentialGroup()
                .addComponent(lblEvalMethod)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(pnlEvaluationLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlEvaluationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlEvaluationLayout.createSequentialGroup()
                        .addComponent(radEvalMaxConf)
                        .addContainerGap())
                    .addGroup(pnlEvaluationLayout.createSequentialGroup()
                        .addComponent(radConcat)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtDelimeter))))
        );
        pnlEvaluationLayout.setVerticalGroup(
            pnlEvaluationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlEvaluationLayout.createSequentialGroup()
                .addComponent(lblEvalMethod)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlEvaluationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radConcat)
                    .addComponent(txtDelimeter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radEvalMaxConf)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jSeparator3.setName(messages[18]); // NOI18N

        jSeparator2.setName(messages[41]); // NOI18N

        pnlValidation.setName(messages[16]); // NOI18N

        lblValidation.setFont(lblValidation.getFont().deriveFont(lblValidation.getFont().getStyle() | java.awt.Font.BOLD));
        lblValidation.setText(messages[49]); // NOI18N
        lblValidation.setName(messages[48]); // NOI18N

        // Integer model with a floor of 0 and no upper bound (null), step 1. Counts can never go
        // negative here, which leaves -1 free to mean "no count check" in saveSingleObject.
        spnMin.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        spnMin.setName(messages[31]); // NOI18N

        lblAnd.setText(messages[2]); // NOI18N
        lblAnd.setName(messages[1]); // NOI18N

        spnMax.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        spnMax.setName(messages[57]); // NOI18N

        chkValCount.setText(messages[53]); // NOI18N
        chkValCount.setName(messages[34]); // NOI18N
        // The count checkbox is the only control that enables the two spinners; see
        // chkValCountActionPerformed.
        chkValCount.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkValCountActionPerformed(evt);
            }
        });

        chkValRegex.setText(messages[10]); // NOI18N
        chkValRegex.setName(messages[3]); // NOI18N
        // The regex checkbox likewise gates txtRegex through chkValRegexActionPerformed.
        chkValRegex.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkValRegexActionPerformed(evt);
            }
        });

        txtRegex.setName(messages[44]); // NOI18N

        // Validation rows: the count checkbox followed by min, "and" and max (spinners fixed at 50
        // px), then the regex checkbox followed by a text field that takes the remaining width.
        javax.swing.GroupLayout pnlValidationLayout = new javax.swing.GroupLayout(pnlValidation);
        pnlValidation.setLayout(pnlValidationLayout);
        pnlValidationLayout.setHorizontalGroup(
            pnlValidationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlValidationLayout.createSequentialGroup()
                .addComponent(lblValidation)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(pnlValidationLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlValidationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlValidationLayout.createSequentialGroup()
                        .addComponent(chkValRegex)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtRegex))
                    .addGroup(pnlValidationLayout.createSequentialGroup()
                        .addComponent(chkValCount)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spnMin, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblAnd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spnMax, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        pnlValidationLayout.setVerticalGroup(
            pnlValidationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlValidationLayout.createSequentialGroup()
                .addComponent(lblValidation)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlValidationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(spnMin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblAnd)
                    .addComponent(spnMax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(chkValCount))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlValidationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(chkValRegex)
                    .addComponent(txtRegex, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        pnlDisplay.setName(messages[13]); // NOI18N

        lblDisplay.setFont(lblDisplay.getFont().deriveFont(lblDisplay.getFont().getStyle() | java.awt.Font.BOLD));
        lblDisplay.setText(messages[36]); // NOI18N
        lblDisplay.setName(messages[50]); // NOI18N

        // grpDisplay makes the cluster and highest-confidence display choices exclusive, with
        // cluster display preselected.
        grpDisplay.add(radDispCluster);
        radDispCluster.setSelected(true);
        radDispCluster.setText(messages[30]); // NOI18N
        radDispCluster.setName(messages[20]); // NOI18N

        grpDisplay.add(radDispMax);
        radDispMax.setText(messages[40]); // NOI18N
        radDispMax.setName(messages[28]); // NOI18N

        javax.swing.GroupLayout pnlDisplayLayout = new javax.swing.GroupLayout(pnlDisplay);
        pnlDisplay.setLayout(pnlDisplayLayout);
        pnlDisplayLayout.setHorizontalGroup(
            pnlDisplayLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lblDisplay)
            .addGroup(pnlDisplayLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlDisplayLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(radDispMax)
                    .addComponent(radDispCluster)))
        );
        pnlDisplayLayout.setVerticalGroup(
            pnlDisplayLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlDisplayLayout.createSequentialGroup()
                .addComponent(lblDisplay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radDispCluster)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radDispMax))
        );

        jSeparator4.setName(messages[38]); // NOI18N

        // Stacks the panels top to bottom (general, display, evaluation, validation) with
        // separators between them. OK and Cancel are right-aligned at the bottom, and the
        // stretchable gap above them takes extra height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator4)
                    .addComponent(pnlValidation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator3)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pnlGeneral, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator2, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pnlEvaluation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlDisplay, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlGeneral, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlDisplay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator4, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlEvaluation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlValidation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        // pack sizes the dialog to the preferred sizes the layouts compute.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cmdOKActionPerformed
    {//GEN-HEADEREND:event_cmdOKActionPerformed
        // Arrays.asList gives a one-element list holding the cluster stored by
        // setIndexZoneCluster, which handleOKEvent in EntityDialog receives.
        handleOKEvent(evt, Arrays.asList(cluster));
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cmdCancelActionPerformed
    {//GEN-HEADEREND:event_cmdCancelActionPerformed
        // Cancel only hides the dialog and writes nothing back, so the cluster keeps its old
        // values.
        setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdColorActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cmdColorActionPerformed
    {//GEN-HEADEREND:event_cmdColorActionPerformed
        //get the color
        JColorChooser chooser = new JColorChooser();
        // The picker opens on the sample's current colour and returns null when dismissed, in
        // which case the swatch stays as it was. The cluster is not changed until save.
        Color chosen = JColorChooser.showDialog(this, getTransMsg(messages[21]), lblColorSample.getBackground());
        
        if(chosen != null)
        {
            lblColorSample.setBackground(chosen);
        }
        
    }//GEN-LAST:event_cmdColorActionPerformed

    private void radConcatActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radConcatActionPerformed
    {//GEN-HEADEREND:event_radConcatActionPerformed
        // Both evaluation radio buttons go to the same method, so the delimiter state follows
        // whichever one is now selected.
        evaluationMethodChanged();
    }//GEN-LAST:event_radConcatActionPerformed

    private void radEvalMaxConfActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radEvalMaxConfActionPerformed
    {//GEN-HEADEREND:event_radEvalMaxConfActionPerformed
        evaluationMethodChanged();
    }//GEN-LAST:event_radEvalMaxConfActionPerformed

    private void chkValCountActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chkValCountActionPerformed
    {//GEN-HEADEREND:event_chkValCountActionPerformed
        // Disabling the spinners keeps their values, but saveSingleObject ignores those values and
        // writes -1 whenever this box is unticked.
        boolean selected = chkValCount.isSelected();
        spnMin.setEnabled(selected);
        spnMax.setEnabled(selected);
    }//GEN-LAST:event_chkValCountActionPerformed

    private void chkValRegexActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chkValRegexActionPerformed
    {//GEN-HEADEREND:event_chkValRegexActionPerformed
        // Only the field's enabled state changes; any typed text stays and is dropped at save time
        // if the box is unticked.
        boolean selected = chkValRegex.isSelected();
        txtRegex.setEnabled(selected);
    }//GEN-LAST:event_chkValRegexActionPerformed
    
    @Override
    protected JButton getOKButton()
    {
        // Gives EntityDialog access to this dialog's OK button.
        return cmdOK;
    }
    
    @Override
    protected boolean checkDialog()
    {
        //make sure a field is selected
        if(cmbField.getSelectedItem() == null)
            throw new RuntimeException(messages[58]);
        
        //if the regex is selected, make sure it is not empty and compiles
        if(chkValRegex.isSelected())
        {
            // A ticked regex check with empty text is rejected with a message and no exception.
            if(StringUtils.nullOrEmpty(txtRegex.getText()))
            {
                JOptionPane.showMessageDialog(this, GuiConfig.getTransMsg(messages[23], messages[54]));
                return false;
            }
            else
            {
                try
                {
                    // The pattern is compiled only to test its syntax and is then discarded. On
                    // success the method returns true at once, since nothing else is checked after
                    // the regex.
                    Pattern pattern = Pattern.compile(txtRegex.getText());
                    return true;
                }
                catch(Exception e)
                {
                    // A compile failure (PatternSyntaxException, caught as Exception) shows a
                    // message and moves focus back to the regex field for correction.
                    JOptionPane.showMessageDialog(this, GuiConfig.getTransMsg(messages[42], messages[8]));
                    txtRegex.requestFocus();
                    return false;
                }
            }
        }
        
        // Without the regex check only the field selection is checked; the spinner listeners
        // already keep min <= max.
        return true;
    }
    
    @Override
    protected void saveSingleObject(IndexZoneCluster cluster)
    {
        // The selected item is cast to Field; the combo model holds only Field objects from the
        // eligible list.
        cluster.setField((Field)cmbField.getSelectedItem());
        
        //get the color
        Color color = lblColorSample.getBackground();
        // One chosen colour is written as both the back colour and the outline colour.
        cluster.setBackColor(color);
        cluster.setOutlineColor(color);
        
        //set the display method
        if(radDispCluster.isSelected())
            cluster.setDisplayMethod(IndexZoneCluster.DisplayMethod.CLUSTER);
        else
            cluster.setDisplayMethod(IndexZoneCluster.DisplayMethod.MAX_CONFIDENCE);
        
        //set the evaluation method
        if(radConcat.isSelected())
        {
            // The delimiter text is stored as typed, including an empty string. The dialog never
            // swaps in the default on save; it does that only on load when the value is null.
            cluster.setEvaluationMethod(IndexZoneCluster.EvaluationMethod.CONCATENATE);
            cluster.setDelimeter(txtDelimeter.getText());
        }
        else
        {
            cluster.setEvaluationMethod(IndexZoneCluster.EvaluationMethod.MAX_CONFIDENCE);
            // Highest-confidence mode stores a null delimiter, which setIndexZoneCluster later
            // shows as DEFAULT_DELIMETER.
            cluster.setDelimeter(null);
        }
        
        //set the min and max values
        if(chkValCount.isSelected())
        {
            // Both values are >= 0 because of the spinner models and satisfy min <= max because of
            // the constructor listeners.
            cluster.setMinValues((Integer)spnMin.getValue());
            cluster.setMaxValues((Integer)spnMax.getValue());
        }
        else 
        {
            // -1 for both marks "no count check", matching the >= 0 test in setIndexZoneCluster.
            cluster.setMinValues(-1);
            cluster.setMaxValues(-1);
        }
        
        //set the regex
        String regex = (chkValRegex.isSelected()) ? txtRegex.getText() : null;
        
        // An unticked box gives null, and an empty string is also turned into null. A stored regex
        // is therefore never empty, and an unticked box reloads as unticked.
        if(!StringUtils.nullOrEmpty(regex))
            cluster.setRegularExpression(regex);
        else
            cluster.setRegularExpression(null);
    }
    
    @Override
    protected boolean validateSingleObject(IndexZoneCluster cluster)
    {
        // Always true; all input checks for this dialog live in checkDialog.
        return true;
    }
    
    @Override
    protected boolean isObjectModified(IndexZoneCluster cluster0, IndexZoneCluster cluster1)
    {
        // The cluster counts as modified whenever equalsWithIndexZoneCluster reports that the two
        // clusters differ.
        return !cluster0.equalsWithIndexZoneCluster(cluster1);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ITComboBox cmbField;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdColor;
    private javax.swing.JButton cmdOK;
    private javax.swing.JCheckBox chkValCount;
    private javax.swing.JCheckBox chkValRegex;
    private javax.swing.ButtonGroup grpDisplay;
    private javax.swing.ButtonGroup grpEval;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JLabel lblAnd;
    private javax.swing.JLabel lblColor;
    /**
     * Its background colour is the pending cluster colour between loading and saving.
     */
    private javax.swing.JLabel lblColorSample;
    private javax.swing.JLabel lblDisplay;
    private javax.swing.JLabel lblEvalMethod;
    private javax.swing.JLabel lblField;
    private javax.swing.JLabel lblValidation;
    private javax.swing.JPanel pnlDisplay;
    private javax.swing.JPanel pnlEvaluation;
    private javax.swing.JPanel pnlGeneral;
    private javax.swing.JPanel pnlValidation;
    private javax.swing.JRadioButton radConcat;
    private javax.swing.JRadioButton radDispCluster;
    private javax.swing.JRadioButton radDispMax;
    private javax.swing.JRadioButton radEvalMaxConf;
    private javax.swing.JSpinner spnMax;
    /**
     * Paired with spnMax through the constructor's change listeners.
     */
    private javax.swing.JSpinner spnMin;
    private javax.swing.JTextField txtDelimeter;
    private javax.swing.JTextField txtRegex;
    // End of variables declaration//GEN-END:variables
    
    private static final String[] messages;
    
    //decode the packed string table; each chunk is preceded by its length
    static {
        // Fills the table that every messages[n] lookup in this class reads, in index order with
        // 59 slots. The highest index used above is 58, so any new lookup must stay within that
        // size.
        String[] decoded = new String[59];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 12;
        int pos = -1;
        int key = 97;
        boolean secondPart = false;
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            decoded[count++] = decode(chunk, key);
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            pos = -1;
            key = 182;
            secondPart = true;
        }
        messages = decoded;
    }
    
    /**
     * Replaces each character with itself XORed with the key combined with a mask picked by its
     * position modulo 7. The result is interned, so equal texts share one String instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 215;
                    break;
                case 2:
                    mask = 149;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 157;
                    break;
                case 5:
                    mask = 131;
                    break;
                default:
                    mask = 148;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
