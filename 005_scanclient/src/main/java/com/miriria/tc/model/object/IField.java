/*
 * Index field contract. It gives type metadata, the value in raw, parsed, commit, object and
 * list-item forms, review flags with details, options, validations and flags such as required or
 * hidden. Most accessors come in a single-value form and an At(index) form for multi-value fields,
 * whose count is getValueCount.
 */
package com.miriria.tc.model.object;

import java.util.List;

public interface IField {

	String getName();

	String getDataType();
	
	String getType();
	
	String getDateTimePattern();

	int getSqlType();

	boolean dateFormatIncludesTime();

	int getLength();

	int getScale();

	String getValue();

	String getValueAt(int index);

	String[] getValues();

	void setValue(String value);

    void setValueAt(int index, String value);

	boolean getReview();

    boolean getReviewAt(int index);

	void setReview(boolean value);

    void setReviewAt(int index, boolean value);

	String getReviewDetails();

    String getReviewDetailsAt(int index);
    
    void setReviewDetails(String value);

    void setReviewDetailsAt(int index, String value);

	Object getValueAsObject();

    Object getValueAsObjectAt(int index);

	String getParsedValue();

    String getParsedValueAt(int index);

	void setParsedValue(String value);
	
	/**
	 * The validate flag controls whether the value is checked while the commit form is produced.
	 */
	String getCommitValue(boolean validate);
	
	String getCommitValueAt(int index, boolean validate);
	
	Object getCommitValueAsObject(boolean validate);

    Object getCommitValueAsObjectAt(int index, boolean validate);

	ListItem getValueAsListItem();

    ListItem getValueAsListItemAt(int index);

	String getDefaultValue();

	String getDisplayLabel();

	String getDisplayTip();

	List<? extends ListItem> getOptions();
	
	List<? extends ListItem> getOptionsAt(int index);
	
	/**
	 * A selectable list option, pairing a value with its description.
	 */
	interface ListItem {

		String getValue();

		String getDescription();

	}

	boolean isList();

	boolean isRequired();

	boolean isHidden();

	boolean isSticky();

	boolean isReadOnly();

	boolean isValid(String str);

	List<IFieldValidation> getFieldValidations();

	boolean isMultiValue();

	int getValueCount();

	ITable getTable();

}
