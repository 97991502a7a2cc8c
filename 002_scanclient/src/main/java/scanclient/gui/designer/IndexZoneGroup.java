/*
 * Pairs a SamplePage with a name; toString returns that name, so lists and combo boxes display it.
 */
package scanclient.gui.designer;

import scanclient.model.index.SamplePage;

public class IndexZoneGroup {
    public SamplePage SP;
    String name;

    public IndexZoneGroup(SamplePage SP, String name) {
        this.SP = SP;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
