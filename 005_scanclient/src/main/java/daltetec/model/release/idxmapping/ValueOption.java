package daltetec.model.release.idxmapping;

import java.io.Serializable;

import scanclient.model.index.DynaFieldEvaluator;

public abstract class ValueOption {
    /**
     * No factory sets this, so it stays null until setPropertyType is called.
     */
    private String propertyType;

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public static SingleValueOption newCounterVarValueOption(String domain) {
        // Counter and BarCode are Var options whose varName is the enum constant's name. The extra
        // argument goes to counterDomain or barcodeArgs.
        return new SingleValueOption(ValueType.Var, DynaFieldEvaluator.VAR.Counter.name(), null,
                null, domain, null, null);
    }

    public static SingleValueOption newVarValueOption(DynaFieldEvaluator.VAR var) {
        return new SingleValueOption(ValueType.Var, var.name(), null,
                null, null, null, null);
    }

    /**
     * The name is used as given, with no check against DynaFieldEvaluator.VAR.
     */
    public static SingleValueOption newVarValueOption(String varName) {
        return new SingleValueOption(ValueType.Var, varName, null, null,
                null, null, null);
    }

    public static SingleValueOption newExpressionValueOption(String expr) {
        return new SingleValueOption(ValueType.Expression, null, null, expr,
                null, null, null);
    }

    public static SingleValueOption newChoiceValueOption(Serializable choice) {
        return new SingleValueOption(ValueType.Choice, null, null, null, null,
                null, choice);
    }

    /**
     * Constructs an IndexField-based value option that refers to the index field
     * with the passed name.
     * @param fieldName The name of the source index field; the name is not validated.
     * @return The new value option.
     */
    public static SingleValueOption newIndexFieldValueOption(String fieldName) {
        // Only fieldName is set, and every other field stays null.
        return new SingleValueOption(ValueType.IndexField, null, fieldName, null,
                null, null, null);
    }

    /**
     * Constructs a new BarCode variable value option.
     * @param barcodeArgs The optional string-encoded arguments for barcode recognition.
     * @return The new value option.
     */
    public static SingleValueOption newBarcodeVarValueOption(String barcodeArgs) {
        return new SingleValueOption(ValueType.Var, DynaFieldEvaluator.VAR.BarCode.name(), null,
                null, null, barcodeArgs, null);
    }
}
