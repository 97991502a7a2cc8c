/*
 * Accumulates feature thumbnails by summing their short value arrays element by element. Alongside
 * the sums it tracks how many merges have been done and the size and DPI of the source.
 * assertIfComparable decides whether another group is close enough in shape to be merged, and
 * combineFeature then folds it in, adopting the longer array and that group's dimensions.
 */
package daltetec.cognition.classification;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ObfNoName;

@ObfNoName
public class FullFeatureThumbGroup extends FeatureThumbGroup {
    private static final Logger logger = LogManager.getLogger(FullFeatureThumbGroup.class);

    private short[] valAggregations;

    /**
     * Both stay -1 until they are set through their setters.
     */
    private double thumbDpiX = -1;
    private double thumbDpiY = -1;

    private int width;
    private int height;
    /**
     * Starts at zero and rises by one for each merge done by combineFeature.
     */
    private short featureCount = 0;

    private boolean dpiIndependent;
    public String sourceFilename;

    private FullFeatureThumbGroup() {

    }

    /**
     * Stores the given array as it is, without copying.
     */
    private FullFeatureThumbGroup(short[] sourceValNorms, int width, int height, short featureCount,
                                  boolean dpiIndependent, String sourceFilename, double origDpiX, double origDpiY) {
        this.valAggregations = sourceValNorms;
        this.width = width;
        this.height = height;
        this.featureCount = featureCount;
        this.dpiIndependent = dpiIndependent;
        this.sourceFilename = sourceFilename;
        this.origDpiX = origDpiX;
        this.origDpiY = origDpiY;
    }

    public FullFeatureThumbGroup(double origDpiX, double origDpiY, boolean dpiIndependent, String sourceFilename) {
        this.origDpiX = origDpiX;
        this.origDpiY = origDpiY;
        this.dpiIndependent = dpiIndependent;
        this.sourceFilename = sourceFilename;
    }

    /**
     * Once 256 merges have been counted, the call does nothing. Otherwise the shorter array is
     * added into the leading elements of the longer one, and this group then uses the longer array
     * along with its width and height. For example, merging a 6-element source into a 4-element
     * group writes into the source's array, which both groups then hold.
     */
    void combineFeature(FullFeatureThumbGroup src) {
        if(this.featureCount >= 256) {
            return;
        }

        FullFeatureThumbGroup longer = this.valAggregations.length >= src.valAggregations.length ? this : src;
        short[] destArray = longer.valAggregations;
        short[] addArray = this.valAggregations.length < src.valAggregations.length ? this.valAggregations : src.valAggregations;
        for (int j = 0; j < addArray.length; j++) {
            destArray[j] += addArray[j];
        }
        this.valAggregations = destArray;
        this.width = longer.width;
        this.height = longer.height;

        this.featureCount++;
    }

    /**
     * In strict mode the groups pass only if their width-to-height ratios differ by less than
     * 0.05. Otherwise the widths may differ by at most half of this group's original horizontal
     * DPI in pixels, and the heights by at most half of its vertical DPI. For example, at 300 DPI,
     * widths of 2550 and 2650 differ by 100/300 = 0.33 and pass.
     */
    public boolean assertIfComparable(FullFeatureThumbGroup addGroup, boolean strictAspectRatioCheck) {
        if(strictAspectRatioCheck) {
            float sourceAspectRatio = (float) addGroup.width / (float) addGroup.height;
            float thisAspectRatio = (float) this.width / (float) this.height;
            float aspectRatioDiff = Math.abs(sourceAspectRatio - thisAspectRatio);
            return aspectRatioDiff < 0.05f;
        } else {
            if(!((float) Math.abs(this.width - addGroup.width) / this.origDpiX <= 0.5) ||
                !((float) Math.abs(this.height - addGroup.height) / this.origDpiY <= 0.5)) {
                return false;
            }
        }
        return true;
    }

    public short[] getValAggregations() {
        return valAggregations;
    }

    public void setValAggregations(short[] valAggregations) {
        this.valAggregations = valAggregations;
    }

    public double getThumbDpiX() {
        return thumbDpiX;
    }

    public void setThumbDpiX(double thumbDpiX) {
        this.thumbDpiX = thumbDpiX;
    }

    public double getThumbDpiY() {
        return thumbDpiY;
    }

    public void setThumbDpiY(double thumbDpiY) {
        this.thumbDpiY = thumbDpiY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public short getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(short featureCount) {
        this.featureCount = featureCount;
    }

    public boolean isDpiIndependent() {
        return dpiIndependent;
    }

    public void setDpiIndependent(boolean dpiIndependent) {
        this.dpiIndependent = dpiIndependent;
    }

    public String getSourceFilename() {
        return sourceFilename;
    }

    public void setSourceFilename(String sourceFilename) {
        this.sourceFilename = sourceFilename;
    }
}
