package scanclient.model;

import java.util.List;

import daltetec.util.ObservableList;

/**
 * The job setup as edited in the setup dialogs: each list is an ObservableList, so the views of a
 * list are told when it changes; and the global script.
 */
public class ObservableJobSetupData extends JobSetupDataDTO
{
    public String globalScript;

    public ObservableJobSetupData()
    {
        jobs = new ObservableList<>();
        documentClasses = new ObservableList<>();
        folderClasses = new ObservableList<>();
        fieldTypes = new ObservableList<>();
        recognitionProfiles = new ObservableList<>();
        dataSourceDefs = new ObservableList<>();
        releaseDestinations = new ObservableList<>();
        scanProfiles = new ObservableList<>();
        permissions = new ObservableList<>();
    }

    /** Tells the views of the lists that hold the given entities that those entries changed. */
    public void entitiesChanged(Object source, List<?> entities)
    {
        for (Object list : getAllObjectsExceptJobs())
            fireChanged(source, (ObservableList<?>) list, entities);
        fireChanged(source, (ObservableList<?>) jobs, entities);
    }

    private static void fireChanged(Object source, ObservableList<?> list, List<?> entities)
    {
        for (Object e : entities) {
            int i = list.indexOf(e);
            if (i >= 0)
                list.fireContentsChanged(source, i, i);
        }
    }
}
