package daltetec.audit.license;

import java.util.Arrays;

/** One record of the licence audit: the counted values at one time. */
public class RowEntry {

    private final long time = System.currentTimeMillis();
    private final int[] values;

    public RowEntry(int[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return time + " " + Arrays.toString(values);
    }
}
