/*
 * Object picker that accepts any release destination and rejects everything else, null included.
 */
package scanserver.util;

import scanclient.model.meta.ObjectPicker;

import daltetec.model.release.ReleaseDestination;

final class ReleaseDestinationToAssignPicker implements ObjectPicker {
    public boolean pickObject(final Object object) {
        return object instanceof ReleaseDestination;
    }
}
