package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ExtractionStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;

public class ExtractionStepConfigurationPanel extends PanelEx implements IWorkflowStepConfigurationPanel, ThemableComponent {

    private static final String[] strings;

    // decodes the packed string table used by this panel
    static {
        String[] decoded = new String[33];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u0007';
        int offset = -1;
        outer: while (true) {
            int key = 116;
            offset++;
            String part = packed.substring(offset, offset + partLength);
            int round = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (round) {
                            case 0:
                                decoded[index++] = value;
                                if ((offset += partLength) < packedLength) {
                                    partLength = packed.charAt(offset);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((offset += partLength) < packedLength) {
                                    partLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                partLength = '3';
                                offset = -1;
                                break;
                        }
                        key = 141;
                        offset++;
                        part = packed.substring(offset, offset + partLength);
                        round = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 178;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 158;
                            break;
                        case 3:
                            mask = 217;
                            break;
                        case 4:
                            mask = 167;
                            break;
                        case 5:
                            mask = 157;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }

    public ExtractionStepConfigurationPanel() {
        initComponents();
        translate();
    }

    @Override
    public void translate() {
        super.translate();        

        tabPane.setTitleAt(tabPane.indexOfComponent(tabScript), GuiConfig.getTransMsg(strings[32], strings[20], new Object[0]));
        
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        pnlScript.applyTheme(theme);
    }

    @SuppressWarnings("unchecked")
    // GEN-BEGIN:initComponents
    private void initComponents() {

        grpReg = new javax.swing.ButtonGroup();
        grpContinueOnErr = new javax.swing.ButtonGroup();
        tabPane = new javax.swing.JTabbedPane();
        tabOptions = new javax.swing.JPanel();
        chkSkip = new javax.swing.JCheckBox();
        lblRegPolicy = new javax.swing.JLabel();
        radRegMandatory = new javax.swing.JRadioButton();
        radRegOptional = new javax.swing.JRadioButton();
        radRegDisabled = new javax.swing.JRadioButton();
        radOnErrorAbort = new javax.swing.JRadioButton();
        radOnErrorContinue = new javax.swing.JRadioButton();
        radOnErrorScript = new javax.swing.JRadioButton();
        lblOnError = new javax.swing.JLabel();
        tabScript = new javax.swing.JPanel();
        pnlScript = new scanclient.gui.admin.model.ScriptPanel();

        tabPane.setName(strings[28]);

        tabOptions.setName(strings[4]);
        tabOptions.setOpaque(false);

        chkSkip.setText(strings[31]);
        chkSkip.setName(strings[0]);
        chkSkip.setOpaque(false);

        lblRegPolicy.setText(strings[6]);
        lblRegPolicy.setInheritsPopupMenu(false);
        lblRegPolicy.setName(strings[25]);

        grpReg.add(radRegMandatory);
        radRegMandatory.setSelected(true);
        radRegMandatory.setText(strings[9]);
        radRegMandatory.setName(strings[16]);
        radRegMandatory.setOpaque(false);

        grpReg.add(radRegOptional);
        radRegOptional.setText(strings[30]);
        radRegOptional.setName(strings[1]);
        radRegOptional.setOpaque(false);

        grpReg.add(radRegDisabled);
        radRegDisabled.setText(strings[14]);
        radRegDisabled.setName(strings[5]);
        radRegDisabled.setOpaque(false);

        grpContinueOnErr.add(radOnErrorAbort);
        radOnErrorAbort.setSelected(true);
        radOnErrorAbort.setText(strings[19]);
        radOnErrorAbort.setName(strings[13]);
        radOnErrorAbort.setOpaque(false);

        grpContinueOnErr.add(radOnErrorContinue);
        radOnErrorContinue.setText(strings[17]);
        radOnErrorContinue.setName(strings[23]);
        radOnErrorContinue.setOpaque(false);

        grpContinueOnErr.add(radOnErrorScript);
        radOnErrorScript.setText(strings[24]);
        radOnErrorScript.setName(strings[26]);
        radOnErrorScript.setOpaque(false);

        lblOnError.setText(strings[2]);
        lblOnError.setName(strings[12]);

        javax.swing.GroupLayout tabOptionsLayout = new javax.swing.GroupLayout(tabOptions);
        tabOptions.setLayout(tabOptionsLayout);
        tabOptionsLayout.setHorizontalGroup(
            tabOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tabOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tabOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(chkSkip)
                    .addComponent(lblRegPolicy)
                    .addGroup(tabOptionsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(tabOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(radRegOptional)
                            .addComponent(radRegMandatory)
                            .addComponent(radRegDisabled)))
                    .addComponent(lblOnError)
                    .addGroup(tabOptionsLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(tabOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(radOnErrorScript)
                            .addComponent(radOnErrorContinue)
                            .addComponent(radOnErrorAbort))))
                .addContainerGap())
        );
        tabOptionsLayout.setVerticalGroup(
            tabOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tabOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chkSkip)
                .addGap(18, 18, 18)
                .addComponent(lblOnError)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radOnErrorAbort)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radOnErrorContinue)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radOnErrorScript)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblRegPolicy)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radRegMandatory)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radRegOptional)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radRegDisabled)
                .addContainerGap())
        );

        tabPane.addTab(strings[10], tabOptions);

        tabScript.setName(strings[3]);

        pnlScript.setName(strings[27]);

        javax.swing.GroupLayout tabScriptLayout = new javax.swing.GroupLayout(tabScript);
        tabScript.setLayout(tabScriptLayout);
        tabScriptLayout.setHorizontalGroup(
            tabScriptLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 511, Short.MAX_VALUE)
            .addGroup(tabScriptLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pnlScript, javax.swing.GroupLayout.DEFAULT_SIZE, 511, Short.MAX_VALUE))
        );
        tabScriptLayout.setVerticalGroup(
            tabScriptLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 258, Short.MAX_VALUE)
            .addGroup(tabScriptLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pnlScript, javax.swing.GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE))
        );

        tabPane.addTab(strings[8], tabScript);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tabPane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tabPane)
        );
    }
    // GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox chkSkip;
    private javax.swing.ButtonGroup grpContinueOnErr;
    private javax.swing.ButtonGroup grpReg;
    private javax.swing.JLabel lblOnError;
    private javax.swing.JLabel lblRegPolicy;
    private scanclient.gui.admin.model.ScriptPanel pnlScript;
    private javax.swing.JRadioButton radOnErrorAbort;
    private javax.swing.JRadioButton radOnErrorContinue;
    private javax.swing.JRadioButton radOnErrorScript;
    private javax.swing.JRadioButton radRegDisabled;
    private javax.swing.JRadioButton radRegMandatory;
    private javax.swing.JRadioButton radRegOptional;
    private javax.swing.JPanel tabOptions;
    private javax.swing.JTabbedPane tabPane;
    private javax.swing.JPanel tabScript;
    // End of variables declaration//GEN-END:variables

    @Override
    public void initialize(Step step, IJob job) {

        if (!step.getActivity().equals(strings[15])) {
            throw new RuntimeException(String.format(strings[11], step.getClass().getSimpleName(), step.getActivity()));
        }

        StepConfigurationImpl stepCfg = ((StepImpl) step).getConfiguration();
        if (stepCfg != null && !(stepCfg instanceof ExtractionStepConfiguration)) {
            throw new RuntimeException(strings[7]);
        }

        ExtractionStepConfiguration cfg = (ExtractionStepConfiguration) stepCfg;
        chkSkip.setSelected(cfg == null || cfg.isSkipFieldsWithValue());

        ExtractionStepConfiguration.OnExtractionError onExtractionError = cfg != null ? cfg.getOnExtractionError() : null;
        onExtractionError = onExtractionError != null ? onExtractionError : ExtractionStepConfiguration.DEF_EXTRACTIONERROR;
        if (onExtractionError == ExtractionStepConfiguration.OnExtractionError.ABORT) {
            radOnErrorAbort.setSelected(true);
        } else if (onExtractionError == ExtractionStepConfiguration.OnExtractionError.CONTINUE) {
            radOnErrorContinue.setSelected(true);
        } else if (onExtractionError == ExtractionStepConfiguration.OnExtractionError.SCRIPT) {
            radOnErrorScript.setSelected(true);
        } else {
            throw new RuntimeException(strings[18] + onExtractionError);
        }

        ExtractionStepConfiguration.RegisterPages registerPages = cfg != null ? cfg.getRegisterPages() : null;
        registerPages = registerPages != null ? registerPages : ExtractionStepConfiguration.DEF_REGISTERPAGES;
        if (registerPages == ExtractionStepConfiguration.RegisterPages.MANDATORY) {
            radRegMandatory.setSelected(true);
        } else if (registerPages == ExtractionStepConfiguration.RegisterPages.OPTIONAL) {
            radRegOptional.setSelected(true);
        } else if (registerPages == ExtractionStepConfiguration.RegisterPages.DISABLED) {
            radRegDisabled.setSelected(true);
        } else {
            throw new RuntimeException(strings[21] + registerPages);
        }

        String script = cfg != null ? cfg.getScript() : null;
        if (script == null || script.isEmpty()) {
            script = "";

            if (step instanceof BranchingStepImpl) {
                if (WorkflowUtils.isBranchStep_IndexOrExport((StepImpl) step)) // no branch script for index and export step
                {
                    script += ScriptEnvironmentFactory.getScript(DefaultScript.WorkflowSkipIndex) + "\n";
                } else {
                    script += ScriptEnvironmentFactory.getScript(DefaultScript.Branch) + "\n";
                }
            }

            script += ScriptEnvironmentFactory.getScript(DefaultScript.Extraction);
        }
        pnlScript.setScript(script);
    }
    
    @Override
    public boolean isPanelValid() {
        return true;
    }    

    @Override
    public void saveStepConfiguration(Step step) {

        ExtractionStepConfiguration cfgNew = new ExtractionStepConfiguration();

        cfgNew.setSkipFieldsWithValue(chkSkip.isSelected());

        ExtractionStepConfiguration.OnExtractionError onExtractionError;
        if (radOnErrorAbort.isSelected()) {
            onExtractionError = ExtractionStepConfiguration.OnExtractionError.ABORT;
        } else if (radOnErrorContinue.isSelected()) {
            onExtractionError = ExtractionStepConfiguration.OnExtractionError.CONTINUE;
        } else if (radOnErrorScript.isSelected()) {
            onExtractionError = ExtractionStepConfiguration.OnExtractionError.SCRIPT;
        } else {
            throw new RuntimeException(strings[29]);
        }
        cfgNew.setOnExtractionError(onExtractionError);

        ExtractionStepConfiguration.RegisterPages registerPages;
        if (radRegMandatory.isSelected()) {
            registerPages = ExtractionStepConfiguration.RegisterPages.MANDATORY;
        } else if (radRegOptional.isSelected()) {
            registerPages = ExtractionStepConfiguration.RegisterPages.OPTIONAL;
        } else if (radRegDisabled.isSelected()) {
            registerPages = ExtractionStepConfiguration.RegisterPages.DISABLED;
        } else {
            throw new RuntimeException(strings[22]);
        }
        cfgNew.setRegisterPages(registerPages);

        String script = pnlScript.getScript();
        if (script == null || script.equals(ScriptEnvironmentFactory.getScript(DefaultScript.Extraction))) {
            script = "";
        }
        cfgNew.setScript(script);

        // set configuration
        ExtractionStepConfiguration cfgExisting = (ExtractionStepConfiguration) ((StepImpl) step).getConfiguration();
        if (cfgExisting == null) {
            ExtractionStepConfiguration cfgDefault = new ExtractionStepConfiguration();

            // no configuration if there aren't any changes
            if (cfgNew.equalsWithStepConfiguration(cfgDefault)) {
                return;
            }

            ((StepImpl) step).setConfiguration(cfgNew);
        } else {
            cfgExisting.setSkipFieldsWithValue(chkSkip.isSelected());
            cfgExisting.setOnExtractionError(onExtractionError);
            cfgExisting.setRegisterPages(registerPages);
            cfgExisting.setScript(script);
        }
    }
}
