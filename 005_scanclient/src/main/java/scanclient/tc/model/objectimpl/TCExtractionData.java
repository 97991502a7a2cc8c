/*
 * Exposes to scripts what recognition extracted from a zone: the value, its confidence and a
 * rectangle, all read straight from the wrapped data. The page and index zone are handed out as
 * wrappers through the context. getPageRect converts the stored rectangle to pixels of the page
 * image with ImageUtils.
 */
package scanclient.tc.model.objectimpl;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import com.miriria.tc.model.object.IExtractionData;
import com.miriria.tc.model.object.IIndexZone;
import com.miriria.tc.model.object.IPage;

import scanclient.model.ExtractionData;
import scanclient.model.index.IndexZone;
import scanclient.util.ImageUtils;

/**
 * Wraps what recognition found in a zone.
 */
public class TCExtractionData extends TCObject<ExtractionData> implements IExtractionData {
    private final ExtractionData data;

    TCExtractionData(ExtractionData data, TCContext ctx) {
        super(ctx);
        this.data = data;
    }

    @Override
    public ExtractionData getWrappedObject() {
        return data;
    }

    @Override
    public String getValue() {
        return data.getValue();
    }

    @Override
    public float getConfidence() {
        return data.getConfidence();
    }

    @Override
    public Rectangle2D getRect() {
        return data.getRect();
    }

    /** The rectangle in pixels of the page, null without a page or a rectangle. */
    @Override
    public Rectangle getPageRect() {
        if (data.getRect() == null || data.getPage() == null) {
            return null;
        }
        // Both the rectangle and the page are needed, because the conversion uses the page image's
        // width and height.
        return ImageUtils.toAbsolute(data.getRect(), data.getPage().getImageWidth(), data.getPage().getImageHeight());
    }

    @Override
    public IIndexZone getIndexZone() {
        // A new zone wrapper is made on each call; null is returned when the zone is not an
        // IndexZone or there is no page.
        return data.getZone() instanceof IndexZone && data.getPage() != null
                ? new TCIndexZone((IndexZone) data.getZone(), data.getPage(), ctx) : null;
    }

    @Override
    public IPage getPage() {
        return ctx.getTCNode(data.getPage());
    }
}
