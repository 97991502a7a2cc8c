package scanserver.workflow.actor;

import com.miriria.tc.model.object.INode;
import com.miriria.workflow.InvokableActor;
import com.miriria.workflow.Process;

import daltetec.scripting.ScriptExecutor;

/**
 * An actor which works on the nodes of a process through {@link #workOnNode}.
 */
public abstract class AbstractInvokableActor extends AbstractActor implements InvokableActor {

	/**
	 * Constructs a new <code>AbstractInvokableActor</code>.
	 * @param actorId the ID of this actor
	 * @param actorName the name of this actor
	 */
	static org.apache.logging.log4j.Logger getLogger() {
		return logger;
	}

	protected AbstractInvokableActor(String actorId, String actorName) {
		super(actorId, actorName);
	}

	

	@Override
	public void workOn(Process process) {
		super.workOn(process, (p, node, se) -> {
			workOnNode(p, node, se);
			return true;
		});
	}
	
	protected abstract void workOnNode(Process process, INode node, ScriptExecutor scriptExecutor) throws Exception;
}
