/*
 * Holds the settings for one barcode reader: the barcode types and orientations it covers, the
 * scan interval, quiet zone, region rectangle, threshold mode and level, and a map of extra string
 * parameters. An instance is built empty, from a set of types, or from a set of types plus a
 * recognition profile, whose parameter map is split between the typed fields and the extra map. A
 * value of -1 or null marks a field as unset. clone gives the copy its own parameter map, but the
 * type and orientation sets and the rectangle stay shared with the original.
 */
package scanclient.model;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeThresholdMode;
import com.miriria.tc.model.object.BarcodeType;

import java.awt.geom.Rectangle2D;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.PatchCodeRecognitionProfile;

public class BarcodeReaderConfiguration implements Cloneable {
	
	private Set<BarcodeType> barcodeTypes = EnumSet.noneOf(BarcodeType.class);
	
	private Set<BarcodeOrientation> orientations = EnumSet.noneOf(BarcodeOrientation.class);
	
	/**
	 * A value of -1 means no interval was given, as with thresholdLevel below.
	 */
	private int scanInterval = -1;
	
	private String quietZone = null;
	
	private Rectangle2D.Double rectangle = null;
	
	private BarcodeThresholdMode thresholdMode = null;
	
	private int thresholdLevel = -1;
	
	protected Map<String, String> parameters = new HashMap<String, String>();

	public BarcodeReaderConfiguration() {
	}
	
	/**
	 * Copies the entries into this object's own EnumSet, so later changes to the caller's set do
	 * not reach it. A null or empty set leaves no types, so appliesTo returns false for every
	 * type.
	 */
	public BarcodeReaderConfiguration(Set<BarcodeType> barcodeTypes) {
		if (barcodeTypes != null && !barcodeTypes.isEmpty()) {
			this.barcodeTypes.addAll(barcodeTypes);
		}
	}
	
	/**
	 * The profile must not be null. Its orientation set and rectangle are stored as given, not
	 * copied. Four known keys are parsed into typed fields, and any other key that is not a common
	 * parameter goes into the extra map. For example, {ScanInterval=3, Foo=x} gives scanInterval 3
	 * and parameters {Foo=x}.
	 */
	public BarcodeReaderConfiguration(Set<BarcodeType> barcodeTypes, BarcodeRecognitionProfile profile) {
		this(barcodeTypes);
		
		setOrientations(profile.getOrientations());
		setRectangle(profile.getRectangle());
		
		for (Map.Entry<String, String> entry : profile.getAllParameters().entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			
			if (BarcodeRecognitionProfile.COMMON_PARAMS.contains(key)) {
				// Already set, don't put into general parameters map
				continue;
			}
			
			if (key.equals("ScanInterval")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, which
				// aborts construction; BarcodeThresholdMode.valueOf below throws
				// IllegalArgumentException on an unknown name.
				setScanInterval(Integer.parseInt(value));
			} else if (key.equals("QuietZone")) {
				setQuietZone(value);
			} else if (key.equals("ThresholdMode")) {
				setThresholdMode(BarcodeThresholdMode.valueOf(value));
			} else if (key.equals("ThresholdLevel")) {
				setThresholdLevel(Integer.parseInt(value));
			} else {
				setParameter(key, value);
			}
		}
		
		// Patch code profiles without a quiet zone default to a large one
		if (getQuietZone() == null && profile instanceof PatchCodeRecognitionProfile) {
			setQuietZone("Large");
		}
	}
	
	@Override
	public BarcodeReaderConfiguration clone() {
		try {
			BarcodeReaderConfiguration copy = (BarcodeReaderConfiguration) super.clone();
			// Without this copy, the copy and the original would share one HashMap, so
			// setParameter on either would change both.
			copy.parameters = new HashMap<String, String>(parameters);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 41 * hash + (this.barcodeTypes != null ? this.barcodeTypes.hashCode() : 0);
		hash = 41 * hash + (this.orientations != null ? this.orientations.hashCode() : 0);
		hash = 41 * hash + this.scanInterval;
		hash = 41 * hash + (this.quietZone != null ? this.quietZone.hashCode() : 0);
		hash = 41 * hash + (this.rectangle != null ? this.rectangle.hashCode() : 0);
		hash = 41 * hash + (this.thresholdMode != null ? this.thresholdMode.hashCode() : 0);
		hash = 41 * hash + this.thresholdLevel;
		hash = 41 * hash + (this.parameters != null ? this.parameters.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes means a subclass instance never equals a base-class instance, even
		// when all fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BarcodeReaderConfiguration other = (BarcodeReaderConfiguration) obj;
		if (this.scanInterval != other.scanInterval) {
			return false;
		}
		if (this.thresholdLevel != other.thresholdLevel) {
			return false;
		}
		if (this.quietZone == null ? other.quietZone != null : !this.quietZone.equals(other.quietZone)) {
			return false;
		}
		if (this.barcodeTypes != other.barcodeTypes && (this.barcodeTypes == null || !this.barcodeTypes.equals(other.barcodeTypes))) {
			return false;
		}
		if (this.orientations != other.orientations && (this.orientations == null || !this.orientations.equals(other.orientations))) {
			return false;
		}
		if (this.rectangle != other.rectangle && (this.rectangle == null || !this.rectangle.equals(other.rectangle))) {
			return false;
		}
		// Enum constants are singletons, so comparing by identity is enough and also covers the
		// case where both are null.
		if (this.thresholdMode != other.thresholdMode) {
			return false;
		}
		if (this.parameters != other.parameters && (this.parameters == null || !this.parameters.equals(other.parameters))) {
			return false;
		}
		return true;
	}

	public boolean appliesTo(BarcodeType barcodeType) {
		return barcodeTypes.contains(barcodeType);
	}

	@Override
	public String toString() {
		return String.format(
				"BarcodeReaderConfiguration: {barcodeTypes=%s, orientations=%s, scanInterval=%d, quietZone=%s, rectangle=%s, thresholdMode=%s, thresholdLevel=%d, parameters=%s}",
				barcodeTypes, orientations, scanInterval, quietZone, rectangle, thresholdMode, thresholdLevel, parameters);
	}

	/**
	 * Returns the live set, so changes made through it alter this configuration.
	 */
	public Set<BarcodeType> getBarcodeTypes() {
		return barcodeTypes;
	}

	/**
	 * Stores the reference as given; with null, appliesTo and addBarcodeType throw
	 * NullPointerException.
	 */
	public void setBarcodeTypes(Set<BarcodeType> barcodeTypes) {
		this.barcodeTypes = barcodeTypes;
	}
	
	public void addBarcodeType(BarcodeType type) {
		barcodeTypes.add(type);
	}

	public Set<BarcodeOrientation> getOrientations() {
		return orientations;
	}

	public void setOrientations(Set<BarcodeOrientation> orientations) {
		this.orientations = orientations;
	}

	public int getScanInterval() {
		return scanInterval;
	}

	public void setScanInterval(int scanInterval) {
		this.scanInterval = scanInterval;
	}

	public String getQuietZone() {
		return quietZone;
	}

	public void setQuietZone(String quietZone) {
		this.quietZone = quietZone;
	}

	public Rectangle2D.Double getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle2D.Double rectangle) {
		this.rectangle = rectangle;
	}

	public BarcodeThresholdMode getThresholdMode() {
		return thresholdMode;
	}

	public void setThresholdMode(BarcodeThresholdMode thresholdMode) {
		this.thresholdMode = thresholdMode;
	}

	public int getThresholdLevel() {
		return thresholdLevel;
	}

	public void setThresholdLevel(int thresholdLevel) {
		this.thresholdLevel = thresholdLevel;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Stores the caller's map itself, so later setParameter calls write into that map.
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	
	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}
}
