/*
 * Holds one image rendition's pixel size, physical size, colour mode, bits per pixel, file type
 * and TIFF compression name. Pixel and physical sizes are linked through DPI: getDpiX and getDpiY
 * divide pixels by physical size, withDpi derives physical size from pixels, and
 * setDimensionFromDpi, calcWidth and calcHeight go the other way. The four-argument constructor
 * and every size setter clamp negatives to zero. A zero physical size makes the DPI getters return
 * 0 and hasPhysicalDimensions false. The compression string must name a TifCompression constant,
 * through setCompression or setDefaultCompression, before getAsTifCompression is called.
 */
package com.miriria.tc.model.object;

import java.io.Serializable;

import scanclient.model.AbstractUuidEntity;
import scanclient.util.FileType;

import daltetec.model.release.ImageOutputUtils;

public class RenditionInfo extends AbstractUuidEntity implements Serializable, Cloneable {
    /**
     * Shared 32×32 template with no physical size, so its DPI is 0 and its aspect ratio falls back
     * to pixels (1.0); getIcon32RenditionInfo hands it out only as a clone.
     */
    private final static RenditionInfo ICON32 = new RenditionInfo(32, 32, 0, 0);
    protected int width;
    protected int height;
    protected double physicalWidth;
    protected double physicalHeight;
    protected ImageColorMode imageColorMode;
    protected int bitsPerPixel = 0;
    protected String compression = null;
    protected FileType fileType;
    /**
     * Both flags start true and change only through their setters.
     */
    protected boolean processableImageType = true;
    protected boolean acceptedImageType = true;
    protected boolean hasICCProfile = false;

    public static RenditionInfo getIcon32RenditionInfo() {
        return ICON32.clone();
    }

    public RenditionInfo() {
        super();
    }

    public RenditionInfo(final int width, final int height, final double physicalWidth, final double physicalHeight) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.physicalWidth = Math.max(0, physicalWidth);
        this.physicalHeight = Math.max(0, physicalHeight);

    }

    /**
     * Rounds to the nearest pixel: a physical width of 8.5 at 300 dpi gives 2550; a physical width
     * of 0 gives 0.
     */
    public int calcWidth(final double dpi) {
        return (int) Math.round(dpi * getPhysicalWidth());
    }

    public int calcHeight(final double dpi) {
        return (int) Math.round(dpi * getPhysicalHeight());
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = Math.max(0, width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = Math.max(0, height);
    }

    public double getPhysicalWidth() {
        return physicalWidth;
    }

    public void setPhysicalWidth(final double physicalWidth) {
        this.physicalWidth = Math.max(0, physicalWidth);
    }

    public double getPhysicalHeight() {
        return physicalHeight;
    }

    public void setPhysicalHeight(final double physicalHeight) {
        this.physicalHeight = Math.max(0, physicalHeight);
    }

    /**
     * Treats physical size as inches at 72 points each, so 8.5 gives 612 pt; zero stays 0.
     */
    public double getWidthInPt() {
        final var physicalWidth = getPhysicalWidth();
        return physicalWidth > 0 ? physicalWidth * 72.0 : 0;
    }

    public double getHeightInPt() {
        final var physicalHeight = getPhysicalHeight();
        return physicalHeight > 0 ? physicalHeight * 72.0 : 0;
    }

    /**
     * Pixels per physical unit: 2480 px over 8.2667 gives about 300; returns 0 instead of dividing
     * by zero when the physical width is 0.
     */
    public double getDpiX() {
        return getPhysicalWidth() != 0 ? getWidth() / getPhysicalWidth() : 0;
    }

    public double getDpiY() {
        return getPhysicalHeight() != 0 ? getHeight() / getPhysicalHeight() : 0;
    }

    /**
     * Prefers the physical ratio and falls back to pixels when either physical side is 0; in that
     * case a zero pixel height gives Infinity, or NaN if the width is also 0.
     */
    public double getAspectRatio() {
        if (getPhysicalWidth() > 0 && getPhysicalHeight() > 0) {
            return getPhysicalWidth() / getPhysicalHeight();
        } else {
            return (double) getWidth() / getHeight();
        }
    }

    /**
     * Truncates rather than rounds, unlike calcWidth: 8.5 × 299.9 = 2549.15 becomes 2549. Each
     * axis is left unchanged when its dpi or physical size is 0.
     */
    public void setDimensionFromDpi(final double dpiX, final double dpiY) {
        if (dpiX != 0 && getPhysicalWidth() != 0) {
            setWidth((int) (getPhysicalWidth() * dpiX));
        }
        if (dpiY != 0 && getPhysicalHeight() != 0) {
            setHeight((int) (getPhysicalHeight() * dpiY));
        }
    }

    public ImageColorMode getImageColorMode() {
        return imageColorMode;
    }

    public void setImageColorMode(final ImageColorMode mode) {
        this.imageColorMode = mode;
    }

    public int getBitsPerPixel() {
        return bitsPerPixel;
    }

    public void setBitsPerPixel(final int bitsPerPixel) {
        this.bitsPerPixel = bitsPerPixel;
    }

    public boolean isProcessableImageType() {
        return this.processableImageType;
    }

    public void setProcessableImageType(final boolean processableImageType) {
        this.processableImageType = processableImageType;
    }

    public boolean isAcceptedImageType() {
        return acceptedImageType;
    }

    public void setAcceptedImageType(final boolean acceptedImageType) {
        this.acceptedImageType = acceptedImageType;
    }

    public boolean isHasICCProfile() {
        return hasICCProfile;
    }

    public void setHasICCProfile(final boolean hasICCProfile) {
        this.hasICCProfile = hasICCProfile;
    }

    /**
     * Sets only bitsPerPixel from mode.bpp(), not imageColorMode; a null mode throws
     * NullPointerException.
     */
    public void setBPSandSPPFromImageColorMode(final ImageColorMode mode) {
        bitsPerPixel = mode.bpp();

    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(final FileType fileType) {
        this.fileType = fileType;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(final String compression) {
        this.compression = compression;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that is no TifCompression constant,
     * and NullPointerException while compression is still null.
     */
    public ImageOutputUtils.TifCompression getAsTifCompression() {
        return ImageOutputUtils.TifCompression.valueOf(getCompression());
    }

    /**
     * Binary images get CCITT T.4; every other mode, including a null one, gets LZW. The
     * constant's name is stored, not the enum.
     */
    public void setDefaultCompression() {
        compression = getImageColorMode() == ImageColorMode.BINARY ? ImageOutputUtils.TifCompression.CCITT_T_4.name()
                : ImageOutputUtils.TifCompression.LZW.name();
    }

    /**
     * Accepts any multiple of 90, negative ones included. Odd multiples such as 90, 270 or -90
     * swap pixel and physical sizes together, so each axis keeps its DPI; even multiples change
     * nothing.
     */
    public void rotate(final int deg) {
        if (deg % 90 != 0) {
            throw new RuntimeException("cannot rotate in angles steps other than 90 degrees");
        }
        if (deg % 180 != 0) {
            final var tmpDpi = width;
            width = height;
            height = tmpDpi;
            final var tmpPx = physicalWidth;
            physicalWidth = physicalHeight;
            physicalHeight = tmpPx;
        }
    }

    /**
     * just swap the values, width and height are relative anyway
     */
    public void swapWidthAndHeight() {
        // Goes through rotate so pixel and physical sizes are swapped together.
        rotate(90);
    }

    /**
     * Helper method which converts px to pt.
     */
    private static double pxToPt(final float px, final double dpi) {
        // For example, 300 px at 300 dpi gives 72 pt.
        return px * (72.0 / dpi);
    }

    @Override
    public String toString() {
        return "RenditionInfo{" +
                "width=" + width +
                ", height=" + height +
                ", physicalWidth=" + physicalWidth +
                ", physicalHeight=" + physicalHeight +
                ", imageColorMode=" + imageColorMode +
                ", bitsPerPixel=" + bitsPerPixel +
                ", processableImageType=" + processableImageType +
                ", acceptedImageType=" + acceptedImageType +
                ", fileType=" + (fileType == null ? "" : fileType.name()) +
                ", compression=" + compression +
                '}';
    }

    @Override
    public RenditionInfo clone() {
        // getIcon32RenditionInfo and withDpi modify the returned instance rather than this one.
        return (RenditionInfo) super.clone();
    }

    /**
     * creates a clone of this renditionInfo and applies the given dpi to the physical size
     */
    public RenditionInfo withDpi(final double dpiX, final double dpiY) {
        // Pixel sizes are kept, and physical size becomes pixels over dpi: 2480 px at 300 dpi
        // gives 8.2667. A dpi of 0 yields Infinity, which the setter's max clamp lets through.
        final RenditionInfo r = this.clone();
        r.setPhysicalWidth(getWidth() / dpiX);
        r.setPhysicalHeight(getHeight() / dpiY);
        return r;
    }

    /**
     * Needs both sides positive, whereas the DPI getters check each side on its own.
     */
    public boolean hasPhysicalDimensions() {
        return getPhysicalWidth() > 0 && getPhysicalHeight() > 0;
    }
}
