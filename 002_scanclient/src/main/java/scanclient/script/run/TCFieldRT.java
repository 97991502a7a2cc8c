package scanclient.script.run;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import com.miriria.tc.model.object.IField;

import scanclient.model.ExtractionData;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.NodePropertiesAccess;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCField;
import scanclient.util.ObjUtils;

/**
 * A field of the node being indexed as the indexing scripts see it: its rows (values, review
 * flags, invalid marks) are held here while the node is indexed, loaded from and saved to the
 * node's stored properties by the indexing runtime.
 */
public class TCFieldRT<T extends WNode> extends TCField {
    private String[] values = new String[0];
    private String[] review = new String[0];
    private String[] markedInvalid = new String[0];
    private ExtractionData extractionData;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public TCFieldRT(T node, Field field, TCContext ctx) {
        super(node, field, ctx);
    }

    // ------------ rows held by the runtime ------------

    @Override
    public String getValueAt(int row) {
        return at(values, row);
    }

    @Override
    public void setValueAt(int row, String value) {
        ctx.modifyCheck(wnode, "Cannot set field value, object is read-only");
        values = with(values, row, value);
    }

    @Override
    public String[] getValues() {
        return values.clone();
    }

    @Override
    public int getValueCount() {
        return values.length;
    }

    @Override
    public boolean getReviewAt(int row) {
        return Boolean.parseBoolean(at(review, row));
    }

    @Override
    public void setReviewAt(int row, boolean value) {
        boolean old = getReviewAt(row);
        review = with(review, row, String.valueOf(value));
        changes.firePropertyChange("review", old, value);
    }

    /** Listens to changes of the review flags, with this field as the source. */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /** What the recognition of the field's zone gave, null when it was not recognized. */
    public ExtractionData getExtractionData() {
        return extractionData;
    }

    public void setExtractionData(ExtractionData extractionData) {
        this.extractionData = extractionData;
    }

    /** The text of the field as it is edited: its first value. */
    public String getText() {
        return getValue();
    }

    public void setText(String text) {
        setValue(text);
    }

    // ------------ storage ------------

    public void loadValues(String stored) {
        values = decode(stored);
    }

    public void loadReview(String stored) {
        review = decode(stored);
    }

    public void loadMarkedInvalid(String stored) {
        markedInvalid = decode(stored);
    }

    public String getValueForStorage() {
        return values.length == 1 ? values[0] : NodePropertiesAccess.serialize(values);
    }

    public String getReviewForStorage() {
        return NodePropertiesAccess.serialize(review);
    }

    public String getMarkedInvalidForStorage() {
        return NodePropertiesAccess.serialize(markedInvalid);
    }

    /** The value of the list item each row holds (the row's value when no item matches it). */
    public String getListValuesForStorage() {
        return NodePropertiesAccess.serialize(listColumn(true));
    }

    /** The description of the list item each row holds (empty when no item matches it). */
    public String getListDescriptionsForStorage() {
        return NodePropertiesAccess.serialize(listColumn(false));
    }

    private String[] listColumn(boolean value) {
        String[] r = new String[values.length];
        for (int i = 0; i < r.length; i++) {
            IField.ListItem match = null;
            for (IField.ListItem li : getOptions()) {
                if (values[i] != null && (values[i].equals(li.getValue()) || values[i].equals(li.getDescription()))) {
                    match = li;
                    break;
                }
            }
            r[i] = match == null ? (value ? at(values, i) : "") : value ? match.getValue() : match.getDescription();
        }
        return r;
    }

    static String[] decode(String stored) {
        if (stored == null || stored.isEmpty()) {
            return new String[0];
        }
        Object o = stored.startsWith("<string-array") ? ObjUtils.objFromXml(stored) : stored;
        return o instanceof String[] ? (String[]) o : new String[] { String.valueOf(o) };
    }

    private static String at(String[] rows, int row) {
        return row >= 0 && row < rows.length ? rows[row] : "";
    }

    private static String[] with(String[] rows, int row, String value) {
        String[] r = Arrays.copyOf(rows, Math.max(rows.length, row + 1));
        for (int i = rows.length; i < r.length; i++) {
            r[i] = "";
        }
        r[row] = value;
        return r;
    }
}
