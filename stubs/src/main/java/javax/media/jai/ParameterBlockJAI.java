package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

/**
 * Stand-in for JAI's named parameter block; the names of the operations used here map to the
 * positions JAI.create reads.
 */
public class ParameterBlockJAI extends ParameterBlock {
    private static final long serialVersionUID = 1L;

    private final String operation;

    public ParameterBlockJAI(String operation) {
        this.operation = operation;
    }

    public String getOperationName() {
        return operation;
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        int index;
        // Only scale's four names are known, for any operation; JAI resolves names through the
        // operation's descriptor.
        switch (name) {
            case "xScale": index = 0; break;
            case "yScale": index = 1; break;
            case "xTrans": index = 2; break;
            case "yTrans": index = 3; break;
            default: throw new IllegalArgumentException("Unknown parameter " + name);
        }
        while (getNumParameters() <= index) {
            add((Object) null);
        }
        set(value, index);
        return this;
    }

    public ParameterBlockJAI setParameter(String name, float value) {
        return setParameter(name, (Object) value);
    }
}
