package scanclient.model.meta;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.Unique;
import scanclient.model.UuidEntity;

/**
 * Walks the graph reachable from a root through arrays, collections, maps and the non-static
 * fields of classes whose names start with an allowed prefix. It hands each object to an optional
 * picker and visitor.
 */
public class ObjectScanner {
	private static final Logger LOG = Logger.getLogger(ObjectScanner.class);

	/**
	 * Shared by all instances and never cleared. It gains an entry for each class whose fields are
	 * read, including each superclass.
	 */
	private static final Map<Class, Set<Field>> FIELDS = new HashMap<Class, Set<Field>>();
	private final Object root;
	private final ObjectPicker picker;
	private final Set<ObjectEntry> picked = new HashSet<ObjectEntry>();
	private final Set<ObjectEntry> visited = new HashSet<ObjectEntry>();
	private boolean scanned = false;
	/**
	 * Package prefixes of the classes whose fields are scanned
	 */
	protected List<String> allowedPackagePrefixes = new ArrayList<String>();

	/**
	 * Create a new ObjectScanner for a root object and a picker
	 * 
	 * @param root
	 * @param picker
	 */
	public ObjectScanner(Object root, ObjectPicker picker) {
		this.root = root;
		this.picker = picker;
		allowedPackagePrefixes.add("scan");
		allowedPackagePrefixes.add("com.miriria.");
	}

	/**
	 * Create a new ObjectScanner for the given root object
	 * 
	 * @param root
	 *            the root of your object graph
	 */
	public ObjectScanner(Object root) {
		this(root, null);
	}

	/**
	 * The live list is returned, so changes to it take effect on the next scan.
	 */
	public List<String> getAllowedPackagePrefixes() {
		return allowedPackagePrefixes;
	}

	/**
	 * Perform the object graph scan, calling the given visitor for each object
	 * in the graph
	 * 
	 * @param visitor
	 */
	public void scan(ObjectVisitor visitor) {
		// Resetting here lets a scanner be scanned again. scanned stays false while the scan runs,
		// so calling the getters from inside a visitor throws.
		picked.clear();
		visited.clear();
		scanned = false;

		if ( LOG.isDebugEnabled() && picker != null ) {
			LOG.debug("Starting Object Graph scan with ObjectPicker " + picker.getClass().getName());
		}
		scanObject(root, visitor, "");

		if ( LOG.isDebugEnabled() ) {
			LOG.debug("Completed Object Graph scan, picked " + picked.size() + " objects.");
		}

		scanned = true;
	}

	/**
	 * Perform the object graph scan with no ObjectVisitor hooks
	 */
	public void scan() {
		scan(null);
	}

	/**
	 * Get a collection of the objects that were "picked" while scanning the
	 * object graph. Throws IllegalStateException if you call this method before
	 * the object graph has been scanned
	 * 
	 * @return
	 */
	public Collection<Object> getPickedObjects() {
		if ( !scanned ) {
			throw new IllegalStateException("ObjectScanner has not scanned the object graph yet! Call scan() first.");
		}

		// Order follows the identity-hashed set, not the order in the graph, and can differ
		// between runs.
		List<Object> objects = new ArrayList<Object>(picked.size());
		for (ObjectEntry entry : picked) {
			objects.add(entry.object);
		}

		return objects;
	}

	/**
	 * Get the state (field values) for each picked object using the given
	 * ObjectStateGetter. Throws IllegalStateException if you call this method
	 * before the object graph has been scanned
	 * 
	 * @param stateGetter
	 * @return
	 */
	public Collection<Map<String, Object>> getPickedObjectsState(ObjectStateGetter stateGetter) {
		if ( !scanned ) {
			throw new IllegalStateException("ObjectScanner has not scanned the object graph yet! Call scan() first.");
		}

		List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>(picked.size());
		for (ObjectEntry entry : picked) {
			objects.add(stateGetter.getObjectState(entry.object));
		}

		return objects;
	}

	/**
	 * Set the state (field values) on each of the picked objects using the
	 * given ObjectStateSetter. Throws IllegalStateException if you call this
	 * method before the object graph has been scanned
	 * 
	 * @param stateSetter
	 */
	public void setStateOnPickedObjects(ObjectStateSetter stateSetter) {
		if ( !scanned ) {
			throw new IllegalStateException("ObjectScanner has not scanned the object graph yet! Call scan() first.");
		}
		for (ObjectEntry entry : picked) {
			stateSetter.setObjectState(entry.object);
		}
	}

	/**
	 * The core recursive method that scans an object and it's "reachable"
	 * fields, if any
	 * 
	 * @param object
	 * @param visitor
	 */
	private void scanObject(Object object, ObjectVisitor visitor, String indent) {
		if ( LOG.isDebugEnabled() ) {
			// indent is a local copy, so each recursion level adds one tab only to its own and
			// deeper log lines. It only grows when debug logging is on.
			indent += "\t";
			LOG.debug(indent + "Scanning object " + object);
		}

		if ( object == null ) {
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Object is null, no scanning");
			}
			return;
		}

		ObjectEntry entry = new ObjectEntry(object);
		// The entry is recorded before any contents or fields are followed. A reference back to an
		// object still being scanned returns here instead of recursing forever, and each instance
		// is picked and visited at most once per scan.
		if ( visited.add(entry) ) {
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Added an entry for " + object);
			}
		}
		else {
			// been here already
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Object " + object + " has already been visited, ignoring.");
			}
			return;
		}

		// remember if we've explored collections or arrays of
		// stuff, such containers are processed further even outside
		// the allowed packages
		boolean exploredContentDeep = false;

		if ( object.getClass().isArray() ) {
			if ( object.getClass().getComponentType().isPrimitive() ) {
				// arrays of primitive types are "ignored" since they
				// contain only primitive values within them
				if ( LOG.isDebugEnabled() ) {
					LOG.debug(indent + "Ignoring array of primitive type " + object.getClass().getComponentType());
				}
				// Returns before the picker and visitor, so a primitive array is never picked or
				// visited.
				return;
			}

			// an object array
			exploredContentDeep = true;
			int length = Array.getLength(object);
			for (int i = 0; i < length; i++) {
				Object ith = Array.get(object, i);
				scanObject(ith, visitor, indent);
			}
		}
		else if ( object instanceof Collection ) {
			// a collection object
			exploredContentDeep = true;
			Collection<?> c = (Collection<?>) object;
			for (Object ith : c) {
				scanObject(ith, visitor, indent);
			}
		}
		else if ( object instanceof Map ) {
			// a Map object
			exploredContentDeep = true;
			Map<?, ?> map = (Map<?, ?>) object;
			Set<?> entries = map.entrySet();
			for (Object ith : entries) {
				Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) ith;
				scanObject(mapEntry.getKey(), visitor, indent);
				scanObject(mapEntry.getValue(), visitor, indent);
			}
		}

		Set<Field> myFields = new HashSet<Field>();

		// we don't get nor scan private fields declared in
		// classes outside of the allowed packages, so only get field info
		// for objects of classes in those packages
		boolean classOk = exploredContentDeep;
		String cName = object.getClass().getName();

		// loop through the packages that we allow object deep-dives into
		for (String pkg : allowedPackagePrefixes) {
			// This is a plain startsWith, so a prefix without a trailing dot matches every class
			// name that begins with those letters.
			if ( cName.startsWith(pkg) ) {
				classOk = true;
				myFields = getFieldsForClass(object.getClass());
				break;
			}
		}

		if ( !classOk ) {
			// class is outside of the allowed packages,
			// skip the rest
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Ignoring object of class " + object.getClass().getName());
			}
			return;
		}

		// give this object to the "picker" to see if it is interesting to us
		if ( picker != null && picker.pickObject(object) ) {
			picked.add(entry);
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Picked object " + object);
			}
		}

		if ( LOG.isDebugEnabled() ) {
			LOG.debug(indent + "Class " + object.getClass().getName() + " and its super-classes declare "
					+ myFields.size() + " fields: " + myFields);
		}

		// only call the visitor for objects that were traversed by our
		// rules, not for all objects in the graph
		// clients can call visitor on their own for other objects,
		// otherwise!
		if ( visitor != null ) {
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Calling ObjectVisitor for object " + object);
			}
			// The visitor runs before the field loop below, and that loop reads each field afresh.
			// A value the visitor writes into a field is what gets scanned next, not the value it
			// replaced.
			visitor.visitObject(object, myFields);
		}

		for (Field field : myFields) {
			Object objectInField = null;
			try {
				objectInField = field.get(object);
			}
			catch (Exception e) {
				LOG.error("Error while acquiring value of field " + field, e);
				// Any failure aborts the whole scan. scanned stays false, so the getters keep
				// throwing until a later scan completes.
				throw new RuntimeException(e);
			}
			if ( LOG.isDebugEnabled() ) {
				LOG.debug(indent + "Field " + field + " returned object " + objectInField);
			}
			if ( objectInField != null ) {
				// step to object and scan its fields
				scanObject(objectInField, visitor, indent);
			}
		}
	}

	/**
	 * Get the non-static Field objects (may not be all "public") declared by
	 * the given Class and its super-class(es). This method makes non-public
	 * fields accessible.
	 * 
	 * @param clazz
	 * @return
	 */
	private static Set<Field> getFieldsForClass(Class clazz) {
		synchronized (FIELDS) {

			Set<Field> fields = FIELDS.get(clazz);
			if ( fields == null ) {
				if ( LOG.isDebugEnabled() ) {
					LOG.debug("No fields have been cached for class " + clazz.getName());
				}

				fields = new HashSet<Field>();
				// The set is cached before it is filled. The recursive call for the superclass
				// takes the same lock again, which Java allows, so no other thread sees it half
				// filled. The returned set is the shared cached instance and is handed to
				// visitors, so it must not be modified.
				FIELDS.put(clazz, fields);
				for (Field field : clazz.getDeclaredFields()) {
					int fieldModifiers = field.getModifiers();
					if ( Modifier.isStatic(fieldModifiers) ) {
						// static fields are skipped
						continue;
					}
					// if field is private then we need to make it
					// accessible
					if ( !Modifier.isPublic(fieldModifiers) ) {
						if ( !field.isAccessible() ) {
							if ( LOG.isDebugEnabled() ) {
								LOG.debug("Field " + field + " is private, setting accessible.");
							}
							// The flag is set on the cached Field instance, so reading private
							// fields depends on using the instances from this cache.
							field.setAccessible(true);
						}
					}

					if ( LOG.isDebugEnabled() ) {
						LOG.debug("Caching field " + field.getName() + " for class " + clazz.getName());
					}
					fields.add(field);
				}

				// get the cached fields for super class
				Class parent = clazz.getSuperclass();
				if ( parent != null ) {
					Set<Field> parentFields = getFieldsForClass(parent);
					fields.addAll(parentFields);
				}
			}

			return fields;
		}
	}

	/**
	 * Wraps an object so the scan sets compare by identity, not by the object's own equals and
	 * hashCode. Two distinct but equal entities are both visited and both picked, and a cycle ends
	 * when an instance comes round again.
	 */
	private static class ObjectEntry {
		private final Object object;

		private ObjectEntry(Object object) {
			this.object = object;
		}

		@Override
		public boolean equals(Object other) {
			if ( other == null )
				return false;
			if ( other == this )
				return true;
			return this.object == ((ObjectEntry) other).object;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(object);
		}
	}

	/**
	 * Holds a container target of replaceUuidEntityEqualObjectsFromPool as a field value.
	 */
	private static class ContainerHolder {
		private final Object container;

		private ContainerHolder(Object container) {
			this.container = container;
		}
	}

	/**
	 * Performs an ObjectScanner-based copy of the state (field values) of
	 * UuidEntity objects from source to target.
	 * 
	 * NOTE: the given objects must follow the following rules:
	 * 
	 * - Both source and target must be object graphs that define the *same*
	 * object graph and must be structurally equivalent (same classes, etc.)
	 * 
	 * - Entities from source and target must both have UUID field values
	 * 
	 * - UUID values in source and target must match
	 * 
	 * When done, given target Object has all state copied over from source.
	 * 
	 * @param source
	 *            the source to copy from
	 * @param target
	 *            the target to copy to
	 * @return return target as the correct type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copyState(Object source, T target) {
		ObjectScanner src = new ObjectScanner(source, UniqueUuidEntities.picker(true));
		src.scan();
		Collection<Map<String, ?>> state = new ArrayList<Map<String, ?>>(src.getPickedObjectsState(UniqueUuidEntities.getter()));

		ObjectScanner dest = new ObjectScanner(target, UniqueUuidEntities.picker(true));
		dest.scan();
		// Both graphs are scanned with the same picker. How source state is matched to target
		// objects is left to the setter.
		dest.setStateOnPickedObjects(UniqueUuidEntities.setter(state));

		return target;
	}

	private static Object _replaceFromPool(Object original, Map<String, ? extends Object> pool) {
		if ( original == null ) {
			return null;
		}

		Object replacement = null;

		// Containers are edited in place and returned as the same reference. A UuidEntity whose
		// uuid is not in the pool is kept.
		if ( original.getClass().isArray() || ( original instanceof Collection ) || ( original instanceof Map ) ) {
			// containers are kept, but their contents are replaced
			replaceUuidEntityEqualObjectsFromPool(original, pool);
			replacement = original;
		}
		else if ( !( original instanceof UuidEntity ) ) {
			// not a uuid entity?
			replacement = original;

		}
		else {
			UuidEntity uuidEntity = (UuidEntity) original;
			replacement = pool.get(uuidEntity.getUuid());
			if ( replacement == null ) {
				// didn't get replace
				replacement = original;
			}
		}

		return replacement;
	}

	private static Map<String, Object> _uuidEntityPoolFromGraph(Object graph) {
		long start = System.currentTimeMillis();

		ObjectScanner os = new ObjectScanner(graph, UniqueUuidEntities.picker(true));
		os.scan();

		Map<String, Object> pool = new HashMap<String, Object>();

		Collection<Object> objects = os.getPickedObjects();
		for (Object object : objects) {
			// Relies on the picker handing back only UuidEntity objects; anything else fails this
			// cast. When two instances share a uuid, whichever comes later in the unordered
			// iteration is kept.
			UuidEntity entity = (UuidEntity) object;
			pool.put(entity.getUuid(), entity);
		}

		long end = System.currentTimeMillis();
		if ( LOG.isDebugEnabled() ) {
			LOG.debug("_uuidEntityPoolFromGraph took " + ( end - start ) + " ms");
		}

		return pool;
	}

	/**
	 * Replaces any equal UuidEntity objects in target with equal UuidEntity
	 * objects from source, using object scanner.
	 * 
	 * @param target
	 * @param source
	 */
	public static void replaceUuidEntityEqualObjects(Object target, Object source) {
		long start = System.currentTimeMillis();

		Map<String, Object> pool = _uuidEntityPoolFromGraph(source);

		replaceUuidEntityEqualObjectsFromPool(target, pool);

		long end = System.currentTimeMillis();
		if ( LOG.isDebugEnabled() ) {
			LOG.debug("replaceUuidEntityEqualObjects took " + ( end - start ) + " ms");
		}
	}

	/**
	 * Replaces any equal UuidEntity objects in target with equal UuidEntity
	 * objects from given pool, using object scanner.
	 * 
	 * @param target
	 * @param pool
	 */
	public static void replaceUuidEntityEqualObjectsFromPool(Object target, final Map<String, ? extends Object> pool) {
		// An empty pool cannot replace anything, so the graph is not scanned at all.
		if ( pool.isEmpty() ) {
			return;
		}

		// A container's own entries are replaced only as the value of a field, so a container
		// target is scanned through a holder.
		boolean container = ( target instanceof Object[] ) || ( target instanceof Collection ) || ( target instanceof Map );
		ObjectScanner sc = new ObjectScanner(container ? new ContainerHolder(target) : target, UniqueUuidEntities.picker(true));

		sc.scan(new ObjectVisitor() {
			@Override
			public void visitObject(Object target, Set<Field> fields) {
				for (Field field : fields) {
					try {
						Object somethingInField = field.get(target);
						if ( somethingInField == null ) {
							continue;
						}

						if ( somethingInField.getClass().isArray() ) {
							int len = Array.getLength(somethingInField);

							if ( LOG.isTraceEnabled() ) {
								LOG.trace(String.format(
										"REPLACING ARRAY entries object=%s, field=%s (%s)",
										target.getClass(),
										field.getName(),
										somethingInField.getClass()));
							}

							for (int i = 0; i < len; i++) {
								Object somethingInArray = Array.get(somethingInField, i);

								Object replaced = _replaceFromPool(somethingInArray, pool);

								if ( LOG.isTraceEnabled() ) {
									LOG.trace(String.format(
											"REPLACING ARRAY item object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
											target.getClass(),
											field.getName(),
											somethingInArray.getClass(),
											System.identityHashCode(somethingInArray),
											System.identityHashCode(replaced),
											( somethingInArray == replaced )));
								}

								Array.set(somethingInField, i, replaced);

							}
						}
						else if ( somethingInField instanceof Collection ) {

							@SuppressWarnings("unchecked")
							Collection<Object> col = (Collection<Object>) somethingInField;
							// Entries are replaced in a copy. The collection is rewritten only if
							// some entry changed, and it stays the same instance, so other holders
							// of it see the change. A set whose entries are replaced by one shared
							// pool object shrinks.
							List<Object> entries = new ArrayList<Object>(col);
							ListIterator<Object> iter = entries.listIterator();

							boolean replaced = false;

							if ( LOG.isTraceEnabled() ) {
								LOG.trace(String.format("REPLACING Collection entries object=%s, field=%s (%s)",
										target.getClass(),
										field.getName(),
										somethingInField.getClass()));
							}

							while (iter.hasNext()) {
								Object entry = iter.next();

								Object entryReplacement = _replaceFromPool(entry, pool);

								if ( LOG.isTraceEnabled() ) {
									LOG.trace(String.format(
											"REPLACING COLLECTION item object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
											target.getClass(),
											field.getName(),
											entry.getClass(),
											System.identityHashCode(entry),
											System.identityHashCode(entryReplacement),
											( entry == entryReplacement )));
								}

								if(entry != entryReplacement){
									replaced = true;
								}
								
								iter.set(entryReplacement);
							}
							
							if ( LOG.isTraceEnabled() ) {
								LOG.trace(String.format("REPLACING Collection entries object=%s, field=%s (%s) changed=%s",
										target.getClass(),
										field.getName(),
										somethingInField.getClass(),
										replaced));
							}

							if ( replaced ) {
								col.clear();
								col.addAll(entries);
							}

						}
						else if ( somethingInField instanceof Map ) {

							Map<?, ?> map = (Map<?, ?>) somethingInField;

							// Entries are rebuilt in a new map. Keys replaced by the same pool
							// object collapse into one entry, and the later one wins.
							Map<Object, Object> replavementMap = new HashMap<Object, Object>();

							boolean replaced = false;

							if ( LOG.isTraceEnabled() ) {
								LOG.trace(String.format("REPLACING MAP entries object=%s, field=%s (%s)",
										target.getClass(),
										field.getName(),
										somethingInField.getClass()));
							}

							Set<?> entries = map.entrySet();
							for (Object ith : entries) {
								Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) ith;
								Object key = mapEntry.getKey();
								Object value = mapEntry.getValue();

								Object keyReplacement = _replaceFromPool(key, pool);

								if ( LOG.isTraceEnabled() ) {
									LOG.trace(String.format(
											"REPLACING KEY object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
											target.getClass(),
											field.getName(),
											key.getClass(),
											System.identityHashCode(key),
											System.identityHashCode(keyReplacement),
											( key == keyReplacement )));
								}

								Object valueReplacement = _replaceFromPool(value, pool);

								if ( LOG.isTraceEnabled() ) {
									LOG.trace(String.format(
											"REPLACING VALUE object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
											target.getClass(),
											field.getName(),
											value.getClass(),
											System.identityHashCode(value),
											System.identityHashCode(valueReplacement),
											( value == valueReplacement )));
								}

								if(keyReplacement != key || valueReplacement != value){
									replaced = true;
								}
								
								replavementMap.put(keyReplacement, valueReplacement);
							}
							
							if ( LOG.isTraceEnabled() ) {
								LOG.trace(String.format("REPLACING MAP entries object=%s, field=%s (%s) changed=%s",
										target.getClass(),
										field.getName(),
										somethingInField.getClass(),
										replaced));
							}

							if ( replaced ) {
								// the wildcard map has to be cast to accept new entries
								( (Map<Object, Object>) somethingInField ).clear();
								( (Map<Object, Object>) somethingInField ).putAll(replavementMap);
							}

						}
						else if ( somethingInField instanceof UuidEntity ) {
							Object fromField = field.get(target);

							Object replacement = _replaceFromPool(fromField, pool);
							if ( LOG.isTraceEnabled() ) {
								LOG.trace(String.format(
										"REPLACING object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
										target.getClass(),
										field.getName(),
										somethingInField.getClass(),
										System.identityHashCode(somethingInField),
										System.identityHashCode(replacement),
										( somethingInField == replacement )));
							}
							// Only a field holding a UuidEntity directly is reassigned here.
							// Objects of other classes stay in place, and their own fields are
							// handled when the scan reaches them, if their class passes the
							// package check.
							field.set(target, replacement);
						}
					}
					catch (Exception e) {
						LOG.error("Error while acquiring value of field " + field, e);
						throw new RuntimeException(e);
					}
				}
			}
		});

	}

	/**
	 * Throws a RuntimeException if it finds any two UUID objects that point to
	 * *different* memory as identified by System.identityHashCode().
	 * 
	 * @param first
	 * @param second
	 */
	public static void checkMemoryEqualityOfUuidObjects(Object first, Object second) {

		Map<String, Object> firstObjects = _uuidEntityPoolFromGraph(first);
		Map<String, Object> secondObjects = _uuidEntityPoolFromGraph(second);

		// loop through firstObjects
		for (Map.Entry<String, Object> firstEntry : firstObjects.entrySet()) {

			Object whatDoYouWant = firstEntry.getValue();

			Object whatMeToo = secondObjects.get(firstEntry.getKey());

			// A uuid present only in the first graph is not an error.
			if ( whatMeToo == null ) {
				// do NOT strictly compare against secondObjects; may not be
				// 1-to-1?
			}
			else if ( whatDoYouWant == first ) {
				// the root of the first graph is not compared
			}
			else if ( whatDoYouWant != whatMeToo ) {
				throw new RuntimeException("Objects differ:\r\n" + whatDoYouWant + "\r\n" + whatMeToo);
			}

		}
	}

	/**
	 * Logs any two UUID objects that are the same UUID value, but point to
	 * *different* memory as identified by System.identityHashCode(), and
	 * returns the earlier found object of each such pair.
	 * 
	 * @param root
	 */
	public static Set<UuidEntity> checkMemoryEqualityOfUuidObjects(Object root) {

		LOG.debug(String.format("Starting memory check for class=%s, [%s] 0x%x", root.getClass(), root,
				System.identityHashCode(root)));

		ObjectScanner ors = new ObjectScanner(root, UniqueUuidEntities.picker(true));
		ors.scan();

		boolean linear = true;
		Map<String, Object> map = new HashMap<String, Object>();

		Set<UuidEntity> duplicates = new HashSet<UuidEntity>();

		Collection<Object> objects = ors.getPickedObjects();
		for (Object object : objects) {

			String uuidString = ( (UuidEntity) object ).getUuid();

			Object existing = map.put(uuidString, object);

			// Picked objects are distinct instances, so any earlier value under the same uuid is a
			// second copy. With three copies A, B, C found in that order, B replaces A and then C
			// replaces B, so A and B are returned. The id comes from a cast to Unique, so picked
			// entities must implement it as well.
			if ( existing != null && existing != object ) {
				linear = false;
				LOG.error(String.format(
						"Object with uuid=%s, id=%d, class=%s, [%s] appears twice: 0x%x and 0x%x",
						uuidString,
						( (Unique) object ).getId(),
						object.getClass(),
						object.toString(),
						System.identityHashCode(existing),
						System.identityHashCode(object)));

				duplicates.add((UuidEntity) existing);
			}

		}

		LOG.debug(String.format("UUID Object check %s for Object class=%s, [%s]",
				( linear ? "OK" : "NOT OK" ),
				root.getClass(),
				root.toString()));

		return duplicates;
	}

	/**
	 * This is the list class returned by Arrays.asList. Its set writes into the backing array,
	 * whose element type may not accept an Object[], so such lists are copied before items are
	 * wrapped.
	 */
	private static final Class badArrayList = Arrays.asList().getClass();

	/**
	 * Replaces all items in any List objects in the given graph with one-item
	 * object arrays containing each list item. With reverse set, one-item
	 * object arrays in the lists are replaced by their single item instead.
	 * 
	 * @param root
	 * @param reverse
	 */
	public static void replaceListsItemsWithObjectArrays(Object root, final boolean reverse) {

		if ( root == null ) {
			return;
		}

		ObjectVisitor visitor = new ObjectVisitor() {
			public void visitObject(Object object, Set<Field> fields) {

				for (Field field : fields) {

					Class type = field.getType();

					if ( List.class.isAssignableFrom(type) ) {
						try {
							List<Object> list = (List<Object>) field.get(object);

							// The copy is written back into the field. A list of this class
							// reached other than through a field of a scanned object is not
							// copied.
							if ( badArrayList.isInstance(list) ) {
								list = new ArrayList<Object>(list);
								field.set(object, list);
							}

							replaceListsItemsWithObjectArrays_updateListItems(list, reverse);

						}
						catch (Exception e) {
							throw new RuntimeException(String.format(
									"Failed to wrap list item in object-array, object class=%s, field=%s",
									object.getClass(),
									field.getName()), e);
						}
					}
				}

				// A list is handled both through its owning field and when the scan reaches it as
				// an object. Whichever runs second finds the items already wrapped and leaves
				// them.
				if ( object instanceof List ) {
					replaceListsItemsWithObjectArrays_updateListItems((List<Object>) object, reverse);
				}
			}

		};

		// Picks every object that passes the package check; only the visitor matters here.
		ObjectScanner scanner = new ObjectScanner(root, new ObjectPicker() {
			public boolean pickObject(Object object) {
				return true;
			}
		});

		scanner.scan(visitor);

	}

	public static void replaceListsItemsWithObjectArrays(Object root) {
		replaceListsItemsWithObjectArrays(root, false);
	}

	@SuppressWarnings("unchecked")
	private static void replaceListsItemsWithObjectArrays_updateListItems(List<Object> list, boolean reverse) {

		if ( list == null ) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {

			Object item = list.get(i);

			// Any one-item Object[] counts as wrapped. An item that already is one is not wrapped
			// again, and reverse unwraps it like a wrapper.
			boolean isWrapped = ( ( item instanceof Object[] ) && ( ( (Object[]) item ).length == 1 ) );

			if ( reverse ) {
				if ( isWrapped ) {
					list.set(i, ( (Object[]) item )[0]);
				}
			}
			else if ( !isWrapped ) {
				list.set(i, new Object[] { list.get(i) });
			}

		}
	}
}
