/*
 * Tests ObservableJobSetupData: changed entities are reported as contentsChanged at their index,
 * reset refills the existing lists, and deleting a list column clears field column indexes of that
 * field type.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;

import daltetec.util.ObservableList;

class ObservableJobSetupDataTest
{
    @Test
    void changedEntityIsReportedAtItsIndexInItsList()
    {
        ObservableJobSetupData data = new ObservableJobSetupData();
        ScanProfile a = new ScanProfile(), b = new ScanProfile();
        data.scanProfiles.add(a);
        data.scanProfiles.add(b);
        List<Integer> changed = new ArrayList<>();
        ((ObservableList<?>) data.scanProfiles).addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {}
            public void intervalRemoved(ListDataEvent e) {}
            public void contentsChanged(ListDataEvent e) { changed.add(e.getIndex0()); }
        });

        // b is reported at index 1; the unknown Object is in no list and causes no event.
        data.entitiesChanged(this, Arrays.asList(b, new Object()));

        assertEquals(Arrays.asList(1), changed);
    }

    @Test
    void resetFillsTheSameListsAndTakesTheValidJobs()
    {
        ObservableJobSetupData data = new ObservableJobSetupData();
        // The reference is kept to check after reset that the same list object is refilled rather
        // than replaced.
        List<?> profiles = data.scanProfiles;
        data.scanProfiles.add(new ScanProfile());
        JobSetupDataDTO setup = new JobSetupDataDTO();
        ScanProfile p = new ScanProfile();
        setup.scanProfiles.add(p);
        setup.jobs.add(new Job());
        ObservableList<Job> valid = new ObservableList<>();
        Job j = new Job();
        valid.add(j);

        // When a valid jobs list is passed, its jobs are used instead of the setup's jobs.
        data.reset(setup, valid);

        assertEquals(true, profiles == data.scanProfiles);
        assertEquals(Arrays.asList(p), data.scanProfiles);
        assertEquals(Arrays.asList(j), data.jobs);
        // With null, the jobs fall back to the setup's own jobs list.
        data.reset(setup, null);
        assertEquals(setup.jobs, data.jobs);
    }

    @Test
    void deletedListColumnsAreClearedFromTheFieldsOfTheType()
    {
        ObservableJobSetupData data = new ObservableJobSetupData();
        FieldType type = new FieldType();
        Field field = new Field(), other = new Field();
        field.setType(type);
        // Value column 2 lies after the column that is later deleted, and description column 0
        // lies before it.
        field.setValueColIdx(2);
        field.setDescrColIdx(0);
        other.setType(new FieldType());
        other.setValueColIdx(2);
        DocumentClass dc = new DocumentClass();
        dc.addField(field);
        dc.addField(other);
        data.documentClasses.add(dc);

        // A column index of -1 deletes nothing, so all indexes stay.
        data.invalidateAllFieldsWithDeletedColumns(type, -1);
        assertEquals(2, field.getValueColIdx());
        // Deleting column 1 clears the value index of 2 to -1 but keeps the description index of
        // 0; other has a different type and keeps its 2.
        data.invalidateAllFieldsWithDeletedColumns(type, 1);

        assertEquals(-1, field.getValueColIdx());
        assertEquals(0, field.getDescrColIdx());
        assertEquals(2, other.getValueColIdx());
    }
}
