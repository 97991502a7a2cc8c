/*
 * Value option that holds several single value options in one array, stored and returned as the
 * same reference.
 */
package daltetec.model.release.idxmapping;

public class MultiValueOption extends ValueOption {
    private final SingleValueOption[] valueList;

    public MultiValueOption(SingleValueOption[] valueList) {
        this.valueList = valueList;
    }

    public SingleValueOption[] getValueList() {
        return valueList;
    }
}
