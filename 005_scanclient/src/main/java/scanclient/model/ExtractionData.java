/*
 * Holds one recognition result: the text, its confidence, its rectangle, and an error message with
 * its stack trace. Page and zone are transient, so they are not serialized and must be set again
 * after a read. The zone supplies the zone and field names and the minimum confidence that
 * hasLowConfidence compares with.
 */
package scanclient.model;

import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.StringWriter;

import scanclient.model.index.IndexZone;
import scanclient.model.index.RecognitionZone;
import scanclient.model.index.Zone;

/**
 * What recognition found in a zone of a page: the text, its confidence (0 to 1), where it was
 * found (relative to the page) and, on failure, the error.
 */
public class ExtractionData implements java.io.Serializable, Cloneable {
    private String value;
    private float confidence;
    private Rectangle2D.Double rect;
    private String errorMessage;
    private String stackTrace;
    private transient Page page;
    private transient Zone zone;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    /**
     * Both null and the empty string count as no value.
     */
    public boolean hasValue() {
        return value != null && !value.isEmpty();
    }

    public float getConfidence() { return confidence; }
    public void setConfidence(float confidence) { this.confidence = confidence; }

    /** Sets the confidence from a percentage. */
    public void setConfidence(int percent) {
        // Dividing by 100f keeps the fraction: 85 gives 0.85, where integer division would give 0.
        this.confidence = percent / 100f;
    }

    public Rectangle2D.Double getRect() { return rect; }
    public void setRect(Rectangle2D.Double rect) { this.rect = rect; }

    /**
     * Copies into a new rectangle, so later changes to the argument don't reach this result; an
     * argument of type Rectangle2D.Double goes to the other setter and is stored as given.
     */
    public void setRect(Rectangle2D rect) {
        this.rect = rect == null ? null : new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Depends only on the message, so a stack trace alone is not an error.
     */
    public boolean hasError() { return errorMessage != null; }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }

    /** Records the exception as the error of the extraction. */
    public void addError(Exception e) {
        // Falls back to toString when the exception has no message, which then gives at least its
        // class name.
        errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        stackTrace = sw.toString();
    }

    public Page getPage() { return page; }
    public void setPage(Page page) { this.page = page; }

    public Zone getZone() { return zone; }
    public void setZone(Zone zone) { this.zone = zone; }

    public String getZoneName() {
        return zone == null ? null : zone.getName();
    }

    public String getFieldName() {
        // Null unless the zone is an IndexZone that has a field.
        return zone instanceof IndexZone && ((IndexZone) zone).getField() != null ? ((IndexZone) zone).getField().getName() : null;
    }

    /** The confidence the zone asks for, 0 without a recognition zone. */
    public float getMinConfidence() {
        return zone instanceof RecognitionZone ? ((RecognitionZone) zone).getMinConfidence() : 0f;
    }

    public boolean hasLowConfidence() {
        // A confidence of 0.72 against a minimum of 0.8 is low; without a recognition zone the
        // minimum is 0, so a non-negative confidence is never low.
        return confidence < getMinConfidence();
    }

    @Override
    public String toString() {
        // May be null when no value was set.
        return value;
    }
}
