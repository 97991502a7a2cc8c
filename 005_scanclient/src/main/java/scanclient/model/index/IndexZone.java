/*
 * Describes one recognition zone that feeds a Field, with regex settings, optional OMR output
 * values and raw OMR zone bytes. clone and backup both build on the superclass copy, give the copy
 * its own byte array, and can swap the Field reference through a map from old to new Fields.
 * equalsWithIndexZone compares content rather than identity. assertAllReferences checks that the
 * Field and the source zone are the exact objects held by the owning IndexClass and SamplePage, so
 * it is meant for after a copy has remapped references.
 */
package scanclient.model.index;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class IndexZone extends RecognitionZone implements Cloneable {
	public static final float DEF_MIN_INDEXZONE_CONFIDENCE = 0.75f;
	public static final boolean DEF_CASE_SESITIVITY = true;
	public static final float DEF_REGEX_MIN_CONFIDENCE = 0.75f;
	
	public static final String DEF_OMR_MARKED_VALUE = "1";
	public static final String DEF_OMR_UNMARKED_VALUE = "0";
	public static final String DEF_OMR_UNDEFINED_VALUE = "";
	
	
	protected Field field;
	/**
	 * Another zone on the same page whose value this zone takes over; assertAllReferences looks it
	 * up in the SamplePage's index zones.
	 */
	protected IndexZone useValueFrom;
	protected String regexPattern;
	protected String substitutionPattern;
	protected boolean caseSensitive;
	protected float regexMinConfidence;
	
	protected String omrMarkedValue;
	protected String omrUnmarkedValue;
	protected String omrUndefinedValue;
	
	/**
	 * Raw bytes kept per zone and deep-copied on clone and backup, so copies never share the array
	 * with the source.
	 */
	protected byte[] omrZoneData;
	
	
	/**
	 * Sets only case sensitivity and regex minimum confidence from the defaults; field, patterns
	 * and the OMR value strings start as null.
	 */
	public IndexZone() {
		super();
		caseSensitive = DEF_CASE_SESITIVITY;
		regexMinConfidence = DEF_REGEX_MIN_CONFIDENCE;
	}
	
	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public IndexZone getUseValueFrom() {
		return useValueFrom;
	}

	public void setUseValueFrom(IndexZone useValueFrom) {
		this.useValueFrom = useValueFrom;
	}

	public String getRegexPattern() {
		return regexPattern;
	}

	public void setRegexPattern(String regexPattern) {
		this.regexPattern = regexPattern;
	}

	public String getSubstitutionPattern() {
		return substitutionPattern;
	}

	public void setSubstitutionPattern(String substitutionPattern) {
		this.substitutionPattern = substitutionPattern;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public float getRegexMinConfidence() {
		return regexMinConfidence;
	}

	public void setRegexMinConfidence(float regexMinConfidence) {
		this.regexMinConfidence = regexMinConfidence;
	}

	public String getOmrMarkedValue() {
		return omrMarkedValue;
	}

	public void setOmrMarkedValue(String omrMarkedValue) {
		this.omrMarkedValue = omrMarkedValue;
	}

	public String getOmrUnmarkedValue() {
		return omrUnmarkedValue;
	}

	public void setOmrUnmarkedValue(String omrUnmarkedValue) {
		this.omrUnmarkedValue = omrUnmarkedValue;
	}

	public String getOmrUndefinedValue() {
		return omrUndefinedValue;
	}

	public void setOmrUndefinedValue(String omrUndefinedValue) {
		this.omrUndefinedValue = omrUndefinedValue;
	}

	public byte[] getOmrZoneData() {
		return omrZoneData;
	}

	public void setOmrZoneData(byte[] omrZoneData) {
		this.omrZoneData = omrZoneData;
	}
	
	/**
	 * A non-null but zero-length array counts as no data, the same as null.
	 */
	public boolean hasZoneData() {
		return omrZoneData != null && omrZoneData.length > 0;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("IndexZone[").append("name=").append(getName()).append(",field=")
				.append(field == null ? "<no field>" : field.toString());
		
		return b.append("]").toString();
	}
	
	
//Copying ---------------------------------------------------------------------
	
	@Override
	public IndexZone clone() {
		return clone(null);
	}
	
	/**
	 * Package-private so a containing model can pass one Field map for all its zones; the public
	 * clone passes null and keeps the original Field reference.
	 */
	IndexZone clone(Map<Field, Field> fieldsMap) {
		IndexZone r = (IndexZone) super.clone();					// First this
		
		// Then the fields:
		// Array (byte[]) is mutable: must clone:
		if (omrZoneData != null)
			r.omrZoneData = omrZoneData.clone();
		
		// Runs after the array copy, and both steps act on the copy r, never on this zone.
		_copyToIndexZone(r, fieldsMap);
		
		return r;
	}

	@Override
	public IndexZone backup() {
		return backup(null);
	}
	
	IndexZone backup(Map<Field, Field> fieldsMap) {
		IndexZone r = (IndexZone) super.backup();					// First this
		
		// Then the fields:
		// Array (byte[]) is mutable: must clone:
		if (omrZoneData != null)
			r.omrZoneData = omrZoneData.clone();
		
		_copyToIndexZone(r, fieldsMap);
		
		return r;
	}

	/**
	 * With a map, the copy's Field becomes the map's value for this zone's Field; under standard
	 * Map semantics a Field absent from the map leaves the copy with a null field.
	 */
	private void _copyToIndexZone(IndexZone r, Map<Field, Field> fieldsMap) {
		// Replace the Field reference with its counterpart from the map:
		if (fieldsMap != null) {
			r.setField(fieldsMap.get(getField()));
		}
	}
	
	/**
	 * Tells if another IndexZone is equal with this IndexZone.
	 * @param indexZone the other IndexZone
	 * @return true if another IndexZone is equal with this IndexZone, false otherwise
	 */
	public boolean equalsWithIndexZone(IndexZone indexZone) {
		if (indexZone == null)
			return false;
		if (!equalsWithRecognitionZone(indexZone))
			return false;
		
		// Equal references, including both null, pass; otherwise a null field on this side fails,
		// and two distinct objects are compared by content.
		if (field != indexZone.field && ( field == null || !field.equalsWithField(indexZone.field) ))
			return false;
		
		// Compares the source zone recursively by content, so two zones pointing at separate but
		// identical source zones are equal.
		if (useValueFrom != indexZone.useValueFrom && ( useValueFrom == null || !useValueFrom.equalsWithIndexZone(indexZone.useValueFrom) ))
			return false;
		
		if (!Objects.equals(regexPattern, indexZone.regexPattern))
			return false;
		
		if (!Objects.equals(substitutionPattern, indexZone.substitutionPattern))
			return false;
		
		if (caseSensitive != indexZone.caseSensitive)
			return false;
		
		// Exact float comparison: 0.75f and 0.7500001f count as different.
		if (regexMinConfidence != indexZone.regexMinConfidence)
			return false;
		
		if (!Objects.equals(omrMarkedValue, indexZone.omrMarkedValue))
			return false;
		
		if (!Objects.equals(omrUnmarkedValue, indexZone.omrUnmarkedValue))
			return false;
		
		if (!Objects.equals(omrUndefinedValue, indexZone.omrUndefinedValue))
			return false;
		
		// Array (byte[]) data:
		if (!Arrays.equals(omrZoneData, indexZone.omrZoneData))
			return false;
		
		return true;
	}
	
	/**
	 * Asserts that all references are valid.
	 * @param indexClass the IndexClass holding the referenced Field
	 * @param samplePage the SamplePage holding the referenced IndexZone
	 */
	void assertAllReferences(final IndexClass indexClass, final SamplePage samplePage) {
		// indexOf finds the first element that is equal, which may be a different object, so the
		// identity check below catches copies that were not remapped; a field not in the list
		// gives -1 and get then throws.
		if (field != null) {
			int idx = indexClass.getFields().indexOf(field);
			if (field != indexClass.getFields().get(idx)) {
				throw new RuntimeException(String.format("Field %s in IndexZone %s is not the same object with the Field in %s %s", field.getName(), getName(),
						indexClass.getClass().getSimpleName(), indexClass.toString()));
			}
		}
		
		if (useValueFrom != null) {
			// Same check for the source zone against the page's zone list.
			int idx = samplePage.getIndexZones().indexOf(useValueFrom);
			if (samplePage.getIndexZones().get(idx) != useValueFrom) {
				throw new RuntimeException(String.format("UseValueFromZone %s in IndexZone %s is not the same object with the IndexZone in %s %s",
						useValueFrom.getName(), getName(), samplePage.getClass().getSimpleName(), samplePage.getName()));
			}
		}
	}
	
	public boolean isOMRZone() {
		// A zone with no recognition profile is never treated as OMR.
		return recognitionProfile == null ? false : recognitionProfile.getType() == RecognitionProfile.RecognitionProfileType.OMR;
	}
	
}
