/*
 * Holds one string value in one of two slots, where setValue puts strings longer than 2000
 * characters in valueBlob and the rest in valueStr. getValue prefers a non-empty valueBlob and
 * otherwise returns valueStr. toString, hashCode and equals all go through getValue, so two
 * instances holding the same text are equal whichever slot holds it.
 */
package daltetec.util;

import scanclient.util.StringUtils;

/**
 * Class to support constraint broken lengths for string columns
 */

public class StringValueEx implements Cloneable{    
    /**
     * Leaves both slots null.
     */
    private StringValueEx() {}
    private String valueStr;
    private String valueBlob;

    private String getValueStr() { return this.valueStr;}
    private void setValueStr(String valueStr) { this.valueStr = valueStr; }

    private String getValueBlob() { return this.valueBlob;}
    private void setValueBlob(String valueBlob) { this.valueBlob = valueBlob; }

    public StringValueEx(String value) {
        setValue(value);
    }

    /**
     * Stores both slots as given, without applying the length rule; ("a", "b") throws, while ("a",
     * "") or ("a", null) is allowed.
     */
    public StringValueEx(String valueStr, String valueBlob) {
        if (!StringUtils.nullOrEmpty(valueStr) && !StringUtils.nullOrEmpty(valueBlob)) {
            throw new RuntimeException("Not allowed to have non-empty strings for both valueStr and valueBlob");
        }
        this.valueStr = valueStr;
        this.valueBlob = valueBlob;
    }

    public void setValue(String value) {
        // Exactly 2000 characters stays in valueStr, 2001 moves to valueBlob; null lands in
        // valueStr and clears the blob.
        if (value != null && value.length() > 2000) {
            this.valueStr = null;
            this.valueBlob = value;
        } else {
            this.valueStr = value;
            this.valueBlob = null;
        }
    }

    public String getValue() {
        // An empty or null blob falls back to valueStr.
        if (StringUtils.nullOrEmpty(valueBlob)) {
            return valueStr;
        }
        return valueBlob;
    }
    @Override
        public String toString() {
        return getValue();
    }

    @Override
    public StringValueEx clone() {
        try {
            // A shallow field copy; both fields are immutable Strings, so the copy can be changed
            // without affecting the original.
            return (StringValueEx)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Shouldn't happen, we are cloneable
            throw new RuntimeException(e);
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        String value = getValue();
        // Built only from getValue, so it agrees with equals.
        hash = 37 * hash + (value != null ? value.hashCode() : 0);
        return hash;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance is never equal to one of a subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StringValueEx other = (StringValueEx) obj;
        String v1 = this.getValue();
        String v2 = other.getValue();
        if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
            return false;
        }
        return true;
    }
}
