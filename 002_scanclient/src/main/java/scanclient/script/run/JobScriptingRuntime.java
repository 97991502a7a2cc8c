/*
 * Runs one job's script and forwards scan, batch, indexing, OCR and context-action events to
 * script functions through the inherited call method. Each event method turns its model objects
 * into script nodes through tcCtx, packs them into an argument array in a fixed order and hands
 * back the script's result, or drops it for the void methods. newTCContext must set tcCtx before
 * any event method runs, because each of them dereferences it. The constructor evaluates the
 * script and registers an action checker, and clearContextCache removes that checker again.
 */
package scanclient.script.run;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;
import com.miriria.tc.model.object.IExtractionData;
import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.UnloadReason;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import scanclient.gui.actions.AbstractContextAction;
import scanclient.gui.actions.ContextActionManager;
import scanclient.gui.actions.IContextActionStateChecker;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;
import daltetec.scripting.ScriptUtils;
import daltetec.scripting.ScriptingException;

/**
 * Controls scriptlet execution in the context of one job
 */
public class JobScriptingRuntime extends ScriptingRuntime
{
	/**
	 * Turns model nodes into script nodes for every event method; newTCContext replaces it only
	 * when the root or the read-only flag changes.
	 */
	protected TCContext tcCtx;
	
	/**
	 * Action checker registered with action manager
	 */
	private IContextActionStateChecker actionChecker;

	/**
	 * Encoded string constants, decoded once at class load
	 */
	private static final String[] TEXTS;

	/**
	 * The second decode run starts at the index the first run returned, so both packed strings
	 * fill consecutive slots of the one array.
	 */
	static
	{
		TEXTS = new String[20];
		int count = decode("", 21, 217, TEXTS, 0);
		decode("", 11, 128, TEXTS, count);
	}

	/**
	 * Decodes length-prefixed segments of the packed string into target, starting at index.
	 * Returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] target, int index)
	{
		// The first segment's length comes from the caller; each later length is read from the
		// char that follows the previous segment, so packed alternates segment text and length
		// chars.
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				// The mask cycles over seven values by position within the segment and restarts
				// with each segment; for example k = 8 gives 8 % 7 = 1, so mask 202 is used and
				// the char is XORed with key ^ 202.
				switch (k % 7)
				{
					case 0:
						mask = 153;
						break;
					case 1:
						mask = 202;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 54;
						break;
					default:
						mask = 33;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			// The length is a raw char value, so one segment can be up to 65535 characters long.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * The script is evaluated first and the checker is registered after it, so each enablement
	 * query for context actions goes to isContextActionEnabled_js until clearContextCache removes
	 * the checker.
	 */
	public JobScriptingRuntime(Scriptable scope, String... scriptCode)
	{
		super(scope, scriptCode);
		eval();
		
		actionChecker = new IContextActionStateChecker()
		{

			@Override
			public boolean isContextActionEnabled(AbstractContextAction action)
			{
				return isContextActionEnabled_js(action);
			}
			
		};
		
		logger.debug(TEXTS[16]);
		ContextActionManager.getInstance().addActionStateChecker(actionChecker);
	}
	
	public void newTCContext(WNode root, boolean readOnly)
	{
		// The start node is compared by identity; passing the same root and the same mode again
		// keeps the current context instead of building a new one.
		if (tcCtx != null && tcCtx.getStartNode() == root && tcCtx.isReadOnly() == readOnly) return;
		
		if (readOnly)
		{
			// The read-only variant is built without the root. Both variants wrap Job nodes as
			// TCJobJIdx, so scripts also get its in-place file type accessors, and they leave
			// every other node to the default factory.
			tcCtx = 
				new TCContext.TCROContext(RuntimeEnv.client)
				{
					@Override
					protected INode newTCObject(WNode source)
					{
						if (source instanceof Job)
							return new TCJobJIdx((Job)source, this);
						return super.newTCObject(source);
					}
				};
		}
		else
		{
			tcCtx = 
				new TCContext.TCRWContext(root, RuntimeEnv.client)
				{
					@Override
					protected INode newTCObject(WNode source)
					{
						if (source instanceof Job)
							return new TCJobJIdx((Job)source, this);
						return super.newTCObject(source);
					}
				};
		}
	}
	
	@Override
	public void clearContextCache()
	{
		super.clearContextCache();
		// The null check and the reset after it make removal happen at most once, so repeated
		// calls are harmless.
		if (actionChecker != null)
		{
			logger.debug(TEXTS[17]);
			ContextActionManager.getInstance().removeActionStateChecker(actionChecker);
			actionChecker = null;
		}
	}
	
	public Object preScan(Batch batch, ScanProfile sProfile) throws ScriptingException
	{
		Object args[] = new Object[2];
		args[0] = tcCtx.getTCNode(batch);
		args[1] = tcCtx.newTCScanProfile(sProfile);

		return call(TEXTS[12], args);
	}
	
	public Object checkFileAllowed(String docName, String docPath, long docSize) 
		throws ScriptingException
	{
		Object args[] = new Object[3];
		args[0] = docName;
		args[1] = docPath;
		args[2] = Long.valueOf(docSize);
		 
		Object result = call(TEXTS[11], args);
		// A script function that returns nothing yields Undefined; it is turned into null, so
		// callers need only a null check.
		if (result instanceof Undefined) result = null;
		
		return result;
	}
	
	public Object postScan(Batch batch) throws ScriptingException
	{
		Object args[] = new Object[1];
		args[0] = tcCtx.getTCNode(batch);

		return call(TEXTS[5], args);
	}
	
	public Object pageScanned(Batch batch, Document doc, Page page) 
		throws ScriptingException
	{
		Object args[] = new Object[3];
		args[0] = tcCtx.getTCNode(batch);
		args[1] = tcCtx.getTCNode(doc);
		args[2] = tcCtx.getTCNode(page);

		return call(TEXTS[10], args);
	}
	
	public Object batchCanBeClosed(Batch batch) throws ScriptingException
	{
		Object args[] = new Object[1];
		args[0] = tcCtx.getTCNode(batch);

		return call(TEXTS[15], args);
	}
	
	public Object batchWillClose(Batch batch, boolean isScanning, 
			CallContext ctx) throws ScriptingException
	{
		Object args[] = new Object[3];
		args[0] = tcCtx.getTCNode(batch);
		args[1] = Boolean.valueOf(isScanning);
		// The CallContext is passed as is, without conversion, so the script gets the caller's own
		// object.
		args[2] = ctx;

		return call(TEXTS[1], args);
	}
	
	public Object batchCreated(Batch batch) throws ScriptingException
	{
		Object args[] = new Object[1];
		args[0] = tcCtx.getTCNode(batch);

		return call(TEXTS[7], args);
	}

	
	@Override
	public TCContext getContext()
	{
		return tcCtx;
	}
	
	public void batchStructureChanged(Batch batch) throws ScriptingException
	{
		Object args[] = new Object[1];
		args[0] = tcCtx.getTCNode(batch);
		call(TEXTS[0], args);
	}
	
	public Object pageArrived(Batch batch, Page page) 
	throws ScriptingException
{
	Object args[] = new Object[2];
	args[0] = tcCtx.getTCNode(batch);
	args[1] = tcCtx.getTCNode(page);

	return call(TEXTS[18], args);
}
	
	public void fieldOcrCompleted(Document doc, Field field, List<ExtractionData> edList, ExtractionData defaultED, boolean success)
	throws ScriptingException{
		INode node = tcCtx.getTCNode(doc);
		// The field is looked up by name on the document's script node.
		IField ifield = node.getField(field.getName());
		List<IExtractionData> extractionList = new ArrayList<IExtractionData>(edList.size());
		IExtractionData defED = null;
		for(ExtractionData ed:edList){
			IExtractionData ited = tcCtx.newTCExtractionData(ed);
			// The default entry is found by identity. For edList [a, b] with defaultED b, the list
			// holds the wrappers of a and b in order and defED is b's wrapper; if defaultED is
			// null or not in edList, defED stays null.
			if(ed==defaultED){
				defED = ited;
			}
			extractionList.add(ited);
		}
		Object args[] = new Object[5];
		args[0] = node;
		args[1] = ifield;
		args[2] = extractionList;
		args[3] = defED;
		args[4] = Boolean.valueOf(success);

		call(TEXTS[4], args);
	}
	
	public void zoneOcrInProgress(boolean status)
	throws ScriptingException
{
	Object args[] = new Object[1];
	args[0] = Boolean.valueOf(status);

	call(TEXTS[14], args);
	}
	
	public Object setIndexMode(boolean indexMode, Batch batch) throws ScriptingException
	{
		Object args[] = new Object[2];
		args[0] = Boolean.valueOf(indexMode);
		args[1] = tcCtx.getTCNode(batch);

		return call(TEXTS[19], args);
	}
	
	public Object endNodeIndexing(WNode node, boolean success) throws ScriptingException
	{
		Object args[] = new Object[2];
		args[0] = tcCtx.getTCNode(node);
		args[1] = Boolean.valueOf(success);

		return call(TEXTS[6], args);
	}
	
	public void startNodeIndexing(WNode node) throws ScriptingException
	{
		Object args[] = new Object[1];
		args[0] = tcCtx.getTCNode(node);

		call(TEXTS[8], args);
	}
	
	public boolean isContextActionEnabled_js(AbstractContextAction action)
	{
		INode contextNode = tcCtx.getTCNode(action.getActionNode());
		List<WNode> contextSel = action.getSelection();
		List<INode> sel = new ArrayList<INode>();
		// A null selection leaves sel empty, so the script always receives a list.
		if (contextSel != null)
		{
			for (WNode n: contextSel)
				sel.add(tcCtx.getTCNode(n));
		}
		
		try
		{
			Object args[] = new Object[4];
			args[0] = action.getActionType();
			args[1] = action.getActionProperties();
			args[2] = contextNode;
			args[3] = sel;
			return ScriptUtils.jsToJavaBoolean(call(TEXTS[3], args), true);
		}
		catch (Exception e)
		{
			// Any failure, a script error included, is logged and the action is reported as
			// enabled, so a failing script does not disable actions.
			logger.error(TEXTS[9], e);
			return true;
		}
	}
	
	public void batchLoaded(Batch batch) throws ScriptingException
	{
		Object args[] = new Object[1];
		args[0] = tcCtx.getTCNode(batch);
		call(TEXTS[2], args);
	}
	
	public void batchUnloaded(Batch batch, UnloadReason reason, ActionType action) throws ScriptingException
	{
		Object args[] = new Object[3];
		args[0] = tcCtx.getTCNode(batch);
		// The unload reason and the action type are passed as they are, without conversion to
		// script nodes.
		args[1] = reason;
		args[2] = action;
		call(TEXTS[13], args);
	}
	
}
