/*
 * Keeps extra per-entity properties in memory keyed by entity uuid, writes them to an XML file,
 * and later reapplies them to an object graph by reflection. Each persist call merges values into
 * the map, replacing any stored value for the same Property, then either writes at once under
 * writingSync or hands the write to a background task. Background writes are throttled: one task
 * at a time per helper, each holding the thread at least two seconds and rescheduling itself if
 * newer requests came in. deleteUuidProperties clears map and file and makes earlier tasks skip
 * their write, while applyUuidProperties loads a file and sets fields on the entities it finds.
 */
package scanclient.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.ObjectStateSetter;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.util.ClassUtils;
import scanclient.util.ObjUtils;
import scanclient.util.ReflectionUtils;

public class BatchPersistHelper {
	
	/**
	 * Each constant gives the field name that _applyUuidProperties looks up by reflection and the
	 * type a value must be assignable to in persistUuidProperties.
	 */
	public enum Property {
		WNode_clientStepName("clientStepName", String.class),
		Page_annotations("annotations", java.util.List.class),
		Page_barcodeData("barcodeData", java.util.List.class),
		Page_imageWidth("imageWidth", Number.class),
		Page_imageHeight("imageHeight", Number.class),
		Page_blackPixelCount("blackPixelCount", Number.class),
		Page_whitePixelCount("whitePixelCount", Number.class),
		Page_registrationData("registrationData", PageRegistrationData.class),
		WNode_properties("properties", java.util.Map.class),
		WNode_rejectReason("rejectReason", String.class),
		WNode_rejected("rejected", Boolean.class),
		WNode_reviewConversation("reviewConversation", java.util.List.class),
		WNode_indexClass("indexClass", IndexClass.class, true), 
		Document_formType("formType",  FormType.class, true); 
		
		String name;
		Class type;
		/**
		 * When true the value is an entity that is stored as its uuid and resolved back to an
		 * object of the scanned graph when applied.
		 */
		boolean uuidRef=false;
		Property(String name, Class type, boolean uuidRef) {
			this.name=name;
			this.type=type;
			this.uuidRef=uuidRef;
		}
		Property(String name, Class type) {
			this(name, type, false);
		}
	}
	
	/**
	 * The entity is set only on incoming requests; holders kept in the map have a null entity and
	 * the value in storable form.
	 */
	@XStreamAlias("ph")
	public static class PropertyHolder {
		UuidEntity entity;
		@XStreamAlias("p")
	    Property prop;
		@XStreamAlias("v")
		Object value=null;
		public PropertyHolder(UuidEntity entity, BatchPersistHelper.Property prop, Object value) {
			super();
			this.entity = entity;
			this.prop = prop;
			this.value = value;
		}
		PropertyHolder toStorableEntity() {
			return new PropertyHolder(null, prop, toStorableValue());
		}
		/**
		 * Null stays null; for a uuidRef property such as indexClass the IndexClass value is
		 * replaced by its getUuid() string, otherwise the value is kept as is.
		 */
		Object toStorableValue() {
			return value==null?null : prop.uuidRef ? ((UuidEntity)value).getUuid() : value; 
		}
	}
	
	private static Logger logger = Logger.getLogger(BatchPersistHelper.class.getSimpleName());

	private final File propsFile;
	/**
	 * At most one holder per Property per uuid, kept by the merge in persistUuidProperties; the
	 * constructor replaces this initial map with the loaded one.
	 */
	private Map<String, List<PropertyHolder>> currentProps=Collections.synchronizedMap(new HashMap<String, List<PropertyHolder>>());
	
	@SuppressWarnings("unchecked")
	BatchPersistHelper(File propsFile) {
		super();
		this.propsFile = propsFile;
		currentProps = loadPropsFromFile(this.propsFile);
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, List<PropertyHolder>> loadPropsFromFile(File propsFile) {
		try {
			if(propsFile.exists()) {
				Map<String, List<PropertyHolder>> props = (Map<String, List<PropertyHolder>>) ObjUtils.objFromXml(propsFile);
				return Collections.synchronizedMap(props);
			}
		} catch (Throwable ex) {
			logger.error(String.format("Failed to load extra uuid properties from file %s.", propsFile.getName()), ex);
		}
		return Collections.synchronizedMap(new HashMap<String, List<PropertyHolder>>());
	}
	
	@SuppressWarnings("unchecked")
	public static void savePropsToFile(Map<String, List<PropertyHolder>> props, File propsFile) throws IOException {
		ObjUtils.objToXml(props, propsFile);
		logger.debug(String.format("persisted %d uuidentity properties to file %s", props.size(), propsFile.getAbsolutePath()));
	}

	public synchronized void persistUuidProperty(UuidEntity entity, Property prop, Object value) {
		List<PropertyHolder> props=Arrays.asList(new PropertyHolder(entity, prop, value));
		persistUuidProperties(props);
	}
	
	public synchronized void persistUuidProperties(List<PropertyHolder> props) {
		persistUuidProperties(props, false);
	}
	
	public synchronized void persistUuidProperties_synchronous(List<PropertyHolder> props) {
		persistUuidProperties(props, true);
	}
	
	/**
	 * A type mismatch throws inside the loop and is caught below, so holders before it stay merged
	 * in memory while the rest of the list and the save are skipped.
	 */
	private synchronized void persistUuidProperties(List<PropertyHolder> props, boolean synchronous) {
		try {
			for(PropertyHolder prop : props) {
				logger.trace(String.format("persisting uuidentity property uuid=%s, name=%s, value=%s", 
						prop.entity.getUuid(), prop.prop.name, prop.value==null ? "null": prop.value.toString()));
				// A null value always passes the type check.
				if(prop.value!=null && !ClassUtils.isAssignable(prop.prop.type, prop.value.getClass())) 
					throw new RuntimeException(String.format("Property value %s is not of the expected type %s", prop.value.toString(), prop.prop.type.getSimpleName()));
				
				String uuid = prop.entity.getUuid();
				if(!currentProps.containsKey(uuid)) currentProps.put(uuid, new ArrayList<BatchPersistHelper.PropertyHolder>());
				boolean found=false;
				// Updates the existing holder for the same property in place, so repeated calls
				// overwrite rather than add.
				for(PropertyHolder pp : currentProps.get(uuid)) {
					if(pp.prop.equals(prop.prop)) {
						pp.value=prop.toStorableValue();
						found=true;
						break;
					}
				}
				if(!found) {
					currentProps.get(uuid).add(prop.toStorableEntity());	
				}
			}
			
			// The synchronous path writes the live map while holding writingSync, so it waits for
			// a running background write or a delete to finish.
			if(synchronous) {
				synchronized(writingSync) {
					savePropsToFile(currentProps, propsFile);
				}
			} else {
				persist();
			}
			
		} catch (Throwable ex) {
			logger.error("Unexpected error during 'persistUuidProperties'", ex);
		} 	
	}
	
	/**
	 * Minimum time each background task occupies the executor, which spaces writes of one helper
	 * at least this far apart; the executor is static, so tasks of all helpers share one thread.
	 */
	final long MIN_MS_BETWEEN_PERSIST=2000;
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Incremented by every persist call; each task captures its own number to compare against
	 * deletedVersion and against later requests.
	 */
	private AtomicInteger persistVersion = new AtomicInteger(0);
	private volatile int deletedVersion = 0;
	/**
	 * True while this helper has a task queued or running; further persist calls then only bump
	 * the version.
	 */
	private AtomicBoolean persisting = new AtomicBoolean(false);
	final Object persistSync = new Object();
	final Object writingSync = new Object();
	
	/**
	 * Example: calls get versions 1, 2 and 3 within two seconds; only version 1 submits a task,
	 * and when it ends it sees 1 < 3 and calls persist again, which takes version 4 and a fresh
	 * snapshot.
	 */
	private void persist() {
		synchronized(persistSync) {
			final int saveVersion=persistVersion.incrementAndGet();
			if(!persisting.getAndSet(true)) {
				// Only the map is copied; the holder lists are shared with currentProps, so a
				// merge during the write can raise ConcurrentModificationException, handled by the
				// retry below.
				final Map<String, List<PropertyHolder>> map = new HashMap<String, List<PropertyHolder>>(currentProps);
				Runnable task=new Runnable() {
					@Override
					public void run() {
						long startMs=System.currentTimeMillis();
						Thread.currentThread().setName("UuidEntity property persister");
						try {
							synchronized(writingSync) {
								// skip the save if the properties were deleted in the meantime:
								boolean persist=false;
								// deleteUuidProperties records the current version, so any task
								// created before the delete skips its write.
								if(saveVersion>deletedVersion) {
									persist=true;
								}
								// Up to three attempts on ConcurrentModificationException, 100 ms
								// apart, with the third failure rethrown to the outer catch; an
								// IOException is not retried.
								int saveAttempts=0;
								while(persist) {
									try {
										saveAttempts++;
										savePropsToFile(map, propsFile);
										break;
									} catch(ConcurrentModificationException cme) {
										if(saveAttempts>=3) throw cme;
										logger.warn(String.format("ConcurrentModificationException while trying to write extra uuid properties to file %s: We will retry.", "batch.props.xml"));
										try { Thread.currentThread().sleep(100); } catch(Exception e){}
									}
								}
							}
						} catch(Exception ex) {
							logger.error(String.format("Failed to save extra uuid properties to file %s.", "batch.props.xml"), ex);
						}
						
						// if the write task does not take very long (< MIN_MS_BETWEEN_PERSIST),
						// then still keep this task for that amount of time:
						long remainMs = MIN_MS_BETWEEN_PERSIST - (System.currentTimeMillis()-startMs);
						if(remainMs>0) {
							try { Thread.currentThread().sleep(remainMs); } catch(Exception e){}
						} 
						// if newer requests arrived meanwhile, persist again:
						synchronized(persistSync) {
							persisting.set(false);
							if(saveVersion<persistVersion.get()) {
								persist();
							}
						}
					}	
				};
				executor.submit(task);
			}
		}
	}
	
	/**
	 * Example: a task holding version 5 waits on writingSync; delete sets deletedVersion to 5, the
	 * task sees 5 > 5 false and skips, while the next persist gets version 6 and writes.
	 */
	public void deleteUuidProperties() {
		// Holding writingSync makes a running write finish first, and makes a pending one
		// created before the delete skip.
		synchronized(writingSync) {
			deletedVersion=persistVersion.get();
			this.currentProps.clear();
			if(propsFile.exists()) propsFile.delete();
		}
	}
	
	
	

	/**
	 * Locks on the class; errors are logged rather than thrown, and an empty or unreadable file
	 * skips the scan.
	 */
	public static synchronized void applyUuidProperties(Object obj, File propsFile) {
		try {
			
			Map<String, List<PropertyHolder>> props = loadPropsFromFile(propsFile);
			if(!props.isEmpty()) _applyUuidProperties(obj, props);
			
		} catch (Throwable ex) {
			logger.error("Unexpected error during 'applyUuidProperties'", ex);
		} 
		
	}
	
	private static void _applyUuidProperties(Object obj, final Map<String, List<PropertyHolder>> props) {
		logger.debug("Applying persisted uuidentity properties ("+props.size()+")");
		
		// Scans the graph for UuidEntity objects and maps each uuid to its object, so uuidRef
		// values can be turned back into objects of the same graph.
		ObjectScanner os = new ObjectScanner(obj, UniqueUuidEntities.picker(true));
		os.scan();
		final Map<String, Object> pickedObjsUuidMap = new HashMap<String, Object>(os.getPickedObjects().size()*2);
		for(Object pobj : os.getPickedObjects()) {
			pickedObjsUuidMap.put(((UuidEntity)pobj).getUuid(), pobj);
		}
		
		os.setStateOnPickedObjects(new ObjectStateSetter() {
			@Override
			public void setObjectState(Object obj) {
				String uuid = ((UuidEntity)obj).getUuid();
				List<PropertyHolder> pp = props.get(uuid);
				if(pp!=null) {
					Class cls = obj.getClass();
					// A failure on one property is logged and the remaining properties are still
					// applied.
					for(PropertyHolder p : pp) {
						try {
							Field f=ReflectionUtils.findField(cls, p.prop.name);
							f.setAccessible(true);
							if(p.prop.uuidRef) {
								// A referenced uuid not present among the scanned objects leaves
								// the field unchanged.
								if(pickedObjsUuidMap.containsKey(p.value)) f.set(obj, pickedObjsUuidMap.get(p.value));
							} else {
								f.set(obj, p.value);
							}
						} catch (Exception ex) {
							logger.error(String.format("Failed to set extra uuid property from persisted file: uuid=%s, name=%s", uuid, p.prop.name), ex);
						}
					}
				}
			}});
	}
	
}
