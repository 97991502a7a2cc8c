package scanclient.admintool.gui;

import javax.swing.JPanel;

/**
 * The model of a wizard: its steps and how the Next, Back and Cancel buttons move
 * between them. A {@link WizardGui} (the dialog) shows the steps and carries out the
 * actions that the driver returns.
 */
public abstract class WizardGuiDriver
{
    /** What the wizard window is asked to do. */
    public enum WizardActionType
    {
        /** Show the step whose name is the info. */
        GO_TO_STEP,
        /** Show the busy cursor while work goes on in the background. */
        GO_BUSY,
        /** Back from busy, staying on the current step. */
        RESUME_BUSY,
        /** Enable the buttons of the bit mask in the info: 1 = cancel, 2 = back, 4 = next, 8 = close. */
        SET_BUTTONS,
        /** Close the wizard. */
        CLOSE
    }

    /** An action with its info (a step name, a button mask or nothing). */
    public static class WizardAction
    {
        private final WizardActionType type;
        private final Object info;

        public WizardAction(WizardActionType type, Object info)
        {
            this.type = type;
            this.info = info;
        }

        public WizardActionType getType()
        {
            return type;
        }

        public Object getInfo()
        {
            return info;
        }
    }

    /** A step: its panel and its name. */
    public static class WizardStep
    {
        private final JPanel panel;
        private final String name;

        public WizardStep(JPanel panel, String name)
        {
            this.panel = panel;
            this.name = name;
        }

        public JPanel getPanel()
        {
            return panel;
        }

        public String getName()
        {
            return name;
        }
    }

    /** The window that shows a wizard. */
    public interface WizardGui
    {
        void doAction(WizardAction action);

        void doAction(WizardActionType type, Object info);

        java.awt.Frame getOwnerFrame();
    }

    /** The window showing this wizard. */
    public WizardGui wizardGui;

    /** Name of the step shown. */
    public String currentStep;

    /** Set once the wizard has done its work. */
    public boolean wizardCompleted = false;

    public void setWizardGui(WizardGui wizardGui)
    {
        this.wizardGui = wizardGui;
    }

    public abstract String getDialogTitle();

    public abstract WizardStep[] getSteps();

    /** @return the step to show first; <code>null</code> for the first of the steps */
    public String getInitialStep()
    {
        return null;
    }

    /** Called right before the wizard window appears. */
    public void wizardAppearing()
    {
    }

    /** @return what to do on Next, or <code>null</code> to stay */
    public abstract WizardAction nextClicked();

    /** @return what to do on Back, or <code>null</code> to stay */
    public abstract WizardAction backClicked();

    /** @return what to do on Cancel: close the wizard */
    public WizardAction cancelClicked()
    {
        return new WizardAction(WizardActionType.CLOSE, null);
    }

    public boolean isWizardCompleted()
    {
        return wizardCompleted;
    }

    /** Makes the given step the current one. @return the action that shows it */
    protected WizardAction stepAction(String step)
    {
        return new WizardAction(WizardActionType.GO_TO_STEP, currentStep = step);
    }
}
