package scanclient.admintool.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class WizardGuiDriverTest
{
    /** A driver going "a" → "b" on Next and back on Back. */
    private static class TwoStepDriver extends WizardGuiDriver
    {
        @Override
        public String getDialogTitle()
        {
            return "two steps";
        }

        @Override
        public WizardStep[] getSteps()
        {
            return new WizardStep[0];
        }

        @Override
        public WizardAction nextClicked()
        {
            return "a".equals(currentStep) ? stepAction("b") : null;
        }

        @Override
        public WizardAction backClicked()
        {
            return "b".equals(currentStep) ? stepAction("a") : null;
        }
    }

    @Test
    void stepMovesMakeTheTargetCurrentAndCancelCloses()
    {
        TwoStepDriver driver = new TwoStepDriver();
        assertNull(driver.getInitialStep());
        driver.currentStep = "a";
        WizardGuiDriver.WizardAction next = driver.nextClicked();
        assertEquals(WizardGuiDriver.WizardActionType.GO_TO_STEP, next.getType());
        assertEquals("b", next.getInfo());
        assertEquals("b", driver.currentStep);
        assertNull(driver.nextClicked());
        assertEquals("a", driver.backClicked().getInfo());
        assertEquals("a", driver.currentStep);
        assertEquals(WizardGuiDriver.WizardActionType.CLOSE, driver.cancelClicked().getType());
    }
}
