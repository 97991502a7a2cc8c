/*
 * Defines the barcode recognition profile, which keeps a set of barcode types and an optional page
 * side as fields. Orientations and a rectangle are stored as string parameters through the
 * inherited getParameter, addParameter and removeParameter. Orientations are kept as a
 * comma-joined list of enum names. The rectangle is kept as XML made by ObjUtils. clone and backup
 * copy the type set, so a copy and its source can change their types on their own.
 */
package scanclient.model.index;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

public class BarcodeRecognitionProfile extends RecognitionProfile {	
	
	public final static String PARAM_ORIENTANTIONS = "orientations";
	public final static String PARAM_RECTANGLE = "rectangle";
	
	/**
	 * The parameter keys that getOrientations, getRectangle and their setters read and write.
	 */
	public final static List<String> COMMON_PARAMS = Arrays.asList(new String[] {
			PARAM_ORIENTANTIONS,	
			PARAM_RECTANGLE
	});
	
	public final static String PARAM_DTK_SCAN_INTERVAL = "ScanInterval";
	public final static String PARAM_DTK_QUIET_ZONE = "QuietZone";
	public final static String PARAM_DTK_THRESHOLD_MODE = "ThresholdMode";
	public final static String PARAM_DTK_THRESHOLD_LEVEL = "ThresholdLevel";
	
	/**
	 * The parameter names listed for the DTK barcode engine.
	 */
	public final static List<String> DTK_BARCODE_KNOWN_PARAMS = Arrays.asList(new String[] {
			PARAM_DTK_SCAN_INTERVAL,	
			PARAM_DTK_QUIET_ZONE,	
			PARAM_DTK_THRESHOLD_MODE,	
			PARAM_DTK_THRESHOLD_LEVEL	
	});
	
	/**
	 * The allowed QuietZone values; the list is public, static and not final.
	 */
	public static List<String> DTK_QUIET_ZONE_VALUES = Arrays.asList(new String[] {
			"Small",
			"Large",
			"Normal",
			"ExtraSmall"
	});
	
	private Set<BarcodeType> types = new HashSet<BarcodeType>();

	private IPage.Side detectOnPageSide = null;
	
	public BarcodeRecognitionProfile() {
		super();
	}
	
	@Override
	public RecognitionProfileType getType() {
		return RecognitionProfileType.BARCODE;
	}
	
	public Set<BarcodeType> getTypes() {
		return types;
	}

	public void setTypes(Set<BarcodeType> types) {
		this.types = types;
	}
	
	public IPage.Side getDetectOnPageSide() {
		return detectOnPageSide;
	}

	public void setDetectOnPageSide(IPage.Side detectOnPageSide) {
		this.detectOnPageSide = detectOnPageSide;
	}

	@Override
	public BarcodeRecognitionProfile clone() {
		BarcodeRecognitionProfile ret = (BarcodeRecognitionProfile)super.clone();
		// A new HashSet keeps the clone from sharing the original's type set; a null set stays
		// null.
		ret.types = types == null ? null : new HashSet<BarcodeType>(types);
		return ret;
	}

	@Override
	public BarcodeRecognitionProfile backup() {
		BarcodeRecognitionProfile ret = (BarcodeRecognitionProfile)super.backup();
		// Copies the type set for the same reason as clone.
		ret.types = types == null ? null : new HashSet<BarcodeType>(types);
		return ret;
	}
	
	@Override
	public boolean equalsWithRecognitionProfile(RecognitionProfile obj) {
		if (!super.equalsWithRecognitionProfile(obj)) {
			return false;
		}
		BarcodeRecognitionProfile other = (BarcodeRecognitionProfile) obj;
		// The empty branch covers the same reference, including both null, and falls through to
		// the side check.
		if (types == other.types) {
		} else if (types == null) {
			return false;
		} else if (other.types == null) {
			return false;
		} else if (types.size() != other.types.size()) {
			// Equal size plus containsAll gives set equality, e.g. {A,B} against {B,A} matches,
			// while {A} against {A,B} fails on size.
			return false;
		} else if (!types.containsAll(other.types)) {
			return false;
		}
		// Compared by reference, which is exact for enum constants and for null.
		if (detectOnPageSide != other.detectOnPageSide) {
			return false;
		}
		return true;
	}
	
	public Set<BarcodeOrientation> getOrientations() {
		Set<BarcodeOrientation> ret = new HashSet<BarcodeOrientation>();
		String orientationsStr = getParameter(PARAM_ORIENTANTIONS);
		if (!StringUtils.nullOrEmpty(orientationsStr)) {
			// Items are not trimmed, so a space after a comma makes valueOf throw
			// IllegalArgumentException, as does any unknown name.
			String[] split = orientationsStr.split(",");
			for (String oStr : split) {
				BarcodeOrientation orientation = BarcodeOrientation.valueOf(oStr);
				ret.add(orientation);
			}
		}
		return ret;
	}
	
	public void setOrientations(Set<BarcodeOrientation> orientations) {
		// A null or empty set removes the parameter, so getOrientations then returns an empty set.
		if (orientations != null && orientations.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (BarcodeOrientation o : orientations) {
				// Adds a comma before every name but the first, giving "A,B" for two entries, in
				// the set's iteration order.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(o.name());
			}
			addParameter(PARAM_ORIENTANTIONS, sb.toString());
		} else {
			removeParameter(PARAM_ORIENTANTIONS);
		}
	}
	
	public Rectangle2D.Double getRectangle() {
		String rectangleStr = getParameter(PARAM_RECTANGLE);
		Rectangle2D.Double rectangle;
		if (StringUtils.nullOrEmpty(rectangleStr)) {
			rectangle = null;
		} else {
			// The cast throws ClassCastException if the stored XML holds some other type.
			rectangle = (Rectangle2D.Double) ObjUtils.objFromXml(rectangleStr);
		}
		return rectangle;
	}
	
	public void setRectangle(Rectangle2D.Double rectangle) {
		if (rectangle != null) {
			String rectangleStr = ObjUtils.objToXml(rectangle);
			addParameter(PARAM_RECTANGLE, rectangleStr);
		} else {
			removeParameter(PARAM_RECTANGLE);
		}
	}
	
	
	/**
	 * Prints the XML form of a sample rectangle, the format that setRectangle stores.
	 */
	public static void main(String[] args) {
		Rectangle2D.Double rectangle = new Rectangle2D.Double(0.1, 0.2, 0.3, 0.4);
		System.out.println(ObjUtils.objToXml(rectangle));
	}
	
}
