/*
 * A scan step's configuration: the script inherited from StepConfigurationImpl plus one flag that
 * forces indexing onto the same workstation. Copies, equality and emptiness cover both.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class ScanStepConfiguration extends StepConfigurationImpl {
    private boolean forceIndexingOnSameWorkstation = false;

    public boolean isForceIndexingOnSameWorkstation() {
        return forceIndexingOnSameWorkstation;
    }

    public void setForceIndexingOnSameWorkstation(boolean forceIndexingOnSameWorkstation) {
        this.forceIndexingOnSameWorkstation = forceIndexingOnSameWorkstation;
    }

    @Override
    public StepConfigurationImpl duplicateInJob(Job job) {
        // Ignores the job and returns a plain clone.
        return super.clone();
    }

    @Override
    public boolean equalsWithStepConfiguration(StepConfigurationImpl config) {
        if (!super.equalsWithStepConfiguration(config))
            return false;

        // The superclass check has already required the same class, so this cast succeeds.
        ScanStepConfiguration scanConfig = (ScanStepConfiguration) config;
        if (forceIndexingOnSameWorkstation != scanConfig.forceIndexingOnSameWorkstation)
            return false;

        return true;
    }

    @Override
    public boolean isEmptyConfiguration() {
        // Empty only while the script is blank and the flag keeps its default of false.
        if (!super.isScriptEmpty())
            return false;
        if (forceIndexingOnSameWorkstation)
            return false;
        return true;
    }

    @Override
    public boolean usesIndexClass(IndexClass ic) {
        return false;
    }
}
