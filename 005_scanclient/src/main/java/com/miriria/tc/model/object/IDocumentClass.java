/*
 * Index class for documents that also lists their form types.
 */
package com.miriria.tc.model.object;

import java.util.List;

public interface IDocumentClass extends IIndexClass {

    List<IFormType> getFormTypes();

}
