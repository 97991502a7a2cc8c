/*
 * A modal dialog that edits the classification project of a workflow step through an embedded
 * ClassificationDesignerPanel. After construction, setStepAndJob must be called: it backs up the
 * step, builds or reuses the project, gives the designer a feature-zone evaluator and the job's
 * document classes, and then opens the step for editing. The designer's OK and cancel actions come
 * back to actionPerformed. On OK, the inherited handleOKEvent calls checkDialog and
 * saveSingleObject, which write the designer's project into the step's configuration.
 */
package scanclient.gui.designer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.opencv.core.Mat;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.SamplePageDownloader;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FeatureZone;
import scanclient.model.index.KeywordZone;
import scanclient.model.index.Zone;

import daltetec.cognition.util.ClientFeatureEvaluator;
import daltetec.cognition.util.FilePreProcessing;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.gui.GuiConfig;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.FeatureZoneEvaluator;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.StepImpl;

public class ClassificationDesignerDialog extends EntityDialog<StepImpl> implements ThemableComponent {
    private StepImpl originalStep;
    /**
     * A backup of originalStep. setStepAndJob reads the existing configuration from it.
     */
    private StepImpl workingStep;
    private Set<DocumentClass> originalDCs;
    private ClassificationDesignerPanel designer;

    private ObservableJobSetupData allData;

    private static final String[] labels;

    static {
        // Dialog title, component names, message keys and action commands, filled once by
        // decodeStrings.
        String[] labelsArray = new String[9];
        int count = decodeStrings(labelsArray, 0, "", 6, 204);
        decodeStrings(labelsArray, count, "", 8, 160);
        labels = labelsArray;
    }

    /**
     * Decodes the length-prefixed chunks of an encoded string into target,
     * starting at index, and returns the next free index.
     */
    private static int decodeStrings(String[] target, int index, String data, int firstLength, int key) {
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return index;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Per-position mask values that repeat every 7 characters.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 95;
            case 1:
                return 147;
            case 2:
                return 154;
            case 3:
                return 39;
            case 4:
                return 47;
            case 5:
                return 92;
            default:
                return 18;
        }
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        designer.applyTheme(theme);
    }

    /**
     * Thrown by setStepAndJob when the user answers No to the re-import confirmation.
     */
    public static class FailedToOpenProjectException extends Exception {
        public FailedToOpenProjectException() {
            super();
        }
    }


    /**
     * Creates new form ClassificationDesignerDialog
     */
    public ClassificationDesignerDialog(Window parent, final ObservableJobSetupData allData, boolean superModal, boolean isRefIntegrityEnforced,
                                        String phase) {
        // initComponents must run before init and translate, because translate forwards to
        // designer, which only exists after initComponents.
        super(parent, true);
        this.allData = allData;
        initComponents();
        super.init(superModal, isRefIntegrityEnforced, phase);
        translate();
    }

    @Override
    public void translate() {
        super.translate();
        designer.translate();
    }

    /**
     * Call this once after construction and before showing the dialog. The backup is taken here,
     * and the designer is set up with the job's document classes.
     */
    public void setStepAndJob(StepImpl step, Job job) throws FailedToOpenProjectException {
        this.originalStep = step;
        this.workingStep = step.backup();

        originalDCs = job.getDocumentClasses();

        newObjectMode = false;
        DesignerUtils.setupReImportOfFormTypes(designer, new ArrayList<>(this.originalDCs));

        ClassificationStepConfiguration config = (ClassificationStepConfiguration)
                workingStep.getConfiguration();
        // With no configuration, the project stays null, and a new project is created further
        // down.
        if (config == null) config = new ClassificationStepConfiguration();

        ClassificationProject project = null;
        boolean reimportNeeded = false;
        if (config.getClassificationProject() != null) {
            project = config.getClassificationProject();
        }

        if (reimportNeeded) {
            int n = JOptionPane.showConfirmDialog(
                    this,
                    getTransMsg(labels[3]),
                    GuiConfig.getTransMsg(labels[6], labels[4]),
                    JOptionPane.YES_NO_OPTION);
            if (n == JOptionPane.NO_OPTION) throw new FailedToOpenProjectException();
        }

        if (project == null) {
            project = new ClassificationProject(new File(AppConfig.getProjectRootPath()));
        }

        // The root directory is reset to the configured project root even for a project taken from
        // the configuration.
        project.setRootDir(new File(AppConfig.getProjectRootPath()));

        // Evaluates a feature zone on the part of the page image it covers.
        FeatureZoneEvaluator fzEval = ((raw, fz) -> {
            // The guard collects every Mat registered with g.add and frees them in the finally
            // block, also when evaluation throws.
            Freeable.Guard g = Freeable.Guard.get();
            try {
                // The zone's relative rectangle is turned into pixel bounds of the page, and only
                // that region is cut out.
                Mat submat = g.add(raw.mat().submat(CVUtils.toAbsolute(raw.mat(), fz.getRectD())));
                FeatureZone funcAltZone = fz.clone();
                if (funcAltZone instanceof KeywordZone) {
                    // Keyword zones get the keyword cleanup preprocessing on the cut-out region
                    // before evaluation.
                    submat = ((MatWrapper) g.add((Freeable) FilePreProcessing.preprocessMatInPlace(
                            MatWrapper.of(submat, raw), FilePreProcessing.PreprocessProfile.KEYWORD_ZONE_CLEANUP_PROFILE, false))).mat();
                }

                // The cloned zone is given the full unit rectangle because its image is already
                // cropped to the zone. The original zone is left unchanged.
                funcAltZone.setRectD(new Zone.RectD(0.0, 0.0, 1.0, 1.0));
                // Profiles marked as evaluable on the client go to ClientFeatureEvaluator, and all
                // others go to the configured zone locator.
                if (funcAltZone.getRecognitionProfile().isCanBeEvaluatedOnCLJava()) {

                    return ClientFeatureEvaluator.getInstance().evaluate(MatWrapper.of(submat, raw), funcAltZone);
                } else {
                    return AppConfig.getZoneLocator().locateZoneInImage(MatWrapper.of(submat, raw), funcAltZone);
                }
            } finally {
                g.free();
            }
        });

        designer.init(
                allData,
                this,
                new SamplePageDownloader(project.getBaseDir()),
                fzEval,
                false);

        // Designer button actions are routed to this dialog's actionPerformed.
        designer.setActionListener(ev -> {
            actionPerformed(ev);
        });

        // Groups are built for the job's document classes with an empty list as the third
        // argument.
        List documentClassGroups = DesignerUtils.mapDCsToCGroups(
                project,
                job.getDocumentClasses(),
                Collections.emptyList());

        designer.setProject(project, documentClassGroups);

        super.requestEntityEdit(Arrays.asList(originalStep));
    }

    public void actionPerformed(ActionEvent evt) {
        // labels[2] is the OK command. The dialog closes only when handleOKEvent leaves the
        // inherited OK flag true, so a failed check keeps it open.
        if (evt.getActionCommand().equals(labels[2]))
        {
            handleOKEvent(evt, Arrays.asList(originalStep));

            if (!OK) return;

            // Close the dialog
            closeDialog(false);
        } else if (evt.getActionCommand().equals(labels[8]))
        {
            closeDialog(true);
        }
    }

    /**
     * Hides the dialog and closes the designer panel. Both OK and cancel end here.
     */
    void closeDialog(boolean canceled) {
        setVisible(false);
        designer.close();
    }

    public ClassificationDesignerPanel getDesigner() {
        return designer;
    }

    @Override
    protected JButton getOKButton() {
        // The inherited dialog logic works with the designer's own OK button.
        return designer.getOKButton();
    }

    @Override
    protected boolean checkDialog() {
        // Before saving, the check is delegated to the designer panel.
        return designer.checkPanel();
    }

    @Override
    protected void saveSingleObject(StepImpl object) {
        // A step without a configuration gets a new one attached before the designer's current
        // project is stored in it.
        ClassificationStepConfiguration config = (ClassificationStepConfiguration)
                object.getConfiguration();
        if (config == null) {
            config = new ClassificationStepConfiguration();
            object.setConfiguration(config);
        }

        config.setClassificationProject(designer.getProject());
    }

    @Override
    protected boolean validateSingleObject(StepImpl object) {
        // Every object passes this per-object validation.
        return true;
    }

    @Override
    protected boolean isObjectModified(StepImpl original, StepImpl current) {
        // The step counts as modified when equalsWithStep, called with a null second argument,
        // reports a difference.
        return !original.equalsWithStep(current, null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        designer = new ClassificationDesignerPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(labels[1]); // NOI18N
        setName(labels[5]); // NOI18N
        // Closing the window behaves like cancel, and DISPOSE_ON_CLOSE then disposes of the
        // dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        designer.setName(labels[7]); // NOI18N
        // The designer is added to the content pane with labels[0] as its layout constraint.
        getContentPane().add(designer, labels[0]);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        closeDialog(true);
    }//GEN-LAST:event_formWindowClosing

}
