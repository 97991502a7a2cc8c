/*
 * A server-script step's configuration, holding nothing beyond the inherited script, so it is
 * empty exactly when that script is blank.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class ServerScriptStepConfiguration extends StepConfigurationImpl {

    @Override
    public StepConfigurationImpl duplicateInJob(Job job) {
        return super.clone();
    }

    @Override
    public boolean isEmptyConfiguration() {
        return super.isScriptEmpty();
    }

    @Override
    public boolean usesIndexClass(IndexClass ic) {
        return false;
    }
}
