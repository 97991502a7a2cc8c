/*
 * Contract for a workflow step: its names, its activity, and string parameters that can be set
 * with or without overwriting.
 */
package com.miriria.workflow;

public interface Step {

	/**
	 * The constants below are built on this prefix, so ACTIVITY_CREATE_BATCH equals
	 * "com.miriria.batch.create" and PARAM_PREFERRED_ACTOR equals "com.miriria.preferredActor".
	 */
	public static final String INTERNAL_ACTIVITY_PREFIX = "com.miriria";
	public static final String ACTIVITY_CREATE_BATCH = INTERNAL_ACTIVITY_PREFIX + ".batch.create";
	public static final String PARAM_PREFERRED_ACTOR = INTERNAL_ACTIVITY_PREFIX + ".preferredActor";

	public String getName();

	public String getDisplayName();

	public String getActivity();

	public String getParameter(String key);

	public void setParameter(String key, String value, boolean overwrite);
}
