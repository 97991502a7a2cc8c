/*
 * Fills punch holes in a page image by passing its pixels, together with a set of tuning options,
 * to a matrix-based routine in CVUtils. Options arrive as a string-keyed map in the constructor
 * and are parsed into nullable fields, which can later be changed through chaining setters. Each
 * time an image is processed, options() turns those fields back into a map whose keys are read
 * from LS. operation converts the FreeImage bitmap to a processable type if needed, wraps it as a
 * matrix, fills the holes and converts the matrix back, using the page's horizontal DPI for both
 * axes. Native resources created along the way are registered with a guard, which frees them if a
 * runtime exception occurs.
 */
package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;

/**
 * Operation filling punch holes in the page image, configured by a map of options.
 */
public class BPageOpFillPunchHoles extends BPageImageOp {

    /**
     * Each option field stays null until it is set, and a null field is put into the options map
     * as a null value rather than being left out.
     */
    private Double maxWhitePerc = null;

    private Double minHoleDiameterMM = null;
    private Double maxHoleDiameterMM = null;

    private Double marginWidthMM = null;
    private Boolean checkLeftEdge = null;
    private Boolean checkRightEdge = null;
    private Boolean checkTopEdge = null;
    private Boolean checkBottomEdge = null;

    private Boolean circularBoundingRectOnly = null;
    private Double circularBoundingRectMaxDiff = null;

    private Boolean circularContourOnly = null;
    private Double circularContourMaxDiffFromRadius = null;

    /**
     * Default constructor.
     */
    private BPageOpFillPunchHoles() {
    }

    /**
     * Constructor accepts map of the options
     * @param options map of the options for this operation
     */
    public BPageOpFillPunchHoles(Map<String, Object> options) {
        // Entries with keys that match no option are ignored, so an empty map leaves every option
        // null.
        loadOptions(options);
    }

    /**
     * Applies the parent operation and returns a clone of the resulting page.
     * @param parent parent page
     * @return cloned page
     */
    @Override
    public BPage apply(BPage parent) {
        return super.apply(parent).clone();
    }

    /**
     * Fills the punch holes in the image of the given blob.
     * @param pageBlob blob to work with
     * @param rentedData freeable on image data
     * @return resulting image data
     */
    @Override
    protected Optional<Freeable<Pointer>> operation(WPageBlob pageBlob, Freeable<Pointer> rentedData) {

        // Only the horizontal DPI is read; it serves as the scale for fillPunchHoles and as both
        // the x and y resolution of the result.
        float dpi = (float) pageBlob.getPage().getRenditionInfo().getDpiX();

        // The guard collects each native resource created below so that the catch block can
        // release all of them if a later step throws.
        Freeable.Guard guard = Freeable.Guard.get();
        try {

            Freeable<Pointer> freeable = null;
            // convertToProcessableType returns the same pointer when the bitmap is already usable;
            // a different pointer means a new bitmap was created, and this method must own it.
            Pointer processingDtib = FreeImageHelper.convertToProcessableType(rentedData.getValue());
            boolean converted = processingDtib != rentedData.getValue();
            if (converted) {
                freeable = guard.add(FreeImageHelper.toFreeable(processingDtib));
                // Rebinding rentedData makes the matrix conversion read the converted bitmap; the
                // caller's original bitmap is never registered with the guard, so it is not freed
                // here.
                rentedData = freeable;
            }

            // The cast to raw Freeable lets the matrix wrapper be added to the guard, and the cast
            // back to MatWrapper gives access to mat() and the binary flag.
            MatWrapper matWrapper = (MatWrapper) guard.add((Freeable) CVUtils.freeImageToMat(rentedData.getValue()));
            // The holes are filled in the matrix itself, and the next line reads the result from
            // that same mat.
            CVUtils.fillPunchHoles(matWrapper.mat(), dpi, options());
            // The binary flag of the input wrapper is copied to the new wrapper, and the same DPI
            // value is given for both axes.
            Freeable<Pointer> matResult = CVUtils.matToFreeImage(MatWrapper.of(matWrapper.mat(), dpi, dpi, matWrapper.binary));

            // On success the guard is not freed; instead the matrix wrapper and any converted
            // bitmap are chained onto the returned freeable. freeable is still null when no
            // conversion happened.
            return Optional.of(matResult.chain(matWrapper).chain(freeable));

        } catch (RuntimeException e) {
            // Only a RuntimeException triggers this cleanup, and it is rethrown unchanged once
            // everything registered with the guard has been freed.
            guard.free();
            throw e;
        }
    }


    /**
     * Builds a new map on every call, with one entry per option field even when that field is
     * null, so later setter calls affect the next image processed.
     */
    private Map<String, Object> options() {
        Map<String, Object> retVal = new HashMap<>();

        // maxWhitePerc is narrowed to Float here while the other numbers stay Double, and a null
        // value stays null instead of being unboxed.
        retVal.put(LS[13], this.maxWhitePerc != null ? this.maxWhitePerc.floatValue() : null);

        retVal.put(LS[22], this.minHoleDiameterMM);
        retVal.put(LS[0], this.maxHoleDiameterMM);

        retVal.put(LS[14], this.marginWidthMM);
        retVal.put(LS[3], this.checkLeftEdge);
        retVal.put(LS[9], this.checkRightEdge);
        retVal.put(LS[6], this.checkTopEdge);
        retVal.put(LS[10], this.checkBottomEdge);

        retVal.put(LS[21], this.circularBoundingRectOnly);
        retVal.put(LS[5], this.circularBoundingRectMaxDiff);

        retVal.put(LS[4], this.circularContourOnly);
        retVal.put(LS[20], this.circularContourMaxDiffFromRadius);
        return retVal;
    }

    /**
     * Compares each entry key against LS entries, reading the value back through options.get for
     * the matched key. The LS indices read here differ from those options() writes under.
     */
    private void loadOptions(Map<String, Object> options) {

        options.forEach((s, o) -> {
            if (s.equals(LS[2])) {
                // Numbers are parsed through toString and Double.valueOf, so an Integer 3 and the
                // string "3" both become 3.0. A non-numeric string throws NumberFormatException,
                // and a null value throws NullPointerException.
                this.maxWhitePerc = Double.valueOf(options.get(LS[2]).toString());
            } else if (s.equals(LS[18])) {
                this.minHoleDiameterMM = Double.valueOf(options.get(LS[18]).toString());
            } else if (s.equals(LS[19])) {
                this.maxHoleDiameterMM = Double.valueOf(options.get(LS[19]).toString());
            } else if (s.equals(LS[12])) {
                this.marginWidthMM = Double.valueOf(options.get(LS[12]).toString());
            } else if (s.equals(LS[7])) {
                // Flags are cast rather than parsed, so a Boolean or null is accepted but a string
                // such as "true" throws ClassCastException.
                this.checkLeftEdge = (Boolean) options.get(LS[7]);
            } else if (s.equals(LS[15])) {
                this.checkRightEdge = (Boolean) options.get(LS[15]);
            } else if (s.equals(LS[23])) {
                this.checkTopEdge = (Boolean) options.get(LS[23]);
            } else if (s.equals(LS[16])) {
                this.checkBottomEdge = (Boolean) options.get(LS[16]);
            } else if (s.equals(LS[17])) {
                this.circularBoundingRectOnly = (Boolean) options.get(LS[17]);
            } else if (s.equals(LS[8])) {
                this.circularBoundingRectMaxDiff = Double.valueOf(options.get(LS[8]).toString());
            } else if (s.equals(LS[11])) {
                this.circularContourOnly = (Boolean) options.get(LS[11]);
            } else if (s.equals(LS[1])) {
                this.circularContourMaxDiffFromRadius = Double.valueOf(options.get(LS[1]).toString());
            }
        });
    }

    public Double getMaxWhitePerc() {
        return maxWhitePerc;
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public BPageOpFillPunchHoles setMaxWhitePerc(Double maxWhitePerc) {
        this.maxWhitePerc = maxWhitePerc;
        return this;
    }

    public Double getMinHoleDiameterMM() {
        return minHoleDiameterMM;
    }

    public BPageOpFillPunchHoles setMinHoleDiameterMM(Double minHoleDiameterMM) {
        this.minHoleDiameterMM = minHoleDiameterMM;
        return this;
    }

    public Double getMaxHoleDiameterMM() {
        return maxHoleDiameterMM;
    }

    public BPageOpFillPunchHoles setMaxHoleDiameterMM(Double maxHoleDiameterMM) {
        this.maxHoleDiameterMM = maxHoleDiameterMM;
        return this;
    }

    public Double getMarginWidthMM() {
        return marginWidthMM;
    }

    public BPageOpFillPunchHoles setMarginWidthMM(Double marginWidthMM) {
        this.marginWidthMM = marginWidthMM;
        return this;
    }

    public Boolean isCheckLeftEdge() {
        return checkLeftEdge;
    }

    public BPageOpFillPunchHoles setCheckLeftEdge(Boolean checkLeftEdge) {
        this.checkLeftEdge = checkLeftEdge;
        return this;
    }

    public Boolean isCheckRightEdge() {
        return checkRightEdge;
    }

    public BPageOpFillPunchHoles setCheckRightEdge(Boolean checkRightEdge) {
        this.checkRightEdge = checkRightEdge;
        return this;
    }

    public Boolean isCheckTopEdge() {
        return checkTopEdge;
    }

    public BPageOpFillPunchHoles setCheckTopEdge(Boolean checkTopEdge) {
        this.checkTopEdge = checkTopEdge;
        return this;
    }

    public Boolean isCheckBottomEdge() {
        return checkBottomEdge;
    }

    public BPageOpFillPunchHoles setCheckBottomEdge(Boolean checkBottomEdge) {
        this.checkBottomEdge = checkBottomEdge;
        return this;
    }

    public Boolean isCircularBoundingRectOnly() {
        return circularBoundingRectOnly;
    }

    public BPageOpFillPunchHoles setCircularBoundingRectOnly(Boolean circularBoundingRectOnly) {
        this.circularBoundingRectOnly = circularBoundingRectOnly;
        return this;
    }

    public Double getCircularBoundingRectMaxDiff() {
        return circularBoundingRectMaxDiff;
    }

    public BPageOpFillPunchHoles setCircularBoundingRectMaxDiff(Double circularBoundingRectMaxDiff) {
        this.circularBoundingRectMaxDiff = circularBoundingRectMaxDiff;
        return this;
    }

    public Boolean isCircularContourOnly() {
        return circularContourOnly;
    }

    public BPageOpFillPunchHoles setCircularContourOnly(Boolean circularContourOnly) {
        this.circularContourOnly = circularContourOnly;
        return this;
    }

    public Double getCircularContourMaxDiffFromRadius() {
        return circularContourMaxDiffFromRadius;
    }

    public BPageOpFillPunchHoles setCircularContourMaxDiffFromRadius(Double circularContourMaxDiffFromRadius) {
        this.circularContourMaxDiffFromRadius = circularContourMaxDiffFromRadius;
        return this;
    }

    // decoded option keys

    private static final String[] LS;

    static {
        // Fills strings by taking chunks of source and XOR-ing each char with key combined with
        // one of seven masks, chosen by the char's index modulo 7. Each result is interned and
        // stored in the next slot. After the first source ends, a second one is read the same way
        // with a different key.
        String[] strings = new String[24];
        int counter = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 17;
        int position = -1;
        int key = 65;
        boolean lastPart = false;
        while (true) {
            // Starting at -1 makes the first chunk begin at index 0; for each later chunk, this
            // step moves past the length char that precedes it.
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[counter++] = new String(chars).intern();
            position += chunkLength;
            // The char right after a chunk gives the length of the next chunk.
            if (position < sourceLength) {
                // the next chunk's length is stored in front of it
                chunkLength = source.charAt(position);
            } else if (!lastPart) {
                // Switches to the second source and its key, and lastPart makes the loop stop when
                // that source ends.
                source = "";
                sourceLength = source.length();
                chunkLength = 17;
                position = -1;
                key = 31;
                lastPart = true;
            } else {
                break;
            }
        }
        // LS is assigned only once, after every chunk has been processed.
        LS = strings;
    }

}
