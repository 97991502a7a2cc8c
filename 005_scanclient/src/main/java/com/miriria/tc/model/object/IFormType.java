/*
 * Form type with a name, description, recognition profile, owning document class and type uuid.
 */
package com.miriria.tc.model.object;

public interface IFormType {
    public String getName();
    public String getDescription();

    public IRecognitionProfile getRecognitionProfile();
    public IDocumentClass getDocumentClass();

    public String getTypeUuid();
}
