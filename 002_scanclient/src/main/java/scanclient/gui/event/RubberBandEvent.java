/*
 * Carries one rubber-band selection to listeners: the page, the rectangle, a text and a confidence
 * value, all set once in the constructor and only read back through getters.
 */
package scanclient.gui.event;

import java.awt.geom.Rectangle2D;
import java.util.EventObject;

import scanclient.model.Page;

public class RubberBandEvent extends EventObject {
    private String text;
    private double confidence;
    private final Rectangle2D rect;
    private final Page page;

    public RubberBandEvent(Object src,Page currentPage,Rectangle2D rect, String text, double confidence) {
        super(src);
        this.page=currentPage;
        this.rect=rect;
        this.text=text;
        this.confidence=confidence;
    }

    public Page getPage() {
        return page;
    }

    public String getText() {
        return this.text;
    }

    public double getConfidence() {
        return confidence;
    }

    public Rectangle2D getRect() {
        return this.rect;
    }

}
