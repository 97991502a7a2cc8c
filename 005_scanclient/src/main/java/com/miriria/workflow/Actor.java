/*
 * Contract for workflow participants that name the activities they handle and register with an
 * engine.
 */
package com.miriria.workflow;

import java.util.Map;
import java.util.Set;

public interface Actor {

	public Set<String> getActivities();

	/**
	 * Does nothing by default, so actors that need no configuration may skip overriding it.
	 */
	public default void initialize(Map<String, String> config) {
	}

	public void register(WorkflowEngine workflowEngine, String executionId);
}
