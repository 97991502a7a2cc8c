/*
 * Holds a form type: its name, description, an ordered list of sample pages, its parent document
 * class, an optional recognition profile, a custom indexing form string, a soft-delete flag and a
 * typeUuid. The clone methods give the copy a fresh typeUuid and clone each page, passing a field
 * map down to the pages. The backup methods keep the typeUuid and back up the pages and the
 * profile. The lookup methods walk the sample pages in list order and return the first match, so
 * page order decides the result. equalsWithFormType compares by value, and assertAllReferences
 * checks each back-reference against the expected parent.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.IDeletable;
import scanclient.model.UuidUtil;
import scanclient.util.GUtil;

/**
 * Has information about recognition profile, indexing form and page-dependent index zones
 */
@SuppressWarnings("serial")
public class FormType extends AbstractUuidEntity implements IDeletable {

	protected String name;
	protected String description;
	/**
	 * List order matters: lookups return the first matching page, and getSamplePageIndex returns
	 * positions in this list.
	 */
	protected List<SamplePage> samplePages = new ArrayList<SamplePage>();
	
	/**
	 * Must be the same instance as the IndexClass passed to assertAllReferences, or that check
	 * throws.
	 */
	protected DocumentClass docClass;
	
	private RecognitionProfile recognitionProfile = null;
	private String customIndexingForm;

	/** soft delete flag **/
	private boolean deleted = false;

	/** Persistent uuid, regenerated on clone **/
	protected String typeUuid = UuidUtil.generateUuid();


	/** hide default constructor **/
	@SuppressWarnings("unused")
	private FormType() {
		
	}
	
	/**
	 * Only name and description are set here; samplePages starts empty and typeUuid already holds
	 * a freshly generated value.
	 */
	public FormType(String name, String description){
		this.setName(name);
		this.setDescription(description);
	}
	
	@Override
	public FormType clone(){
		return clone(null);
	}
	
	/**
	 * The public clone passes a null fieldMap; otherwise the map is handed unchanged to each
	 * SamplePage.clone.
	 */
	FormType clone(Map<Field, Field> fieldMap) {
		FormType clone = (FormType)super.clone();
		
		// A new typeUuid makes the clone differ from its source in equalsWithFormType, which
		// compares typeUuid.
		clone.typeUuid = UuidUtil.generateUuid();
		
		// A new list is needed so that adding or removing pages on the clone leaves the source's
		// list untouched.
		clone.samplePages = new ArrayList<SamplePage>();
		for (SamplePage samplePage : samplePages) {
			clone.samplePages.add(samplePage.clone(fieldMap));
		}
		
		return clone;
	}

	@Override
	public FormType backup() {
		return backup(null);
	}

	/**
	 * Unlike clone, typeUuid is not regenerated here, so a backup keeps the identity of its
	 * source.
	 */
	FormType backup(Map<Field, Field> fieldMap) {
		FormType backup = (FormType)super.backup();
		
		backup.samplePages = new ArrayList<SamplePage>(samplePages.size());
		for (SamplePage samplePage : samplePages) {
			backup.samplePages.add(samplePage.backup(fieldMap));
		}
		
		if(this.recognitionProfile != null){
			backup.recognitionProfile = this.recognitionProfile.backup();
		}
		
		return backup;
	}
	
	
	/**
	 * Compares name, description and customIndexingForm with null checks, then the flag, typeUuid,
	 * pages and profile; docClass is not compared.
	 */
	public boolean equalsWithFormType(FormType obj) {
		if (obj == null)
			return false;
		if (name == null) {
			if (obj.name != null)
				return false;
		} else if (!name.equals(obj.name))
			return false;
		if (description == null) {
			if (obj.description != null)
				return false;
		} else if (!description.equals(obj.description))
			return false;
		if (customIndexingForm == null) {
			if (obj.customIndexingForm != null)
				return false;
		} else if (!customIndexingForm.equals(obj.customIndexingForm))
			return false;
		if (deleted != obj.deleted)
			return false;
		if (!GUtil.objectEquals(typeUuid, obj.typeUuid))
			return false;
		// Pages are compared pairwise by position, so the same pages in a different order compare
		// unequal.
		if (samplePages!= obj.samplePages){
			if(samplePages == null || obj.samplePages == null){ return false; }
			if(this.samplePages.size() != obj.samplePages.size()){ return false; }
			for(int i=0; i<this.samplePages.size(); i++){
				SamplePage thisSamplePage = this.samplePages.get(i);
				SamplePage thatSamplePage = obj.samplePages.get(i);
				if(thisSamplePage != thatSamplePage){
					if(thisSamplePage == null || thatSamplePage == null){ return false; }
					if(! thisSamplePage.equalsWithSamplePage(thatSamplePage)) { return false;}
				}
			}
		}
		// A null profile on this side with a non-null one on the other is unequal; the reverse
		// case is left to equalsWithRecognitionProfile.
		if (recognitionProfile!= obj.recognitionProfile){
			if(recognitionProfile == null){ return false; }
			if(! recognitionProfile.equalsWithRecognitionProfile(obj.recognitionProfile)) { return false;}
		}
		
		return true;
	}
	

	
	public RecognitionProfile getRecognitionProfile(){
		return recognitionProfile;
	}
	
	public void setRecognitionProfile(RecognitionProfile rp){
		recognitionProfile = rp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description){
		this.description = description;
	}

	public DocumentClass getDocClass() {
		return docClass;
	}


	public void setDocClass(DocumentClass docClass) {
		this.docClass = docClass;
	}

	public String getCustomIndexingForm() {
		return customIndexingForm;
	}

	public void setCustomIndexingForm(String indexingForm) {
		this.customIndexingForm = indexingForm;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}
	
	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}


	public String getTypeUuid() {
		// Generates a new value if setTypeUuid stored null, so the getter never returns null,
		// while direct field reads still can.
		if (typeUuid == null) {
			typeUuid = UuidUtil.generateUuid();
		}
		return typeUuid;
	}

	public void setTypeUuid(String typeUuid) {
		this.typeUuid = typeUuid;
	}
	
	/**
	 * Zones without a field are skipped; fields are matched with equals, and the first page in
	 * list order wins.
	 */
	public SamplePage getSamplePageFromIndexField(Field field){
		for(SamplePage samplePage : getSamplePages()){
			for(IndexZone zone : samplePage.getIndexZones()){
				if(zone.getField() == null) {continue; }
				if(zone.getField().equals(field)){
					return samplePage;
				}
			}
		}
		return null;
	}
	
	public List<IndexZone> getIndexZonesForField(Field field){
		List<IndexZone> indexZones = new ArrayList<IndexZone>();
		for(SamplePage samplePage : getSamplePages()){
			indexZones.addAll(samplePage.getIndexZonesForField(field));
		}
		return indexZones;
	}
	
	/**
	 * Collects the zones that the field's zones take their value from; zones with no useValueFrom
	 * add nothing.
	 */
	public List<IndexZone> getSourceIndexZonesForField(Field field){
		List<IndexZone> indexZones = new ArrayList<IndexZone>();
		for(SamplePage samplePage : getSamplePages()){
			for(IndexZone zone : samplePage.getIndexZonesForField(field)){
				if(zone.getUseValueFrom() != null){
					indexZones.add(zone.getUseValueFrom());
				}
			}
		}
		return indexZones;
	}

	/** returns index of a SamplePage within samplePages or -1 **/
	public int getSamplePageIndex(SamplePage samplePage) {
		return getSamplePages().indexOf(samplePage);
	}
	
	/**
	 * Uses containsIndexZone on each page and returns the first position found, or -1.
	 */
	public int getSamplePageIndex(IndexZone indexZone) {
		List<SamplePage> samplePages = getSamplePages();
		for (int i = 0; i<samplePages.size(); i++) {
			SamplePage samplePage = samplePages.get(i);
	    	if(samplePage.containsIndexZone(indexZone)){
	    		return i;
	    	}
		}
		return -1;
	}

	@Override
	public String toString(){
		return getName();
	}

	public List<SamplePage> getSamplePages() {
		return samplePages;
	}

	public void setSamplePages(List<SamplePage> samplePages) {
		this.samplePages = samplePages;
	}

	public void addSamplePage(SamplePage samplePage) {
		samplePages.add(samplePage);
	}

	/**
	 * A field counts as used if any page has a zone bound to it or any page has a cluster for it.
	 */
	public boolean usesIndexField(Field field) {
		return ((null != getSamplePageFromIndexField(field))
				|| (null != getIndexZoneClusterForField(field)));
	}

	/**
	 * Checks this type's own profile first, then every zone on every page; the match uses equals,
	 * not equalsWithRecognitionProfile.
	 */
	public boolean usesRecognitionProfile(RecognitionProfile rProfile) {
		if(recognitionProfile != null && recognitionProfile.equals(rProfile)){ return true;}
		for(SamplePage samplePage : samplePages){
			for(IndexZone indexZone : samplePage.getIndexZones()){
				if(indexZone.usesRecognitionProfile(rProfile)){ return true;}
			}
		}
		return false;
	}

	/**
	 * Throws an exception if any document type related object has an unexpected
	 * reference.
	 */
	void assertAllReferences(IndexClass indexClass) {
		// Identity comparison: an equal but distinct DocumentClass instance still fails the check.
		if (docClass != indexClass) {
			throw new RuntimeException(
					String.format(
							"FormType %s in %s %s has a reference to an DocumentClass that is not its parent",
							getName(), indexClass.getClass().getSimpleName(), indexClass.toString()));
		}

		// Runs only after the form type's own check has passed; each page then checks its own
		// references.
		for (SamplePage page : samplePages) {
			page.assertAllReferences(indexClass);
		}
	}
	
	/**
	 * returns the highest page number of any SamplePages assigned to this type
	 */
	public int getMaxSamplePageNumber() {
		// Pages numbered zero or below are ignored. For example, page numbers 0, 3 and 2 give 3,
		// and an empty list gives 0.
		int maxPageNumber = 0;
		for (SamplePage samplePage : samplePages) {
			if (samplePage.getPageNumber() > 0) {
				if (maxPageNumber < samplePage.getPageNumber()) {
					maxPageNumber = samplePage.getPageNumber();
				}
			}
		}
		return maxPageNumber;
	}

	/**
	 * returns the sample page to which the specified index zone is attached
	 */
	public SamplePage getSamplePageFromIndexZone(IndexZone zone) {
		for (SamplePage samplePage : samplePages) {
			// Uses list contains, that is equals, whereas getSamplePageIndex(IndexZone) asks each
			// page through containsIndexZone.
			if (samplePage.getIndexZones().contains(zone)) {
				return samplePage;
			}
		}
		return null;
	}

	/**
	 * returns the index zone cluster to which the specified field is attached
	 */
	public IndexZoneCluster getIndexZoneClusterForField(Field field) {
		// Returns null for a null field or a null page list instead of iterating.
		if(field == null || getSamplePages() == null){ return null; }
		for(SamplePage page : getSamplePages()){
			IndexZoneCluster c = page.getIndexZoneClusterForField(field);
			if(c != null){ return c; }
		}
		return null;
	}


	/**
	 * returns the index zone cluster to which the specified IndexZone is
	 * attached
	 */
	public IndexZoneCluster getIndexZoneClusterForIndexZone(IndexZone zone) {
		if(zone == null || getSamplePages() == null){ return null; }
		for(SamplePage page : getSamplePages()){
			IndexZoneCluster c = page.getIndexZoneClusterForIndexZone(zone);
			if(c != null){ return c; }
		}
		return null;
	}


	public List<IndexZone> getIndexZonesForCluster(IndexZoneCluster cluster) {
		List<IndexZone> indexZones = new ArrayList<IndexZone>();
		// A null cluster yields an empty list, not null.
		if(cluster == null ) { return indexZones; }
		for(SamplePage page : getSamplePages()){
      // Only the first page that holds the cluster contributes, and it returns that page's zones
      // for the cluster's field rather than reading the cluster's members.
      if(page.containsIndexZoneCluster(cluster)){
				indexZones.addAll(page.getIndexZonesForField(cluster.getField()));
				return indexZones; 
			}
		}
		return indexZones;
	}

}
