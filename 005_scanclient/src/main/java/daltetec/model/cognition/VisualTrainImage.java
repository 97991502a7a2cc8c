/*
 * A training image that carries a list of rectangular zones on top of the base TrainImage data.
 * clone and backup both rebuild the zone list from fresh rectangles, so the copy and the original
 * never share zone objects. equalsWith extends the base comparison with an ordered comparison of
 * the zones. The static areEqual helper adds null handling and is used as the element comparator
 * for lists of training images.
 */
package daltetec.model.cognition;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import scanclient.util.GUtil;

public class VisualTrainImage extends TrainImage implements Cloneable {

	protected List<Rectangle2D> zones = new ArrayList<Rectangle2D>();

	public VisualTrainImage() {
		super();
	}
	public VisualTrainImage(ImageRef imageref) {
		super(imageref);
	}
	/**
	 * Creates the list on first access if it is null, so hasZones, clone and backup never see
	 * null.
	 */
	public List<Rectangle2D> getZones() {
		if ( zones == null )
			zones = new ArrayList<Rectangle2D>();
		return zones;
	}
	public void setZones(List<Rectangle2D> zones) {
		this.zones = zones;
	}
	public boolean hasZones() {
		return ! getZones().isEmpty();
	}

	@Override
	public VisualTrainImage clone() {
		VisualTrainImage copy = (VisualTrainImage) super.clone();
		copy.zones = new ArrayList<>();
		// getBounds2D returns a new rectangle with the same bounds, e.g. a zone at (10,20) sized
		// 30x40 becomes a separate rectangle at (10,20) sized 30x40.
		getZones().forEach(z -> copy.zones.add(z.getBounds2D()));
		return copy;
	}

	@Override
	public VisualTrainImage backup() {
		VisualTrainImage copy = (VisualTrainImage) super.backup();
		copy.zones = new ArrayList<>(getZones().size());
		for ( var z : getZones() )
			copy.zones.add(z.getBounds2D());
		return copy;
	}

	@Override
	public boolean equalsWith(TrainImage tri) {
		if ( this == tri ) return true;
		if ( ! super.equalsWith(tri) )
			return false;
		// Reads the field directly rather than through getZones, so a null zone list is compared
		// as null and not as an empty list.
		if ( ! GUtil.listEquals(zones, ((VisualTrainImage) tri).zones) )
			return false;
		return true;
	}

	/**
	 * True for the same reference, including two nulls; a null first argument with a non-null
	 * second gives false; otherwise the result comes from equalsWith.
	 */
	public static boolean areEqual(VisualTrainImage vtr1, VisualTrainImage vtr2) {
		return vtr1 == vtr2 || ( vtr1 != null && vtr1.equalsWith(vtr2) );
	}

}
