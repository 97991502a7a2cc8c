package scanclient.model;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Used as return object for read barcodes
 */
public class BarcodeData extends AbstractUuidEntity {
	/**
	 * Parameterless constructor
	 */
	public BarcodeData() {
	}

	/**
	 * Creates a barcode data object with the given type. All other attributes are
	 * initialized to null.
	 * @param type Barcode type that the barcode data object gets initialized with
	 */
	public BarcodeData(BarcodeType type) {
		this.type = type;
	}
	
	/**
	 * Rectangle of the barcode on the given image
	 * If this rectangle holds values between 0 and 1, this is a relative rectangle:
	 * top left corner equals the point x=0,y=0
	 * bottom right corner equals x=1.0,y=1.0
	 * For absolute rectangles, this the x and y value are the pixel coordinates of the four corners.
	 */
	public Rectangle2D rect = null; // Not null in case of a successful read

	/**
	 * Value read from the barcode
	 * null if no value can be read.
	 */
	public String value = null;

	/**
	 * The barcode type read from the image.
	 * null if no barcode can be found.
	 */
	public BarcodeType type = null; // Not null in case of a successful read

	/**
	 * The orientation of the barcode.
	 * Unknown if orientation is not known
	 */
	public BarcodeOrientation orientation = null; // Not null in case of a successful read
	
	public Rectangle2D getRect() {
		return rect;
	}

	public void setRect(Rectangle2D rect) {
		this.rect = rect;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public BarcodeType getType() {
		return type;
	}

	public void setType(BarcodeType type) {
		this.type = type;
	}

	public BarcodeOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(BarcodeOrientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Applies a transformation to a barcode rectangle
	 *
	 * @param affineTransform Transformation data describing how the image was transformed
	 * @param clip This is the rectangle to which the calculated barcode rectangle should be cropped.
	 * Might be null.
	 */
	public void rotateRectangleWithTransform(AffineTransform affineTransform, Rectangle2D clip) {
		if(this.rect != null) {
			// The outline is transformed and then boxed. A non-right-angle rotation enlarges the
			// rectangle; a 1x1 square turned 45 degrees bounds to about 1.414x1.414.
			Path2D.Double path2d = new Path2D.Double(this.rect, affineTransform);
			// This changes the existing Rectangle2D object in place, so any other holder of it
			// sees the change.
			this.rect.setRect(path2d.getBounds2D());
			if(clip != null) {
				// If the clip does not overlap, the result has zero or negative width or height.
				this.rect = this.rect.createIntersection(clip);
			}
		}
	}

	/**
	 * Rotates the orientation of the barcode based on the degree value given.
	 *
	 * @param degrees Amount of degrees the image gets turned.
	 */
	public void rotateOrientation(double degrees) {
		if(this.orientation == null) {
			return;
		}
		// Unknown and All have no direction to turn. Values not handled by the switch below also
		// stay unchanged.
		if(this.orientation == BarcodeOrientation.Unknown) {
			return;
		}
		if(this.orientation == BarcodeOrientation.All) {
			return;
		}

		// Ensure the image is rotated in the range of [0,360)
		degrees = degrees % 360.0;
		if(degrees < 0) {
			degrees += 360;
		}

		// Rotate 90 degrees at a time
		for(int i = 0, j = (int)degrees / 90; i < j; i++) {
			switch (orientation) {
				case LeftToRight:
					orientation = BarcodeOrientation.TopToBottom;
					break;
				case BottomToTop:
					orientation = BarcodeOrientation.LeftToRight;
					break;
				case TopToBottom:
					orientation = BarcodeOrientation.RightToLeft;
					break;
				case RightToLeft:
					orientation = BarcodeOrientation.BottomToTop;
					break;
			}
		}
	}


	/**
	 * @return The absolute barcode rectangle for pixel values given
	 */
	public Rectangle2D getAbsoluteRect(double pixelWidth, double pixelHeight) {
		if(rect == null) {
			return null;
		}
		// This returns a new rectangle and leaves rect relative. For example, 0.2 on width 1000
		// gives 200.
		double x = rect.getX() * pixelWidth;
		double y = rect.getY() * pixelHeight;
		double w = rect.getWidth() * pixelWidth;
		double h = rect.getHeight() * pixelHeight;
		return new Rectangle2D.Double(x, y, w, h);
	}

	public void toRelative(double pixelWidth, double pixelHeight) {
		if(rect == null) {
			return;
		}
		// There is no guard against calling this twice, which would divide again. A zero pixel
		// size gives infinite or NaN values.
		double x = rect.getX() / pixelWidth;
		double y = rect.getY() / pixelHeight;
		double w = rect.getWidth() / pixelWidth;
		double h = rect.getHeight() / pixelHeight;
		rect = new Rectangle2D.Double(x, y, w, h);
	}

	public void toAbsolute(double pixelWidth, double pixelHeight) {
		if(rect == null) {
			return;
		}
		double x = rect.getX() * pixelWidth;
		double y = rect.getY() * pixelHeight;
		double w = rect.getWidth() * pixelWidth;
		double h = rect.getHeight() * pixelHeight;
		rect = new Rectangle2D.Double(x, y, w, h);
	}

	@Override
	public String toString() {
		return "BarcodeData{" +
				"rect=" + rect +
				", value=" + value +
				", type=" + type +
				", orientation=" + orientation +
				'}';
	}
	
	@Override
	public BarcodeData clone() {
		BarcodeData d = (BarcodeData)super.clone();
		// The rectangle is copied so that transforming the clone cannot alter this object's rect.
		d.rect = rect == null ? null : (Rectangle2D)rect.clone();
		return d;
	}
}
