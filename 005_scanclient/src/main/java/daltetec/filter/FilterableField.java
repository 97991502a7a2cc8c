package daltetec.filter;

/**
 * Classes that define fields that can be filtered should
 * define the method to return the data to filter for a given object.
 * Ex. if you have a filterable field representing a creation date,
 * it should take something like a batchInfo as obj and return the creation
 * date from it.
 *
 */
public interface FilterableField<O, T> {

	public String getFieldName();

	public String getFieldDisplayName();

	/**
	 * O is the object being filtered and T the type of value this field extracts from it.
	 */
	public T getValue(O obj);
}
