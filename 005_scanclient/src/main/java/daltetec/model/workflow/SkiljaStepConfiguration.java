/*
 * Settings for a Skilja step: a project file, whether documents that already have a form type are
 * skipped, how many leading pages to analyze, and whether to classify documents, classify pages
 * and structure documents. Equality compares every one of these after the inherited script, and
 * the configuration counts as empty only while all of them keep their defaults.
 */
package daltetec.model.workflow;

import scanclient.model.FileResource;
import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class SkiljaStepConfiguration extends StepConfigurationImpl {
    private FileResource project;
    private boolean skipDocsWithFormType = true;
    private int analyzeFirstNPages = 1;
    private boolean classifyDocs = true;
    private boolean classifyPages = false;
    private boolean structureDocs = false;

    public FileResource getProjectFile() {
        return project;
    }

    public void setProjectFile(FileResource project) {
        this.project = project;
    }

    public boolean isSkipDocsWithFormType() {
        return skipDocsWithFormType;
    }

    public void setSkipDocsWithFormType(boolean skipDocsWithFormType) {
        this.skipDocsWithFormType = skipDocsWithFormType;
    }

    public int getAnalyzeFirstNPages() {
        return analyzeFirstNPages;
    }

    public void setAnalyzeFirstNPages(int analyzeFirstNPages) {
        this.analyzeFirstNPages = analyzeFirstNPages;
    }

    public boolean isClassifyDocs() {
        return classifyDocs;
    }

    public void setClassifyDocs(boolean classifyDocs) {
        this.classifyDocs = classifyDocs;
    }

    public boolean isClassifyPages() {
        return classifyPages;
    }

    public void setClassifyPages(boolean classifyPages) {
        this.classifyPages = classifyPages;
    }

    public boolean isStructureDocs() {
        return structureDocs;
    }

    public void setStructureDocs(boolean structureDocs) {
        this.structureDocs = structureDocs;
    }

    @Override
    public StepConfigurationImpl duplicateInJob(Job job) {
        // Ignores the job and returns a plain clone, so the clone's project reference depends on
        // what clone copies.
        return super.clone();
    }

    @Override
    public boolean equalsWithStepConfiguration(StepConfigurationImpl config) {
        if (!super.equalsWithStepConfiguration(config))
            return false;

        SkiljaStepConfiguration skiljaConfig = (SkiljaStepConfiguration) config;
        // Two null projects, or the same object, pass without a call; a null project on this side
        // against a set one fails, and otherwise the comparison goes to equalsWithFileResource.
        if (project != skiljaConfig.project) {
            if (project == null)
                return false;
            if (!project.equalsWithFileResource(skiljaConfig.project))
                return false;
        }
        if (skipDocsWithFormType != skiljaConfig.skipDocsWithFormType)
            return false;
        if (analyzeFirstNPages != skiljaConfig.analyzeFirstNPages)
            return false;
        if (classifyDocs != skiljaConfig.classifyDocs)
            return false;
        if (classifyPages != skiljaConfig.classifyPages)
            return false;
        if (structureDocs != skiljaConfig.structureDocs)
            return false;

        return true;
    }

    @Override
    public boolean isEmptyConfiguration() {
        // Each check matches a field's default: project null, skipping on, document classification
        // on, one page analyzed, page classification and structuring off; for example setting
        // analyzeFirstNPages to 2 makes the configuration non-empty.
        if (!super.isScriptEmpty())
            return false;
        if (project != null)
            return false;
        if (!skipDocsWithFormType)
            return false;
        if (!classifyDocs)
            return false;
        if (analyzeFirstNPages != 1)
            return false;
        if (classifyPages)
            return false;
        if (structureDocs)
            return false;

        return true;
    }

    @Override
    public boolean usesIndexClass(IndexClass ic) {
        return false;
    }
}
