/*
 * Contract for filters that narrow a list of batches, with setup and teardown around filtering.
 */
package com.miriria.utils.batchfilter;

import java.util.List;

public interface IBatchFilter {

	public void initialize(IBatchFilterProvider provider);

	public List<IBatchInfo> filter(List<IBatchInfo> batches);

	public void shutdown();
}
