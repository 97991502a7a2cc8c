package scanclient.model.index;

import com.miriria.tc.model.object.IField;
import com.owlike.genson.Genson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.IDeletable;
import scanclient.model.WNode;
import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

/**
 * Represents a single index field.
 */
public class Field extends AbstractUuidEntity implements IDeletable {

    /**
     * Defines the acceptable letter case for the entered values.
     */
    public static enum LetterCase {
        /**
         * The letter case of the entered values is not forced to any case.
         */
        ANY,
        /**
         * The letter case of the entered values should be uppercase.
         */
        UPPERCASE,
        /**
         * The letter case of the entered values should be lowercase.
         */
        LOWERCASE;
    }

    /**
     * Possible sorting types for fields.
     */
    public static enum SortingType {
        /**
         * No sorting is applied to the field.
         */
        NO_SORTING,
        /**
         * The values of the field are sorted in ascending order.
         */
        ASCENDING,
        /**
         * The values of the field are sorted in descending order.
         */
        DESCENDING;

        /**
         * Uses the shared static translator when one is set; otherwise the constant name, e.g.
         * "NO_SORTING", is shown.
         */
        @Override
        public String toString() {
            // The static field is read once into a local, so a concurrent reset to null between
            // the check and the call cannot reach enumToString.
            Translator t = translator;
            if (t == null) {
                return super.toString();
            } else {
                return t.enumToString(this);
            }
        }

        /**
         * Translator for this enumeration. If not set, the constant name is
         * used.
         */
        public static Translator translator;

        static {
            translator = null;
        }
    }

    protected FieldType type;
    protected String defaultValue = "";
    protected boolean required = false;
    protected boolean hidden = false;
    protected boolean sticky = false;
    protected boolean readOnly = false;
    protected boolean doubleInput = false;

    protected String name = "";
    protected String displayLabel = "";
    protected String displayTip = "";
    protected Set<FieldValidation> validations = new HashSet<>();
    /**
     * All three column indices start at -1 until set. getValues and createFieldListItem pass them
     * unchanged to getColumnValue.
     */
    protected int valueColIdx = -1;
    protected int descrColIdx = -1;
    protected Field filterField; // Can be null!
    protected int filterColIdx = -1;

    protected SortingType listSortType = SortingType.NO_SORTING;

    protected boolean deleted = false;

    protected IndexClass indexClass = null;

    protected TableField table = null;

    protected double relativeWidth = 1d;

    protected String cyvarenName = null;

    /**
     * Only the validation set is rebuilt, with each element cloned, so adding or removing
     * validations on the copy leaves this field's set untouched. Every other member is whatever
     * super.clone() returned.
     */
    @Override
    public Field clone() {
        Field f = (Field) super.clone();

        // Deep copy
        f.validations = new HashSet<>();
        for (FieldValidation fv : validations) {
            f.validations.add(fv.clone());
        }

        return f;
    }

    /**
     * Same as clone(), but each validation is copied through its own backup() instead of clone().
     */
    @Override
    public Field backup() {
        Field f = (Field) super.backup();

        // Deep copy
        f.validations = new HashSet<>();
        for (FieldValidation fv : validations) {
            f.validations.add(fv.backup());
        }

        return f;
    }

    /**
     * Checks, if the given value is valid for this field according to the field
     * type and all additionally defined validations. No specific locale is
     * passed to the validation.
     *
     * @param val the value to check
     * @return {@code true}, if the value is valid
     */
    public boolean isValid(String val) {
        return isValid(val, null);
    }

    /**
     * Checks, if the given value is valid for this field according to the field
     * type and all additionally defined validations.
     *
     * @param val the value to check
     * @param loc the locale to be used for the validation
     * @return {@code true}, if the value is valid
     */
    public boolean isValid(String val, Locale loc) {
        // Check the emptiness
        if (WNode.isIdxFieldEmpty(val)) {
            // Whatever WNode.isIdxFieldEmpty treats as empty passes here, even when the field is
            // required. Neither the type check nor any validation sees it.
            return true;
        }

        // Check, if the value is valid according to the field type
        if (!type.isValid(val, loc)) {
            // Precondition: type must be non-null once a non-empty value reaches this point; a
            // null type throws here.
            return false;
        }

        // Now check all attached validations
        for (FieldValidation val2 : validations) {
            // Validations run in the set's iteration order and stop at the first failure. They get
            // only the value, never the locale.
            if (!val2.validate(val)) {
                return false;
            }
        }

        // No failed validation was found, value is valid
        return true;
    }

    /**
     * Returns the name of the field.
     *
     * @return {@code name}
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns the normalized name of the field for displaying.
     *
     * @return {@code name}, if {@code displayLabel} is empty, the trimmed
     * {@code displayLabel} otherwise
     */
    public String getNameForDisplay() {
        // A label of only whitespace falls back to the name. For example, "  Date " gives "Date",
        // while "   " gives getName().
        String ret = getDisplayLabel();

        if (ret != null) {
            ret = ret.trim();
        }

        if (ret == null || ret.equals("")) {
            ret = getName();
        }

        return ret;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code type}
     */
    public FieldType getType() {
        return type;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param type the value to set
     */
    public void setType(FieldType type) {
        this.type = type;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code defaultValue}
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param defaultValue the value to set
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code required}
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param required the value to set
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code hidden}
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param hidden the value to set
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code sticky}
     */
    public boolean isSticky() {
        return sticky;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param sticky the value to set
     */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code readOnly}
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param readOnly the value to set
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code doubleInput}
     */
    public boolean isDoubleInput() {
        return doubleInput;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param doubleInput the value to set
     */
    public void setDoubleInput(boolean doubleInput) {
        this.doubleInput = doubleInput;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code name}
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param name the value to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code displayLabel}
     */
    public String getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param displayLabel the value to set
     */
    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code displayTip}
     */
    public String getDisplayTip() {
        return displayTip;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param displayTip the value to set
     */
    public void setDisplayTip(String displayTip) {
        this.displayTip = displayTip;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code validations}
     */
    public Set<FieldValidation> getValidations() {
        return validations;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param validations the value to set
     */
    public void setValidations(Set<FieldValidation> validations) {
        this.validations = validations;
    }

    /**
     * Adds a new data validation to this field.
     *
     * @param fv the validation to add
     */
    public void addValidation(FieldValidation fv) {
        validations.add(fv);
    }

    /**
     * Returns the first regular expression validation from the set of
     * validations, if there is any.
     *
     * @param vals the set of validations to search in
     * @return the first appropriate validation or {@code null} if there is none
     */
    public static RegexValidation getFirstRegexValidation(
            Set<FieldValidation> vals) {
        // "First" follows the set's iteration order. For the default HashSet this is not insertion
        // order, so with several regex validations the pick is unspecified.
        if (vals == null || vals.isEmpty()) {
            return null;
        }

        for (FieldValidation v : vals) {
            if (v instanceof RegexValidation) {
                return (RegexValidation) v;
            }
        }

        return null;
    }

    /**
     * Returns the first regular expression validation of this field, if there
     * is any.
     *
     * @return the first appropriate validation or {@code null} if there is none
     */
    public RegexValidation getFirstRegexValidation() {
        return getFirstRegexValidation(validations);
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code valueColIdx}
     */
    public int getValueColIdx() {
        return valueColIdx;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param valueColIdx the value to set
     */
    public void setValueColIdx(int valueColIdx) {
        this.valueColIdx = valueColIdx;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code descrColIdx}
     */
    public int getDescrColIdx() {
        return descrColIdx;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param descrColIdx the value to set
     */
    public void setDescrColIdx(int descrColIdx) {
        this.descrColIdx = descrColIdx;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code filterField}
     */
    public Field getFilterField() {
        return filterField;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param filterField the value to set
     */
    public void setFilterField(Field filterField) {
        this.filterField = filterField;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code filterColIdx}
     */
    public int getFilterColIdx() {
        return filterColIdx;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param filterColIdx the value to set
     */
    public void setFilterColIdx(int filterColIdx) {
        this.filterColIdx = filterColIdx;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code listSortType}
     */
    public SortingType getListSortType() {
        return listSortType;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param listSortType the value to set
     */
    public void setListSortType(SortingType listSortType) {
        this.listSortType = listSortType;
    }

    /**
     * Returns the list of possible values of this field, if this field is not a
     * list, an empty list is returned. If {@code filterKey} is not
     * {@code null}, this methods returns only those values whose filter column
     * matches the given filter, ignoring case.
     *
     * @param filterKey the filter to apply
     * @return the list of allowed values for this field requested by the given
     * filter
     */
    public List<FieldType.ListItem> getValues(String filterKey) {
        FieldListItem item;
        List<FieldType.ListItem> ret;
        boolean selected;
        Set<String> displayed;
        SortingType sortingType;

        // Collections.EMPTY_LIST is shared and immutable, so callers must not add to the result
        // for non-list fields. A null type counts as not a list.
        if ((getType() == null) || !getType().isList()) {
            return Collections.EMPTY_LIST;
        }

        ret = new ArrayList<>();
        displayed = new HashSet<>();

        for (FieldType.ListItem entry : getType().getValues()) {
            // We want all entries of this field, if no filter key is specified.
            selected = true;

            // We display only those values, which have the same key, as the
            // filterKey
            if (filterKey != null) {
                // The filter column index is this field's own filterColIdx, not one taken from
                // filterField. The match ignores case, so "de" selects rows whose filter column
                // holds "DE".
                selected = entry.getColumnValue(getFilterColIdx())
                        .equalsIgnoreCase(filterKey);
            }

            if (selected) {
                // Wrapping with this field's value and description indices makes toString() yield
                // the trimmed description, or the value when the description is blank. Duplicates
                // are detected on that display string, so two entries with different values but
                // the same description collapse to the first one met.
                item = new FieldListItem(entry, getValueColIdx(),
                        getDescrColIdx());

                // Avoid duplicates
                if (!displayed.contains(item.toString())) {
                    displayed.add(item.toString());
                    ret.add(item);
                }
            }
        }

        sortingType = getListSortType();

        // A null sort type is treated like NO_SORTING, and the source order of
        // getType().getValues() is kept.
        if ((sortingType == null) || (sortingType == SortingType.NO_SORTING)) {
            return ret;
        }

        // Sort the elements
        Collections.sort(ret, new Comparator<FieldType.ListItem>() {
            @Override
            public int compare(FieldType.ListItem item0,
                    FieldType.ListItem item1) {
                // Items compare by display string with String.compareTo, which is case-sensitive,
                // so "Zurich" sorts before "apple". Descending simply negates the result.
                int idx = item0.toString().compareTo(item1.toString());

                return ((sortingType == SortingType.ASCENDING) ? idx : -idx);
            }
        });

        return ret;
    }

    /**
     * Returns, if the field is a list field.
     *
     * @return {@code true}, if the field is a list field, {@code false}
     * otherwise
     */
    public boolean isList() {
        if ((getType() == null) || !getType().isList()) {
            return false;
        }

        return true;
    }

    /**
     * Returns, if the field is a dynamic list field. Dynamic list field is a
     * field connected to another field. Thus, the allowed values may change
     * depending on the value of another field (the filter field).
     *
     * @return {@code true}, if the field is a dynamic list field, {@code false}
     * otherwise
     */
    public boolean isDynamicList() {
        // Both conditions are needed: a list type and a non-null filterField. A list without a
        // filter field is a static list.
        if (!isList()) {
            return false;
        }

        if (getFilterField() == null) {
            return false;
        }

        return true;
    }

    /**
     * Factory method. Creates a new field list item of this field, using the
     * given parameters.
     *
     * @param val value of the field item
     * @param descr description of the field item
     * @return the new field list item
     */
    public FieldListItem createFieldListItem(String val, String descr) {
        return new FieldListItem(val, descr);
    }

    /**
     * Factory method. Creates a new field list item of this field, converting
     * the given item.
     *
     * @param item the item to be converted
     * @return the new field list item
     */
    public FieldListItem createFieldListItem(FieldType.ListItem item) {
        String val;
        String descr;

        // The result is a trivial item holding only the value and description at columns 0 and 1.
        // Any other columns of the source item are dropped.
        val = item.getColumnValue(getValueColIdx());
        descr = item.getColumnValue(getDescrColIdx());

        return new FieldListItem(val, descr);
    }

    /**
     * Implements an equality check dependent from the corresponding class's
     * fields.
     *
     * @param other the other object to check
     * @return {@code true}, if the field equals to the given one
     */
    public boolean equalsWithField(Field other) {
        // Return, if the other value is null
        if (other == null) {
            return false;
        }

        // Check the field type
        if (type != other.type) {
            // If this type is null and the other is not, the fields differ. The reverse case is
            // left to type.equals(null).
            if (type == null) {
                return false;
            }

            if (!type.equals(other.type)) {
                return false;
            }
        }

        // Check the default value
        if (defaultValue == null) {
            if (other.defaultValue != null) {
                return false;
            }
        } else if (!defaultValue.equals(other.defaultValue)) {
            return false;
        }

        // Check the boolean fields for similarity
        if (required != other.required) {
            return false;
        }
        if (hidden != other.hidden) {
            return false;
        }
        if (sticky != other.sticky) {
            return false;
        }
        if (readOnly != other.readOnly) {
            return false;
        }
        if (doubleInput != other.doubleInput) {
            return false;
        }

        // Check the text fields
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }

        if (displayLabel == null) {
            if (other.displayLabel != null) {
                return false;
            }
        } else if (!displayLabel.equals(other.displayLabel)) {
            return false;
        }

        if (displayTip == null) {
            if (other.displayTip != null) {
                return false;
            }
        } else if (!displayTip.equals(other.displayTip)) {
            return false;
        }

        // Check validations
        if (validations != other.validations) {
            if (validations == null) {
                return false;
            }

            if (other.validations == null) {
                return false;
            }

            if (validations.size() != other.validations.size()) {
                return false;
            }

            Iterator<FieldValidation> it;
            List<FieldValidation> oVals;
            FieldValidation curT0;
            FieldValidation curT1;
            int idx;

            it = validations.iterator();
            // Each validation is first located in the other set through equals(), via indexOf, and
            // then compared in depth with equalsWithFieldValidation. With equal sizes, every
            // element found means the sets match.
            oVals = new ArrayList<>(other.validations);

            while (it.hasNext()) {
                curT0 = it.next();
                idx = oVals.indexOf(curT0);

                if (idx < 0) {
                    return false;
                }

                curT1 = oVals.get(idx);

                if (curT0 != curT1) {
                    if ((curT0 == null) || (curT1 == null)) {
                        return false;
                    }

                    if (!curT0.equalsWithFieldValidation(curT1)) {
                        return false;
                    }
                }
            }
        }

        // Check the column indices
        if (valueColIdx != other.valueColIdx) {
            return false;
        }
        if (descrColIdx != other.descrColIdx) {
            return false;
        }

        // Check the filter
        if (filterField != other.filterField) {
            if (filterField == null) {
                return false;
            }

            if (!filterField.equalsWithField(other.filterField)) {
                return false;
            }
        }

        if (filterColIdx != other.filterColIdx) {
            return false;
        }

        // Check the sorting types
        if (listSortType != other.listSortType) {
            return false;
        }

        // Check the deletion status
        if (deleted != other.deleted) {
            return false;
        }

        // Check the index classes
        if (indexClass != other.indexClass) {
            if (indexClass == null) {
                return false;
            }

            if (!indexClass.equals(other.indexClass)) {
                return false;
            }
        }

        // Check the table fields
        if (table != other.table) {
            if (table == null) {
                return false;
            }

            if (!table.equals(other.table)) {
                return false;
            }
        }

        // Check the width
        if (Double.doubleToLongBits(relativeWidth)
                != Double.doubleToLongBits(other.relativeWidth)) {
            return false;
        }

        // Check the cyvaren name
        if (cyvarenName == null) {
            if (other.cyvarenName != null) {
                return false;
            }
        } else if (!cyvarenName.equals(other.cyvarenName)) {
            return false;
        }

        // All checks succeeded
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code indexClass}
     */
    public IndexClass getIndexClass() {
        return indexClass;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param indexClass the value to set
     */
    public void setIndexClass(IndexClass indexClass) {
        this.indexClass = indexClass;
    }

    /**
     * A field list item is a list item which has appropriate value and
     * description indices set. These indices are used to extract the value and
     * description from the item. These indices can differ in other fields of
     * that type, thus the field list item is field dependent as well.
     */
    public static class FieldListItem extends FieldType.ListItem
            implements IField.ListItem {

        private final int valueColIdx;
        private final int descrColIdx;

        /**
         * Basic constructor. Creates a field list item from normal list item.
         *
         * @param item the normal list item
         * @param valueColIdx column index of the value
         * @param descrColIdx column index for the description
         */
        public FieldListItem(FieldType.ListItem item, int valueColIdx,
                int descrColIdx) {
            super(item);
            this.valueColIdx = valueColIdx;
            this.descrColIdx = descrColIdx;
        }

        /**
         * Constructor for the trivial field list item. This field list item has
         * just value and description at columns 0 and 1 respectively.
         *
         * @param val the item value
         * @param descr the item description
         */
        public FieldListItem(String val, String descr) {
            // The trivial item always reads its value from column 0 and its description from
            // column 1.
            super(Arrays.asList(new String[]{val, descr}));
            this.valueColIdx = 0;
            this.descrColIdx = 1;
        }

        /**
         * The hash uses only value and description, the same members equals() checks, so other
         * columns and the indices do not affect it. With both null the result is 53 * (53 * 3) =
         * 8427.
         */
        @Override
        public int hashCode() {
            String val = getValue();
            String descr = getDescription();
            int hash = 3;

            hash = 53 * hash + ((val != null) ? val.hashCode() : 0);
            hash = 53 * hash + ((descr != null) ? descr.hashCode() : 0);

            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            String val;
            String descr;
            FieldListItem other;

            if (obj == null) {
                return false;
            }

            // Exact class comparison means an instance of a subclass never equals a FieldListItem,
            // which keeps equals symmetric.
            if (getClass() != obj.getClass()) {
                return false;
            }

            val = getValue();
            descr = getDescription();
            other = (FieldListItem) obj;

            if (val == null) {
                if (other.getValue() != null) {
                    return false;
                }
            } else {
                if (!val.equals(other.getValue())) {
                    return false;
                }
            }

            if (descr == null) {
                if (other.getDescription() != null) {
                    return false;
                }
            } else {
                if (!descr.equals(other.getDescription())) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public String getValue() {
            return getColumnValue(valueColIdx);
        }

        @Override
        public String getDescription() {
            return getColumnValue(descrColIdx);
        }

        @Override
        public String toString() {
            return getAsString(getValue(), getDescription());
        }

        /**
         * Translates the information from value and description to a
         * human-readable form. This form is used by several visualization
         * components in order to display the list item.
         *
         * @param val the item value
         * @param descr the item description
         * @return human-readable form of the item
         */
        public static String getAsString(String val, String descr) {
            // A non-blank description wins after trimming, for example ("A1", " Berlin ") gives
            // "Berlin". A null or blank description returns val untrimmed, for example ("A1", "
            // ") gives "A1", and that result is null when val is null.
            String ret = "";

            if (descr != null) {
                ret = descr.trim();
            }

            if (ret.isEmpty()) {
                ret = val;
            }

            return ret;
        }
    }

    /**
     * Getter for the corresponding variable. This field is {@code null} for a
     * 'single' field.
     *
     * @return {@code table}
     */
    public TableField getTable() {
        return table;
    }

    /**
     * Returns whether this is a multi-value field or not. It checks whether the
     * field has a table set.
     *
     * @return {@code true} if the field is a multi-value field
     */
    public boolean isMultiValue() {
        // Multi-value is decided only by the table reference; the field type plays no part.
        return table != null;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param table the value to set
     */
    public void setTable(TableField table) {
        this.table = table;
    }

    /**
     * Getter for the corresponding variable.
     *
     * @return {@code relativeWidth}
     */
    public double getRelativeWidth() {
        return relativeWidth;
    }

    /**
     * Setter for the corresponding variable.
     *
     * @param relativeWidth the value to set
     */
    public void setRelativeWidth(double relativeWidth) {
        this.relativeWidth = relativeWidth;
    }

    /**
     * One Genson instance is shared by every serialize and deserialize call.
     */
    private static Genson genson = new Genson();

    /**
     * Deserializes a multi-value field's String contents into an array of
     * Strings.
     *
     * @param input a multi-value field's String contents as a JSON String
     * @return the parsed array. Note that this is a String array, so the types
     * are not properly parsed inside, in case the field is numeric, date or
     * else. Also note that if a multi-value field is not valid, a String array
     * containing 1 element equaling the input, is returned
     */
    public static String[] deserializeMultiValue(String input) {
        // Null or empty input yields an empty array, not an array with one empty element.
        if(StringUtils.nullOrEmpty(input)) {
            return new String[0];
        }

        try {
            return genson.deserialize(input, String[].class);
        }
        catch (Exception e) {
            return new String[] { input };
        }
    }

    /**
     * Serializes an array of Strings containing all the values of a multi-value
     * field into a JSON String, which can precisely be later deserialized into
     * another array of Strings. Note that if some elements need special parsing
     * according to field type information, that must be done separately
     * <em>before</em> calling this method.
     *
     * @param values the field values as an array of String
     * @return the serialized JSON String
     */
    public static String serializeMultiValue(String[] values) {
        // The output is a JSON array of strings, which deserializeMultiValue turns back into the
        // same array. For example, {"a", "b"} gives ["a","b"].
        return genson.serialize(values);
    }

    /**
     * Getter method for the corresponding variable.
     *
     * @return cyvarenName value
     */
    public String getCyvarenName() {
        return cyvarenName;
    }

    /**
     * Setter method for the corresponding variable.
     *
     * @param cyvarenName the value to set
     */
    public void setCyvarenName(String cyvarenName) {
        this.cyvarenName = cyvarenName;
    }
}
