package scanclient.model;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.IndexClass;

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

    /**
     * Puts the given setup into this object's lists, whose listeners stay; the jobs are validJobs
     * where given, else those of the setup.
     */
    public void reset(JobSetupDataDTO data, ObservableList<Job> validJobs)
    {
        refill(jobs, validJobs != null ? validJobs : data.jobs);
        Object[] lists = getAllObjectsExceptJobs();
        Object[] sources = data.getAllObjectsExceptJobs();
        for (int i = 0; i < lists.length; i++)
            refill((List) lists[i], (List) sources[i]);
    }

    @SuppressWarnings("unchecked")
    private static void refill(List list, List source)
    {
        List copy = source != null ? new ArrayList<>(source) : new ArrayList<>();
        list.clear();
        list.addAll(copy);
    }

    /**
     * Clears the list columns at or above deletedColIdx (-1: none deleted) from the fields of the
     * given type, as the server does when it saves the type.
     */
    public void invalidateAllFieldsWithDeletedColumns(FieldType type, int deletedColIdx)
    {
        if (deletedColIdx == -1)
            return;
        for (IndexClass ic : getAllIndexClasses())
            for (Field f : ic.getFields())
                if (f.getType() == type)
                {
                    if (f.getValueColIdx() >= deletedColIdx)
                        f.setValueColIdx(-1);
                    if (f.getDescrColIdx() >= deletedColIdx)
                        f.setDescrColIdx(-1);
                    if (f.getFilterColIdx() >= deletedColIdx)
                        f.setFilterColIdx(-1);
                }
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
