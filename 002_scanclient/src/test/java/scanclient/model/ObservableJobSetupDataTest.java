package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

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

        data.entitiesChanged(this, Arrays.asList(b, new Object()));

        assertEquals(Arrays.asList(1), changed);
    }
}
