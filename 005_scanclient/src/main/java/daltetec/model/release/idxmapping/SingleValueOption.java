/*
 * Describes one value source, and its ValueType tells which other fields apply: a variable name,
 * an index field name, an expression, or a Serializable choice. Variable options may also carry a
 * counter domain or barcode arguments. Every field is final and set once by the constructor; the
 * factory methods in ValueOption leave the fields they do not use null.
 */
package daltetec.model.release.idxmapping;

import java.io.Serializable;

public class SingleValueOption extends ValueOption {
    private final ValueType type;
    private final String varName;
    private final String fieldName;
    private final String expression;
    private final String counterDomain;
    private final String barcodeArgs;
    private final Serializable choice;

    public SingleValueOption(ValueType type, String varName, String fieldName,
            String expression, String counterDomain, 
            String barcodeArgs, Serializable choice) {
        this.type = type;
        this.varName = varName;
        this.fieldName = fieldName;
        this.expression = expression;
        this.counterDomain = counterDomain;
        this.barcodeArgs = barcodeArgs;
        this.choice = choice;
    }

    public ValueType getType() {
        return type;
    }

    public String getVarName() {
        return varName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getExpression() {
        return expression;
    }

    public String getCounterDomain() {
        return counterDomain;
    }

    public String getBarcodeArgs() {
        return barcodeArgs;
    }

    public Serializable getChoice() {
        return choice;
    }
}
