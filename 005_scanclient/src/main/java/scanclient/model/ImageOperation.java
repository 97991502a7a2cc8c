package scanclient.model;

import com.miriria.tc.model.object.ImageOperationType;

/**
 * An operation applied to an image.
 * 
 */
public abstract class ImageOperation extends AbstractUuidEntity {

    protected ImageOperation() {
    }

    /**
     * The type of this operation
     * 
     * @return the operation type
     */
    public abstract ImageOperationType getType();

    @Override
    public ImageOperation backup() {
        return (ImageOperation) super.backup();
    }

    @Override
    public ImageOperation clone() {
        return (ImageOperation) super.clone();
    }

    /**
     * Two operations are equal when they have the same runtime class; no fields are compared, and
     * null gives false. A subclass that carries settings needs its own comparison to tell
     * instances apart.
     */
    public boolean equalsWithImageOperation(ImageOperation op) {
        if (op == null) {
            return false;
        }
        if (getClass() != op.getClass()) {
            return false;
        }
        return true;
    }

}
