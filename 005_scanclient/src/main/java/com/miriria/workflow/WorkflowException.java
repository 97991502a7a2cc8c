/*
 * Unchecked exception for workflow failures. Because it extends RuntimeException, the throws
 * clauses that name it do not force callers to catch it.
 */
package com.miriria.workflow;

public class WorkflowException extends RuntimeException {

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowException(Throwable cause) {
		super(cause);
	}
}
