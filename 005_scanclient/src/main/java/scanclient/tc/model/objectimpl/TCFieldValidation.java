/*
 * Abstract base for wrappers that present a FieldValidation through IFieldValidation; validate
 * passes the value straight to the wrapped validation and returns its result.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IFieldValidation;

import scanclient.model.index.FieldValidation;

public abstract class TCFieldValidation extends TCObject<FieldValidation> implements IFieldValidation {

	protected final FieldValidation pvalidation;
	
	public TCFieldValidation(FieldValidation validation, TCContext ctx) {
		super(ctx);
		this.pvalidation = validation;
	}

	@Override
	public FieldValidation getWrappedObject() {
		return pvalidation;
	}

	@Override
	public boolean validate(String value) {
		return pvalidation.validate(value);
	}

}
