/*
 * Supplies field namespaces to DefaultNodeStorage by asking the indexing script runtime. The
 * runtime is built from the first node passed in and reused on later calls. Each call looks up the
 * current workflow step of the node's batch and lets the script compute the namespace for that
 * step, node and field.
 */
package scanclient.script;

import org.apache.log4j.Logger;

import scanclient.model.WNode;
import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.Field;
import scanclient.script.run.IndexingScriptingRuntime;

import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;

public class ClientFieldNamespaceResolver implements DefaultNodeStorage.FieldNamespaceResolver {
	
	private final static String logPrefix;
	static {
		// decode the XOR-masked log prefix
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 161;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 69;
					break;
				case 4:
					key = 226;
					break;
				case 5:
					key = 148;
					break;
				default:
					key = 195;
					break;
			}
			chars[i] = (char) (chars[i] ^ (249 ^ key));
		}
		logPrefix = new String(chars).intern();
	}
	private transient static Logger	logger	= Logger.getLogger(ClientFieldNamespaceResolver.class.getSimpleName());

	/**
	 * Created lazily on the first call and reused afterwards, even for nodes of other batches.
	 * Being transient, it is not serialized, and the null check rebuilds it after deserialization.
	 */
	transient IndexingScriptingRuntime runtime;

	@Override
	public String getFieldNamespace(WNode node, Field field, DefaultNodeStorage.FieldAttr fieldAttr) {
		// This default is returned when any step below throws, so callers never see an exception
		// from this method.
		String namespace = "";
		
		try{
			
			if(runtime == null) runtime = ScriptManager.createIndexScriptImpl(node);
			StepImpl currentStep = WorkflowUtils.getCurrentStep(node.getBatch(), true);
			
			namespace = runtime.execGetFieldNamespace(currentStep, node, field);
		} catch (Exception e) {
			// Failures are only logged at debug level and then swallowed.
			logger.debug(logPrefix + e.getMessage());
		}
		return namespace;
	}

}
