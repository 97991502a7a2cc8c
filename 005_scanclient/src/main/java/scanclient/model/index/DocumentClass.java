/*
 * Adds form types to an index class and keeps the fields used by their sample pages' index zones
 * pointing at this class's own Field objects. addFormType rebinds each zone's field to the
 * matching entry of this.fields. clone and backup pass one original-to-copy field map from the
 * superclass copy into each form type copy, so the copied zones and actions reference the copied
 * fields. Deleted form types are filtered out for reads and are dropped by removeDeletedObjects
 * after the superclass cleanup.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DocumentClass extends IndexClass {

	private static Logger logger = LogManager.getLogger(DocumentClass.class);
	
	protected List<FormType> formTypes = new ArrayList<>();
	
	public List<FormType> getFormTypes() {
		return formTypes;
	}

	public void setFormTypes(List<FormType> formTypes) {
		this.formTypes = formTypes;
	}
	
	public void addFormType(FormType formType) {
		// Membership uses FormType.equals, so adding an equal form type again does nothing and its
		// zones are not rebound a second time.
		if (formTypes.contains(formType)) {
			return;
		}
		formType.setDocClass(this);
		formTypes.add(formType);
		
		// Correct the Indexzones since fields are specific to a document class 
		// and the ones that come from a formType are not the ones configured in
		// this document class.
		for(SamplePage page : formType.getSamplePages()) {
			for(IndexZone indexZone : page.getIndexZones()) {
				Field descField = indexZone.getField();
				if (descField != null) {
					// indexOf matches by equals, so a field that only equals one of ours is
					// replaced by our instance. If no field matches, this throws, but the form
					// type has already been appended and given this class as its docClass.
					int fieldIdx = this.fields.indexOf(descField);
					if (fieldIdx < 0)
						throw new RuntimeException("Cannot find Index Field with name=" + descField.getName());
					indexZone.setField(this.fields.get(fieldIdx));
				}
			}
		}
	}
	
	public List<FormType> getNonDeletedFormTypes() {
		// A null list yields null rather than an empty list. Otherwise the result is an
		// unmodifiable snapshot that later changes to formTypes do not affect.
		if (formTypes == null) return null;
		
		List<FormType> nonDeletedList = new ArrayList<>();
		for(FormType formType : formTypes) {
			if (!formType.isDeleted())
				nonDeletedList.add(formType);
		}
		return Collections.unmodifiableList(nonDeletedList);
	}
	
	protected void removeDeletedFormTypes() {
		Iterator<FormType> it = formTypes.iterator();
		// Iterator.remove lets deleted entries be dropped while the list is being walked.
		while (it.hasNext()) {
			FormType formType = it.next();
			if (formType.isDeleted()) {
				logger.debug(String.format("DocumentClass name=%s, removing deleted FormType name=%s", toString(), formType.getName()));
				it.remove();
			}
		}
	}
	
	@Override
	public void removeDeletedObjects() {
		super.removeDeletedObjects();
		removeDeletedFormTypes();
	}


	@Override
	public DocumentClass clone() {
		// Maps Originial Field to Cloned Field
		Map<Field, Field> fieldsMap = new HashMap<>(this.fields.size());
		// super.clone fills fieldsMap with original-to-copy pairs. It must run before the loop,
		// because each formType.clone looks up its fields in that map.
		DocumentClass clone = (DocumentClass) super.clone(fieldsMap);
		
		clone.formTypes = new ArrayList<>();
		for(FormType formType : this.formTypes) {
			FormType clonedFormType = formType.clone(fieldsMap);
			// Points the copied form type back at the copy and not at this original.
			clonedFormType.setDocClass(clone);
			clone.formTypes.add(clonedFormType);
		}
		
		return clone;
	}

	@Override
	public DocumentClass backup() {
		// Maps Originial Field to Cloned Field
		Map<Field, Field> fieldsMap = new HashMap<>(this.fields.size());
		DocumentClass clone = (DocumentClass) super.backup(fieldsMap);
		
		clone.formTypes = new ArrayList<>(this.formTypes.size());
		for(FormType formType : this.formTypes) {
			FormType clonedFormType = formType.backup(fieldsMap);
			clonedFormType.setDocClass(clone);
			clone.formTypes.add(clonedFormType);
		}
		
		return clone;
	}

	public boolean equalsWithDocumentClass(DocumentClass that) {
		if (that == null) {
			return false;
		}
		if (!this.equalsWithIndexClass(that)) {
			return false;
		}
		// Form types are compared by position, so the same form types in a different order make
		// the classes unequal.
		if (this.formTypes != that.formTypes) {
			if (this.formTypes == null) {
				return false;
			}
			if (that.formTypes == null) {
				return false;
			}
			if (this.formTypes.size() != that.formTypes.size()) {
				return false;
			}
			for(int i = 0; i < this.formTypes.size(); i++) {
				FormType thisFormType = this.formTypes.get(i);
				FormType thatFormType = that.formTypes.get(i);
				if (thisFormType == thatFormType) {
					continue;
				}
				if (thisFormType == null || thatFormType == null) {
					return false;
				}
				if (!thisFormType.equalsWithFormType(thatFormType)) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean usesRecognitionProfile(RecognitionProfile recognitionProfile) {
		// Only non-deleted form types count, so a profile used only by a deleted form type returns
		// false.
		for (FormType ft : this.getNonDeletedFormTypes()) {
			if (ft.usesRecognitionProfile(recognitionProfile)) {
				return true;
			}
		}
		return false;
	}

	public FormType getFormTypeByName(String name) {
		if (formTypes != null) {
			for (FormType itFormType : formTypes) {
				// Returns the first form type with this name and also searches deleted ones.
				if (name.equals(itFormType.getName())) {
					return itFormType;
				}
			}
		}
		return null;
	}
	
	/**
	 * Assert that Fields that are used part of this DocumentClass are the same
	 * objects of it's IndexClasses.
	 */
	@Override
	public void assertAllReferences() {
		super.assertAllReferences();
		// The superclass field checks run first, then each form type is checked against this
		// class.
		for (FormType formType : formTypes) {
			formType.assertAllReferences(this);
		}
	}

    /**
     * Returns an {@link IndexZone} cluster which is containing 
     * given {@link IndexZone}.
     * @param indexZone {@link IndexZone}
     * @return {@link IndexZoneCluster} 
     */
    public IndexZoneCluster getIndexZoneClusterForIndexZone(IndexZone indexZone) {
        if ((indexZone == null) || (indexZone.getField() == null)) {
            return null;
        }
        // This walks every form type, deleted ones included, and returns the first cluster found.
        for (FormType ft : getFormTypes()) {
            IndexZoneCluster clusterCandidate = ft.getIndexZoneClusterForIndexZone(indexZone);
            if (clusterCandidate != null) {
                return clusterCandidate;
            }
        }
        return null;
    }
}
