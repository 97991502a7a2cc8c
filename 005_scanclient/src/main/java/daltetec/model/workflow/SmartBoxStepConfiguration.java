/*
 * Settings for a SmartBox step: an endpoint, a project name, a token and whether documents that
 * already have a form type are skipped, alongside the inherited script. The three strings start as
 * empty strings rather than null, which lets equality and the emptiness check call methods on them
 * directly.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class SmartBoxStepConfiguration extends StepConfigurationImpl {
    private String endpoint = "";
    private String project = "";
    private String token = "";
    private boolean skipDocsWithFormType = true;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSkipDocsWithFormType() {
        return skipDocsWithFormType;
    }

    public void setSkipDocsWithFormType(boolean skipDocsWithFormType) {
        this.skipDocsWithFormType = skipDocsWithFormType;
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

        SmartBoxStepConfiguration configuration = (SmartBoxStepConfiguration) config;
        // The strings are compared exactly, with case and surrounding spaces counting.
        if (!endpoint.equals(configuration.endpoint))
            return false;
        if (!project.equals(configuration.project))
            return false;
        if (!token.equals(configuration.token))
            return false;
        if (skipDocsWithFormType != configuration.skipDocsWithFormType)
            return false;
        return true;
    }

    @Override
    public boolean isEmptyConfiguration() {
        // Empty means a blank script, all three strings of length zero and skipping left on;
        // unlike the script, a string of only spaces counts as set here.
        if (!super.isScriptEmpty())
            return false;
        if (!endpoint.isEmpty())
            return false;
        if (!project.isEmpty())
            return false;
        if (!token.isEmpty())
            return false;
        if (!skipDocsWithFormType)
            return false;
        return true;
    }

    @Override
    public boolean usesIndexClass(IndexClass ic) {
        return false;
    }
}
