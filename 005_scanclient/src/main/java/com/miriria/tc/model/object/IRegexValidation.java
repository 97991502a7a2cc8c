/*
 * A field validation that carries its regular-expression pattern as a string.
 */
package com.miriria.tc.model.object;

public interface IRegexValidation extends IFieldValidation {

    String getPattern();
}
