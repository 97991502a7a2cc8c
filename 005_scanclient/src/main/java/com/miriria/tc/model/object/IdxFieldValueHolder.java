/*
 * Holds one index field's state: its entered value, the value read from its zone, an invalid flag,
 * the value last validated, and display settings for its component. It also records, for each
 * DbAction, the value that action last ran with. Once executedDbActionForCurrentValue records the
 * current value, isExecutedDbActionForCurrentValue returns true for that action until setValue
 * stores a value that is not equal to it.
 */
package com.miriria.tc.model.object;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.HashMap;
import java.util.Map;

import scanclient.model.index.DbAction;
import scanclient.model.index.FieldType;

public class IdxFieldValueHolder implements Cloneable {

    /**
     * Both strings start empty rather than null.
     */
    private String zoneRecognitionValue = "";
    private String value = "";
    private boolean markedInvalid = false;
    private final FieldType fieldType;
    /**
     * Maps each DbAction to the field value current when it last ran; not final because clone
     * replaces it with a copy.
     */
    private Map<DbAction, String> dbActionsLastExecValues = new HashMap<>();

    // Field validation
    private String prevValidateValue = null;

    // Field GUI refresh.
    private boolean componentVisible = true;
    /**
     * Default to the platform's window-text and window-background system colors.
     */
    private Color componentColor = SystemColor.windowText;
    private Color componentBackground = SystemColor.window;


    public IdxFieldValueHolder(FieldType fieldType) {
        this.fieldType = fieldType;

    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }


    public String getZoneRecognitionValue() {
        return zoneRecognitionValue;
    }

    public void setZoneRecognitionValue(final String zoneRecognitionValue) {
        this.zoneRecognitionValue = zoneRecognitionValue;
    }

    /**
     * Compares by equals, not by a change count: after a record made while the value is "A",
     * setValue("B") makes this false and setValue("A") makes it true again. A null value never
     * counts as executed.
     */
    public boolean isExecutedDbActionForCurrentValue(final DbAction action) {
        final String executedValue = dbActionsLastExecValues.get(action);
        return executedValue != null && executedValue.equals(value);
    }

    public void executedDbActionForCurrentValue(final DbAction action) {
        dbActionsLastExecValues.put(action, value);
    }

    public boolean isMarkedInvalid() {
        return markedInvalid;
    }

    public void setMarkedInvalid(final boolean markedInvalid) {
        this.markedInvalid = markedInvalid;
    }

    // NB. dbaction->value map copied (via HashMap constructor)
    // so the clone does not share it with the original
    @Override
    public IdxFieldValueHolder clone() {
        // Other fields are copied as they are, so the clone shares fieldType and the Color
        // objects. CloneNotSupportedException cannot occur because the class implements Cloneable;
        // wrapping it only meets the checked-exception rule.
        try {
            IdxFieldValueHolder c = (IdxFieldValueHolder) super.clone();
            c.dbActionsLastExecValues = new HashMap<>(this.dbActionsLastExecValues);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getPrevValidateValue() {
        return prevValidateValue;
    }

    public void setPrevValidateValue(final String prevValidateValue) {
        this.prevValidateValue = prevValidateValue;
    }

    public boolean isComponentVisible() {
        return componentVisible;
    }

    public void setComponentVisible(final boolean componentVisible) {
        this.componentVisible = componentVisible;
    }

    public Color getComponentBackground() {
        return componentBackground;
    }

    public void setComponentBackground(final Color componentBackground) {
        this.componentBackground = componentBackground;
    }

    public Color getComponentColor() {
        return componentColor;
    }

    public void setComponentColor(final Color componentColor) {
        this.componentColor = componentColor;
    }
}
