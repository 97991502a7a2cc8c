package scanserver.workflow.actor;

import com.miriria.workflow.InvokingActor;
import com.miriria.workflow.Process;

import daltetec.model.workflow.SystemSecurityContext;

/**
 * An actor which starts or resumes work on the available processes as soon as it is notified of them.
 */
public class AbstractInvokingActor extends AbstractActor implements InvokingActor {
	private static final String processesAvailableMessage = decode(107, preDecode(""));
	
	/**
	 * Constructs a new <code>AbstractInvokingActor</code>.
	 * @param actorId the ID of this actor
	 * @param actorName the name of this actor
	 */
	protected AbstractInvokingActor(String actorId, String actorName) {
		super(actorId, actorName);
	}

	@Override
	public boolean isNotifiable() {
		return true;
	}
	
	@Override
	public void processesAvailable(int numProcessesAvailable) {
		logger.debug(String.format(processesAvailableMessage, numProcessesAvailable));
		wfEngine.getProcesses(actorId, Integer.MAX_VALUE).forEach(p -> { workOnSingleProcess(p); });
	}
	
	/**
	 * Starts or resumes work on a single process.
	 * @param process the process to work on
	 */
	protected void workOnSingleProcess(Process process) {
		if (process.getStepState() == Process.StepState.PROCESSING) {
			wfEngine.actorResumingWithProcess(actorId, SystemSecurityContext.INSTANCE, process);
		} else {
			wfEngine.actorStartingWithProcess(actorId, SystemSecurityContext.INSTANCE, process);
		}
	}

	// First step of decoding an encoded string constant.
	private static char[] preDecode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 4;
		}
		return chars;
	}

	// Decodes the characters of a string constant with the given key.
	private static String decode(int key, char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		int keyCopy = key;
		int index = 0;
		while (true) {
			int remaining = length;
			char[] unusedBuffer = buffer;
			int unusedKey = keyCopy;
			length = remaining;
			if (remaining <= index) {
				return new String(buffer).intern();
			}
			char[] target = buffer;
			int currentKey = keyCopy;
			int position = index;
			char c = target[position];
			int mask;
			switch (index % 7) {
				case 0:
					mask = 142;
					break;
				case 1:
					mask = 214;
					break;
				case 2:
					mask = 134;
					break;
				case 3:
					mask = 184;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 4;
					break;
			}
			target[position] = (char) (c ^ (currentKey ^ mask));
			index++;
		}
	}
}
