/*
 * Index class for batches, adding nothing to IIndexClass.
 */
package com.miriria.tc.model.object;

public interface IBatchClass extends IIndexClass {

}
