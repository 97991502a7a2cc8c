/*
 * Index step configuration that maps each IndexClass to its IndexClassConf. The factories fill the
 * map either from a job's index classes or from the index classes found on a batch's nodes.
 * duplicateInJob and backup replace the map with a new one and re-key each copied entry by the
 * copy's own index class. The cleanup and emptiness methods pass the work on to every
 * IndexClassConf in the map.
 */
package scanclient.model.index;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.WNode;

import daltetec.model.workflow.StepConfigurationImpl;

public class IndexStepConf extends StepConfigurationImpl
{
	/**
	 * addIndexClassConf keys each entry by icConf.getIndexClass(), so a second conf for the same
	 * class replaces the first.
	 */
	Map<IndexClass, IndexClassConf> icConfs = new HashMap<IndexClass, IndexClassConf>();

	/**
	 * Returns the live map; changes made through it affect this configuration directly.
	 */
	public Map<IndexClass, IndexClassConf> getIndexClassConfMap()
	{
		return this.icConfs;
	}

	private void setIndexClassConfMap(Map<IndexClass, IndexClassConf> icConfs)
	{
		this.icConfs = icConfs;
	}

	public IndexClassConf getIndexClassConf(IndexClass ic)
	{
		return this.icConfs.get(ic);
	}

	public void addIndexClassConf(IndexClassConf icConf)
	{
		if (icConf != null)
			this.icConfs.put(icConf.getIndexClass(), icConf);
	}

	public void removeIndexClassConf(IndexClass ic)
	{
		this.icConfs.remove(ic);
	}

	public StepConfigurationImpl duplicateInJob(Job newJob)
	{
		IndexStepConf idclone = (IndexStepConf) super.clone();

		idclone.icConfs = new HashMap<IndexClass, IndexClassConf>(
				this.icConfs.size());
		Iterator<IndexClassConf> icconfIt = this.icConfs.values().iterator();
		while (icconfIt.hasNext())
		{
			IndexClassConf icconf = icconfIt.next();
			// Keys come from each duplicate's getIndexClass() rather than from the original keys.
			// If two duplicates report the same index class, the later one replaces the earlier
			// and the clone ends up with fewer entries.
			idclone.addIndexClassConf(icconf.duplicateInJob(newJob));
		}
		return idclone;
	}

	public IndexStepConf backup()
	{
		IndexStepConf idclone = (IndexStepConf) super.backup();

		idclone.icConfs = new HashMap<IndexClass, IndexClassConf>(
				this.icConfs.size());
		Iterator<IndexClassConf> icconfIt = this.icConfs.values().iterator();
		while (icconfIt.hasNext())
		{
			IndexClassConf icconf = icconfIt.next();
			idclone.addIndexClassConf(icconf.backup());
		}
		return idclone;
	}

	public boolean equalsWithStepConfiguration(
			StepConfigurationImpl si)
	{
		if (!super.equalsWithStepConfiguration(si))
			return false;

		// This cast throws ClassCastException if si is not an IndexStepConf and the base
		// comparison still passed.
		IndexStepConf icsi = (IndexStepConf) si;

		if (this.icConfs == icsi.icConfs)
			return true;

		if (this.icConfs == null)
		{
			return false;
		}

		if (icsi.icConfs == null)
		{
			return false;
		}

		if (this.icConfs.size() != icsi.icConfs.size())
			return false;

		// Equal sizes, plus every key here finding an equal conf in the other map, mean both maps
		// hold the same key set. For example, {A: c1} against {B: c2} fails because the lookup of
		// A in the other map returns null.
		Iterator<IndexClass> icIt = this.icConfs.keySet().iterator();
		while (icIt.hasNext())
		{
			IndexClass idc = icIt.next();

			IndexClassConf icc1 = this.icConfs.get(idc);
			IndexClassConf icc2 = icsi.icConfs.get(idc);

			if (icc1 == icc2)
				continue;

			if (icc1 == null || icc2 == null)
			{
				return false;
			}

			if (!icc1.equalsWithIndexClassConf(icc2))
				return false;

		}

		return true;
	}

	public Set<IndexClass> getAllIndexClasses()
	{
		// The view is read-only but backed by the map, so classes added later show up in it.
		return Collections.unmodifiableSet(this.icConfs.keySet());
	}

	public void removeDeletedIndexFields()
	{
		Iterator<IndexClassConf> icConfIt = this.icConfs.values().iterator();
		while (icConfIt.hasNext())
		{
			IndexClassConf iccf = icConfIt.next();
			iccf.removeDeletedFieldConfigurations();
		}
	}

	public void removeDeletedFormTypes()
	{
		Iterator<IndexClassConf> icConfIt = this.icConfs.values().iterator();
		while (icConfIt.hasNext())
		{
			IndexClassConf iccf = icConfIt.next();
			iccf.removeDeletedFormTypeConfigurations();
		}
	}

	public static IndexStepConf createFromJob(Job j)
	{
		IndexStepConf isc = new IndexStepConf();
		Iterator<IndexClass> icIt = j.getAllIndexClasses().iterator();
		while (icIt.hasNext())
		{
			IndexClass ic = icIt.next();
			IndexClassConf icc = IndexClassConf.createFromIndexClass(ic);
			// Entries are put directly under the job's index class rather than through
			// addIndexClassConf.
			isc.icConfs.put(ic, icc);
		}
		return isc;
	}

	public static IndexStepConf createFromBatch(Batch batch)
	{
		IndexStepConf isc = new IndexStepConf();
		// Nodes are visited in postorder. Nodes without an index class are skipped, and only the
		// first node seen for each class creates its conf.
		Enumeration nodeEn = batch.postorderEnumeration();
		while (nodeEn.hasMoreElements())
		{
			WNode node = (WNode) nodeEn.nextElement();
			IndexClass ic = node.getIndexClass();
			if (ic != null && !isc.icConfs.containsKey(ic))
				isc.icConfs.put(ic, IndexClassConf.createFromIndexClass(ic));
		}
		return isc;
	}

	public boolean isEmptyConfiguration()
	{
		// A non-empty script makes the step non-empty before any index class is checked.
		if (!super.isScriptEmpty())
		{
			return false;
		}

		Iterator<IndexClassConf> icIt;
		if (this.icConfs != null)
		{
			icIt = this.icConfs.values().iterator();
			while (icIt.hasNext())
			{
				IndexClassConf iccf = icIt.next();
				// The step is empty only if every IndexClassConf is empty, so an empty map gives
				// true.
				if (!iccf.isEmptyConfiguration())
					return false;
			}
		}

		return true;
	}

	public boolean usesIndexClass(IndexClass cl)
	{
		if (this.icConfs == null)
			return false;

		// A class counts as used whenever it is a key, even if its conf is empty.
		if (!this.icConfs.containsKey(cl))
			return false;

		return true;
	}
}
