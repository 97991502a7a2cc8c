/*
 * Supplies a filter with the current user and with the creator of a batch.
 */
package com.miriria.utils.batchfilter;

import com.miriria.tc.model.object.IUser;

public interface IBatchFilterProvider {

	public IUser getCurrentUser();

	public IUser getCreator(IBatchInfo batch);
}
