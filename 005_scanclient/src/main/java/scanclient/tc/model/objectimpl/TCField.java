/*
 * Presents one Field definition through IField and, when a WNode is attached, reads and writes
 * that node's values for the field. Type metadata such as length, scale and SQL type comes from
 * the field's type; per-row state (value, review flag, review details, required, hidden) comes
 * from the node. Each method without a row argument works on row 0. Any method that touches node
 * state first requires a node and throws "field not in node context" without one. Commit values
 * merge a list item's value and description, and the two protected array helpers insert or remove
 * one element of a String array.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IFieldValidation;
import com.miriria.tc.model.object.ITable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FieldValidation;
import scanclient.model.index.RegexValidation;
import scanclient.util.GUtil;

public class TCField extends TCObject<Field> implements IField {

	/**
	 * Null when the field was built from an index class definition rather than for a node; then
	 * only definition metadata can be read.
	 */
	protected final WNode wnode;
	protected final Field pfield;

	public TCField(WNode wnode, Field field, TCContext ctx) {
		super(ctx);
		this.wnode = wnode;
		this.pfield = field;
	}

	@Override
	public Field getWrappedObject() {
		return pfield;
	}

	@Override
	public String getName() {
		return pfield.getName();
	}

	@Override
	public String getDateTimePattern(){
		return pfield.getType().getDateTimePattern();
	}

	@Override
	public int getSqlType(){
		return pfield.getType().getSqlType();
	}

	@Override
	public boolean dateFormatIncludesTime(){
		return pfield.getType().dateFormatIncludesTime();
	}

	@Override
	public String getDataType() {
		return pfield.getType().getDataType().name();
	}

	@Override
	public String getType() {
		return pfield.getType().getName();
	}

	@Override
	public int getLength() {
		return pfield.getType().getLength();
	}

	@Override
	public int getScale() {
		return pfield.getType().getScale();
	}

	@Override
	public String getValue() {
		return getValueAt(0);
	}

	@Override
	public String getValueAt(int rowIndex) {
		checkInWNodeContext();
		return wnode.getFieldValueAt(pfield, rowIndex);
	}

	@Override
	public void setValue(String value) {
		setValueAt(0, value);
	}

	@Override
	public void setValueAt(int row, String value) {
		checkInWNodeContext();
		// The node's read-only check runs before the value is written, after the node itself has
		// been confirmed present.
		ctx.modifyCheck(wnode, "Cannot set field value, object is read-only");
		wnode.setFieldValueAt(pfield, row, value);
	}

	@Override
	public boolean getReview() {
		return getReviewAt(0);
	}

	@Override
	public boolean getReviewAt(int index) {
		checkInWNodeContext();
		return wnode.isFieldReviewAt(pfield, index);
	}

	@Override
	public void setReview(boolean review) {
		setReviewAt(0, review);
	}

	@Override
	public void setReviewAt(int index, boolean review) {
		checkInWNodeContext();
		wnode.setFieldReviewAt(pfield, index, review);
	}

	@Override
	public String getReviewDetails() {
		return getReviewDetailsAt(0);
	}

	@Override
	public String getReviewDetailsAt(int index) {
		checkInWNodeContext();
		return wnode.getFieldReviewDetailsAt(pfield, index);
	}

	@Override
	public void setReviewDetails(String details) {
		setReviewDetailsAt(0, details);
	}

	@Override
	public void setReviewDetailsAt(int index, String details) {
		checkInWNodeContext();
		wnode.setFieldReviewDetailsAt(pfield, index, details);
	}

	@Override
	public Object getValueAsObject() {
		return getValueAsObjectAt(0);
	}

	@Override
	public Object getValueAsObjectAt(int row) {
		checkInWNodeContext();
		
		Object result = null;
		try {
			// The stored row string is parsed by the field type; any failure, checked or not,
			// comes back wrapped in a RuntimeException.
			result = pfield.getType().getParsedValueAsObject(wnode.getFieldValueAt(pfield, row), null);
		} catch (Exception ex){
			throw new RuntimeException(ex);
		}
		return result;
	}

	@Override
	public String getCommitValue(boolean useDescriptionIfEmpty) {
		return getCommitValueAt(0, useDescriptionIfEmpty);
	}
	
	/**
	 * Example: a list item with value "A" and description "Alpha" gives "A". With value "" and the
	 * flag true it gives "Alpha". For a non-list field the stored value is returned whatever the
	 * flag.
	 */
	@Override
	public String getCommitValueAt(int row, boolean useDescriptionIfEmpty) {
		String value = "";
		// description starts as the raw stored value, so a list field whose row has no list item
		// keeps value "" and description equal to the raw value; with the flag true the raw value
		// is then returned.
		String description = getValueAt(row);
		if (isList()) {
			ListItem li = getValueAsListItemAt(row);
			if (li != null) {
				value = li.getValue();
				description = li.getDescription();
			}
		} else {
			value = description;
		}
		if (!useDescriptionIfEmpty) {
			return value;
		}
		return value.isEmpty() ? description : value;
	}

	@Override
	public Object getCommitValueAsObject(boolean useDescriptionIfEmpty) {
		return getCommitValueAsObjectAt(0, useDescriptionIfEmpty);
	}

	@Override
	public Object getCommitValueAsObjectAt(int row, boolean useDescriptionIfEmpty) {
		String value = getCommitValueAt(row, useDescriptionIfEmpty);

		if (value.isEmpty()){
			// No point in trying to parse empty value...
			return null;
		}

		try {
			return pfield.getType().getParsedValueAsObject(value, null);
		} catch (Exception ex){
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String getParsedValue() {
		return getParsedValueAt(0);
	}

	@Override
	public String getParsedValueAt(int row) {
		checkInWNodeContext();
		String value = wnode.getFieldValueAt(pfield, row);
		// A null or empty stored value gives "" without calling the type converter.
		if (value == null || value.equals("")) return "";
		return pfield.getType().convertStringValue(value, true, false);
	}

	@Override
	public void setParsedValue(String value) {
		// Converts with the first flag false and stores the result through setValue, so it writes
		// row 0 and passes the same node and read-only checks.
		String storageFormat = pfield.getType().convertStringValue(value, false, false);
		setValue(storageFormat);
	}

	@Override
	public String getDefaultValue() {
		return pfield.getDefaultValue();
	}

	@Override
	public String getDisplayLabel() {
		return pfield.getDisplayLabel();
	}

	@Override
	public List<? extends ListItem> getOptions() {
		List<ListItem> options = new ArrayList<>();
		// Each value of the field type becomes a list item through the field's own factory, in the
		// type's order.
		for (FieldType.ListItem li : pfield.getType().getValues()){
			ListItem iLi = pfield.createFieldListItem(li);
			options.add(iLi);
		}
		return options;
	}
	
	@Override
	public List<? extends ListItem> getOptionsAt(int index) {
		// The row index is ignored; every row offers the same options.
		return getOptions();
	}

	@Override
	public boolean isList() {
		return pfield.isList();
	}

	@Override
	public ListItem getValueAsListItem() {
		return getValueAsListItemAt(0);
	}

	@Override
	public ListItem getValueAsListItemAt(int row) {
		ListItem result = null;
		checkInWNodeContext();
		String value = wnode.getFieldListItemValueAt(pfield, row);
		String description = wnode.getFieldListItemDescrAt(pfield, row);
		// Returns null only when both value and description are empty; a row with just a
		// description still yields an item.
		if (!(value.isEmpty() && description.isEmpty())) {
			result = new Field.FieldListItem(value, description);
		}

		return result;
	}

	@Override
	public boolean isRequired() {
		checkInWNodeContext();
		return wnode.isFieldRequired(pfield);
	}

	@Override
	public boolean isHidden() {
		checkInWNodeContext();
		return wnode.isFieldHidden(pfield);
	}

	@Override
	public boolean isReadOnly() {
		checkInWNodeContext();
		return wnode.isFieldReadOnly(pfield);
	}

	@Override
	public boolean isSticky() {
		checkInWNodeContext();
		return wnode.isFieldSticky(pfield);
	}

	@Override
	public String getDisplayTip() {
		return pfield.getDisplayTip();
	}

	@Override
	public boolean isValid(String value) {
		return pfield.isValid(value, GUtil.getDefaultFormatLocale());
	}

	@Override
	public List<IFieldValidation> getFieldValidations() {
		// Only RegexValidation entries are wrapped; other validation kinds are left out, so the
		// list can be shorter than the set and follows the set's iteration order.
		Set<FieldValidation> validations = pfield.getValidations();
		List<IFieldValidation> fieldValidations = new ArrayList<>(validations.size());
		for (FieldValidation validation : validations) {
			IFieldValidation tcFieldValidation = null;
			if (validation instanceof RegexValidation) {
				tcFieldValidation = new TCRegexValidation((RegexValidation) validation, getContext());
			}
			if (tcFieldValidation != null) {
				fieldValidations.add(tcFieldValidation);
			}
		}
		return fieldValidations;
	}

	private void checkInWNodeContext(){
		if (wnode == null)
			throw new RuntimeException("field not in node context");
	}

	@Override
	public boolean isMultiValue() {
		// A field counts as multi-value here when it belongs to a table.
		return pfield.getTable() != null;
	}

	@Override
	public int getValueCount() {
		checkInWNodeContext();
		return wnode.getFieldRowCount(pfield);
	}

	@Override
	public ITable getTable(){
		if (pfield.getTable() == null)
			return null;
		// With a node, the table comes from that node's wrapper, found by table name; without one,
		// a new table wrapper is built with a null node.
		if (wnode != null)
			return ctx.getTCNode(wnode).getTable(pfield.getTable().getName());
		return ctx.newTCTable(wnode, pfield.getTable());
	}

	@Override
	public String[] getValues(){
		checkInWNodeContext();
		return wnode.getFieldValues(pfield);
	}
	
	public void insertAt(int row){
		// The multi-value check comes first, so a single-value field fails with this message even
		// when no node is attached.
		if (!pfield.isMultiValue())
			throw new RuntimeException("insertAt can only be called on multivalue fields");
		checkInWNodeContext();
		ctx.modifyCheck(wnode, "Cannot insert value, object is read-only");
		wnode.insertRow(pfield, row);
	}
	
	public void deleteAt(int row){
		if (!pfield.isMultiValue())
			throw new RuntimeException("deleteAt can only be called on multivalue fields");
		checkInWNodeContext();
		ctx.modifyCheck(wnode, "Cannot delete row, object is read-only");
		wnode.deleteRow(pfield, row);
	}

    /**
     * Example: source {"a","b"}, index 1, "x" gives {"a","x","b"}; index 4 gives length 5
     * {"a","b",null,null,"x"}, padding the gap with nulls. The index must not be negative.
     */
    protected String[] insert(String[] source, int index, String inserted) {
        String[] result;
        final int elCount = source.length; // number of original array elements
        
        if (index < source.length) {   // insert before the end of the array
            // create an auxiliary array
            result = new String[elCount + 1];
            // copy source array elements before the insertion position
            System.arraycopy(source, 0, result, 0, index);
            // copy source array elements after the insertion position
            System.arraycopy(source,              //src 
                        index,                //srcPos 
                        result,                   //dst
                        index + 1,                //dstPos 
						elCount - index);         //length 
        } else {    // insert to the end of the array
            // create an auxiliary array
            result = new String[index + 1];
            // copy source array elements into result
            System.arraycopy(source,   //source 
						0,        //sourcePos 
						result,   //destination 
						0,        //destPos 
						elCount);  //length 
        }
		// insert the new element
        result[index] = inserted;
        return result;
    }
    
	/**
	 * Example: {"a","b","c"} with index 1 gives {"a","c"}; a negative index or one of 3 or more
	 * returns the same array unchanged.
	 */
	protected String[] deleteAt(String[] source, int index) {

        final int elCount = source.length; // number of original array elements
        
        if (index < 0 || index >= elCount) {
            return source;
        }
        // create an auxiliary array
        String[] result = new String[elCount - 1];
        
        // copy source array elements before the deletion position
        System.arraycopy(source,   //source 
                    	0,        //sourcePos 
                    	result,   //destination 
                    	0,        //destPos 
                    	index);   //length 
        
        // When the last element is removed the head copy already filled the result, so no tail
        // copy is needed.
        if (index < elCount - 1) {
            // copy source array elements after the deletion position
            System.arraycopy(source,         //src 
                        index + 1,      //srcPos 
                        result,             //dst
                        index,               //dstPos 
						elCount - index - 1); //length 
        }
        
        return result;
    }

}
