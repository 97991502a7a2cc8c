/*
 * Base for field validation rules: each subclass supplies validate for a string and its own
 * equality check, while clone and backup return the inherited copies typed as FieldValidation.
 */
package scanclient.model.index;

import scanclient.model.AbstractUuidEntity;

public abstract class FieldValidation extends AbstractUuidEntity {

    abstract public boolean validate(String value);

    @Override
    public FieldValidation clone() {
        return (FieldValidation) super.clone();
    }

    @Override
    public FieldValidation backup() {
        return (FieldValidation) super.backup();
    }

    abstract public boolean equalsWithFieldValidation(FieldValidation validation);
}
