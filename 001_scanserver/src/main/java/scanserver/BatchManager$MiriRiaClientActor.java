/*
 * Adapts the admin service to the workflow engine as an invoking actor: registering stores the
 * workflow id on the admin service, and the actor's activities are the admin service's reserved
 * names.
 */
package scanserver;

import com.miriria.workflow.InvokingActor;
import com.miriria.workflow.WorkflowEngine;

import java.util.Set;

public class BatchManager$MiriRiaClientActor implements InvokingActor {

	public BatchManager$MiriRiaClientActor(AdminServiceImpl adminservice) {
		
		super();
		this.adminService = adminservice;
	}
	
	
	final AdminServiceImpl adminService;
	

	public void register(WorkflowEngine engine, String workflowId) {
		
		AdminServiceImpl.setWorkflowId(adminService, workflowId);
	}

	public boolean isNotifiable() {

		return false;
	}

	/**
	 * The available-process count is ignored, and isNotifiable reports false.
	 */
	public void processesAvailable(int availableProcesses) {
		// NOP
	}

	public Set<String> getActivities() {
		
		return AdminServiceImpl.getReservedNames();
	}
}
