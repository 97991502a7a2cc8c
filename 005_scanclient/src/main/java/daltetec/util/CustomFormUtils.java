/*
 * Gathers image paths named in custom indexing forms, both of index classes and of workflow index
 * steps, by running a CustomFormComprehension over each form string and concatenating the results.
 * Results are lists, so an image used by several forms appears several times.
 */
package daltetec.util;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.Job;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.IndexStepConf;

import daltetec.model.workflow.StepImpl;

public class CustomFormUtils {
    /**
     * Covers the class's own form and, for a DocumentClass, the form of each non-deleted form
     * type.
     */
    public static List<String> getImages(IndexClass ic) {
        List<String> images;

        images = new ArrayList<>();

        images.addAll(new CustomFormComprehension(ic.getCustomIndexingForm()).getImageFiles());
        if (ic instanceof DocumentClass) {
            DocumentClass dc;

            dc = (DocumentClass) ic;
            for (FormType ft : dc.getNonDeletedFormTypes()) {
                images.addAll(new CustomFormComprehension(ft.getCustomIndexingForm()).getImageFiles());
            }
        }

        return images;
    }

    /**
     * When checkIndexClasses is true, every index class of the job is scanned first; the
     * step-level forms below are scanned either way.
     */
    public static List<String> getImages(Job job, boolean checkIndexClasses) {
        List<String> images;

        images = new ArrayList<>();

        if (checkIndexClasses)
            for (IndexClass ic : job.getAllIndexClasses()) {
                images.addAll(CustomFormUtils.getImages(ic));
            }

        for (StepImpl step : job.getWorkflow().getAllSteps()) {
            // Only steps whose configuration is an IndexStepConf carry per-class form strings; all
            // other steps are skipped.
            if (step.getConfiguration() == null
                    || !(step.getConfiguration() instanceof IndexStepConf))
                continue;

            IndexStepConf isc =
                (IndexStepConf) step.getConfiguration();

            for (IndexClassConf icc : isc.getIndexClassConfMap().values()) {
                String icCIF = icc.getIndexClassCIF();

                // A null class-level form is skipped here, while form-type forms are passed on
                // unchecked; a null one still yields no images, because the parser treats null
                // input as an empty map.
                if (icCIF != null)
                    images.addAll(new CustomFormComprehension(icCIF).getImageFiles());

                for (String ftCIF : icc.getFormTypeCIFs().values()) {
                    images.addAll(new CustomFormComprehension(ftCIF).getImageFiles());
                }
            }
        }

        return images;
    }
}
