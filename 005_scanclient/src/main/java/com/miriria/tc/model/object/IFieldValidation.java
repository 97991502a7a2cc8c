/*
 * A single rule that accepts or rejects a field value.
 */
package com.miriria.tc.model.object;

public interface IFieldValidation {

	boolean validate(String value);

}
