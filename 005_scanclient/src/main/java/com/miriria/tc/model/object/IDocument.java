/*
 * Document node that has a current form type chosen from a list, a read-only test and a folder
 * split operation.
 */
package com.miriria.tc.model.object;

import java.util.List;

public interface IDocument extends INode {

	String getFormTypeName();

	IFormType getFormType();

	void setFormType(IFormType formType);

	List<IFormType> getFormTypes();

	boolean treatedAsReadOnly();

	IFolder splitFolder();

}
