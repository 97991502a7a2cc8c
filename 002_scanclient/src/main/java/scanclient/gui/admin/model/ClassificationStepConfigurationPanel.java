/*
 * Swing panel that edits the configuration of a workflow step whose activity matches one fixed
 * table entry: initialize checks the activity, adopts or creates a ClassificationStepConfiguration
 * and loads it into the options panel, and for branching steps loads a script into the script tab,
 * otherwise removing that tab. saveStepConfiguration writes the options and script back into the
 * same configuration object and attaches it to the step. The edit button opens the classification
 * designer through the static showDesignerAction, which needs the step and job from initialize and
 * the dialog and data from setParentDialog and initData. So the order is construct, then
 * initialize (and the two setters), before the button is used or anything is saved.
 */
package scanclient.gui.admin.model;

import com.miriria.tc.model.object.IJob;
import com.miriria.workflow.IWorkflowStepConfigurationPanel;
import com.miriria.workflow.Step;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.gui.designer.ClassificationDesignerDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.tc.model.objectimpl.TCJob;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;

public class ClassificationStepConfigurationPanel extends PanelEx implements IWorkflowStepConfigurationPanel, ThemableComponent {
    /**
     * Set by initialize and reused by saveStepConfiguration, so saving before initialize has no
     * configuration to fill.
     */
    private ClassificationStepConfiguration stepConf;
    /**
     * Owning dialog, supplied through setParentDialog; showDesignerAction reads its modification
     * flag and notification string, so it must be set before the edit button is pressed.
     */
    private EntityDialog parentDialog;
    private StepImpl step;
    /**
     * The unwrapped job from the TCJob given to initialize, passed on to the designer dialog.
     */
    private Job job;
    /**
     * Shared job setup data supplied by initData and handed to the designer dialog.
     */
    private ObservableJobSetupData allData;

    private static final String[] STRINGS;

    private static Logger logger;

    // Decodes the class's string table: each segment is a series of length-prefixed chunks
    // (the first chunk's length is given), XOR-decoded with the segment key and a rotating mask.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String[] segments = { "", "" };
        int[] keys = { 242, 252 };
        int[] firstLengths = { 10, 7 };
        for (int segment = 0; segment < segments.length; segment++) {
            String data = segments[segment];
            int length = firstLengths[segment];
            int index = 0;
            while (true) {
                decoded[count++] = decode(data.substring(index, index + length), keys[segment]);
                index += length;
                if (index >= data.length())
                    break;
                length = data.charAt(index);
                index++;
            }
        }
        STRINGS = decoded;
        logger = LogManager.getLogger(ClassificationStepConfigurationPanel.class);
    }

    /**
     * Each char at position i is XORed with key ^ mask, where the mask cycles through seven
     * constants by i % 7; the result is interned so equal strings share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 134;
                    break;
                case 1:
                    mask = 193;
                    break;
                case 2:
                    mask = 203;
                    break;
                case 3:
                    mask = 23;
                    break;
                case 4:
                    mask = 253;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 136;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * translate runs after initComponents because it sets text on pnlOptions and cmdEditProj,
     * which would still be null before.
     */
    public ClassificationStepConfigurationPanel() {
        initComponents();
        
        translate();
    }
    
    @Override
    public void translate() {
        super.translate();
        
        pnlOptions.translate();
        
        // The button caption is replaced with the text GuiConfig.getTransMsg returns for two table
        // entries, overriding the fixed text set in initComponents.
        cmdEditProj.setText(GuiConfig.getTransMsg(STRINGS[2], STRINGS[17], new Object[0]));
    }
    
    @Override
    public void applyTheme(GuiTheme theme) {
        // Only the script panel receives the theme; the options tab and button are left as they
        // are.
        pnlScript.applyTheme(theme);
    }
    
    public void setParentDialog(EntityDialog parentDialog) {
        this.parentDialog = parentDialog;
    }
    
    public void initData(ObservableJobSetupData allData) {
        this.allData = allData;
    }
    
    /**
     * Returns true only when the designer dialog reports OK; a job with no document classes gets a
     * message box and false without opening the dialog.
     */
    public static boolean showDesignerAction(Component parent, StepImpl step, Job job, EntityDialog parentDialog, ObservableJobSetupData allData) {
        if (job.getDocumentClasses().size() == 0) {
            // The message box is centred on the nearest enclosing JDialog of the parent component,
            // or placed by default if there is none.
            Container ancestor = SwingUtilities.getAncestorOfClass(JDialog.class, parent);
            JOptionPane.showMessageDialog(ancestor, GuiConfig.getTransMsg(STRINGS[5], STRINGS[7], new Object[0]));
            return false;
        } else {
            Window parentWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, parent);
            try {
                // parentDialog is dereferenced here, so a null dialog throws NullPointerException
                // rather than returning false.
                ClassificationDesignerDialog dlgDesigner = new ClassificationDesignerDialog(parentWindow, allData, false, parentDialog.isAllowModifications(), parentDialog.getNotificationString());
                dlgDesigner.setStepAndJob(step, job);
                dlgDesigner.setLocationRelativeTo(parent);
                dlgDesigner.setVisible(true);
                dlgDesigner.dispose();
                // The OK field is read after dispose; disposing frees the window's native
                // resources but leaves the object's fields readable.
                return dlgDesigner.OK;
            } catch (ClassificationDesignerDialog.FailedToOpenProjectException ex) {
                // Only the fixed table message is logged; the exception itself is not passed to
                // the logger.
                logger.error(STRINGS[9]);
                return false;
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        tabPane = new JTabbedPane();
        tabOptions = new JPanel();
        cmdEditProj = new JButton();
        pnlOptions = new ClassificationOptionsPanel();
        jSeparator1 = new JSeparator();
        tabScript = new JPanel();
        pnlScript = new ScriptPanel();

        tabPane.setName(STRINGS[16]); // NOI18N

        tabOptions.setName(STRINGS[0]); // NOI18N
        tabOptions.setOpaque(false);

        cmdEditProj.setText(STRINGS[4]); // NOI18N
        cmdEditProj.setName(STRINGS[1]); // NOI18N
        cmdEditProj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdEditProjActionPerformed(evt);
            }
        });

        pnlOptions.setName(STRINGS[14]); // NOI18N
        pnlOptions.setOpaque(false);

        jSeparator1.setName(STRINGS[11]); // NOI18N

        GroupLayout tabOptionsLayout = new GroupLayout(tabOptions);
        tabOptions.setLayout(tabOptionsLayout);
        // Horizontally the options panel spans the full width, while the separator and button sit
        // inside container gaps; the trailing flexible gap keeps the button at its preferred width
        // on the left.
        tabOptionsLayout.setHorizontalGroup(
            tabOptionsLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(pnlOptions, DEFAULT_SIZE, 621, Short.MAX_VALUE)
            .addGroup(tabOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tabOptionsLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(tabOptionsLayout.createSequentialGroup()
                        .addComponent(cmdEditProj)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically: options panel at preferred height, a fixed 12 px gap, a 10 px separator, the
        // button, then a bottom gap of at least 110 px that absorbs extra height.
        tabOptionsLayout.setVerticalGroup(
            tabOptionsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(tabOptionsLayout.createSequentialGroup()
                .addComponent(pnlOptions, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(jSeparator1, PREFERRED_SIZE, 10, PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cmdEditProj)
                .addContainerGap(110, Short.MAX_VALUE))
        );

        tabPane.addTab(STRINGS[6], tabOptions); // NOI18N

        tabScript.setName(STRINGS[3]); // NOI18N

        pnlScript.setName(STRINGS[10]); // NOI18N

        GroupLayout tabScriptLayout = new GroupLayout(tabScript);
        tabScript.setLayout(tabScriptLayout);
        // The script panel grows in both directions to fill its tab, with a preferred size of 621
        // by 466.
        tabScriptLayout.setHorizontalGroup(
            tabScriptLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 621, Short.MAX_VALUE)
            .addGroup(tabScriptLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(pnlScript, DEFAULT_SIZE, 621, Short.MAX_VALUE))
        );
        tabScriptLayout.setVerticalGroup(
            tabScriptLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 466, Short.MAX_VALUE)
            .addGroup(tabScriptLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(pnlScript, DEFAULT_SIZE, 466, Short.MAX_VALUE))
        );

        tabPane.addTab(STRINGS[13], tabScript); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The tab pane fills the whole panel, preferring 621 by 494.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 621, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(tabPane))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 494, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(tabPane, DEFAULT_SIZE, 494, Short.MAX_VALUE))
        );
    }

    private void cmdEditProjActionPerformed(ActionEvent evt) {
        // The designer's result is ignored here; the designer works on the step and job directly.
        showDesignerAction(this, step, job, parentDialog, allData);
    }
    
    @Override
    public void initialize(Step configEntity, IJob job) {
        // Any other activity is rejected with a RuntimeException formatted with the entity's class
        // name and activity.
        if (!configEntity.getActivity().equals(STRINGS[8]))
            throw new RuntimeException(String.format(STRINGS[15], configEntity.getClass().getSimpleName(), configEntity.getActivity()));
        
        // The cast means a Step that is not a StepImpl fails with ClassCastException.
        StepConfigurationImpl config = ((StepImpl)configEntity).getConfiguration();
        // A step with no configuration gets a fresh one, which becomes the step's configuration
        // only when saveStepConfiguration runs; a configuration of another type is an error.
        if (config == null)
            stepConf = new ClassificationStepConfiguration();
        else if (config instanceof ClassificationStepConfiguration)
            stepConf = (ClassificationStepConfiguration)config;
        else
            throw new RuntimeException(STRINGS[12]);
        
        // The job must be a TCJob; its wrapped object is the Job the designer and document class
        // check work on.
        this.job = ((TCJob)job).getWrappedObject();
        this.step = (StepImpl)configEntity;
        
        pnlOptions.setClassificationStepConf(stepConf);
        
        if (configEntity instanceof BranchingStepImpl) {
            String script = stepConf.getScript();
            // An empty or missing script is replaced by a default: the skip-index script for
            // branch steps that WorkflowUtils reports as index or export branches, the Branch
            // script for all others.
            if (script == null || script.isEmpty())
                if (WorkflowUtils.isBranchStep_IndexOrExport((StepImpl)configEntity))
                    script = ScriptEnvironmentFactory.getScript(DefaultScript.WorkflowSkipIndex);
                else
                    script = ScriptEnvironmentFactory.getScript(DefaultScript.Branch);
            pnlScript.setScript(script);
        }
        else {
            // Non-branching steps have no script, so the tab is removed and its panel is never
            // read on save.
            tabPane.remove(tabScript);
        }
    }

    @Override
    public boolean isPanelValid() {
        // No field is checked, so every state of the panel is accepted.
        return true;
    }

    @Override
    public void saveStepConfiguration(Step step) {
        // The options panel writes into the same stepConf object that initialize gave it.
        pnlOptions.saveClassificationStepConf(stepConf);
        
        if (step instanceof BranchingStepImpl) {
            String script = pnlScript.getScript();
            // A script equal to the Branch default is stored as empty, so the next initialize
            // supplies the current default again instead of keeping a saved copy.
            if (script == null || script.equals(ScriptEnvironmentFactory.getScript(DefaultScript.Branch)))
                script = "";
            stepConf.setScript(script);
        }
        
        ((StepImpl)step).setConfiguration(stepConf);
    }

    /**
     * Components built in initComponents; tabScript stays in tabPane only for branching steps.
     */
    private JButton cmdEditProj;
    private JSeparator jSeparator1;
    private ClassificationOptionsPanel pnlOptions;
    private ScriptPanel pnlScript;
    private JPanel tabOptions;
    private JTabbedPane tabPane;
    private JPanel tabScript;
}
