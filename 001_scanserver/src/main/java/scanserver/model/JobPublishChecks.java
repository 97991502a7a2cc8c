package scanserver.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.miriria.workflow.Step;

import scanclient.model.Job;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.IndexStepConf;
import scanclient.util.translate.TrMessage;

import daltetec.model.workflow.StepImpl;

/**
 * The checks a job must pass before it is published: the field editors of each custom indexing form
 * (of its index classes, their form types, and those that its index steps set) must suit the types of
 * their fields ({@link CustomIndexingFormChecker}).
 */
public class JobPublishChecks {

    /** One message for each issue found; none when the job may be published. */
    public static List<TrMessage> checkForErrors(Job job) {
        List<TrMessage> errors = new ArrayList<>();
        for (IndexClass ic : job.getAllIndexClasses()) {
            check(errors, ic.getCustomIndexingForm(), ic, ic, null, null);
            if (ic instanceof DocumentClass)
                for (FormType ft : ((DocumentClass) ic).getNonDeletedFormTypes())
                    check(errors, ft.getCustomIndexingForm(), ic, null, ft, null);
        }
        if (job.getWorkflow() != null)
            for (StepImpl step : job.getWorkflow().getAllSteps()) {
                if (!(step.getConfiguration() instanceof IndexStepConf))
                    continue;
                for (Map.Entry<IndexClass, IndexClassConf> e : ((IndexStepConf) step.getConfiguration()).getIndexClassConfMap().entrySet()) {
                    IndexClass ic = e.getKey();
                    check(errors, e.getValue().getIndexClassCIF(), ic, ic, null, step);
                    if (e.getValue().getFormTypeCIFs() != null)
                        for (Map.Entry<FormType, String> ft : e.getValue().getFormTypeCIFs().entrySet())
                            check(errors, ft.getValue(), ic, null, ft.getKey(), step);
                }
            }
        return errors;
    }

    /** The issues of one form, whose fields are those of the index class, told of the index class, form type and step given. */
    private static void check(List<TrMessage> errors, String form, IndexClass fields, IndexClass ic, FormType ft, Step step) {
        if (form == null)
            return;
        for (CustomIndexingFormChecker.CustomFormIssue issue : new CustomIndexingFormChecker(form, fields).checkFieldEditorTypeConsistency())
            errors.add(issue.getErrorMessage(ic, ft, step));
    }
}
