/*
 * Collects the index classes that matter for a set of marked pages and offers their non-deleted
 * fields, grouped per class, through IInfoProvider2. The constructor does all the work, and the
 * getters only read what it built. It takes the job from the first page. With onlyBats it uses
 * every batch, folder and document class of that job; otherwise it keeps the distinct classes met
 * on each page's path to the root. Each class is mapped to its field list in an insertion-ordered
 * map, so both field getters keep that order.
 */
package scanclient.gui.print;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import scanclient.gui.release.DynaVarsTreeUtils;
import scanclient.gui.release.ReleaseSetupHostDialog;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.Field;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider2;

public class PrintingIndexInfoProvider implements IInfoProvider2
{
	/**
	 * Message for the exception thrown by usesFolderLevel; built once when the class loads.
	 */
	private static final String unsupportedMessage;
	static
	{
		// decodes the obfuscated message text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 7)
			{
				case 0:
					key = 222;
					break;
				case 1:
					key = 155;
					break;
				case 2:
					key = 209;
					break;
				case 3:
					key = 171;
					break;
				case 4:
					key = 254;
					break;
				case 5:
					key = 103;
					break;
				default:
					key = 164;
					break;
			}
			chars[i] ^= (182 ^ key);
		}
		unsupportedMessage = new String(chars).intern();
	}
	
	/**
	 * Distinct index classes in the order they were found; filled only by the constructor.
	 */
	private List<IndexClass> ICs = new ArrayList<IndexClass>();
	/**
	 * Returned as is by getMultiIndexFieldsInformation, so callers get this same map object, not a
	 * copy.
	 */
	private Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> icMap = new LinkedHashMap<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>>();

	@Override
	public boolean usesFolderLevel()
	{
		// Every call throws, so folder-level use can't be asked through this provider.
		throw new UnsupportedOperationException(unsupportedMessage);

	}
	
	@Override
	public List<IInfoProvider.IField> getIndexFieldsInformation()
	{
		// Flattens the lists in map order; a field that appears in several classes appears once
		// per class.
		List<IInfoProvider.IField> result = new ArrayList<IInfoProvider.IField>();
		Collection<List<IInfoProvider.IField>> values = icMap.values();
		for (List<IInfoProvider.IField> value : values)
			result.addAll(value);
		return result;
	}

	@Override
	public IInfoProvider.IndexClassType getClassType()
	{
		
		return null;
	}
	
	@Override
	public List<String> getDefaultVars()
	{
		// One friendly name per evaluator variable, in enum order, with null passed as the second
		// argument.
		List<String> res = new ArrayList<String>();
		for (DynaFieldEvaluator.VAR var: DynaFieldEvaluator.VAR.values())
			res.add(DynaFieldEvaluator.getFriendlyStringForVar(var, null));
		return res;
	}
	
	@Override
	public List<IInfoProvider.IOutVar> getPreviousOutVars()
	{
		return new ArrayList<IInfoProvider.IOutVar>();
	}

	@Override
	public Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> getMultiIndexFieldsInformation()
	{
		
		return icMap;
	}
	
	public PrintingIndexInfoProvider(List<Page> markedPages, boolean onlyBats)
	{
		// With no marked pages nothing is collected, and both field getters return empty results.
		if (markedPages.size() > 0)
		{
		Job job = markedPages.get(0).getJob();
		
		
		// Only the first page's job is consulted, whichever pages are marked.
		if (onlyBats)
		{
			ICs.add(job.getBatchIndexClass());
			ICs.addAll(job.getFolderClasses());
			ICs.addAll(job.getDocumentClasses());
		}
		else
			for (Page page : markedPages)
			{
				// Every node on the path is cast to WNode; the contains check keeps the first
				// occurrence of each class across all pages.
				TreeNode[] pathToRoot = WNodeBase.getPathToRoot(page, 0);
				for (TreeNode tn: pathToRoot)
				{
					IndexClass ic = ((WNode)tn).getIndexClass();
					if (ic != null)
						if (!ICs.contains(ic))
							ICs.add(ic);
				}
			}
		
		for (IndexClass ic: ICs)
		{
			List<IInfoProvider.IField> fields = new ArrayList<IInfoProvider.IField>();
			for (Field f : ic.getNonDeletedFields())
				fields.add(ReleaseSetupHostDialog.createIFieldFromField(f));
			
			// Document is 1 and folder is 2; a batch class is 3 when the job uses folder level,
			// else 2, the same as a folder; any other class is 0.
			int clsLevel = 
				(ic instanceof DocumentClass) ? 1 
					: (ic instanceof FolderClass) ? 2
							: (ic instanceof BatchClass) ? ((job.isUseFolderLevel()) ? 3 : 2)
									: 0;
			icMap.put(DynaVarsTreeUtils.createIndexClassInfo(ic, clsLevel), fields);
		}		
		}
	}

}
