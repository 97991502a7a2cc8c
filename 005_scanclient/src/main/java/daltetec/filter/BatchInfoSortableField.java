package daltetec.filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.index.Field;
import scanclient.util.StringUtils;

/**
 * A BatchInfoFilterableField combined with a sorting order,
 * used to describe how batches are sorted.
 *
 */
 public class BatchInfoSortableField<T>{
	// Some predefined sort fields. Add more as you need them.
	public static BatchInfoSortableField<String> BATCH_NAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.BATCH_NAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> BATCH_NAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.BATCH_NAME, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<String> JOB_NAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.JOB_NAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> JOB_NAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.JOB_NAME, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<String> CREATOR_USERNAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.CREATOR_USERNAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> CREATOR_USERNAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.CREATOR_USERNAME, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<Date> CREATION_DATE_ASC = new BatchInfoSortableField<Date>(BatchInfoFilterableField.CREATION_DATE, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<Date> CREATION_DATE_DESC = new BatchInfoSortableField<Date>(BatchInfoFilterableField.CREATION_DATE, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<Integer> PRIORITY_ASC = new BatchInfoSortableField<Integer>(BatchInfoFilterableField.PRIORITY, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<Integer> PRIORITY_DESC = new BatchInfoSortableField<Integer>(BatchInfoFilterableField.PRIORITY, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<String> STEP_NAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.STEP_NAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> STEP_NAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.STEP_NAME, Field.SortingType.DESCENDING);

	protected BatchInfoFilterableField<T> biField = null;
	protected Field.SortingType sortOrder = Field.SortingType.ASCENDING;

	/**
	 * Private, so only the constants above exist. Rejects a null field and any sort order other
	 * than ASCENDING or DESCENDING.
	 */
	private BatchInfoSortableField(BatchInfoFilterableField biField, Field.SortingType sortOrder) {
		if (biField == null) {
			throw new RuntimeException("BatchInfoSortableField cannot take null BatchInfoFilterableField");
		}
		if (sortOrder != Field.SortingType.ASCENDING
			&& sortOrder != Field.SortingType.DESCENDING) {
			throw new RuntimeException("Unsupported sorting order: "
				+ sortOrder);
		}
		this.biField = biField;
		this.sortOrder = sortOrder;
	}

	public BatchInfoFilterableField getFilterableField() {
		return biField;
	}

	public boolean isAscending() {
		return sortOrder == Field.SortingType.ASCENDING;
	}

	@Override
	public String toString() {
		return String.format("%s - %s", biField.toString(), sortOrder.toString());
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Only sortOrder feeds the hash. equals also compares biField, so equal objects still hash
		// alike.
		hash = 41 * hash + (this.sortOrder != null ? this.sortOrder.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		if (!this.biField.equals(((BatchInfoSortableField)obj).getFilterableField())) {
			return false;
		}

		final BatchInfoSortableField other = (BatchInfoSortableField) obj;
		if (this.sortOrder != other.sortOrder) {
			return false;
		}

		return true;
	}

	/**
	 * Like equals but ignores sort order, so JOB_NAME_ASC and JOB_NAME_DESC count as the same
	 * field.
	 */
	public boolean isSameField(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		if (!this.biField.equals(((BatchInfoSortableField)obj).getFilterableField())) {
			return false;
		}

		return true;
	}

	/**
	 * Removes fields that don't have any effect because we already have a more
	 * dominant order field.
	 * @param sortFields The set of sorting fields to start with.
	 */
	public static void removeNonUniqueFields(List<BatchInfoSortableField> sortFields) {
		// Keeps the first entry for each field and drops later ones, in place, so the list must
		// support remove. With the list in main, seven entries become BATCH_NAME_ASC,
		// JOB_NAME_ASC, PRIORITY_ASC.
		for(int i=0; i<sortFields.size(); i++) {
			BatchInfoSortableField first = sortFields.get(i);
			for (int k = i + 1; k<sortFields.size();) {
				BatchInfoSortableField second = sortFields.get(k);
				if(first.isSameField(second)) {
					// We have two fields that aren't unique. Remove the latter one.
					sortFields.remove(k);
				} else {
					// k advances only when nothing was removed, because remove shifts the next
					// entry into slot k.
					++k;
				}
			}
		}
	}

	/**
	 * Returns a string that can be inserted into a sql query to represent the
	 * sort order of a query. This should go right before the ';' at the end
	 * of a complete sql query. Also takes a map of BatchInfoFilterableField
	 * to the name the sql query uses to refer to that field in its select statement,
	 * in case you've aliased your columns. Fields missing from the map are skipped.
	 */
	public static String getOrderSqlClause(List<BatchInfoSortableField> fields, Map<BatchInfoFilterableField, String> fieldNameMap) {
		// A null or empty list gives an empty string. Otherwise the caller's list is deduplicated
		// in place, and fieldNameMap must not be null.
		if (fields != null && !fields.isEmpty()) {
			removeNonUniqueFields(fields);
		} else {
			return "";
		}

		ArrayList<String> fieldExpressions = new ArrayList<String>();
		for(BatchInfoSortableField field : fields) {
			String sqlName = fieldNameMap.get(field.getFilterableField());
			if (sqlName == null) {
				// Skip this one.
				continue;
			}
			// sqlName goes into the clause as given. With the map in main this yields entries like
			// "b.name asc" and "ji.name asc".
			fieldExpressions.add(String.format("%s %s", sqlName, (field.isAscending() ? "asc":"desc")));
		}

		if (fieldExpressions.isEmpty()) {
			return "";
		}
		return "order by " + StringUtils.listToString(", ", fieldExpressions);
	}

	public static void printList(List<BatchInfoSortableField> finalList) {
		for (BatchInfoSortableField field : finalList) {
			System.out.println(field);
		}
	}

	/**
	 * Demo: prints a list with repeated fields, the list after deduplication, and the resulting
	 * order clause.
	 */
	public static void main(String [ ] args) {
		// Let's make a list of stuff.
		List<BatchInfoSortableField> jumbleList = new ArrayList<BatchInfoSortableField> ();
		jumbleList.add(BATCH_NAME_ASC);
		jumbleList.add(JOB_NAME_ASC);
		jumbleList.add(JOB_NAME_ASC);
		jumbleList.add(PRIORITY_ASC);
		jumbleList.add(JOB_NAME_ASC);
		jumbleList.add(JOB_NAME_ASC);
		jumbleList.add(PRIORITY_DESC);

		System.out.println(String.format("List has %d fields", jumbleList.size()));
		printList(jumbleList);

		removeNonUniqueFields(jumbleList);

		System.out.println(String.format("After removal list has %d fields", jumbleList.size()));
		printList(jumbleList);


		Map<BatchInfoFilterableField, String> nameMaps = new HashMap<BatchInfoFilterableField, String>();
		nameMaps.put(BatchInfoFilterableField.BATCH_NAME, "b.name");
		nameMaps.put(BatchInfoFilterableField.JOB_NAME, "ji.name");
		nameMaps.put(BatchInfoFilterableField.CREATOR_USERNAME, "cu.userName");
		nameMaps.put(BatchInfoFilterableField.CREATION_DATE, "b.createDate");
		nameMaps.put(BatchInfoFilterableField.PRIORITY, "b.priority");
		nameMaps.put(BatchInfoFilterableField.STEP_NAME, "wfs.name");

		System.out.println("order clause is:\n" + getOrderSqlClause(jumbleList, nameMaps));
	}

}
