package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for JAI's planar image: a rendered image held as a BufferedImage, with properties.
 */
public class PlanarImage implements RenderedImage {
    protected BufferedImage image;
    protected final Map<String, Object> properties = new HashMap<String, Object>();

    protected PlanarImage(BufferedImage image) {
        this.image = image;
    }

    static BufferedImage toBufferedImage(RenderedImage img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        if (img instanceof PlanarImage) {
            return ((PlanarImage) img).image;
        }
        ColorModel cm = img.getColorModel();
        WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
        img.copyData(raster);
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    public static PlanarImage wrapRenderedImage(RenderedImage img) {
        return img instanceof PlanarImage ? (PlanarImage) img : new PlanarImage(toBufferedImage(img));
    }

    /**
     * Returns the held image itself, so changes reach this image; JAI's method returns a copy.
     */
    public BufferedImage getAsBufferedImage() {
        return image;
    }

    public int getNumBands() {
        return image.getSampleModel().getNumBands();
    }

    @Override
    public Object getProperty(String name) {
        Object v = properties.get(name);
        return v != null ? v : java.awt.Image.UndefinedProperty;
    }

    @Override
    public String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    @Override
    public Vector<RenderedImage> getSources() { return null; }
    @Override
    public ColorModel getColorModel() { return image.getColorModel(); }
    @Override
    public SampleModel getSampleModel() { return image.getSampleModel(); }
    @Override
    public int getWidth() { return image.getWidth(); }
    @Override
    public int getHeight() { return image.getHeight(); }
    /**
     * One tile at origin 0 covers the image, whatever the source's tiling; JAI keeps the source's
     * layout and origin.
     */
    @Override
    public int getMinX() { return 0; }
    @Override
    public int getMinY() { return 0; }
    @Override
    public int getNumXTiles() { return 1; }
    @Override
    public int getNumYTiles() { return 1; }
    @Override
    public int getMinTileX() { return 0; }
    @Override
    public int getMinTileY() { return 0; }
    @Override
    public int getTileWidth() { return image.getWidth(); }
    @Override
    public int getTileHeight() { return image.getHeight(); }
    @Override
    public int getTileGridXOffset() { return 0; }
    @Override
    public int getTileGridYOffset() { return 0; }
    @Override
    public Raster getTile(int tileX, int tileY) { return image.getRaster(); }
    @Override
    public Raster getData() { return image.getData(); }
    @Override
    public Raster getData(Rectangle rect) { return image.getData(rect); }
    @Override
    public WritableRaster copyData(WritableRaster raster) { return image.copyData(raster); }
}
