/*
 * Object picker that leaves the choice entirely to ImportJobUtil.isSharedEntity.
 */
package scanserver.util;

import scanclient.model.meta.ObjectPicker;

final class SharedEntityPicker implements ObjectPicker {
    public boolean pickObject(final Object object)
    {
        return ImportJobUtil.isSharedEntity(object);
    }
}
