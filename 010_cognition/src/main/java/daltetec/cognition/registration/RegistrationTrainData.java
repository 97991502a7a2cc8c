package daltetec.cognition.registration;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.ObjUtils;

import daltetec.model.cognition.FeatureRect;

/**
 * This class holds the persisted properties of a registration profile.
 * It is read and written via xml serialization.
 */
public class RegistrationTrainData implements Serializable {

    /** static data version **/
    public static final int REGISTRATION_DATA_VERSION = 4;

    private static Logger logger = LogManager.getLogger(RegistrationTrainData.class);

    /**
     * Stored as given, not copied, and appended to in place, so it must be a mutable list shared
     * with whoever passed it.
     */
    private List<FeatureRect> anchorRects; // rectangles that may contain anchors
    private int imgWidth, imgHeight;
    private double dpix, dpiy;
    /**
     * Null until supplied. The private setters used while reading xml give it a default.
     */
    private Rectangle contentRect; // rectangle with actual image, sometimes this isn't the bounds of the image

    /**
     * zero-arg constructor reserved for use of xml serialization framework.
     */
    @SuppressWarnings("unused")
    private RegistrationTrainData() {
    }

    /**
     * Starts with an empty mutable list so that addAnchorRect and addAnchorRects work.
     */
    public RegistrationTrainData(int imgWidth, int imgHeight, Rectangle contentRect, double dpix, double dpiy) {
        this(new ArrayList<FeatureRect>(), imgWidth, imgHeight, contentRect, dpix, dpiy);
    }

    public RegistrationTrainData(List<FeatureRect> anchorRects, int imgWidth, int imgHeight, Rectangle rect, double dpix, double dpiy) {
        this.anchorRects = anchorRects;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        contentRect = rect;
        this.dpix = dpix;
        this.dpiy = dpiy;
    }

    /**
     * appends a FeatureRect to the end of the anchor rect list
     *
     * @param rect
     */
    public void addAnchorRect(FeatureRect rect) {
        anchorRects.add(rect);
    }

    /**
     * appends an entire list of FeatureRects to the end of the anchor rect list
     *
     * @param rects
     */
    public void addAnchorRects(List<FeatureRect> rects) {
        anchorRects.addAll(rects);
    }

    /**
     * @return a list of the FeatureRects that may contain an anchor feature
     */
    public List<FeatureRect> getAnchorRects() {
        return anchorRects;
    }

    /**
     * Replaces the list reference itself, so later additions go to the caller's list.
     */
    public void setAnchorRects(List<FeatureRect> anchorRects) {
        this.anchorRects = anchorRects;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    /**
     * Only the first of the two dimension setters to run creates the default, using whatever the
     * other dimension holds at that moment. A contentRect set afterwards replaces it.
     */
    private void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
        // default it to img bounds
        if (contentRect == null) {
            contentRect = new Rectangle(0, 0, this.imgWidth, imgHeight);
        }
    }

    public int getImgHeight() {
        return imgHeight;
    }

    private void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
        // default it to img bounds
        if (contentRect == null) {
            contentRect = new Rectangle(0, 0, imgWidth, this.imgHeight);
        }
    }

    public Rectangle getContentRect() {
        return contentRect;
    }

    /**
     * An explicit contentRect from xml overrides any default built by the dimension setters.
     */
    private void setContentRect(Rectangle contentRect) {
        this.contentRect = contentRect;
    }

    public double getDpix() {
        return dpix;
    }

    public void setDpix(double dpix) {
        this.dpix = dpix;
    }

    public double getDpiy() {
        return dpiy;
    }

    public void setDpiy(double dpiy) {
        this.dpiy = dpiy;
    }

    /**
     * Reads an instance from its xml file.
     *
     * @param file
     * @return the deserialized data
     * @throws IOException
     */
    public static RegistrationTrainData readFromFile(File file) throws IOException {
        long t0 = System.currentTimeMillis();
        logger.debug("Loading RegistrationTrainData from file {}", file);
        // The cast throws ClassCastException if the file holds an object of another type.
        RegistrationTrainData data = (RegistrationTrainData) ObjUtils.objFromXml(file);
        logger.debug("Created RegistrationTrainData from file {} in {} msec", file, System.currentTimeMillis() - t0);
        return data;
    }

    /**
     * Writes this instance as xml to the given file.
     *
     * @param file
     * @throws IOException
     */
    public void writeToFile(File file) throws IOException {
        ObjUtils.objToXml(this, file);
    }

}
