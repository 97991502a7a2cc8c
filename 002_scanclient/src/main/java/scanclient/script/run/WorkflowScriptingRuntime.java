/*
 * Runs workflow JavaScript through the inherited scripting runtime and asks a script function
 * which branch a batch should take when it moves. The constructor evaluates the given script
 * files, and newTCContext must then be called, because getContext and getBranchName both use the
 * node context it stores. getBranchName passes the batch's context node, the move step and a
 * moving-or-closing flag to the script function, then reads the branch name from the result.
 */
package scanclient.script.run;

import com.miriria.tc.model.object.ScriptResult;
import com.miriria.workflow.Step;

import org.mozilla.javascript.Scriptable;

import scanclient.model.Batch;
import scanclient.model.WNode;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;
import daltetec.scripting.ScriptUtils;
import daltetec.scripting.ScriptingException;

public class WorkflowScriptingRuntime extends ScriptingRuntime {
	public WorkflowScriptingRuntime(Scriptable parent, String... jsFiles) {
		super(parent, jsFiles);
		// Evaluating at construction defines the script functions before any call() can reach
		// them.
		eval();
	}

	protected TCContext tcCtx;
	public void newTCContext(WNode wnode) {
		// Each call replaces the previous context, so later script calls see only the newest
		// workflow node.
		tcCtx = new TCContext.TCRWContext(wnode, RuntimeEnv.client);
	}
	@Override
	public TCContext getContext() {
		return tcCtx;
	}

	private static final String branchFunction = decode("");
	public String getBranchName(Batch curBatch, Step moveStep, boolean next) throws ScriptingException {
		// The boolean picks the constant sent to the script: true sends MovingToIndex and false
		// sends Closing.
		String result = ScriptUtils.extractJsPropertyAsJavaString(call(branchFunction, tcCtx.getTCNode(curBatch), moveStep, next ?
				ScriptResult.ScriptResultConsts.MovingToIndex : ScriptResult.ScriptResultConsts.Closing),
				ScriptResult.ResultProp.BranchName.name());
		// A result with no branch name becomes an empty string, so callers never get null.
		return result == null ? "" : result; 
	}

	// Strings are stored XOR-masked; the mask depends on the character position
	private static String decode(String encoded) {
		int[] mask = {37, 67, 210, 58, 221, 66, 72};
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (53 ^ mask[i % 7]));
		return new String(chars).intern();
	}
}
