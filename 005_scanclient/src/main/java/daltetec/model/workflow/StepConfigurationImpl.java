/*
 * Base for all step configurations: it holds an optional script and defines what every subclass
 * must supply, namely copying into a job, an emptiness test and whether an index class is used.
 * equalsWithStepConfiguration checks the class and the script, and subclasses call it first before
 * comparing their own fields.
 */
package daltetec.model.workflow;

import com.miriria.workflow.StepConfiguration;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public abstract class StepConfigurationImpl extends AbstractUuidEntity implements StepConfiguration {
    private String script = "";

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public boolean isScriptEmpty() {
        // A null script or one of only whitespace, such as "  \n", counts as empty.
        return script == null || script.trim().isEmpty();
    }

    @Override
    public StepConfigurationImpl clone() {
        return (StepConfigurationImpl) super.clone();
    }

    @Override
    public StepConfigurationImpl backup() {
        return (StepConfigurationImpl) super.backup();
    }

    public abstract StepConfigurationImpl duplicateInJob(Job job);

    public abstract boolean isEmptyConfiguration();

    public abstract boolean usesIndexClass(IndexClass ic);

    public boolean equalsWithStepConfiguration(StepConfigurationImpl config) {
        if (config == null)
            return false;

        // Requires the exact same runtime class, so two different subclasses never match even with
        // equal scripts; subclasses rely on this before casting.
        if (!this.getClass().equals(config.getClass()))
            return false;

        StepConfigurationImpl stepConfig = config;
        // Compares the raw script without trimming, so "" and "  " are unequal here although
        // isScriptEmpty treats both as empty.
        if (script == null) {
            if (stepConfig.script != null)
                return false;
        } else if (!script.equals(stepConfig.script))
            return false;

        return true;
    }
}
