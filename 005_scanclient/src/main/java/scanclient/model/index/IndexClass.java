package scanclient.model.index;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IAvailable;
import scanclient.model.IDeletable;
import scanclient.util.translate.Translator;

import daltetec.model.release.ExportStepReleaseConfiguration;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseConfigurationOverride;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.workflow.ExportStepConfiguration;

/**
 * Common superclass for batch, folder and document classes.
 * Holds the list of Fields of the class and a few more properties.
 */
public class IndexClass extends AbstractVersionedEntity implements Comparable, IAvailable, IDeletable {

    private static Logger logger = Logger.getLogger(IndexClass.class);

    protected List<Field> fields = new ArrayList<Field>();
    /**
     * Cache from lower-cased field name to Field, rebuilt lazily by getFieldByName. It is
     * transient, so readResolve must recreate it after deserialization, where it would otherwise
     * be null.
     */
    private transient Map<String, Field> namesToFields = new HashMap<String, Field>();
    /**
     * Must be set to true whenever the fields list is replaced or a field is added, or
     * getFieldByName keeps answering from the stale map. It is volatile so a reset is seen by
     * threads that only read the flag.
     */
    private transient volatile boolean fieldMapDirty = true;
    protected List<TableField> tables = new ArrayList<TableField>();
    protected String name = "";
    protected String description = "";
    protected List<DbAction> dbActions = new ArrayList<DbAction>();
    private List<ReleaseConfiguration> releaseConfigs = new ArrayList<ReleaseConfiguration>();
    private String script = "";

    /** Flag showing whether the IndexClass is considered deleted. */
    protected boolean deleted = false;

    private String customIndexingForm;

    public String getCustomIndexingForm() {
        return customIndexingForm;
    }

    public void setCustomIndexingForm(String customIndexingForm) {
        this.customIndexingForm = customIndexingForm;
    }

    /**
     * When reading from a serialized file initialize the transient fields.
     * @return this instance
     * @throws ObjectStreamException
     */
    protected Object readResolve() throws ObjectStreamException {
        // Transient fields are not restored by deserialization and field initializers do not run,
        // so the map is recreated here and marked dirty to force a rebuild on first lookup.
        namesToFields = new HashMap<String, Field>();
        fieldMapDirty = true;
        return this;
    }

    /** If false, marks this object as disabled or deprecated. */
    protected boolean available = true;

    public boolean isAvailable() {
        return available;
    }

    /**
     * An IndexClass can be disabled or flagged deprecated for some reason.
     * @param available
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public List<DbAction> getDbActions() {
        return dbActions;
    }

    public void setDbActions(List<DbAction> dbActions) {
        this.dbActions = dbActions;
    }

    /**
     * Adds a {@link DbAction} to the list of actions.
     * @param action the database action 
     */
    public void addDbAction(DbAction action) {
        // The action is matched against this class's fields by equals (indexOf), so the stored
        // copy refers to this class's own Field objects rather than the caller's, which the
        // assertAllReferences check of db actions relies on.
        Map<Field, Field> fieldMap = createFieldMapFromDbAction(action);
        // A backup copy is stored, not the given action, so later changes to the caller's action
        // do not reach this class.
        DbAction actionClone = action.backup(fieldMap);
        dbActions.add(actionClone);
    }

    /**
     * Create a map of Field objects from the fields used in the {@link DbAction} changed to the
     * corresponding objects from this {@link IndexClass} if found.
     * @param action {@link DbAction} whose field are probably defined in the IndexClass
     * @return field map
     */
    private Map<Field, Field> createFieldMapFromDbAction(DbAction action) {
        Map<Field, Field> fieldMap = new HashMap<Field, Field>();
        for (Field actionField : action.getAllUsedFields()) {
            // See if this Field is in the current IndexClass, and replace it with
            // the corresponding one from the class.
            int index = fields.indexOf(actionField);
            Field thisField;
            if (index >= 0)
                thisField = fields.get(index);
            else
                // field is not defined in this class; keep the action's own field
                thisField = actionField; 
            fieldMap.put(actionField, thisField);
        }
        return fieldMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the Field matching the given name.
     * Field names are case insensitive here, can be searched e.g. <code>"fOo"</code>.
     * @param fieldName the name of the field to look for
     * @return the corresponding Field if any found, null otherwise
     */
    public Field getFieldByName(String fieldName) {
        // compute the HashMap from fields if it becomes dirty
        synchronized (namesToFields) {
            if (fieldMapDirty) {
                namesToFields.clear();
                for (Field field : fields) {
                    namesToFields.put(field.getName().toLowerCase(), field);
                }
                fieldMapDirty = false;
            }
        }
        // Names are compared lower-cased on both sides, so "fOo" and "FOO" find the same field.
        // The result is null when nothing matches.
        return namesToFields.get(fieldName.toLowerCase());
    }

    /**
     * Returns the list of fields, including deleted ones, see {@link #getNonDeletedFields()}.
     * @return the complete list of fields
     */
    public List<Field> getFields() {
        // Returns the live list, including deleted fields. Adding to it directly does not mark the
        // name map dirty; addField does.
        return fields;
    }

    /**
     * Returns the list of non-deleted fields, thus not necessarily the same as
     * {@link #getFields()}.
     * @return the list of non deleted fields
     */
    public List<Field> getNonDeletedFields() {
        if (fields == null) return null;
        List<Field> filteredFields = new ArrayList<Field>();
        for (Field field : fields) {
            if (!field.isDeleted())
                filteredFields.add(field);
        }
        // A read-only snapshot: later changes to fields are not reflected, and the caller cannot
        // modify it.
        return Collections.unmodifiableList(filteredFields);
    }

    private void setFields(List<Field> fields) {
        this.fields = fields;
        this.fieldMapDirty = true;
    }

    public void setIndexFields(List<Field> fields) {
        this.fields = fields;
        for (Field field : this.fields) {
            // Each field is pointed back at this class as its owner, unlike the private setFields,
            // which only replaces the list.
            field.setIndexClass(this);
        }
        this.fieldMapDirty = true;
    }

    /**
     * Adds a field to the class, at the end of the list (but nothing guarantees this order to
     * make sense).
     * @param field the field to be added
     */
    public void addField(Field field) {
        addField(fields.size(), field);
    }

    public void addField(int index, Field field) {
        // The index must be between 0 and the current size, as List.add requires.
        fields.add(index, field);
        field.setIndexClass(this);
        fieldMapDirty = true;
    }

    public void moveField(Field field, int index) {
        // No dirty flag is needed: names are unchanged, and the name map does not depend on order.
        fields.remove(field);
        fields.add(index, field);
    }

    public void addTableField(TableField field) {
        tables.add(field);
        field.setIndexClass(this);
    }

    public void removeTableField(TableField field) {
        // The columns are cleared before the table is dropped from the list.
        field.clearColumns();
        tables.remove(field);
    }
    
    public int getFieldCount() {
        return fields.size();
    }
    
    public String toString() {
        return getName();
    }
    
    public IndexClass clone()
    {
        return this.clone(null);
    }

    /**
     * This deep copy will use the {@code fieldMap} for any Field related to the cloned fields.
     * If used to clone an {@link IndexClass} then a full map is created and used in other objects
     * to refer to cloned fields.
     * @param fieldMap optional map of cloned objects together with original
     * @return cloned object
     */
    IndexClass clone(Map<Field, Field> fieldMap) {
        IndexClass ic = (IndexClass)super.clone();
        
        if (fieldMap == null) {
            // Each original Field is mapped to its copy. A map passed in by the caller is extended
            // in place, so the caller can use it afterwards to translate its own references.
            fieldMap = new HashMap<Field, Field>(this.fields.size());
        }

        // The copy gets its own lists and name cache; without this, the copy and the original
        // would share the lists produced by super.clone().
        ic.fields = new ArrayList<Field>(this.fields.size());
        ic.namesToFields = new HashMap<String, Field>();
        ic.fieldMapDirty = true;
        for (Field f : this.fields)
        {
            Field fieldClone = f.clone();
            fieldMap.put(f, fieldClone);
            ic.addField(fieldClone);
        }
        
        // Filter fields are remapped only after every field is copied, because a filter field may
        // come later in the list than the field that uses it.
        for (Field fieldCopy : ic.fields) {
            Field f = fieldCopy.getFilterField();
            if (f != null) {
                fieldCopy.setFilterField(fieldMap.get(f));
            }
        }
        
        ic.tables = new ArrayList<TableField>(this.tables.size());
        for (TableField f : this.tables)
        {
            // Tables and db actions get the same map, so their column and field references point
            // to the copied fields, not the originals.
            ic.addTableField(f.clone(fieldMap));
        }
        
        ic.dbActions = new ArrayList<DbAction>(this.dbActions.size());
        for (DbAction a : this.dbActions)
        {
            ic.dbActions.add(a.clone(fieldMap));
        }

        ic.releaseConfigs = new ArrayList<ReleaseConfiguration>(this.releaseConfigs.size());
        for (ReleaseConfiguration rc : this.releaseConfigs)
        {
            ic.releaseConfigs.add(rc.clone());
        }

        return ic;
    }
        
    public IndexClass backup() {
        return backup(null);
    }

    /**
     * This deep copy will use the {@code fieldMap} for any Field related to the cloned fields.
     * If used to backup an {@link IndexClass} then a full map is created and used in other objects
     * to refer to cloned fields.
     * @param fieldMap optional map of cloned objects together with original
     * @return cloned object
     */
    public IndexClass backup(Map<Field, Field> fieldMap) {
    
        IndexClass ic = (IndexClass)super.backup();

        if (fieldMap == null) {
            // Each original Field is mapped to its backup. A map passed in by the caller is
            // extended in place.
            fieldMap = new HashMap<Field, Field>(this.fields.size());
        }

        ic.fields = new ArrayList<Field>(this.fields.size());
        ic.namesToFields = new HashMap<String, Field>();
        ic.fieldMapDirty = true;
        for (Field f : this.fields)
        {
            Field fieldClone = f.backup();
            fieldMap.put(f, fieldClone);
            ic.addField(fieldClone);
        }
        
        // Remapped in a second pass, for the same reason as in clone: the filter field may come
        // later in the list.
        for (Field fieldCopy : ic.fields) {
            Field f = fieldCopy.getFilterField();
            if (f != null) {
                fieldCopy.setFilterField(fieldMap.get(f));
            }
        }
        
        ic.tables = new ArrayList<TableField>(this.tables.size());
        for (TableField f : this.tables)
        {
            ic.addTableField(f.backup(fieldMap));
        }
        
        ic.dbActions = new ArrayList<DbAction>(this.dbActions.size());
        for (DbAction a : this.dbActions)
        {
            ic.dbActions.add(a.backup(fieldMap));
        }
    
        ic.releaseConfigs = new ArrayList<ReleaseConfiguration>(this.releaseConfigs.size());
        for (ReleaseConfiguration rc : this.releaseConfigs)
        {
            ic.releaseConfigs.add(rc.backup());
        }

        return ic;
    }

    /**
     * Tests whether the fields of this IndexClass have the specified type used by at least one field.
     * @param type an enum type representing a field type in the class
     * @return true if a field with this type is used
     */
    public boolean usesFieldType(FieldType type) {
        // Deleted fields are ignored.
        for (Field field : getNonDeletedFields()) {
            if (field.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default implementation can be used for all subclasses.
     */
    public int compareTo(Object o) {
        // Orders by toString, which is the name, and works on any object through its toString.
        return this.toString().compareTo(o.toString());
    }

        public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
    
    private List<ReleaseConfiguration> getReleaseConfigs() {
        return releaseConfigs;
    }

    private void setReleaseConfigs(List<ReleaseConfiguration> releaseConfigs) {
        this.releaseConfigs = releaseConfigs;
    }

    /**
     * Includes deleted configurations. The returned view is read-only but reflects later changes.
     */
    public List<ReleaseConfiguration> getAllReleaseConfigurations() {
        if (releaseConfigs != null)
            return Collections.unmodifiableList(releaseConfigs);
        else
            return Collections.emptyList();
    }

    public List<ReleaseConfiguration> getNonDeletedReleaseConfigurations() {
        if (releaseConfigs == null)
            return Collections.emptyList();
        List<ReleaseConfiguration> filteredConfigs = new ArrayList<ReleaseConfiguration>();
        for (ReleaseConfiguration releaseConfig : releaseConfigs) {
            if (!releaseConfig.isDeleted())
                filteredConfigs.add(releaseConfig);
        }
        return Collections.unmodifiableList(filteredConfigs);
    }
    
    public ReleaseConfiguration getReleaseConfigurationByName(String name) {
        if (releaseConfigs != null) {
            for (ReleaseConfiguration config : releaseConfigs) {
                // Unlike getFieldByName, the match is exact and case-sensitive. The first match is
                // returned, deleted or not.
                if (name.equals(config.getName()))
                    return config;
            }
        }
        return null;
    }

    public void addReleaseConfiguration(ReleaseConfiguration config) {
        releaseConfigs.add(releaseConfigs.size(), config);
    }

    public void addReleaseConfiguration(int index, ReleaseConfiguration config) {
        releaseConfigs.add(index, config);
    }
    
    public void removeReleaseConfiguration(ReleaseConfiguration config) {
        releaseConfigs.remove(config);
    }
    
    public void clearReleaseConfigurations() {
        releaseConfigs.clear();
    }

    /**
     * Calling to completely remove deleted configuration objects from the model.
     */
    protected void removeDeletedReleaseConfigurations() {
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<ReleaseConfiguration> it = releaseConfigs.iterator(); it.hasNext();) {
            ReleaseConfiguration config = it.next();
            if (config.isDeleted()) {
                logger.debug(String.format("IndexClass class=%s, name=%s, removing deleted ReleaseConfiguration name=%s",
                        this.getClass().getSimpleName(), toString(), config.getName()));
                it.remove();
            }
        }
    }

    public boolean usesReleaseDestination(ReleaseDestination dest) {
        for (ReleaseConfiguration rc : getNonDeletedReleaseConfigurations()) {
            if (rc.usesReleaseDestination(dest))
                return true;
        }
        return false;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    
    /**
     * Tests whether this and the other have exactly the same field definitions
     * (recursively).
     * @param other the IndexClass to compare with
     * @return true if the definitions match
     */
    public boolean equalsWithIndexClass(IndexClass other)
    {
        // NOTE: any new field added to the class should have a related statement in
        // this method
        
        if (other == null)
            return false;
        
        // Instances of different subclasses never match, even with identical contents.
        if (getClass() != other.getClass())
            return false;

        // All list comparisons are element by element in order, so the same fields in a different
        // order do not match. The name cache and dirty flag are not compared.
        if (this.fields != other.fields) {
            if (this.fields == null || other.fields == null)
                return false;
            if (this.fields.size() != other.fields.size())
                return false;
            for (int i = 0; i < this.fields.size(); i++) {
                Field thisField = this.fields.get(i);
                Field otherField = other.fields.get(i);
                if (thisField != otherField) {
                    if (thisField == null || otherField == null)
                        return false;
                    else {
                        if (!thisField.equalsWithField(otherField))
                            return false;
                    }
                }
            }
        }
        
        if (this.tables != other.tables) {
            if (this.tables == null || other.tables == null)
                return false;
            if (this.tables.size() != other.tables.size())
                return false;
            for (int i = 0; i < this.tables.size(); i++) {
                TableField thisTable = this.tables.get(i);
                TableField otherTable = other.tables.get(i);
                if (thisTable != otherTable) {
                    if (thisTable == null || otherTable == null)
                        return false;
                    else {
                        if (!thisTable.equalsWithTableField(otherTable))
                            return false;
                    }
                }
            }
        }
        
        if (this.name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
            
        if (this.description == null) {
            if (other.description != null) return false;
        } else if (!description.equals(other.description)) return false;
            
        if (this.dbActions != other.dbActions) {
            if (this.dbActions == null || other.dbActions == null)
                return false;
            if (this.dbActions.size() != other.dbActions.size())
                return false;
            for (int i = 0; i < this.dbActions.size(); i++) {
                DbAction thisAction = this.dbActions.get(i);
                DbAction otherAction = other.dbActions.get(i);
                if (thisAction != otherAction) {
                    if (thisAction == null || otherAction == null)
                        return false;
                    else {
                        if (!thisAction.equalsWithDbAction(otherAction))
                            return false;
                    }
                }
            }
        }
            
        if (this.releaseConfigs != other.releaseConfigs) {
            if (this.releaseConfigs == null || other.releaseConfigs == null)
                return false;
            if (this.releaseConfigs.size() != other.releaseConfigs.size())
                return false;
            for (int i = 0; i < this.releaseConfigs.size(); i++) {
                ReleaseConfiguration thisReleaseConfig = this.releaseConfigs.get(i);
                ReleaseConfiguration otherReleaseConfig = other.releaseConfigs.get(i);
                if (thisReleaseConfig != otherReleaseConfig) {
                    if (thisReleaseConfig == null || otherReleaseConfig == null)
                        return false;
                    else {
                        if (!thisReleaseConfig.equalsWithReleaseConfiguration(otherReleaseConfig))
                            return false;
                    }
                }
            }
        }
            
        if (this.script == null) {
            if (other.script != null) return false;
        } else if (!script.equals(other.script)) return false;
            
        if (this.customIndexingForm == null) {
            if (other.customIndexingForm != null) return false;
        } else if (!customIndexingForm.equals(other.customIndexingForm)) return false;
            
        if (this.deleted != other.deleted)
            return false;

        if (this.available != other.available)
            return false;
        
        // if all tests passed, they are equal
        return true;
    }

    /**
     * Returns the translated level name for this index class level. 
     * @param translator given translator
     * @return translated level name
     */
    public String getTranslatedLevelName(Translator translator) {
        String levelKey = null;
        if (this instanceof BatchClass) {
            levelKey = "__rc_batchSingular";
        }else if (this instanceof FolderClass) {
            levelKey = "__rc_folderSingular";
        }else if (this instanceof DocumentClass) {
            levelKey = "__rc_documentSingular";
        }
        // A plain IndexClass, or any class that is not a batch, folder or document class, yields
        // an empty string and the translator is not called.
        return levelKey != null ? translator.getTransMsg(levelKey, "Global.Messages") : "";
    }

    /**
     * Calling to completely remove deleted objects from the model.
     */
    public void removeDeletedObjects() {
        // This removes objects for good; until then they are only flagged deleted.
        removeDeletedFields();
        removeDeletedReleaseConfigurations();
   }

    /**
     * Calling to completely remove deleted field objects from the model.
     */
    protected void removeDeletedFields() {
        for (Iterator<Field> it = fields.iterator(); it.hasNext();) {
            Field field = it.next();
            if (field.isDeleted()) {
                logger.debug(String.format("IndexClass class=%s, name=%s, removing deleted Field name=%s",
                        this.getClass().getSimpleName(), toString(), field.getName()));
                it.remove();
            }
        }
        fieldMapDirty = true;
    }

    /**
     * Returns the active release configurations of this index class, preceded by the
     * export step's configurations run before it and followed by those run after it.
     * @param exportStepConf the export step's configuration
     * @return a list of active release configurations
     */
    public List<ReleaseConfiguration> getActiveReleaseConfigurations(
            ExportStepConfiguration exportStepConf) {
        // With no export step configuration, the result is just this class's own active,
        // non-deleted configurations in list order.
        IndexClassReleaseConf indexClassReleaseConf =
                (exportStepConf != null) ? exportStepConf.getIndexClassConfs().get(this) : null;
        List<ReleaseConfiguration> thisConfigs = getNonDeletedReleaseConfigurations();
        List<ExportStepReleaseConfiguration> configOverrides =
                (indexClassReleaseConf != null) ? indexClassReleaseConf.getStepConfs() : null;

        // Override flags apply only to this class's own configurations and replace their active
        // flag, including turning an inactive one on. Lookup uses the configuration's equals and
        // hashCode.
        Map<ReleaseConfiguration, Boolean> overrides = new HashMap<ReleaseConfiguration, Boolean>();
        if (indexClassReleaseConf != null && indexClassReleaseConf.getIndexClassOverriddenConfs() != null) {
            for (ReleaseConfigurationOverride config : indexClassReleaseConf.getIndexClassOverriddenConfs()) {
                overrides.put(config.getReleaseConfiguration(), config.getActive());
            }
        }

        // The result order is: step configurations run before this class, then this class's own,
        // then step configurations run after it.
        List<ReleaseConfiguration> activeConfigurations = new ArrayList<ReleaseConfiguration>();

        // add configs *before* this index class
        if (configOverrides != null) {
            for (ExportStepReleaseConfiguration overrideConfig : configOverrides) {
                if (overrideConfig.isRunBeforeIndexClass()) {
                    ReleaseConfiguration config = overrideConfig.getReleaseConfiguration();
                    // Step configurations ignore the override map and use their own active and
                    // deleted flags.
                    if (config.isActive() && !config.isDeleted()) {
                        activeConfigurations.add(config);
                    }
                }
            }
        }

        for (ReleaseConfiguration config : thisConfigs) {
            // active flag could be overridden, check it first
            boolean active = config.isActive();
            Boolean configActive = overrides.get(config);
            if (configActive != null) {
                active = configActive;
            }
            if (active) {
                activeConfigurations.add(config);
            }
        }
        
        // add configs *after* this index class
        if (configOverrides != null) {
            for (ExportStepReleaseConfiguration overrideConfig : configOverrides) {
                if (!overrideConfig.isRunBeforeIndexClass()) {
                    ReleaseConfiguration config = overrideConfig.getReleaseConfiguration();
                    if (config.isActive() && !config.isDeleted()) {
                        activeConfigurations.add(config);
                    }
                }
            }
        }

        return activeConfigurations;
    }

    public List<TableField> getTables() {
        return tables;
    }

    public void setTables(List<TableField> tables) {
        this.tables = tables;
    }

    /**
     * Checks that every Field referenced somewhere is the same object as the one
     * declared in fields; throws a RuntimeException otherwise.
     */
    public void assertAllReferences() {

        // make sure that FilterField is the same object as the one within fields
        for (Field field : fields) {
            Field filterField = field.getFilterField();
            if (filterField != null) {
                // indexOf uses equals. The following identity check catches a filter field that is
                // equal to a listed field but is a different object, such as one left pointing at
                // an original after a copy.
                int index = fields.indexOf(filterField);
                Field inListField = fields.get(index);

                if (inListField != filterField) {
                    throw new RuntimeException(String.format(
                        "FilterField %s in Field %s is not the same object with the Field in %s %s",
                        filterField.getName(), field.getName(),
                        getClass().getSimpleName(), toString()));
                }
            }
        }
        
        // make sure that every table column field is the same object with the corresponding one
        // in fields
        for (TableField tableField : tables) {
            tableField.assertAllReferences(this);
        }

        // make sure that the fields referenced by db actions are really declared
        for (DbAction dbaction : dbActions) {
            dbaction.assertAllReferences(this);
        }
    }

}
