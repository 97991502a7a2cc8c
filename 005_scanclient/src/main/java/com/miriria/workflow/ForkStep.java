/*
 * A linear step that splits work at folder or document level.
 */
package com.miriria.workflow;

public interface ForkStep extends LinearStep {

	public static enum ForkLevel {
		Folder,
		Document
	}

	public ForkLevel getForkLevel();
}
