/*
 * Lets actors pull processes and report each process's lifecycle: start, suspend, resume, finish
 * or error. A SecurityContext is supplied only when work starts or resumes. Actors also read and
 * write a process's node and page images, and can start and roll back a data transaction around
 * those saves. Every call names the acting actor by its id.
 */
package com.miriria.workflow;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.UnmodifiableException;

import java.io.InputStream;
import java.util.List;

public interface WorkflowEngine {

	/**
	 * maximum is the upper bound passed for how many processes this actor is given in one call.
	 */
	public List<Process> getProcesses(String actorId, int maximum) throws WorkflowException;

	public void actorStartingWithProcess(String actorId, SecurityContext securityContext, Process process) throws WorkflowException;

	public void actorFinishedWithProcess(String actorId, Process process) throws WorkflowException;

	public void actorSuspendedProcess(String actorId, Process process) throws WorkflowException;

	public void actorResumingWithProcess(String actorId, SecurityContext securityContext, Process process) throws WorkflowException;

	/**
	 * data is an untyped object that travels with the error report; its form is left to the
	 * caller.
	 */
	public void actorHitErrorWithProcess(String actorId, Process process, Object data) throws WorkflowException;

	public INode getNode(String actorId, Process process) throws WorkflowException;

	public InputStream getImage(String actorId, Process process, IPage page) throws WorkflowException;

	/**
	 * Pairs with rollbackDataTransaction below. saveNode and saveImage may also throw
	 * UnmodifiableException.
	 */
	public void startDataTransaction(String actorId, Process process) throws WorkflowException;

	public void saveNode(String actorId, Process process, INode node) throws WorkflowException, UnmodifiableException;

	public void saveImage(String actorId, Process process, IPage page, InputStream data) throws WorkflowException, UnmodifiableException;

	public void rollbackDataTransaction(String actorId, Process process) throws WorkflowException;
}
