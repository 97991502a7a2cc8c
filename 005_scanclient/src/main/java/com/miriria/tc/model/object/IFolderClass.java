/*
 * Index class for folders, adding nothing to IIndexClass.
 */
package com.miriria.tc.model.object;

public interface IFolderClass extends IIndexClass {

}
