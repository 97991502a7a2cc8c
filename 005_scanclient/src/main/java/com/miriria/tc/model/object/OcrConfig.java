/*
 * Abstract base for OCR settings with soft and hard timeouts, whose setters return this for
 * chaining. clone gives a shallow copy through Object.clone, and equals and hashCode use both
 * timeouts.
 */
package com.miriria.tc.model.object;

import java.io.Serializable;

import lombok.Getter;

@Getter
public abstract class OcrConfig implements Cloneable, Serializable {

    protected int softTimeout;
    protected int hardTimeout;

    public OcrConfig setSoftTimeout(int softTimeout) {
        this.softTimeout = softTimeout;
        return this;
    }

    public OcrConfig setHardTimeout(int hardTimeout) {
        this.hardTimeout = hardTimeout;
        return this;
    }

    @Override
    public String toString() {
        return "OcrConfig{softTimeout=" + softTimeout + ", hardTimeout=" + hardTimeout + "}";
    }

    @Override
    public OcrConfig clone() throws CloneNotSupportedException {
        return (OcrConfig) super.clone();
    }

    @Override
    public int hashCode() {
        // Seed 5 and multiplier 41: timeouts 10 and 20 give 41*(205+10)+20 = 8835.
        return 41 * (41 * 5 + softTimeout) + hardTimeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Exact class match, so different subclasses with equal timeouts are unequal.
        if (getClass() != o.getClass()) {
            return false;
        }
        OcrConfig config = (OcrConfig) o;
        if (softTimeout != config.softTimeout) {
            return false;
        }
        return hardTimeout == config.hardTimeout;
    }
}
