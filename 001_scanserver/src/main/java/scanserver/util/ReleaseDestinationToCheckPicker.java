/*
 * Object picker that accepts exactly the release destinations; every other object and null are
 * rejected.
 */
package scanserver.util;

import scanclient.model.meta.ObjectPicker;

import daltetec.model.release.ReleaseDestination;

final class ReleaseDestinationToCheckPicker implements ObjectPicker {
    public boolean pickObject(Object object) {
        return object instanceof ReleaseDestination;
    }
}
