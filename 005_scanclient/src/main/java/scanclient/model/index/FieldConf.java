/*
 * Holds per-field settings: how a field's value is loaded and saved, each set by a mode and an
 * expression, plus optional hidden, required, read-only and sticky flags. backup copies an
 * instance through clone. equalsWithFieldConf compares every setting with null-aware checks.
 * isExpressionValid accepts only a dotted path of identifiers.
 */
package scanclient.model.index;

import java.io.Serializable;

import scanclient.util.translate.Translator;

public class FieldConf implements Cloneable, Serializable {

    public enum LSMode {
        DEFAULT,
        EXPR,
        SCRIPT;

        /**
         * Shared by all constants of this enum; while it is null, toString returns the constant
         * name.
         */
        public static Translator translator = null;

        @Override
        public String toString() {
            return translator == null ? super.toString() : translator.enumToString(this);
        }
    };

    private LSMode loadMode = LSMode.DEFAULT;
    private LSMode saveMode = LSMode.DEFAULT;

    private String loadExpr = null;
    private String saveExpr = null;

    /**
     * These nullable Booleans give null as a third state besides true and false, and
     * equalsWithFieldConf keeps null apart from false.
     */
    private Boolean hidden = null;
    private Boolean required = null;
    private Boolean readOnly = null;

    private Boolean sticky = null;

    public LSMode getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(LSMode l) {
        loadMode = l;
    }

    public LSMode getSaveMode() {
        return saveMode;
    }

    public void setSaveMode(LSMode l) {
        saveMode = l;
    }

    public String getLoadExpr() {
        return loadExpr;
    }

    public void setLoadExpr(String expr) {
        loadExpr = expr;
    }

    public String getSaveExpr() {
        return saveExpr;
    }

    public void setSaveExpr(String expr) {
        saveExpr = expr;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean o) {
        hidden = o;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean o) {
        required = o;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean o) {
        readOnly = o;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public void setSticky(Boolean o) {
        sticky = o;
    }

    public FieldConf backup() {
        try {
            // Object.clone copies the fields one by one; they hold enums, strings and Booleans,
            // which are immutable, so the copy and the original can change independently.
            return (FieldConf) clone();
        } catch (CloneNotSupportedException x) {
            throw new RuntimeException(x);
        }
    }

    public boolean equalsWithFieldConf(FieldConf conf) {
        return conf != null &&
                loadMode == conf.loadMode &&
                saveMode == conf.saveMode &&
                (loadExpr == null ? conf.loadExpr == null : loadExpr.equals(conf.loadExpr)) &&
                (saveExpr == null ? conf.saveExpr == null : saveExpr.equals(conf.saveExpr)) &&
                (hidden == conf.hidden || hidden != null && hidden.equals(conf.hidden)) &&
                (required == conf.required || required != null && required.equals(conf.required)) &&
                (readOnly == conf.readOnly || readOnly != null && readOnly.equals(conf.readOnly)) &&
                (sticky == conf.sticky || sticky != null && sticky.equals(conf.sticky));
    }

    public static boolean isExpressionValid(String expr) {
        if (expr == null) {
            return false;
        }
        expr = expr.trim();
        if (expr.isEmpty()) {
            return false;
        }
        // Needed because split drops trailing empty strings: without this check, a.b. would split
        // into a and b and pass.
        if (expr.endsWith(".")) {
            return false;
        }
        var tokens = expr.split("\\.");
        for (var token : tokens) {
            // Each token must start with a letter and hold only letters, digits and underscores;
            // a..b fails on its empty middle token, and a. b fails on the space.
            if (!token.matches("[a-zA-Z][a-zA-Z0-9_]*")) {
                return false;
            }
        }
        return true;
    }
}
