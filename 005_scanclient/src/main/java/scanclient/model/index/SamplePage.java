/*
 * Sample page of an index class that owns its index zones and zone clusters and looks them up by
 * field. Copying goes through clone or backup with an optional field map that each zone copy
 * receives. After the zones are copied, fixIndexZoneReferences repoints each copied zone's
 * useValueFrom link from the original zone to its copy, so the copy does not point into the source
 * page. backup also copies each cluster, while clone leaves clusters to the inherited copy.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.AbstractUuidEntity;
import scanclient.util.GUtil;

/**
 * Contains information about the index zones of a single page of a sample
 * document that belongs to an index class.
 */
public class SamplePage extends AbstractUuidEntity {
	/** List of zones defined on this page */
	protected List<IndexZone> indexZones = new ArrayList<IndexZone>();
	private String name;
	private String sampleFileName;
	private int pageNumber;
	private String alias;
	private List<IndexZoneCluster> indexZoneClusters = new ArrayList<>();

	@SuppressWarnings("unused")
	private SamplePage() {
	}

	public SamplePage(String name) {
		this.setName(name);
	}

	public SamplePage clone() {
		return this.clone(null);
	}

	/**
	 * Each original zone is keyed to its clone in indexZoneMap so that links between zones can be
	 * remapped once all clones exist; the remapping waits until the loop ends because a zone can
	 * refer to one later in the list.
	 */
	SamplePage clone(Map<Field, Field> fieldMap) {
		SamplePage cp = (SamplePage) super.clone();

		Map<IndexZone, IndexZone> indexZoneMap = new HashMap<IndexZone, IndexZone>();

		cp.indexZones = new ArrayList<IndexZone>();
		for (IndexZone origIndexZone : this.indexZones) {
			IndexZone myPrivateClone = origIndexZone.clone(fieldMap);
			indexZoneMap.put(origIndexZone, myPrivateClone);
			cp.indexZones.add(myPrivateClone);
		}
		cp.fixIndexZoneReferences(indexZoneMap);

		return cp;
	}

	public SamplePage backup() {
		return this.backup(null);
	}

	SamplePage backup(Map<Field, Field> fieldMap) {
		SamplePage cp = (SamplePage) super.backup();

		Map<IndexZone, IndexZone> indexZoneMap = new HashMap<IndexZone, IndexZone>();

		cp.indexZones = new ArrayList<IndexZone>(indexZones.size());
		for (IndexZone origIndexZone : this.indexZones) {
			IndexZone backupRootIndexZone = origIndexZone.backup(fieldMap);
			indexZoneMap.put(origIndexZone, backupRootIndexZone);
			cp.indexZones.add(backupRootIndexZone);
		}
		cp.fixIndexZoneReferences(indexZoneMap);

		cp.indexZoneClusters = new ArrayList<IndexZoneCluster>(this.indexZoneClusters.size());
		for (IndexZoneCluster origIndexZoneCluster : this.indexZoneClusters) {
			IndexZoneCluster backupRootIndexZoneCluster = origIndexZoneCluster.backup(fieldMap);
			cp.indexZoneClusters.add(backupRootIndexZoneCluster);
		}

		return cp;
	}

	/**
	 * Called on the copy: its zones still carry useValueFrom links to original zones, which are
	 * looked up in the map. A target not on the source page maps to null and clears the link; a
	 * map entry equal to the original itself throws.
	 */
	private void fixIndexZoneReferences(Map<IndexZone, IndexZone> indexZoneMap) {
		for (IndexZone origIndexZone : this.indexZones) {
			IndexZone origUseValueFrom = origIndexZone.getUseValueFrom();
			if (origUseValueFrom == null)
				continue;

			IndexZone backupUseValueFrom = indexZoneMap.get(origUseValueFrom);
			if (backupUseValueFrom == origUseValueFrom) {
				throw new RuntimeException("Unexpected situation");
			}

			origIndexZone.setUseValueFrom(backupUseValueFrom);
		}
	}

	public boolean equalsWithSamplePage(SamplePage page2) {
		if (page2 == null)
			return false;

		if (!GUtil.listEquals(this.indexZones, page2.indexZones, (b1, b2) -> b1.equalsWithIndexZone(b2)))
			return false;

		if (!GUtil.objectEquals(this.name, page2.name))
			return false;
		if (!GUtil.objectEquals(this.sampleFileName, page2.sampleFileName))
			return false;
		if (this.pageNumber != page2.pageNumber)
			return false;
		if (!GUtil.objectEquals(this.alias, page2.alias))
			return false;

		if (!GUtil.listEquals(this.indexZoneClusters, page2.indexZoneClusters,
				(c1, c2) -> c1.equalsWithIndexZoneCluster(c2)))
			return false;

		return true;
	}

	public boolean containsIndexZone(IndexZone iz) {
		return indexZones.contains(iz);
	}

	public List<IndexZone> getIndexZones() {
		return indexZones;
	}

	public void setIndexZones(List<IndexZone> indexZones) {
		this.indexZones = indexZones;
	}

	public void addIndexZone(IndexZone indexZone) {
		this.indexZones.add(indexZone);
	}

	/**
	 * Collects zones whose field equals the argument, in page order; zones without a field are
	 * skipped, and a null argument matches nothing.
	 */
	public List<IndexZone> getIndexZonesForField(Field field) {
		List<IndexZone> result = new ArrayList<>();
		for (IndexZone tempIndexZone : indexZones) {
			if (tempIndexZone.getField() == null)
				continue;
			if (!tempIndexZone.getField().equals(field))
				continue;

			result.add(tempIndexZone);
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSampleFileName() {
		return sampleFileName;
	}

	public void setSampleFileName(String sampleFileName) {
		this.sampleFileName = sampleFileName;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<IndexZoneCluster> getIndexZoneClusters() {
		return indexZoneClusters;
	}

	public void setIndexZoneClusters(List<IndexZoneCluster> indexZoneClusters) {
		this.indexZoneClusters = indexZoneClusters;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Each zone checks its references against the given index class, with this page passed in.
	 */
	void assertAllReferences(IndexClass ic) {
		for (IndexZone iz : indexZones) {
			iz.assertAllReferences(ic, this);
		}
	}

	/**
	 * Returns the first cluster whose field equals the argument, or null when none matches.
	 */
	public IndexZoneCluster getIndexZoneClusterForField(Field field) {
		if (field == null || getIndexZoneClusters() == null)
			return null;

		for (IndexZoneCluster tempCluster : getIndexZoneClusters()) {
			if (field.equals(tempCluster.getField()))
				return tempCluster;
		}

		return null;
	}

	/**
	 * A zone that is not on this page, or has no field, yields null; otherwise the first cluster
	 * sharing the zone's field is returned.
	 */
	public IndexZoneCluster getIndexZoneClusterForIndexZone(IndexZone indexZone) {
		if (indexZone == null || indexZone.getField() == null)
			return null;

		if (!this.getIndexZones().contains(indexZone) || getIndexZoneClusters() == null)
			return null;

		for (IndexZoneCluster tempCluster : getIndexZoneClusters()) {
			if (indexZone.getField().equals(tempCluster.getField()))
				return tempCluster;
		}

		return null;
	}

	public boolean containsIndexZoneCluster(IndexZoneCluster cluster) {
		return indexZoneClusters != null && indexZoneClusters.contains(cluster);
	}

	/**
	 * Recreates the list first because setIndexZoneClusters can leave it null.
	 */
	public void addIndexZoneCluster(IndexZoneCluster cluster) {
		if (indexZoneClusters == null)
			indexZoneClusters = new ArrayList<>();

		indexZoneClusters.add(cluster);
	}

	/**
	 * Returns a fresh list with index zones first and then clusters, so changes to it do not alter
	 * this page.
	 */
	public List<Zone> getAllZones() {
		List<Zone> result = new ArrayList<>();

		if (indexZones != null)
			result.addAll(indexZones);

		if (indexZoneClusters != null)
			result.addAll(indexZoneClusters);

		return result;
	}
}
