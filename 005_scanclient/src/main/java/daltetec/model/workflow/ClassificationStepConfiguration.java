/*
 * Holds the settings of a classification step: which documents to classify, which to identify,
 * whether to separate, and an optional classification project. New instances start from the DEF_
 * defaults, and isEmptyConfiguration reports whether the settings still match them. The copy
 * methods clone the fields and give the copy its own project.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

import daltetec.model.cognition.ClassificationProject;

public class ClassificationStepConfiguration extends StepConfigurationImpl
{
    public enum ClassifyDocuments
    {
        ALL_DOCUMENTS,
        DOCUMENTS_WITHOUT_FORM_TYPE,
        NONE
    }
    public enum IdentifyDocuments
    {
        NONE,
        NO_FORM_TYPE,
        ALL_OVERWRITE_ALWAYS,
        ALL_OVERWRITE_IF_SUCCESSFULL
    }

    protected ClassifyDocuments classifyDocuments;
    protected boolean separate;
    protected IdentifyDocuments identifyDocuments;
    private ClassificationProject classificationProject;

    /**
     * Public and non-final, so the values read at construction and the ones isEmptyConfiguration
     * compares against can differ if they are reassigned.
     */
    public static ClassifyDocuments DEF_CLASSIFYDOCUMENTS = ClassifyDocuments.DOCUMENTS_WITHOUT_FORM_TYPE;
    public static IdentifyDocuments DEF_IDENTIFYDOCUMENTS = IdentifyDocuments.NO_FORM_TYPE;
    public static boolean DEF_SEPARATE = true;
    {
        // Instance initializer: it runs for every constructor, so each new configuration starts in
        // the state isEmptyConfiguration treats as empty when the script is empty too.
        classifyDocuments = DEF_CLASSIFYDOCUMENTS;
        separate = true;
        identifyDocuments = DEF_IDENTIFYDOCUMENTS;
    }

    @Override
    public StepConfigurationImpl duplicateInJob(Job toJob)
    {
        // The clone shares the enum and boolean values, which is harmless; only the project needs
        // its own job-specific copy.
        ClassificationStepConfiguration dupe = (ClassificationStepConfiguration) super.clone();
        dupe.classificationProject = classificationProject == null ? null : classificationProject.duplicateInJob(toJob);
        return dupe;
    }

    @Override
    public ClassificationStepConfiguration backup()
    {
        ClassificationStepConfiguration result = (ClassificationStepConfiguration) super.backup();
        // Same pattern as duplicateInJob, but the project is backed up rather than moved to
        // another job.
        result.classificationProject = classificationProject == null ? null : classificationProject.backup();
        return result;
    }

    @Override
    public boolean isEmptyConfiguration()
    {
        // A null enum counts as the default, so a configuration whose enums were cleared still
        // reports empty.
        return super.isScriptEmpty() &&
               separate==DEF_SEPARATE &&
               (classifyDocuments==null || classifyDocuments == DEF_CLASSIFYDOCUMENTS) &&
               (identifyDocuments==null || identifyDocuments == DEF_IDENTIFYDOCUMENTS) &&
               (classificationProject == null);
    }

    @Override
    public boolean usesIndexClass(IndexClass indexClass)
    {
        // Always false: these settings never refer to an index class.
        return false;
    }

    public ClassifyDocuments getClassifyDocuments()
    {
        return classifyDocuments;
    }

    public void setClassifyDocuments(ClassifyDocuments classifyDocuments)
    {
        this.classifyDocuments = classifyDocuments;
    }

    public IdentifyDocuments getIdentifyDocuments()
    {
        return identifyDocuments;
    }

    public void setIdentifyDocuments(IdentifyDocuments identifyDocuments)
    {
        this.identifyDocuments = identifyDocuments;
    }

    public boolean isSeparate()
    {
        return separate;
    }

    public void setSeparate(boolean separate)
    {
        this.separate = separate;
    }

    public ClassificationProject getClassificationProject()
    {
        return classificationProject;
    }

    public void setClassificationProject(ClassificationProject classificationProject)
    {
        this.classificationProject = classificationProject;
    }

	@Override
	public boolean equalsWithStepConfiguration(StepConfigurationImpl rhs)
	{
		if (!super.equalsWithStepConfiguration(rhs))
		{
			return false;
		}
		ClassificationStepConfiguration srhs = (ClassificationStepConfiguration) rhs;
		// Enum constants are singletons, so comparing with != is enough here.
		if (classifyDocuments != srhs.classifyDocuments)
		{
			return false;
		}
		if (identifyDocuments != srhs.identifyDocuments)
		{
			return false;
		}
		if (separate != srhs.separate)
		{
			return false;
		}
		// Also true when both projects are null; a null project on the left with one on the right
		// returns false.
		if (classificationProject == srhs.classificationProject)
		{
			return true;
		}
		if (classificationProject == null)
		{
			return false;
		}
		if (!classificationProject.equalsWith(srhs.classificationProject))
		{
			return false;
		}
		return true;
	}


}
