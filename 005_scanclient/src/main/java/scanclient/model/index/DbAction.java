package scanclient.model.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.DataSourceDef;
import scanclient.model.WNode;
import scanclient.util.StringUtils;

public class DbAction extends AbstractUuidEntity {

	private static Logger logger = Logger.getLogger(DbAction.class);

	public static enum TriggerAction {
		FIELD_PRE, FIELD_POST, NODE_PRE, NODE_POST
	}

	public static enum TriggerActionScript {
		PRE_SCRIPT, POST_SCRIPT
	}

	protected DataSourceDef dataSourceDef;
	
	protected TriggerAction triggerAction = TriggerAction.FIELD_POST; // By default these are triggered after the field that
																												// is configured to be the trigger has changed.
	
	protected TriggerActionScript triggerActionScript = TriggerActionScript.PRE_SCRIPT; // Specifies if the others actions are executed
																																							// previously or after the scripts.
	
	protected Field searchField;
	protected String name = "";
	protected String tableName = "";
	protected String matchColumn = ""; // The column which is used to match the search Field.
	protected boolean execOnValueChangeOnly = true; // if Field value has not changed, don't execute the Action.

	private boolean validateField = false; // if true then validation should be executed on this field before running this DbAction
	private List<String> columnNames  = new ArrayList<>(); // columns that will be used to fetch data from this database
											// table and possibly map to fields.
	private boolean customSQL = false;
	private String query = "";
	protected boolean active = true;
	private boolean worksOffline = false;
	private boolean autoFill = false; // Autofill other zone fields if empty else change them anyway if active
	
	// This contains all the other Fields that need to be filled-out along with the searchField that is primarily related to this action.
	// Since all these fields are related to the dbColumns of a certain database table they all share this table as their source.
	protected Map<Field, String> fieldsAutoFill = new HashMap<>();

	@SuppressWarnings("unused")
	public void DbAction() {
	}

	@Override
	public DbAction clone() {
		return clone(null);
	}

	DbAction clone(Map<Field, Field> fieldsMap) {
		DbAction clone = (DbAction) super.clone();
		_copyToDbAction(clone, fieldsMap);
		return clone;
	}

	/**
	 * columnNames and fieldsAutoFill are always rebuilt, so the copy never shares these
	 * collections with this action. With fieldsMap, the search field and every autofill key are
	 * swapped for their mapped Fields, and a Field missing from the map becomes null. Without it,
	 * the copy keeps the same Field objects.
	 */
	private void _copyToDbAction(DbAction clone, Map<Field, Field> fieldsMap) {
		clone.columnNames = new ArrayList<>(columnNames);
		if (fieldsMap != null) {
			clone.setSearchField(fieldsMap.get(getSearchField()));
			clone.fieldsAutoFill = new HashMap<>(fieldsAutoFill.size());
			for(Map.Entry<Field, String> entry : fieldsAutoFill.entrySet()) {
				Field from = entry.getKey();
				String value = entry.getValue();
				Field to = fieldsMap.get(from);
				clone.fieldsAutoFill.put(to, value);
			}
		} else {
			clone.fieldsAutoFill = new HashMap<>(fieldsAutoFill);
		}
	}

	@Override
	public DbAction backup() {
		return backup(null);
	}

	DbAction backup(Map<Field, Field> fieldsMap) {
		DbAction backup = (DbAction) super.backup();
		_copyToDbAction(backup, fieldsMap);
		return backup;
	}
	
	/**
	 * Called on the data-source that contains the column given as input
	 * will find the field that has this column mentioned in it's autofill mapping.
	 */
	public List<Field> fieldsFromColumn(String column) {
		// Quotes of any of the three kinds are stripped from both sides and case is ignored, so
		// `name` matches an autofill column NAME or 'Name'. Several fields may share a column, so
		// more than one can be returned; the list is empty when none match.
		String[] possibleQuotes = new String[] {"\"", "'", "`"};
		// Unqoute the column so that it can be checked later with the fieldAutofill columns that are unqoted as well.
		column = StringUtils.unquote(column, possibleQuotes, possibleQuotes);
		
		List<Field> result = new ArrayList<>();
		for (Field field : fieldsAutoFill.keySet()) {
			String col = fieldsAutoFill.get(field);
			col = StringUtils.unquote(col, possibleQuotes, possibleQuotes);
			if (col.equalsIgnoreCase(column))
				result.add(field);
		}
		return result;
	}
	
	/**
	 * The map is keyed by field, so a field maps to at most one column and adding it again
	 * replaces its column.
	 */
	public void addAutoFillField(String column, Field field) {
		fieldsAutoFill.put(field, column);
	}
	
	public void clearAutoFillFields() {
		fieldsAutoFill.clear();
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public TriggerAction getTriggerAction() {
		return triggerAction;
	}

	public void setTriggerAction(TriggerAction triggerAction) {
		this.triggerAction = triggerAction;
	}

	public TriggerActionScript getTriggerActionScript() {
		return triggerActionScript;
	}

	public void setTriggerActionScript(TriggerActionScript triggerActionScript) {
		this.triggerActionScript = triggerActionScript;
	}

	public Field getSearchField() {
		return searchField;
	}

	public void setSearchField(Field searchField) {
		this.searchField = searchField;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMatchColumn() {
		return matchColumn;
	}

	public void setMatchColumn(String matchColumn) {
		this.matchColumn = matchColumn;
	}

	public Map<Field, String> getFieldsAutoFill() {
		return fieldsAutoFill;
	}

	/**
	 * The given map is stored itself, so addAutoFillField and clearAutoFillFields act on the
	 * caller's map.
	 */
	public void setFieldsAutoFill(Map<Field, String> fieldsAutoFill) {
		this.fieldsAutoFill = fieldsAutoFill;
	}
	
	public boolean isExecOnValueChangeOnly() {
		return execOnValueChangeOnly;
	}

	public void setExecOnValueChangeOnly(boolean execOnValueChangeOnly) {
		this.execOnValueChangeOnly = execOnValueChangeOnly;
	}
	
	public boolean isAutoFill() {
		return autoFill;
	}

	public void setAutoFill(boolean autoFill) {
		this.autoFill = autoFill;
	}
	
	public boolean isValidateField() {
		return validateField;
	}

	public void setValidateField(boolean validateField) {
		this.validateField = validateField;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isCustomSQL() {
		return customSQL;
	}

	public void setCustomSQL(boolean customSQL) {
		this.customSQL = customSQL;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
	public DataSourceDef getDataSourceDef() {
		return dataSourceDef;
	}

	public void setDataSourceDef(DataSourceDef dataSourceDef) {
		this.dataSourceDef = dataSourceDef;
	}

	public boolean equalsWithDbAction(DbAction that) {
		if (that == null) {
			return false;
		}
		// Reference-equal values, both null included, count as equal. Otherwise this side must be
		// non-null and equal by equals. Every object-valued member below follows this pattern.
		if (this.dataSourceDef != that.dataSourceDef) {
			if (this.dataSourceDef == null) {
				return false;
			}
			if (!this.dataSourceDef.equals(that.dataSourceDef)) {
				return false;
			}
		}
		if (this.triggerAction != that.triggerAction) {
			return false;
		}
		if (this.triggerActionScript != that.triggerActionScript) {
			return false;
		}
		if (this.searchField != that.searchField) {
			if (this.searchField == null) {
				return false;
			}
			if (!this.searchField.equals(that.searchField)) {
				return false;
			}
		}
		if (this.name == null) {
			if (that.name != null) {
				return false;
			}
		} else if (!this.name.equals(that.name)) {
			return false;
		}
		if (this.tableName == null) {
			if (that.tableName != null) {
				return false;
			}
		} else if (!this.tableName.equals(that.tableName)) {
			return false;
		}
		if (this.matchColumn == null) {
			if (that.matchColumn != null) {
				return false;
			}
		} else if (!this.matchColumn.equals(that.matchColumn)) {
			return false;
		}
		if (this.execOnValueChangeOnly != that.execOnValueChangeOnly) {
			return false;
		}
		if (this.validateField != that.validateField) {
			return false;
		}
		if (this.columnNames != that.columnNames) {
			if (this.columnNames == null) {
				return false;
			}
			if (!this.columnNames.equals(that.columnNames)) {
				return false;
			}
		}
		if (this.customSQL != that.customSQL) {
			return false;
		}
		if (this.query == null) {
			if (that.query != null) {
				return false;
			}
		} else if (!this.query.equals(that.query)) {
			return false;
		}
		if (this.active != that.active) {
			return false;
		}
		if (this.autoFill != that.autoFill) {
			return false;
		}
		if (this.fieldsAutoFill != that.fieldsAutoFill) {
			if (this.fieldsAutoFill == null) {
				return false;
			}
			// Keys are compared with Field.equals and columns with String.equals.
			if (!this.fieldsAutoFill.equals(that.fieldsAutoFill)) {
				return false;
			}
		}
		return true;
	}
	
	Set<Field> getAllUsedFields() {
		Set<Field> usedFields = new HashSet<>();
		// The search field is added even when null; HashSet accepts null, so usesField(null) is
		// then true.
		usedFields.add(getSearchField());
		usedFields.addAll(getFieldsAutoFill().keySet());
		return usedFields;
	}
	
	public boolean usesField(Field field) {
		return getAllUsedFields().contains(field);
	}

	public boolean usesDatasource(DataSourceDef dataSourceDef) {
		// An action without a data source never matches, not even a null argument.
		if (this.dataSourceDef == null) {
			return false;
		}
		return this.dataSourceDef.equals(dataSourceDef);
	}
	
	/**
	 * Custom SQL is returned verbatim. Otherwise the columns go through a set, so a match column
	 * that is also an autofill column is selected once and column order is not fixed. Example:
	 * table CUST, match column ID, autofill columns NAME and ID, search field cust gives "select
	 * ID,NAME from CUST where ID=:cust", with the columns in either order. A search field must be
	 * set.
	 */
	public String constructSqlQuery() {
		if (isCustomSQL())
			return getQuery();

		Set<String> fields = new HashSet<>();
		fields.add(getMatchColumn());
		for (String fieldList : getFieldsAutoFill().values())
			fields.add(fieldList);

		String selStr = StringUtils.listToString(",", fields);
		String searchFieldName = getSearchField().getName();

		// The named parameter is the search field's name, which is also the key
		// fillSqlQueryParameterMaps writes for that field.
		return "select " + selStr + " from " + getTableName() + " where " + getMatchColumn() + "=:" + searchFieldName;
	}
	
	// This is meant to be called for custom SQL queries which must know exactly
	// all the parameters they use.
	public void fillSqlQueryParameterMaps(
			Map<String, Object> parameters,
			Map<String, Integer> parametersType,
			WNode node) {
		List<Field> paramFields = null;
		if (isCustomSQL()) {
			// Pass all parameters since for now we don't have a way to specify
			// in a script which field is necessary and which not. Only scripts
			// can use custom SQL.
			paramFields = node.getIndexClass().getNonDeletedFields();
		} else {
			paramFields = new ArrayList<>();
			paramFields.add(getSearchField());
		}

		// All non-deleted fields of the node are passed as parameters.
		for (Field paramField : node.getIndexClass().getNonDeletedFields()) {
			// Every non-deleted field of the node's index class goes into both maps under its
			// name, replacing any entry already there. Fields that share a name overwrite each
			// other.
			String paramName = paramField.getName();	
			String stringValue = node.getFieldValue(paramField);
			int sqlType = paramField.getType().getSqlType();
			parametersType.put(paramName, sqlType);
			
			// In certain situations it may need to know what is the exact
			// type of the parameter. For this case, let's try to convert it to
			// it's right type.
			try {
				parameters.put(paramName, paramField.getType().getParsedValueAsObject(stringValue, null));
			} catch(Exception e) {
				// A value that fails to parse is passed as the raw string, while its recorded SQL
				// type stays the field's declared type.
				parameters.put(paramName, stringValue);
			}
		}
	}

	/**
	 * Assert that Fields that are used by this DbAction exist in the given
	 * IndexClass and that the reference is the same.
	 */
	void assertAllReferences(IndexClass ic) {
		// indexOf finds the Field by equals, and the check below then demands the very same
		// object. A field absent from ic gives -1, and get(-1) throws IndexOutOfBoundsException
		// before the message is built.
		int i = ic.getFields().indexOf(searchField);
		Field f = ic.getFields().get(i);
		if (searchField != f)
            throw new RuntimeException(String.format(
                    "SearchField %s in DbAction %s is not the same object with the Field in %s %s",
                    searchField.getName(), getName(), ic.getClass().getSimpleName(), ic.toString()));

		// Also check all the autofill fields
		for (Field autoFillField : fieldsAutoFill.keySet()) {
			// The same equals-then-identity check applies to each autofill field; an absent one
			// also ends in get(-1) throwing.
			int n = ic.getFields().indexOf(autoFillField);
			Field field = ic.getFields().get(n);
            if (autoFillField != field)
                throw new RuntimeException(String.format(
                        "Field %s in DbAction %s is not the same object with the Field in %s %s",
                        autoFillField.getName(), getName(), ic.getClass().getSimpleName(), ic.toString()));
		}
	}

}
