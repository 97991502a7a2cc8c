/*
 * Holds the release settings for one IndexClass: a list of release configuration overrides and a
 * list of export step release configurations. The add methods ignore null entries and throw on an
 * entry with no release configuration. duplicateInJob and backup start from the base class copy,
 * then replace both lists with new lists of per-element copies, so the result owns its own list
 * objects. Equality compares both lists position by position. isEmptyConfiguration and
 * removeDeletedReleaseConfigurations look at each override's active value and at its
 * configuration's deleted state.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;

import daltetec.model.release.ExportStepReleaseConfiguration;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseConfigurationOverride;

public class IndexClassReleaseConf extends AbstractUuidEntity
{

    private IndexClass indexClass = null;

    // the list of overridden ReleaseConfigurations for this IndexClass
    private List<ReleaseConfigurationOverride> icOverriddenConfs = new ArrayList<ReleaseConfigurationOverride>();

    // the step configurations for the specific export steps
    private List<ExportStepReleaseConfiguration> stepConfs = new ArrayList<ExportStepReleaseConfiguration>();

    // not allowed
    private IndexClassReleaseConf()
    {
    }

    public IndexClassReleaseConf(IndexClass ic)
    {
	this.indexClass = ic;
    }

    public IndexClass getIndexClass()
    {
	return indexClass;
    }

    public void setIndexClass(IndexClass ic)
    {
	this.indexClass = ic;
    }

    /**
     * Returns the live list, so entries added through it skip the null-configuration check in
     * addIndexClassOverriddenConf.
     */
    public List<ReleaseConfigurationOverride> getIndexClassOverriddenConfs()
    {
	return this.icOverriddenConfs;
    }

    private void setIndexClassOverriddenConfs(List<ReleaseConfigurationOverride> icOverriddenConfs)
    {
	this.icOverriddenConfs = icOverriddenConfs;
    }

    public void clearIndexClassOverriddenConfs()
    {
	this.icOverriddenConfs.clear();
    }

    public List<ExportStepReleaseConfiguration> getStepConfs()
    {
	return this.stepConfs;
    }

    private void setStepConfs(List<ExportStepReleaseConfiguration> stepConfs)
    {
	this.stepConfs = stepConfs;
    }

    public void clearStepConfs()
    {
	this.stepConfs.clear();
    }

    public void addIndexClassOverriddenConf(ReleaseConfigurationOverride override)
    {
	// A null override is dropped silently, while an override lacking a release configuration is
	// rejected with an exception.
	if (override == null)
	    return;

	ReleaseConfiguration config = override.getReleaseConfiguration();
	if (config == null)
	    throw new IllegalArgumentException("IndexClassExportStepConf cannot have null ReleaseConfiguration");

	// Duplicates are not checked, so the same override can be stored twice.
	this.icOverriddenConfs.add(override);
    }

    public void addStepConf(ExportStepReleaseConfiguration stepConf)
    {
	if (stepConf == null)
	    return;

	ReleaseConfiguration config = stepConf.getReleaseConfiguration();
	if (config == null)
	    throw new IllegalArgumentException("ExportStepReleaseConfiguration cannot have null ReleaseConfiguration");

	this.stepConfs.add(stepConf);
    }

    public IndexClassReleaseConf duplicateInJob(Job newJob)
    {
	IndexClassReleaseConf idclone = (IndexClassReleaseConf) super.clone();
	// Only a BatchClass reference is swapped for the new job's batch index class; any other index
	// class reference is kept as the clone carried it.
	if (indexClass instanceof BatchClass)
	{
	    idclone.indexClass = newJob.getBatchIndexClass();
	}

	idclone.icOverriddenConfs = new ArrayList<ReleaseConfigurationOverride>(
		icOverriddenConfs.size());
	Iterator<ReleaseConfigurationOverride> overrideIt = icOverriddenConfs.iterator();
	while (overrideIt.hasNext())
	{
	    ReleaseConfigurationOverride override = overrideIt.next();
	    // Overrides are re-bound to the clone's index class, so the BatchClass swap above must run
	    // first or the copies would point at the old job's class.
	    idclone.icOverriddenConfs.add(override.duplicateInIndexClass(idclone.indexClass));
	}
	idclone.stepConfs = new ArrayList<ExportStepReleaseConfiguration>(stepConfs.size());
	Iterator<ExportStepReleaseConfiguration> stepConfIt = stepConfs.iterator();
	while (stepConfIt.hasNext())
	{
	    // Step configurations are copied with clone() and are not re-bound to the new index class.
	    idclone.stepConfs.add(stepConfIt.next().clone());
	}
	return idclone;
    }

    @Override
    public IndexClassReleaseConf backup()
    {
	// Unlike duplicateInJob, the index class reference is left untouched; only the two lists are
	// rebuilt from per-element backups.
	IndexClassReleaseConf icclone = (IndexClassReleaseConf) super.backup();

	icclone.icOverriddenConfs = new ArrayList<ReleaseConfigurationOverride>(
		icOverriddenConfs.size());
	Iterator<ReleaseConfigurationOverride> overrideIt = icOverriddenConfs.iterator();
	while (overrideIt.hasNext())
	{
	    ReleaseConfigurationOverride override = overrideIt.next();
	    icclone.icOverriddenConfs.add(override.backup());
	}

	icclone.stepConfs = new ArrayList<ExportStepReleaseConfiguration>(stepConfs.size());
	Iterator<ExportStepReleaseConfiguration> stepConfIt = stepConfs.iterator();
	while (stepConfIt.hasNext())
	{
	    icclone.stepConfs.add(stepConfIt.next().backup());
	}
	return icclone;
    }

    /**
     * The index class itself is not compared, and order matters: overrides [A, B] against [B, A]
     * fail unless A and B compare equal to each other.
     */
    public boolean equalsWithIndexClassReleaseConf(IndexClassReleaseConf icreleaseconf)
    {
	if (icreleaseconf == null)
	    return false;

	// The same list object on both sides, including both null, skips the override comparison.
	if (icOverriddenConfs != icreleaseconf.icOverriddenConfs)
	{
	    if (icOverriddenConfs == null)
	    {
		return false;
	    }

	    if (icreleaseconf.icOverriddenConfs == null)
	    {
		return false;
	    }

	    if (icOverriddenConfs.size() != icreleaseconf.icOverriddenConfs.size())
		return false;

	    for (int i = 0; i < icOverriddenConfs.size(); i++)
	    {
		ReleaseConfigurationOverride oc1 = icOverriddenConfs.get(i);
		ReleaseConfigurationOverride oc2 = icreleaseconf.icOverriddenConfs.get(i);

		// Positions holding the same object, or null on both sides, are treated as equal.
		if (oc1 == oc2)
		    continue;

		if (oc1 == null || oc2 == null)
		    return false;

		if (!oc1.equalsWithReleaseConfigurationOverride(oc2))
		    return false;

	    }
	}

	// Overrides already matched at this point, so an identical step list means the whole
	// configuration is equal.
	if (stepConfs == icreleaseconf.stepConfs)
	    return true;

	if (stepConfs == null)
	    return false;

	if (icreleaseconf.stepConfs == null)
	    return false;

	if (stepConfs.size() != icreleaseconf.stepConfs.size())
	    return false;

	for (int i = 0; i < stepConfs.size(); i++)
	{
	    ExportStepReleaseConfiguration oc1 = stepConfs.get(i);
	    ExportStepReleaseConfiguration oc2 = icreleaseconf.stepConfs.get(i);

	    if (oc1 == oc2)
		continue;

	    if (oc1 == null || oc2 == null)
		return false;

	    if (!oc1.equalsWithExportStepReleaseConfiguration(oc2))
		return false;

	}

	return true;
    }

    public void removeDeletedReleaseConfigurations()
    {
	// Iterator.remove is used so that deleting during the walk does not throw
	// ConcurrentModificationException. Each override must have a non-null release configuration
	// here, or getReleaseConfiguration().isDeleted() throws.
	Iterator<ReleaseConfigurationOverride> it = icOverriddenConfs.iterator();
	while (it.hasNext())
	{
	    ReleaseConfigurationOverride override = it.next();
	    if (override.getReleaseConfiguration().isDeleted())
		it.remove();
	}
    }

    /**
     * Counts as empty when no override has a non-null active value and there are no step
     * configurations. For example, one override with active null and an empty step list gives
     * true, while any step configuration gives false.
     */
    public boolean isEmptyConfiguration()
    {
	if (icOverriddenConfs != null)
	{
	    for (ReleaseConfigurationOverride override : icOverriddenConfs)
	    {
		if (override.getActive() != null)
		    return false;
	    }

	}

	if (stepConfs == null)
	    return true;
	if (stepConfs.isEmpty())
	    return true;
	return false;
    }

}
