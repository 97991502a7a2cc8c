/*
 * Presents an IndexClass through IIndexClass and builds field wrappers lazily: the first call to
 * any field accessor fills an ordered list and a name-keyed map, and later calls reuse them. These
 * field wrappers are made with no node, so they give definition metadata only, and their value
 * accessors throw.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;

public class TCIndexClass extends TCObject<IndexClass> implements IIndexClass {

	protected IndexClass indexClass;
	
	/**
	 * Both start as shared immutable empty collections; an empty list means the wrappers have not
	 * been built yet.
	 */
	private List<IField> fields = Collections.emptyList();
	private Map<String, IField> fieldMap = Collections.emptyMap();
	
	public TCIndexClass(IndexClass object, TCContext ctx) {
		super(ctx);
		this.indexClass = object;
	}

	@Override
	public IndexClass getWrappedObject() {
		return indexClass;
	}

	@Override
	public String getName() {
		return indexClass.getName();
	}

	@Override
	public String getDescription() {
		return indexClass.getDescription();
	}

	@Override
	public List<IField> getFieldsAsList() {
		populateFields();
		return fields;
	}

	@Override
	public Map<String, IField> getFields() {
		populateFields();
		return fieldMap;
	}

	@Override
	public IField getField(String name) {
		populateFields();
		return fieldMap.get(name);
	}

	private void populateFields() {
		// A class with no non-deleted fields is never built, so the immutable empty collections
		// are returned and this check runs again on each call.
		if (!fields.isEmpty() || indexClass.getNonDeletedFields().isEmpty()) return;
		fields = new ArrayList<IField>();
		fieldMap = new LinkedHashMap<String, IField>();
		for (Field field : indexClass.getNonDeletedFields()) {
			IField iField = ctx.newTCField(null, field);
			fields.add(iField);
			// The LinkedHashMap keeps definition order; if two fields share a name, both stay in
			// the list but the map keeps the later one.
			fieldMap.put(field.getName(), iField);
		}
	}

}
